/*
 * Maps each live reading id to whether it is supported, and prints that map as a compact list of
 * id and flag pairs.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Map;

/**
 * Feedback from binding question
 */
public class BindingFeedback {

    public final Map<LiveReadingId, Boolean> supportedLiveReadings;

    public BindingFeedback(Map<LiveReadingId, Boolean> supportedLiveReadings) {
        this.supportedLiveReadings = supportedLiveReadings;
    }

    @Override
    public String toString() {
        String ret = "";
        if (Utils.isNotEmpty(supportedLiveReadings)) {
            for (LiveReadingId key : supportedLiveReadings.keySet()) {
                // An id of 5 mapped to true appends "5:1, ". Entries follow the map's key order, a
                // comma is left after the last one, and a null flag throws when unboxed.
                ret += String.valueOf(key.id) + ':' + (supportedLiveReadings.get(key) ? '1' : '0');
                ret += ", ";
            }
        } else {
            ret += "Empty";
        }
        return ret;
    }
}
