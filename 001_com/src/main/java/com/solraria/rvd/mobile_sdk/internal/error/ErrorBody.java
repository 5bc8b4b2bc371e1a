/*
 * Holds a REST API error payload as Gson maps it from the JSON keys message, requestId and
 * logStream; absent keys leave fields null, which toString prints as 'null'.
 */
package com.solraria.rvd.mobile_sdk.internal.error;

import com.google.gson.annotations.SerializedName;

/**
 * <b>INTERNAL</b><br>
 *
 * Representation of REST API error
 */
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
