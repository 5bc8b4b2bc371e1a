package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Date;

/**
 * Session token entity.
 */
public class BackEndSessionTokenEntity {
    private final String accessToken;
    private final String dataTransmissionToken;
    private final String refreshToken;
    private final Long expiresIn;
    private final Long tokenLiveDate;

    /**
     * Construct BackEndSessionTokenEntity instance based on: access token, refresh token and
     * expires in seconds data.
     *
     * @param accessToken  non empty access token string
     * @param refreshToken non empty refresh token string
     * @param expiresIn value of when the token expires
     */
    public BackEndSessionTokenEntity(String accessToken, String refreshToken, long expiresIn, String dataTransmissionToken) {

        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.dataTransmissionToken = dataTransmissionToken;
        // Absolute expiry in epoch milliseconds, computed from the time of construction. For
        // example, expiresIn 3600 gives now + 3,600,000 ms.
        tokenLiveDate = new Date().getTime() + (expiresIn * 1000L);
    }

    /**
     * Construct BackEndSessionTokenEntity instance based on: access token, refresh token, expires in
     * seconds data, and token live date in milliseconds.
     *
     * @param accessToken  non empty access token string
     * @param refreshToken non empty refresh token string
     * @param expiresIn  value of when the token expires
     * @param tokenLiveDate value of the timestamp for the life of the token
     */
    public BackEndSessionTokenEntity(String accessToken, String refreshToken, long expiresIn,
                                     long tokenLiveDate, String dataTransmissionToken) {

        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.tokenLiveDate = tokenLiveDate;
        this.dataTransmissionToken = dataTransmissionToken;
    }

    /**
     * A token is valid only when it is non-null, has a non-empty access token, and its live date
     * is still in the future. The refresh token and the data transmission token are not checked.
     */
    public static boolean isValidSessionToken(BackEndSessionTokenEntity backEndSessionTokenEntity) {
        if (backEndSessionTokenEntity == null || Utils.isNullOrEmpty(backEndSessionTokenEntity.accessToken)) {
            return false;
        }
        return backEndSessionTokenEntity.tokenLiveDate > new Date().getTime();
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getDataTransmissionToken() {
        return dataTransmissionToken;
    }

    public Long getExpiresIn() {
        return expiresIn;
    }

    public Long getTokenLiveDate() {
        return tokenLiveDate;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public String toString() {
        // The output includes every token in plain text.
        final StringBuilder sb = new StringBuilder("BackEndSessionTokenEntity{");
        sb.append("accessToken='").append(accessToken).append('\'');
        sb.append(", dataTransmissionToken='").append(dataTransmissionToken).append('\'');
        sb.append(", refreshToken='").append(refreshToken).append('\'');
        sb.append(", expiresIn=").append(expiresIn);
        sb.append(", tokenLiveDate=").append(tokenLiveDate);
        sb.append('}');
        return sb.toString();
    }
}
