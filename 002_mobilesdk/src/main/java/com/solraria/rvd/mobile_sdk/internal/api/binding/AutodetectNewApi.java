package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SSLIConfig;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * API interface for autodetect.
 *
 */
public interface AutodetectNewApi {

    /**
     * The initial step for an autodetect
     *
     * @param countryCode      ISO 3166 alpha2 country code
     * @param binding          binding key provided by the BINDING_KEY variable
     * @param userLocale       userLocale
     * @param kType            kType
     * @param engineCode       engineCode
     * @return the autodetect tree model
     */
    @GET("binding/autodetect")
    Call<InitialAutodetectPackageResponse> getAutoDetectTreeModel(@Header(AutodetectApi.countryCodeKey) String countryCode,
                                                                  @Query("bindingReference") String binding,
                                                                  @Query("userLocale") String userLocale,
                                                                  @Query("ktype") String kType,
                                                                  @Query("engineCode") String engineCode);

    /**
     * Submits a vehicle architecture to the backend and retrieves the EcuConfigPackage which will then be used for the parsing process.
     *
     * @param countryCode          ISO 3166 alpha2 country code
     * @param binding              binding key provided by the BINDING_KEY variable
     * @param coverageRelease      the coverage relase the method inquires the data for
     * @param maxNumberOfEcus      the maximum number of ecus which the user expects to come back
     * @param maxConfigPackageSize the maximum size of the configuration packages the user expects to come back
     * @param ecuJson          a serialized JSON string containing an EcuConfigPackage
     * @return the ECU-config-package
     */
    @Headers("Content-type: application/json")
    @POST("binding/ecuconfig")
    Call<EcuConfigPackageResponse> getEcuConfigPackage(@Header(AutodetectApi.countryCodeKey) String countryCode,
                                                       @Query("bindingReference") String binding,
                                                       @Query("coverageRelease") Integer coverageRelease,
                                                       @Query("maxNumberOfEcus") Short maxNumberOfEcus,
                                                       @Query("maxConfigPackagesSize") Long maxConfigPackageSize,
                                                       @Body String ecuJson);


    /**
     * A repeating step for autodetect
     *
     * @param countryCode      ISO 3166 alpha2 country code
     * @param binding          binding key provided by the BINDING_KEY variable
     * @param coverageRelease  the coverage relase the method inquires the data for
     * @param body             the default {@see MultiLookupRequest}
     * @return the autodetect tree model
     */
    @Headers("Content-type: application/json")
    @POST("binding/steplookup")
    Call<MultiLookupResponse> lookup(@Header(AutodetectApi.countryCodeKey) String countryCode,
                                     @Query("bindingReference") String binding,
                                     @Query("coverageRelease") Integer coverageRelease,
                                     @Body MultiLookupRequest body);

    /**
     * Get important information send from backend for certificate build up
     *
     * @param countryCode          ISO 3166 alpha2 country code
     * @param binding              binding key provided by the BINDING_KEY variable
     * @param coverageRelease      the latest coverage based on given vehicle ecu config
     * @param ecuConfigs       the EcuConfigPackage request
     * @return the {@link SSLIConfig}
     */
    @Headers("Content-type: application/json")
    @POST("binding/ssliconfig")
    Call<SSLIConfig> getSSLIConfig(@Header(AutodetectApi.countryCodeKey) String countryCode,
                                               @Query("bindingReference") String binding,
                                               @Query("coverageRelease") Integer coverageRelease,
                                               @Body EcuConfigPackageRequest ecuConfigs);

}
