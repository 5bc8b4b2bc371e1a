/*
 * Declares the Retrofit endpoint that POSTs to devices/{device_id}/binding_reference with a JSON
 * content type and parses the reply into a BindingReference.
 */
package com.solraria.rvd.mobile_sdk.internal.api.reports;

import com.solraria.rvd.mobile_sdk.internal.api.reports.model.BindingReference;

import retrofit2.Call;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ReportsApi {
    @Headers("Content-Type: application/json")
    @POST("devices/{device_id}/binding_reference")
    Call<BindingReference> bindingReference(
        @Path("device_id") String deviceId
    );
}
