/*
 * Retrofit description of the device master-data endpoints. Each method pairs an HTTP verb with a
 * path relative to the client's base URL. @Path fills {serial_number} or {uuid}, and
 * binding_reference goes into the query string. Retrofit drops a null @Query value from the URL,
 * but rejects a null @Path value with IllegalArgumentException when the call is built. Bodies are
 * serialized by whatever converter the ApiClient configures.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.ApplicationItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Country;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Empty;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicensePolicyDocumentLocation;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicensePolicyItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleApplicationList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleEcuList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleWithApplication;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Package-private, so it is only reachable through a proxy made by an ApiClient inside this
 * package.
 */
interface DeviceApi {
	/**
	 * POSTs the VehicleEcuList as the request body to the device's current vehicle. Void means any
	 * response body is discarded.
	 */
	@POST("devices/{serial_number}/vehicles/current/ecus")
	Call<Void> addEcusToDevice(@Path("serial_number") String serial_number, @Body VehicleEcuList body, @Query("binding_reference") String binding_reference);

	/**
	 * PUT with no request body: the device serial and application uuid in the path carry all the
	 * data.
	 */
	@PUT("devices/{serial_number}/applications/{uuid}")
	Call<Void> assignDeviceToApplication(@Path("serial_number") String serial_number, @Path("uuid") String uuid, @Query("binding_reference") String binding_reference);

	/**
	 * POST with no body and no binding_reference, unlike the other write calls; the server returns
	 * the new LicenseItem.
	 */
	@POST("devices/{serial_number}/licenses")
	Call<LicenseItem> createLicenseForDevice(@Path("serial_number") String serial_number);

	@POST("devices/{serial_number}/vehicles")
	Call<Void> createVehicleForDevice(@Path("serial_number") String serial_number, @Body VehicleWithApplication body, @Query("binding_reference") String binding_reference);

	@GET("devices/{serial_number}/applications")
	Call<List<ApplicationItem>> getApplicationsForDevice(@Path("serial_number") String serial_number);

	/**
	 * "current" is a literal path segment, not a parameter; likewise for the current application,
	 * vehicle and ECU endpoints below.
	 */
	@GET("devices/{serial_number}/licenses/current")
	Call<LicenseItem> getCurrentLicenseForDevice(@Path("serial_number") String serial_number, @Query("binding_reference") String binding_reference);

	@GET("devices/{serial_number}")
	Call<Device> getDevice(@Path("serial_number") String serial_number);

	@GET("devices/{serial_number}/applications/current")
	Call<DeviceApplication> getDeviceApplication(@Path("serial_number") String serial_number);

	@GET("devices/{serial_number}/vehicles/current/ecus")
	Call<VehicleApplicationList> getEcusForDevice(@Path("serial_number") String serial_number);

	@GET("devices/{serial_number}/firmware/latest")
	Call<FirmwareCompatibilityList> getLatestFirmwareCompatibilityByDevice(@Path("serial_number") String serial_number, @Query("binding_reference") String binding_reference);

	/**
	 * The whole FirmwareVersion array is sent as one request body, so an empty array is still
	 * sent.
	 */
	@PUT("devices/{serial_number}/firmware")
    Call<Void> putFirmwareVersion(@Path("serial_number") String serial_number, @Body FirmwareVersion[] body);

	@GET("devices/{serial_number}/policies")
    Call<List<LicensePolicyItem>> getLicensePoliciesForDevice(@Path("serial_number") String serial_number);

	/**
	 * The endpoint path is log_upload, yet the declared response type is
	 * LicensePolicyDocumentLocation.
	 */
	@GET("devices/{serial_number}/log_upload")
	Call<LicensePolicyDocumentLocation> getLicensePolicyDocumentUploadUrl(@Path("serial_number") String serial_number);

    @GET("devices/{serial_number}/policies/{uuid}")
    Call<LicensePolicyItem> getLicensePolicyForDevice(@Path("serial_number") String serial_number, @Path("uuid") String uuid);

    @GET("devices/{serial_number}/vehicles/current")
	Call<VehicleDetail> getVehicleForDevice(@Path("serial_number") String serial_number);

    /**
     * Returns Empty rather than Void, so the converter parses the response body into that model
     * instead of discarding it.
     */
    @PUT("devices/{serial_number}/loglevel")
    Call<Empty> putLogLevel(@Path("serial_number") String serial_number, @Body LogLevel logLevel);

    /**
     * The only endpoint without a serial number: it lists countries independent of any device.
     */
    @GET("countries")
    Call<List<Country>> getCountries();
}
