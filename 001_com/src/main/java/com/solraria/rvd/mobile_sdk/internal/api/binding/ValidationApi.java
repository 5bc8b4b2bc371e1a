/*
 * Retrofit declarations for the validation endpoints. A GET reads validation results for one
 * device between a start and an end timestamp. A PUT stores a DiagnosticsTestResult under a
 * binding reference and a device serial number.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DiagnosticsTestResult;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ValidationResultData;

import org.joda.time.DateTime;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ValidationApi {

    @GET("device/{deviceSerialNumber}/validation")
    Call<ValidationResultData> getDiagnosticsTestResult(@Path("deviceSerialNumber") String deviceSerialNumber, @Query("timestampStart") DateTime timestampStart, @Query("timestampEnd") DateTime timestampEnd);

    /**
     * The PUT returns Call<Void>, so only success or failure is reported, not a response body.
     */
    @PUT("binding/{bindingReference}/device/{deviceSerialNumber}/validation")
    Call<Void> putDiagnosticsTestResult(@Path("bindingReference") String bindingReference,@Path("deviceSerialNumber") String deviceSerialNumber, @Body DiagnosticsTestResult request);
}
