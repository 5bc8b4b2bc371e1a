/*
 * Retrofit interface for the binding service's query-style endpoints, where the binding reference
 * and coverage release travel as query parameters and the country code as the CountryCode header.
 * One GET serves both autodetect tree variants, while the ECU config and step lookup calls are
 * POSTs with bodies.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AutodetectNewApi {

    /**
     * A null engineCode makes Retrofit omit that query parameter, which is how the plain tree
     * request is sent; userLocale is filled in by the client, not by its caller.
     */
    @GET("binding/autodetect")
    Call<InitialAutodetectPackageResponse> getAutoDetectTreeModel(@Header("CountryCode") String country,
                                                                  @Query("bindingReference") String bindingReference,
                                                                  @Query("userLocale") String userLocale,
                                                                  @Query("ktype") String kType,
                                                                  @Query("engineCode") String engineCode);

    /**
     * The body is JSON text that the client has already produced, and the fixed header labels it
     * application/json.
     */
    @Headers("Content-type: application/json")
    @POST("binding/ecuconfig")
    Call<EcuConfigPackageResponse> getEcuConfigPackage(@Header("CountryCode") String country,
                                                       @Query("bindingReference") String bindingReference,
                                                       @Query("coverageRelease") Integer coverageRelease,
                                                       @Body String ecuJson);

    @Headers("Content-type: application/json")
    @POST("binding/steplookup")
    Call<MultiLookupResponse> lookup(@Header("CountryCode") String country,
                                     @Query("bindingReference") String bindingReference,
                                     @Query("coverageRelease") Integer coverageRelease,
                                     @Body MultiLookupRequest request);
}
