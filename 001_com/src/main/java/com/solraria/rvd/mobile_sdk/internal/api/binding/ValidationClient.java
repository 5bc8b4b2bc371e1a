/*
 * Contract for reading and writing device validation results. Both methods report asynchronously
 * through a TApiCallback, and the write delivers a Void result on success.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DiagnosticsTestResult;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ValidationResultData;

import org.joda.time.DateTime;

public interface ValidationClient extends IClient {

    void getDiagnosticsTestResult(String deviceSerialNumber, DateTime timestampStart, DateTime timestampEnd, final TApiCallback<ValidationResultData> callback);

    void putDiagnosticsTestResult(String bindingReference, String deviceSerialNumber, DiagnosticsTestResult request, final TApiCallback<Void> callback);
}
