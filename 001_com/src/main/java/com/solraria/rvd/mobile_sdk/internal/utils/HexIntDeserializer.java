/*
 * Lets Gson read an Integer from a JSON number or numeric string, or from a string starting with
 * "0x" parsed as base 16; anything else yields null instead of an error.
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
class HexIntDeserializer implements JsonDeserializer<Integer> {
    @Override
    public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Integer ret = null;
        if (json == null) {
            ret = null;
        } else {
            try {
                ret = json.getAsInt();
            } catch (ClassCastException | IllegalStateException | NumberFormatException e) {
                // Reached when getAsInt fails, for example "0x1F" throws NumberFormatException,
                // then "1F" is parsed to 31.
                String hexString = json.getAsString();
                if (Utils.isNotEmpty(hexString) && hexString.startsWith("0x")) {
                    try {
                        // Hex values above 7FFFFFFF overflow parseInt, so the result stays null.
                        ret = Integer.parseInt(hexString.replace("0x", ""), 16);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Any other failure is logged at info level and null is returned.
                MobileLogger.i("HexIntDeserializer", "", e);
            }
        }

        return ret;
    }
}
