/*
 * Describes one bitmapped fault code response in a request. It is filled through setters and
 * written by Gson under responseLength and responseData. Equality and the hash use both fields, so
 * two entries with the same length and data collapse into one in a set.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * One bitmapped fault code response of an ECU: its length and the Base64-encoded bytes.
 */
public class DtcInterpreterRequestBitmappedFaultCodes {

    @SerializedName("responseLength")
    private Integer responseLength = null;

    @SerializedName("responseData")
    private String responseData = null;

    /**
     * Nothing here checks that the length matches the size of the decoded data, so the caller has
     * to keep the two consistent.
     */
    public void setResponseLength(Integer responseLength) {
        this.responseLength = responseLength;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DtcInterpreterRequestBitmappedFaultCodes that = (DtcInterpreterRequestBitmappedFaultCodes) o;
        return Objects.equals(this.responseLength, that.responseLength) && Objects.equals(this.responseData, that.responseData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(responseLength, responseData);
    }

    @Override
    public String toString() {
        // Prints responseData as the stored text, without decoding it.
        return "class DtcInterpreterRequestBitmappedFaultCodes {\n    responseLength: " + responseLength + "\n    responseData: " + responseData + "\n}";
    }
}
