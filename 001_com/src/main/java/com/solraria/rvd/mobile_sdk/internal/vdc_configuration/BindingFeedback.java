/*
 * Holds, for each DonglePID, whether its live reading is supported, and turns that map into text
 * such as "7:1, 9:0, " (1 for true, 0 for false), or "Empty" when Utils.isNotEmpty rejects the
 * map.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration;

import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Map;

public class BindingFeedback {


    public final Map<DonglePID, Boolean> supportedLiveReadings;


    public BindingFeedback(Map<DonglePID, Boolean> supportedLiveReadings) {
        this.supportedLiveReadings = supportedLiveReadings;
    }


    @Override
    public String toString() {
        String ret = "";
        if (Utils.isNotEmpty(supportedLiveReadings)) {
            for (DonglePID key :
                    supportedLiveReadings.keySet()) {
                // Every entry adds its own trailing ", ", so the last pair also ends with one. The
                // pairs follow the map's key iteration order.
                ret += String.valueOf(key.id) + ":" + (supportedLiveReadings.get(key)?'1':'0');
                ret += ", ";
            }
        } else
            ret += "Empty";

        return ret;
    }
}
