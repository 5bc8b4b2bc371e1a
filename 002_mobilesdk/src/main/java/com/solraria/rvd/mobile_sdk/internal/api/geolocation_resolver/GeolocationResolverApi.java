/*
 * Declares the single Retrofit GET for a country code, returned as a plain String. The binding
 * reference goes in the path, and the coordinates go in the latitude and longitude query
 * parameters.
 */
package com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface GeolocationResolverApi {
    @Headers("Content-Type: application/json")
    @GET("binding/{bindingReference}/geolocation")
    Call<String> getCountryCode(@Path("bindingReference") final String bindingReference,
                                @Query("latitude") final Double latitude,
                                @Query("longitude")final Double longitude);
}
