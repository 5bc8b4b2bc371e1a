/*
 * Retrofit interface for the binding service's path-style endpoints, where the binding reference,
 * coverage release, kType, engine code and even the ECU JSON are URL path segments. The
 * CountryCode header is named through one shared constant, so all four methods send the same
 * header.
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
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AutodetectOldApi {

    String countryCodeKey = "CountryCode";

    @Deprecated
    @GET("binding/{bindingReference}/coverage/autodetect/ktype/{kType}")
    Call<InitialAutodetectPackageResponse> getAutoDetectTreeModel(@Header(countryCodeKey) String country,
                                                                  @Path("bindingReference") String bindingReference,
                                                                  @Path("kType") String ktype);

    /**
     * The engine code becomes an extra path segment, so the plain and engine-code tree requests go
     * to different URLs.
     */
    @Deprecated
    @GET("binding/{bindingReference}/coverage/autodetect/ktype/{kType}/engineCode/{engineCode}")
    Call<InitialAutodetectPackageResponse> getAutoDetectTreeModelWithEngineCode(@Header(countryCodeKey) String country,
                                                                                @Path("bindingReference") String bindingReference,
                                                                                @Path("kType") String ktype,
                                                                                @Path("engineCode") String engineCode);

    /**
     * encoded = true tells Retrofit the value is already percent-encoded, so it is inserted as is;
     * callers must encode the JSON first, as the REST clients do with URLEncoder.
     */
    @GET("binding/{bindingReference}/coverage/{coverageRelease}/ecuconfig/ecus/{ecuJson}")
    Call<EcuConfigPackageResponse> getEcuConfigPackage(@Header(countryCodeKey) String country,
                                                       @Path("bindingReference") String bindingReference,
                                                       @Path("coverageRelease") Integer coverageRelease,
                                                       @Path(value = "ecuJson", encoded = true) String ecuJson);

    /**
     * Only lookup sends a body, and Retrofit serializes its MultiLookupRequest rather than the
     * caller.
     */
    @POST("binding/{bindingReference}/coverage/{coverageRelease}/lookup")
    Call<MultiLookupResponse> lookup(@Header(countryCodeKey) String country,
                                     @Path("bindingReference") String bindingReference,
                                     @Path("coverageRelease") Integer coverageRelease,
                                     @Body MultiLookupRequest request);
}
