/*
 * Callback-based counterpart of DeviceApi: each method has the same name and leading arguments as
 * an endpoint there, plus a TApiCallback that receives the result. Implementations are expected to
 * enqueue the matching Retrofit call and route success or failure to the callback, as the REST
 * clients in the other packages do. Calls return immediately and carry no shared state between
 * them.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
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

/**
 * Extends IClient so it can be handled like the other service clients. Its calls are asynchronous,
 * so callers get results only through callbacks.
 */
public interface DeviceClient extends IClient {
	/**
	 * binding_reference sits before the callback in every method that takes it. Write calls with
	 * no payload report TApiCallback<Void>, so success carries no value.
	 */
	void addEcusToDevice(String serial_number, VehicleEcuList body, String binding_reference,TApiCallback<Void> callback);
	void assignDeviceToApplication(String serial_number, String uuid, String binding_reference,  TApiCallback<Void> callback);
	void createLicenseForDevice(String serial_number, TApiCallback<LicenseItem> callback);
	void createVehicleForDevice(String serial_number, VehicleWithApplication body, String binding_reference, TApiCallback<Void> callback);
	void getApplicationsForDevice(String serial_number, TApiCallback<List<ApplicationItem>> callback);
	void getCurrentLicenseForDevice(String serial_number, String binding_reference, TApiCallback<LicenseItem> callback);
	void getDevice(String serial_number, TApiCallback<Device> callback);
	void getDeviceApplication(String serial_number, TApiCallback<DeviceApplication> callback);
	void getEcusForDevice(String serial_number, TApiCallback<VehicleApplicationList> callback);
	void getLatestFirmwareCompatibilityByDevice(String serial_number, String binding_reference, TApiCallback<FirmwareCompatibilityList> callback);
    /**
     * The final modifiers on interface parameters have no effect on implementations; they may
     * still declare the parameter non-final.
     */
    void putFirmwareVersion(String serial_number, FirmwareVersion[] body, final TApiCallback<Void> callback);
    void getLicensePoliciesForDevice(String serial_number, final TApiCallback<List<LicensePolicyItem>> callback);
	void getLicensePolicyDocumentUploadUrl(String serial_number, final TApiCallback<LicensePolicyDocumentLocation> callback);
    void getLicensePolicyForDevice(String serial_number, String uuid, final TApiCallback<LicensePolicyItem> callback);
    void getVehicleForDevice(String serial_number, TApiCallback<VehicleDetail> callback);
    /**
     * The callback type is Empty to match DeviceApi.putLogLevel, which parses the response into
     * that model.
     */
    void putLogLevel(String serial_number, LogLevel logLevel, TApiCallback<Empty> callback);
	/**
	 * The only method here that needs no serial number.
	 */
	void getCountries(TApiCallback<List<Country>> callback);
}
