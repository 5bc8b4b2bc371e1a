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

/**
 * API interface for autodetect.
 *
 * @deprecated
 */
@Deprecated
public interface AutodetectApi {

    /**
     * Header name for the country code; AutodetectNewApi reuses this constant, so renaming the
     * value changes the header sent by both interfaces. Every method here sends the country code
     * as this header rather than in the path.
     */
    String countryCodeKey = "CountryCode";

    /**
     * The initial step for an autodetect
     *
     * @param countryCode      ISO 3166 alpha2 country code
     * @param binding          binding key provided by the BINDING_KEY variable
     * @param userLocale       userLocale
     * @param kType            kType
     * @return the autodetect tree model
     */
    @Deprecated
    @GET("binding/{bindingReference}/coverage/autodetect/userLocale/{userLocale}/ktype/{kType}")
    Call<InitialAutodetectPackageResponse> getAutoDetectTreeModel(@Header(countryCodeKey) String countryCode,
                                @Path("bindingReference") String binding,
                                @Path("userLocale") String userLocale,
                                @Path("kType") String kType);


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
    @Deprecated
    @GET("binding/{bindingReference}/coverage/autodetect/userLocale/{userLocale}/ktype/{kType}/engineCode/{engineCode}")
    Call<InitialAutodetectPackageResponse> getAutoDetectTreeModelWithEngineCode(@Header(countryCodeKey) String countryCode,
                                                        @Path("bindingReference") String binding,
                                                        @Path("userLocale") String userLocale,
                                                        @Path("kType") String kType,
                                                        @Path("engineCode") String engineCode);


    /**
     * Submits a vehicle architecture to the backend and retrieves the EcuConfigPackage which will then be used for the parsing process.
     *
     * @param countryCode      ISO 3166 alpha2 country code
     * @param binding          binding key provided by the BINDING_KEY variable
     * @param coverageRelease  the coverage relase the method inquires the data for
     * @param ecuJson          a serialized JSON string containing an EcuConfigPackage
     * @return the ECU-config-package
     */
    @GET("binding/{bindingReference}/coverage/{coverageRelease}/ecuconfig/ecus/{ecuJson}")
    Call<EcuConfigPackageResponse> getEcuConfigPackage(@Header(countryCodeKey) String countryCode,
                                                         @Path("bindingReference") String binding,
                                                         @Path("coverageRelease") Integer coverageRelease,
                                                         @Path(value = "ecuJson", encoded = true) String ecuJson);


    /**
     * A repeating step for autodetect
     *
     * @param countryCode      ISO 3166 alpha2 country code
     * @param binding          binding key provided by the BINDING_KEY variable
     * @param coverageRelease  the coverage relase the method inquires the data for
     * @param body             the default {@see MultiLookupRequest}
     * @return the autodetect tree model
     */
    @POST("binding/{bindingReference}/coverage/{coverageRelease}/lookup")
    Call<MultiLookupResponse> lookup(@Header(countryCodeKey) String countryCode,
                                  @Path("bindingReference") String binding,
                                  @Path("coverageRelease") Integer coverageRelease,
                                  @Body MultiLookupRequest body);
}
