package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DiagnosticsTestResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * API interface for validation.
 */
public interface ValidationApi {

    /**
     * Create a diagnostics test result.
     *
     * @param bindingReference the binding reference
     * @param deviceSerialNumber the device serial number
     * @param body the diagnostics test result
     * @return the call without response body
     */
    @PUT("binding/{bindingReference}/device/{deviceSerialNumber}/validation")
    Call<Void> putDiagnosticsTestResult(@Path("bindingReference") String bindingReference,
                                                         @Path("deviceSerialNumber") String deviceSerialNumber,
                                                         @Body DiagnosticsTestResult body);
}
