/*
 * Callback-based contract for getting and refreshing an access token, where results arrive through
 * a TApiCallback instead of a return value.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.AccessTokenResponse;

public interface AuthClient extends IClient {
    void getToken(TApiCallback<AccessTokenResponse> callback);
    void refreshToken(TApiCallback<AccessTokenResponse> callback);
}
