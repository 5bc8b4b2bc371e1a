/*
 * Supplies Gson instances that read Integer and Long values either from plain JSON numbers or from
 * "0x"-prefixed hex strings.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
    private static GsonBuilder gsonBuilder;

    private static GsonBuilder getGsonBuilder() {
        if (gsonBuilder == null) {
            gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapter(Long.class, new HexLongDeserializer());
            gsonBuilder.registerTypeAdapter(Integer.class, new HexIntDeserializer());
        }
        return gsonBuilder;
    }

    /**
     * Each call creates a new Gson from the same lazily built, shared builder.
     */
    public static Gson getJson() {
        return getGsonBuilder().create();
    }
}
