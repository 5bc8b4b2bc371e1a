/*
 * Builds the store for binding configurations: createDefault returns the default implementation
 * built on the Android context.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.def.DefaultVDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.test.TestVDCConfigurationRepository;

public class VDCConfigurationRepositoryFactory {

    public static VDCConfigurationRepository createDefault(Context ctx)
    {
        return new DefaultVDCConfigurationRepository(ctx);
    }

    /**
     * The test implementation is built without the context, so the ctx argument is not used here.
     */
    public static VDCConfigurationRepository createTest(Context ctx)
    {
        return new TestVDCConfigurationRepository();
    }

}
