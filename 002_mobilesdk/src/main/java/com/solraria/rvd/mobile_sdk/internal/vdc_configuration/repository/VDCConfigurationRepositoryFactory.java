/*
 * Static factory that returns either the Paper- and network-backed repository built with the given
 * context, or the fixed-data test repository.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;

public class VDCConfigurationRepositoryFactory {

    public static VDCConfigurationRepository createDefault(Context context) {
        return new DefaultVDCConfigurationRepository(context);
    }

    public static VDCConfigurationRepository createTest(Context context) {
        return new TestVDCConfigurationRepository();
    }
}
