/*
 * Converts a stored session token record into a BackEndSessionTokenEntity by copying its live
 * date, expiry, access token and refresh token; a null record gives null, and the four values are
 * passed through unchanged, nulls included.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.BackEndSessionTokenEntity;

/**
 * <p>
 * DataMapper class that maps local storage model({@link BackEndSessionTokenLSModel})
 * </p>
 * to entity model{@link BackEndSessionTokenEntity}
 */
public class BackEndSessionTokenDataMapper {

    public static BackEndSessionTokenEntity toEntity(BackEndSessionTokenLSModel stored) {
        if (stored == null) {
            return null;
        }

        BackEndSessionTokenEntity ret = new BackEndSessionTokenEntity();

        ret.setTokenLiveDate(stored.getTokenLiveDate());
        ret.setExpiresIn(stored.getExpiresIn());
        ret.setAccessToken(stored.getAccessToken());
        ret.setRefreshToken(stored.getRefreshToken());

        return ret;
    }
}
