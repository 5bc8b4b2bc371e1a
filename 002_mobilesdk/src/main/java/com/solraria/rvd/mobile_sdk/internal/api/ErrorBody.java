/*
 * Gson model for a backend error payload. RetrofitCall and RetrofitCallback use only its message
 * field as the error text, while toString prints all three fields.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.google.gson.annotations.SerializedName;

public class ErrorBody {
    @SerializedName("message")
    public String message;
    @SerializedName("requestId")
    public String requestId;
    @SerializedName("logStream")
    public String logStream;

    @Override
    public String toString() {
        return "ErrorBody{" +
                "message='" + message + '\'' +
                ", requestId='" + requestId + '\'' +
                ", logStream='" + logStream + '\'' +
                '}';
    }
}
