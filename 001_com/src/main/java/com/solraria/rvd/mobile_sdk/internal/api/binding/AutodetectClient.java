/*
 * Defines the asynchronous binding calls that the old, new and deprecated REST clients all offer:
 * fetching an autodetect tree, with or without an engine code, fetching an ECU configuration
 * package, and running a lookup. Every method returns nothing, and its result or error reaches the
 * caller only through the TApiCallback argument.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupResponse;

public interface AutodetectClient extends IClient {

    void getAutoDetectTreeModel(
            String countryCode,
            String bindingReference,
            String kType,
            TApiCallback<InitialAutodetectPackageResponse> callback);

    /**
     * Adds engineCode to the plain tree request; the old client sends it as a path segment and the
     * new client as a query parameter.
     */
    void getAutoDetectTreeModelWithEngineCode(
            String countryCode,
            String bindingReference,
            String kType,
            String engineCode,
            TApiCallback<InitialAutodetectPackageResponse> callback);

    /**
     * Implementations turn ecuJson into JSON text with GsonUtils before sending it, together with
     * the binding reference and coverageRelease.
     */
    void getEcuConfigPackage(
            String countryCode,
            String bindingReference,
            Integer coverageRelease,
            EcuConfigPackageRequest ecuJson,
            TApiCallback<EcuConfigPackageResponse> callback);

    void lookup(
            String countryCode,
            String bindingReference,
            Integer coverageRelease,
            MultiLookupRequest request,
            TApiCallback<MultiLookupResponse> callback);
}
