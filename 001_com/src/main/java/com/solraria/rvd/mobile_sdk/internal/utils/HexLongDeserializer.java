/*
 * Lets Gson read a Long from a JSON number or numeric string, or from a string starting with "0x"
 * parsed as base 16; anything else yields null instead of an error.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class HexLongDeserializer implements JsonDeserializer<Long> {
    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Long ret = null;
        if (json == null) {
            ret = null;
        } else {
            try {
                ret = json.getAsLong();
            } catch (ClassCastException | IllegalStateException | NumberFormatException e) {
                // Reached when getAsLong fails, for example "0xFF" throws NumberFormatException,
                // then "FF" is parsed to 255.
                String hexString = json.getAsString();
                if (Utils.isNotEmpty(hexString) && hexString.startsWith("0x")) {
                    try {
                        // Hex values above 7FFFFFFFFFFFFFFF overflow parseLong, so the result
                        // stays null.
                        ret = Long.parseLong(hexString.replace("0x", ""), 16);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any other failure is logged at info level and null is returned.
                MobileLogger.i("HexLongDeserializer", "", e);
            }
        }

        return ret;
    }
}
