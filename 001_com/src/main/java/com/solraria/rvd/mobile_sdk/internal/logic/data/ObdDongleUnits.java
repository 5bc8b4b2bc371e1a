/*
 * Gson model of the units JSON: a namespace, a name and a list of units. Each unit has a short id,
 * display text, a format string and a dongle mnemonic, which ObdDongleUnitsHolder turns into
 * LiveReadingUnit objects.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.data;

import android.support.annotation.RestrictTo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
/* package */ class ObdDongleUnits {
    @SerializedName("Namespace")
    public String namespace;
    @SerializedName("Name")
    public String name;
    @SerializedName("Values")
    public List<ObdDongleUnits.Value> values;

    public static class Value {
        @SerializedName("Id")
        public short id;
        @SerializedName("DisplayText")
        public String displayText;
        @SerializedName("Format")
        public String format;
        @SerializedName("DongleMnemonic")
        public String dongleMnemonic;
    }
}
