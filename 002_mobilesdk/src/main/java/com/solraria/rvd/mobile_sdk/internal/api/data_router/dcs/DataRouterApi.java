/*
 * Declares the Retrofit endpoints for the data router. DataRouterRESTClient calls only
 * sendVehicleData, which sends a VehicleData body as JSON in a POST to the vehicle_data path of
 * one device.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleData;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface DataRouterApi {
    /**
     * The serialNumber argument fills the {serialnumber} segment, and Retrofit URL-encodes it by
     * default, so a slash in it is escaped rather than adding a path level.
     */
    @Headers("Content-Type: application/json")
    @POST("devices/{serialnumber}/vehicle_data")
    Call<Void> sendVehicleData(@Body VehicleData data, @Path("serialnumber") String serialNumber);

    @Headers("Content-Type: application/json")
    @PUT("something")
    Call<Void> put(@Body String tree);
}
