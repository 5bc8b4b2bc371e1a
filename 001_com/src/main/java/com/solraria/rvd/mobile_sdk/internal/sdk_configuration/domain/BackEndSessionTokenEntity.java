/*
 * Holds a back-end session's access and refresh tokens together with their lifetime, and decides
 * whether a stored token may still be used. expiresIn keeps the lifetime in seconds as received.
 * tokenLiveDate is an absolute expiry in epoch milliseconds, either computed at construction or
 * supplied when a token is rebuilt.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Date;

public class BackEndSessionTokenEntity {
    private String accessToken;
    private String refreshToken;
    private Long expiresIn;
    private Long tokenLiveDate;

    public BackEndSessionTokenEntity() {
    }

    public BackEndSessionTokenEntity(String accessToken, String refreshToken, long expiresIn) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        // Converts seconds to milliseconds and adds them to the current time: a token with
        // expiresIn 3600 created at time T gets tokenLiveDate T + 3,600,000.
        this.tokenLiveDate = new Date().getTime() + expiresIn * 1000L;
    }

    /**
     * Takes tokenLiveDate as an absolute value already, so the current time is not added to it.
     */
    public BackEndSessionTokenEntity(String accessToken, String refreshToken, long expiresIn, long tokenLiveDate) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.tokenLiveDate = tokenLiveDate;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public Long getTokenLiveDate() {
        return tokenLiveDate;
    }

    public void setTokenLiveDate(Long tokenLiveDate) {
        this.tokenLiveDate = tokenLiveDate;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public String toString() {
        return "BackEndSessionTokenEntity{" +
                "accessToken='" + accessToken + '\'' +
                ", expiresIn=" + expiresIn +
                ", tokenLiveDate=" + tokenLiveDate +
                ", refreshToken=" + refreshToken +
                '}';
    }

    /**
     * A token counts as valid only when it is non-null, its access token passes
     * Utils.isNullOrEmpty, and its expiry lies in the future; the refresh token is never
     * consulted.
     */
    public static boolean isValidSessionToken(BackEndSessionTokenEntity sessionToken){
        if (sessionToken != null && !Utils.isNullOrEmpty(sessionToken.getAccessToken())) {
            Date now = new Date();
            // The comparison is strict, so an expiry equal to the current millisecond counts as
            // expired.
            if(sessionToken.getTokenLiveDate() > now.getTime()){
                return true;
            }
        }
        return false;
    }
}
