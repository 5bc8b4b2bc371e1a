/*
 * Gson deserializer for Long that works the same way as the Integer one. It first reads the
 * element as a long and falls back to parsing a "0x"-prefixed string as base 16, returning null
 * when neither works.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

class HexLongDeserializer implements JsonDeserializer<Long> {

    private static final MobileLogger logger =
            MobileLogger.forSdk().inClass("HexLong-Deserializer");

    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {

        Long ret = null;

        if (json == null) {
            return null;
        }

        // For example "0xFF" becomes 255, while "FF" without the prefix is never tried as hex and
        // returns null without a log; "0xFFFFFFFFFFFFFFFF" overflows parseLong and is logged.
        try {
            ret = json.getAsLong();
        } catch (ClassCastException | IllegalStateException | NumberFormatException e) {
            String hexString = json.getAsString();

            if (Utils.isNotEmpty(hexString)) {
                if (hexString.startsWith("0x")) {
                    try {
                        ret = Long.parseLong(hexString.replace("0x", ""), 16);
                    } catch (NumberFormatException nfe) {
                        logger.atInfo().withCause(nfe).log("Failed to parse {} to long.", json);
                    }
                }
            }
        } catch (Exception e) {
            logger.atInfo().withCause(e).log("Failed to parse {} to long.", json);
        }

        return ret;
    }
}
