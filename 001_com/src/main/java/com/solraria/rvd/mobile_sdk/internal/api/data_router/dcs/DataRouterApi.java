/*
 * Declares the Data Router endpoints as Retrofit calls; a service built from this interface turns
 * each method into an HTTP request against the client's base URL.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.SystemInfo;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.VehicleData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Retrofit interface of Data Router API.
 */

public interface DataRouterApi {

    @Headers("Content-Type: application/json")
    @PUT("something")
    Call<Void> put(@Body String body);

    /**
     * The serial number fills the {serialnumber} path segment, and the vehicle data object is
     * serialized into the JSON body by the service's converter.
     */
    @Headers("Content-Type: application/json")
    @POST("devices/{serialnumber}/vehicle_data")
    Call<Void> sendVehicleData(@Body VehicleData vehicleData, @Path("serialnumber") String serialnumber);

    @GET("system/info")
    Call<SystemInfo> getSystemInfo();
}
