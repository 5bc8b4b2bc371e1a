/*
 * Supplies a fixed embedded token without contacting any device, and derives its lifetime from the
 * token's expiry exactly as the device provider does. Only the callback form produces an entity.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.Date;

class TokenProviderTest implements TokenProvider {

    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("TOKEN-PROV");

    /**
     * Embedded token string, passed unchanged as both the access token and the data-transmission
     * token.
     */
    private static final String TOKEN = "eyJhbGciOiJSUzI1NiJ9.eyJzdWIiOiIxMzk1LjAwMjAwMj" +
            "IwMTEwMDAwMDAwMDAwMDAwMzM3NSIsImV4cCI6MTQ4MDg2OTQ0MSwiaXNzIjoiSnd" +
            "0R2VuZXJhdG9yIiwiYWNjb3VudHMiOiIyNWM2YTQwOC1kNjZjLTQ5MDgtODIzMS1mMTMzZGU3YTk3NjQiLCJzY29wZSI6ImRldmljZSBoZHAgZGNzIn0.bymPnnia65dR3cX7sWMKer8Rkyu9XFbi4Lzw0XX2A6L8ruY2kqDld4SjjzgbF66YBhHa3pA2BhnZmAlgd42EJxVEvA8z5OL7FhE7S8VHvMJb5nXonE_nZ_RKU7T9hL2yQSn43I-7UbfXaf7BHFBvFE1NDN78YfHZJJ30QYedNw2y-EZxNXJjIQei4ca3rHbxwHc-wq0twnqyxBIFJinQjAdFtcDMs7L8AC1M2MG5FqXm-dBt3RjXSORaxxb3qDwiNsILb0pm9wIM_z8WyEQSZRiUdJiTszLj8WAZi3VvRgBfQL6KOb6IRMG73-ggFVFie7mnhhMDimyj5-0uD3XfpA";

    @Override
    public void getToken(TApiCallback<BackEndSessionTokenEntity> callback) {
        // Fallback lifetime of 3600 seconds, kept when the token's expiry is at or before the
        // current time.
        BigDecimal expiresIn = new BigDecimal(3600);

        try {
            Date expiresAt = JWTUtils.getExpireDate(TOKEN);
            long diff = expiresAt.getTime() - new Date().getTime(); //diff is in milliseconds
            diff = diff / 1000; //millis to secs
            if (diff > 0) {
                expiresIn = new BigDecimal(diff);
            } else {
                logger.atDebug().log("Invalid expires in: " + expiresIn);
            }
            callback.onSuccess(new BackEndSessionTokenEntity(TOKEN, null, expiresIn.longValue(), expiresAt.getTime(), TOKEN));
        } catch (UnsupportedEncodingException uee) {
            // On UnsupportedEncodingException only a test-scoped log entry is written, and the
            // callback receives neither onSuccess nor onError.
            logger.inTest().withCause(uee).log();
        }
    }

    @Override
    public BackEndSessionTokenEntity getToken() throws SDKException {
        // Returns null rather than an entity, so blocking callers get no token from this provider.
        return null;
    }
}
