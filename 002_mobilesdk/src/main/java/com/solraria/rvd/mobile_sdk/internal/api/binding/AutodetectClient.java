package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SSLIConfig;

/**
 * Callback-based client for the autodetect flow. Implementations start the request and report the
 * result through the given TApiCallback rather than returning it. The only implementation created
 * by AutodetectClientFactory resolves the user locale itself, so callers pass no locale.
 */
public interface AutodetectClient extends IClient {

    /**
     * Get the initial autodetect tree
     *
     * @param countryCode ISO 3166 alpha2 country code
     * @param binding     binding key provided by the BINDING_KEY variable
     * @param kType       kType
     * @param callback    the {@link TApiCallback}
     */
    void getAutoDetectTreeModel(String countryCode, String binding, String kType, TApiCallback<InitialAutodetectPackageResponse> callback);

    /**
     * Get the initial autodetect tree for a given engine code
     *
     * @param countryCode ISO 3166 alpha2 country code
     * @param binding     binding key provided by the BINDING_KEY variable
     * @param kType       kType
     * @param engineCode  The {@code engineCode} used for the lookup.
     * @param callback    the {@link TApiCallback}
     */
    void getAutoDetectTreeModelWithEngineCode(String countryCode, String binding, String kType, String engineCode, TApiCallback<InitialAutodetectPackageResponse> callback);


    /**
     * Submits a vehicle architecture to the backend and retrieves the EcuConfigPackage which will then be used for the parsing process.
     *
     * @param countryCode      ISO 3166 alpha2 country code
     * @param binding          binding key provided by the BINDING_KEY variable
     * @param coverageRelease  the coverage relase the method inquires the data for
     * @param maxNumberOfEcus  the maximum number of ecus which the user expects to come back
     * @param maxPackagesSize  the maximum size of the configuration packages the user expects to come back
     * @param ecuJson          the EcuConfigPackage request
     * @param callback         the {@link TApiCallback}
     */
    void getEcuConfigPackage(String countryCode, String binding, Integer coverageRelease, Short maxNumberOfEcus, Long maxPackagesSize, EcuConfigPackageRequest ecuJson, TApiCallback<EcuConfigPackageResponse> callback);

    /**
     * A repeating step for autodetect
     *
     * @param countryCode      ISO 3166 alpha2 country code
     * @param binding          binding key provided by the BINDING_KEY variable
     * @param coverageRelease  the coverage relase the method inquires the data for
     * @param body             the {@link MultiLookupRequest}
     * @param callback   the {@link TApiCallback}
     */
    void lookup(String countryCode, String binding, Integer coverageRelease, MultiLookupRequest body, TApiCallback<MultiLookupResponse> callback);

    /**
     * Get important information send from backend for certificate build up
     *
     * @param countryCode      ISO 3166 alpha2 country code
     * @param binding          binding key provided by the BINDING_KEY variable
     * @param coverageRelease  the latest coverage based on given vehicle ecu config
     * @param ecuConfigs       the EcuConfigPackage request
     * @param callback         the {@link TApiCallback}
     */
    void getSSLIConfig(String countryCode, String binding, Integer coverageRelease, EcuConfigPackageRequest ecuConfigs, TApiCallback<SSLIConfig> callback);
}
