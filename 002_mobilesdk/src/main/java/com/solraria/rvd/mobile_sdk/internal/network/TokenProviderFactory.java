/*
 * Creates TokenProvider instances: createDefault returns the fixed test provider when
 * SDKApi.DEV_FORCE_TEST_TOKEN is set and the device provider otherwise, while the other two
 * factory methods ignore that flag.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;

class TokenProviderFactory {

    private TokenProviderFactory() {

    }

    public static TokenProvider createDefault() {
        if (SDKApi.DEV_FORCE_TEST_TOKEN) {
            return new TokenProviderTest();
        } else {
            return new TokenProviderDevice();
        }
    }

    public static TokenProvider createDevice() {
        return new TokenProviderDevice();
    }

    public static TokenProvider createTestDeviceAuth() {
        return new TokenProviderTest();
    }
}
