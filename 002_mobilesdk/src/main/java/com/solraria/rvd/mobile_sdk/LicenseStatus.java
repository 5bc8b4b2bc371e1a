package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

/**
 * This is an immutable pair of the license entity and its checked state. Both values may be null
 * because the constructor does not check them.
 */
public class LicenseStatus {
    /**
     * State of the licence.
     */
    public enum LicenceState { VALID, INVALID, UNVERIFIABLE }

    private final LicenseEntity entity;
    private final LicenceState state;

    public LicenseStatus(LicenseEntity entity, LicenceState state) {
        this.entity = entity;
        this.state = state;
    }

    /**
     * @return The entity detailing the licence.
     */
    public LicenseEntity getEntity() {
        return entity;
    }

    /**
     * @return Detailing whether the licence is valid, invalid or could not be verified.
     */
    public LicenceState getState() {
        return state;
    }
}
