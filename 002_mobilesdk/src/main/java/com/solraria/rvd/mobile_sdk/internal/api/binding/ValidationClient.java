package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DiagnosticsTestResult;

/**
 * Client for uploading a diagnostics test result for one device under a binding. Success is
 * delivered as a Void result, since the endpoint returns no body.
 */
public interface ValidationClient extends IClient {

    /**
     * The valdation
     *
     * @param bindingReference       binding key provided by the BINDING_KEY variable
     * @param deviceSerialNumber     the device serial number
     * @param diagnosticsTestResult  the creation request
     * @param callback               the callback
     */
    void putDiagnosticsTestResult(String bindingReference, String deviceSerialNumber, DiagnosticsTestResult diagnosticsTestResult, TApiCallback<Void> callback);
}
