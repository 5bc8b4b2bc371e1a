/*
 * Maps the dongle text JSON onto a list of id and text pairs for Gson to fill.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson target for the dongle text JSON, with field names set by the SerializedName values.
 */
class DongleTextItem {
    @SerializedName("Values")
    public List<DongleTextItem.Value> values;

    /**
     * A key missing from the JSON leaves id or text null.
     */
    public static class Value {
        @SerializedName("Id")
        public Long id;
        @SerializedName("Text")
        public String text;
    }
}
