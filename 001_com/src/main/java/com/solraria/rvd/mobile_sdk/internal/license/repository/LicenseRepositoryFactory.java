/*
 * Builds the default LicenseRepository implementation for a given Context.
 */
package com.solraria.rvd.mobile_sdk.internal.license.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;
import com.solraria.rvd.mobile_sdk.internal.license.repository.def.DefaultLicenseRepository;

/**
 * Create default implementation for LicenseRepository
 */
public class LicenseRepositoryFactory {

    /**
     * Returns a new instance on each call; nothing is cached or shared between calls.
     */
    public static LicenseRepository createDefault(Context ctx) {
        return new DefaultLicenseRepository(ctx);
    }
}
