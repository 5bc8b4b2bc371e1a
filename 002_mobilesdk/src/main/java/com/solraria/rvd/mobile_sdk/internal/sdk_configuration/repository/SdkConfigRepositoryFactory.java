/*
 * Returns a new `DefaultSdkConfigRepository` bound to the given context on every call; nothing is
 * cached or shared between calls.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;

public class SdkConfigRepositoryFactory {

    public static SdkConfigurationRepository createDefault(Context ctx) {
        return new DefaultSdkConfigRepository(ctx);
    }
}
