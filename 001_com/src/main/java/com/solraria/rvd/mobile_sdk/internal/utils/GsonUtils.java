/*
 * Supplies Gson instances whose Integer and Long fields also accept strings starting with "0x" as
 * hex; one builder is created on first use and shared, and each getJson call creates a new Gson
 * from it.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.RestrictTo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

@RestrictTo(RestrictTo.Scope.LIBRARY)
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

    public static Gson getJson() {
        return getGsonBuilder().create();
    }
}
