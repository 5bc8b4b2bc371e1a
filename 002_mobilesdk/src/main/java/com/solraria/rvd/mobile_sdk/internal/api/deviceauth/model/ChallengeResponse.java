/*
 * Plain holder for one nonce string, written and read through its setter and getter pair.
 */
package com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model;

/**
 * The nonce the backend issues for a device; ChallengeResponseTypeAdapter reads the whole body into it.
 */
public class ChallengeResponse {
    private String nonce;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
