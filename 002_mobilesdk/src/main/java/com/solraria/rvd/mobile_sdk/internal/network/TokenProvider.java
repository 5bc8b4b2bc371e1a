/*
 * Contract for obtaining a backend session token, both by callback and by blocking call.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;

interface TokenProvider {
    void getToken(TApiCallback<BackEndSessionTokenEntity> callback);
    BackEndSessionTokenEntity getToken() throws SDKException;
}
