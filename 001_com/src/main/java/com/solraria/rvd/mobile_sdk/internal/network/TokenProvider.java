package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.BackEndSessionTokenEntity;

/**
 * Interface to generalize various ways how to obtain a session token.
 */
interface TokenProvider {
    /**
     * Implementations report the result through the callback, either onSuccess or onError.
     */
    public void getToken(TApiCallback<BackEndSessionTokenEntity> callback);
}
