/*
 * Declares the single DCS upload as a Retrofit PUT whose path is filled with the oem and
 * application values, with an optional Authorization header and an optional msgid query parameter.
 */
package com.solraria.rvd.mobile_sdk.internal.api.dcs;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface of the DCS API.
 */

public interface DcsApi {

    @Headers("Content-Type: application/json")
    @PUT("v1/IN/TXU/INDIRECT/{oem}/{application}")
    Call<Void> put(@Header("Authorization") String authorization, @Path("oem") String oem, @Path("application") String application, @Body String body, @Query("msgid") Integer msgid);
}
