/*
 * Read-only token reply. Gson fills the three fields from the snake_case keys, and no setters
 * exist, so other code can only read the values. Any missing key leaves its field null.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * AccessTokenResponse
 */
public class AccessTokenResponse {

    @SerializedName("access_token")
    private String accessToken = null;

    @SerializedName("refresh_token")
    private String refreshToken = null;

    /**
     * Seconds until the access token expires.
     */
    @SerializedName("expires_in")
    private BigDecimal expiresIn = null;

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public BigDecimal getExpiresIn() {
        return expiresIn;
    }
}
