/*
 * Gson model of the live item type JSON: a namespace, a name and a list of values. Each value has
 * a numeric code, a mnemonic, a description and a level read from the strings 1, 1&2 or 2.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.data;

import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.logic.HasIntCode;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class ObdDongleLiveItemType {
    @SerializedName("Namespace")
    public String namespace;
    @SerializedName("Name")
    public String name;
    @SerializedName("Values")
    public List<ObdDongleLiveItemType.Value> values;


    enum Level {
        @SerializedName("1")
        _1,
        @SerializedName("1&2")
        _1_2,
        @SerializedName("2")
        _2;

        @Override
        public String toString() {
            // Returns the same string the JSON uses for each level; NA is reached only for a
            // constant not listed here.
            switch (this) {
                case _1:
                    return "1";
                case _1_2:
                    return "1&2";
                case _2:
                    return "2";
                default:
                    return "NA";
            }
        }
    }

    class Value implements HasIntCode {
        @SerializedName("Code")
        public int code;
        @SerializedName("Mnemonic")
        public String mnemonic;
        @SerializedName("Description")
        public String description;
        @SerializedName("Levels")
        public Level level;

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public String toString() {
            // Joins mnemonic, code and level with dashes, for example EngineSpeed-2-1.
            return mnemonic + '-' + code + '-' + level;
        }
    }
}
