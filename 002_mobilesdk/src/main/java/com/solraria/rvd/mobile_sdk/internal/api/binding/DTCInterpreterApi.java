/*
 * Declares the single Retrofit request of the DTC interpreter: a JSON POST to
 * coverage/{coverageRelease}/dtclookup, resolved against the ApiClient's base URL.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * API interface for dtc interpreter.
 */
public interface DTCInterpreterApi {

    /**
     * coverageRelease is written into the path segment, and the request object becomes the JSON
     * body.
     */
    @Headers("Content-Type: application/json")
    @POST("coverage/{coverageRelease}/dtclookup")
    Call<DtcInterpreterResponse> dtcLookup(@Path("coverageRelease") Integer coverageRelease,
                                                               @Body DtcInterpreterRequest body);
}
