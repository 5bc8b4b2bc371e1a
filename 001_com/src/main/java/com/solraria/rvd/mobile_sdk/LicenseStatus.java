/*
 * Exposes a license's entity and its calculated state: VALID, INVALID or UNVERIFIABLE.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

public interface LicenseStatus {

    LicenseEntity getEntity();


    /**
     * @return calculated state
     */
    LicenceState getState();


    enum LicenceState {
        VALID,
        INVALID,
        UNVERIFIABLE,
    }

}
