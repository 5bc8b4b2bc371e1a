/*
 * Retrofit declaration of a single GET to system/info that sends a JSON content-type header and
 * yields a SystemInfoResponse call.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SystemInfoResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;

public interface SystemInfoApi {

    @Headers({
            "Content-type: application/json"
    })

    @GET("system/info")
    Call<SystemInfoResponse> getSystemInfo();
}
