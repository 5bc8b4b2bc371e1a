/*
 * Hands out the REST-backed AuthClient so callers depend only on the interface.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import android.content.Context;
import android.support.annotation.NonNull;

public class AuthClientFactory {

    @NonNull
    public static AuthClient create(@NonNull Context ctx) {
        return new AuthRESTClient(ctx);
    }
}
