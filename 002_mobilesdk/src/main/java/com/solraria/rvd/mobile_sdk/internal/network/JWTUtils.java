/*
 * Reads the expiry time from a JWT by base64-decoding its second dot-separated segment, parsing
 * that JSON into JWTPayload with Gson and turning the exp claim, given in seconds, into a Date. It
 * returns null for an empty token, a token that fails the three-segment check, or an exp that is
 * missing or not positive. For example, exp 1500 gives a Date 1,500,000 ms after the epoch.
 */
package com.solraria.rvd.mobile_sdk.internal.network;

import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class JWTUtils {

    public static Date getExpireDate(String token) throws UnsupportedEncodingException {
        if (Utils.isNotEmpty(token)) {
            String[] split_string = token.split("\\.");
            if (Utils.isNotEmpty(split_string, 3)) {
                String base64EncodedBody = split_string[1];
                String body = AndroidUtils.base64_decodeToString(base64EncodedBody);
                final JWTPayload jwtPayload = GsonUtils.getJson().fromJson(body, JWTPayload.class);
                boolean hasExpDate = jwtPayload != null && jwtPayload.exp > 0;
                if (hasExpDate) {
                    long unixSeconds = jwtPayload.exp;
                    return new Date(unixSeconds * 1000L);
                }
            }
        }
        return null;
    }

    private static class JWTPayload {
        String sub;
        int exp;
        String iss;
        String scope;
    }

}
