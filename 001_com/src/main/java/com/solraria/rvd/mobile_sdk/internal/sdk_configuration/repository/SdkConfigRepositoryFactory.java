package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def.DefaultSdkConfigRepository;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.test.TestSdkConfigRepository;

/**
 * Factory responsible for creating SdkConfigurationRepository instances
 */
public class SdkConfigRepositoryFactory {

    /**
     * Creates default repository implementation
     * @param ctx Context
     * @return SdkConfigurationRepository instance
     */
    public static SdkConfigurationRepository createDefault(Context ctx){
        // The context is passed straight to the default repository, which is the only
        // implementation here that receives it.
        return new DefaultSdkConfigRepository(ctx);
    }

    /**
     * Creates test repository implementation
     * @param ctx Context
     * @return SdkConfigurationRepository instance
     */
   public static SdkConfigurationRepository createTest(Context ctx){
        // The context argument is ignored here; the test repository is built without it.
        return new TestSdkConfigRepository();
    }

}
