/*
 * Describes the custom telegram endpoints with a URL supplied per call, so each request targets
 * that path resolved against the client's base URL and carries a caller-provided Authorization
 * header.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_telegram;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit interface of the custom data telegram API.
 */

public interface CustomApi {

    @Headers("Content-Type: application/json")
    @POST
    Call<Void> post(@Url String path, @Header("Authorization") String authorization, @Body String body);


    @Headers("Content-Type: application/json")
    @GET
    Call<String> get(@Url String path, @Header("Authorization") String authorization);
}
