/*
 * Retrofit declaration of the master-data device endpoints, each addressed by the device serial
 * number substituted into the path. Several calls also send a binding_reference query parameter,
 * which Retrofit leaves out of the URL when its value is null. The interface is package-private,
 * so it is reached only through DeviceRESTClient, which turns each Call into an asynchronous
 * callback or, for one method, a blocking result.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleEcuList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleWithApplication;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

interface DeviceApi {

    /**
     * Reads the firmware/latest resource for the device, narrowed by the binding reference passed
     * as a query parameter.
     */
    @GET("devices/{serial_number}/firmware/latest")
    Call<FirmwareCompatibilityList> getLatestFirmwareCompatibilityByDevice(
            @Path("serial_number") String deviceSerial, @Query("binding_reference") String deviceBindingReference);

    @GET("devices/{serial_number}")
    Call<Device> getDevice(@Path("serial_number") String serial);

    /**
     * Sends the whole array as the request body; the response is Void, so only success or failure
     * reaches the caller.
     */
    @PUT("devices/{serial_number}/firmware")
    Call<Void> putFirmwareVersion(@Path("serial_number") String serialNumber,
                                  @Body FirmwareVersion[] firmwareVersion);

    @GET("devices/{serial_number}/applications/current")
    Call<DeviceApplication> getDeviceApplication(@Path("serial_number") String serial);

    /**
     * The JSON content-type header applies only to this request; the String body is text that
     * DeviceRESTClient has already serialized to JSON.
     */
    @Headers({
            "Content-type: application/json"
    })
    @POST("devices/{serial_number}/log_upload")
    Call<Void> uploadLogs(@Path("serial_number") String serialNumber, @Body String content);

    /**
     * Takes two path values, the device serial and the application uuid, while the binding
     * reference goes in the query string.
     */
    @PUT("devices/{serial_number}/applications/{uuid}")
    Call<Void> assignDeviceToApplication(@Path("serial_number") String serialNumber,
                                               @Path("uuid") String uuid, @Query("binding_reference") String deviceBindingReference);

    @GET("devices/{serial_number}/applications")
    Call<List<DeviceApplication>> getApplicationsForDevice(@Path("serial_number") String serialNumber);

    /**
     * POST with no body; the server answers with the created LicenseItem.
     */
    @POST("devices/{serial_number}/licenses")
    Call<LicenseItem> createLicenseForDevice(@Path("serial_number") String serialNumber);

    @GET("devices/{serial_number}/licenses/current")
    Call<LicenseItem> getCurrentLicenseForDevice(@Path("serial_number") String serialNumber, @Query("binding_reference") String deviceBindingReference);

    @GET("devices/{serial_number}/vehicles/current")
    Call<VehicleDetail> getVehicleForDevice(@Path("serial_number") String serialNumber);

    /**
     * Unlike the read calls, this one and addEcusToDevice send a model object as the body in
     * addition to the binding reference.
     */
    @POST("devices/{serial_number}/vehicles")
    Call<Void> createVehicleForDevice(@Path("serial_number") String serialNumber, @Body VehicleWithApplication detail, @Query("binding_reference") String bindingReference);

    /**
     * Adds ECUs to the vehicle at vehicles/current rather than to a vehicle named in the path.
     */
    @POST("devices/{serial_number}/vehicles/current/ecus")
    Call<Void> addEcusToDevice(@Path("serial_number") String serialNumber, @Body VehicleEcuList detail, @Query("binding_reference") String bindingReference);
}
