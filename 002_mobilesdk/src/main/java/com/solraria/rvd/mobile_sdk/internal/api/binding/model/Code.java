/*
 * Wraps one fault code string for Gson to write under the key code, with value equality on that
 * string.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * A level 1 (emission related) fault code to look up, e.g. "P0100".
 */
public class Code {

    @SerializedName("code")
    private String code = null;

    public Code(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(this.code, ((Code) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public String toString() {
        // Prints several lines: the class header, the indented code, then a closing brace, in the
        // same layout as the other models in this package.
        return "class Code {\n    code: " + code + "\n}";
    }
}
