/*
 * Mutable holder for a license entity and its state; setters fill both, LicenseStatus getters read
 * them, and both are null until set.
 */
package com.solraria.rvd.mobile_sdk.internal;

import com.solraria.rvd.mobile_sdk.LicenseStatus;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

public class LicenseStatusImpl implements LicenseStatus {
    private LicenseEntity entity;
    private LicenceState state;


    @Override
    public LicenseEntity getEntity() {
        return entity;
    }

    public void setEntity(LicenseEntity entity) {
        this.entity = entity;
    }

    @Override
    public LicenceState getState() {
        return state;
    }

    public void setState(LicenceState state) {
        this.state = state;
    }
}
