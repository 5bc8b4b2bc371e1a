/*
 * Device-related master-data operations offered to the rest of the SDK, almost all asynchronous:
 * each takes a TApiCallback that later receives either the result or the error.
 * getVehicleForDevice is the one exception, with an additional blocking overload that returns the
 * VehicleDetail directly and throws SDKException on failure.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleEcuList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleWithApplication;

import java.util.List;

public interface DeviceClient extends IClient {

    /**
     * The REST implementation passes deviceBindingReference as a query parameter, so a null value
     * simply omits it from the request.
     */
    void getLatestFirmwareCompatibilityByDevice(String deviceSerial, String deviceBindingReference, TApiCallback<FirmwareCompatibilityList> callback);
    void getDevice(String serial, TApiCallback<Device> callback);
    /**
     * The callback is typed Void: success only means the server accepted the update, and no data
     * comes back.
     */
    void putFirmwareVersion(String serialNumber, FirmwareVersion[] firmwareVersion,
                            TApiCallback<Void> callback);
    void getDeviceApplication(String serial, TApiCallback<DeviceApplication> callback);
    void assignDeviceToApplication(String serialNumber, String uuid, String deviceBindingReference, TApiCallback<Void> callback);
    void getApplicationsForDevice(String serialNumber, TApiCallback<List<DeviceApplication>> callback);
    void createLicenseForDevice(String serialNumber, TApiCallback<LicenseItem> callback);
    void getCurrentLicenseForDevice(String serialNumber, String deviceBindingReference, TApiCallback<LicenseItem> callback);
    void getVehicleForDevice(String serialNumber, TApiCallback<VehicleDetail> callback);

    /**
     * Synchronous counterpart of the callback overload: the result is returned instead of
     * delivered, and failures surface as SDKException.
     */
    VehicleDetail getVehicleForDevice(String serialNumber) throws SDKException;

    void createVehicleForDevice(String serialNumber, VehicleWithApplication detail, String bindingReference, TApiCallback<Void> callback);
    void addEcusToDevice(String serialNumber, VehicleEcuList detail, String bindingReference, TApiCallback<Void> callback);
    /**
     * The REST implementation rejects a null or empty serial or log text through callback.onError
     * with IllegalArgumentException, without sending a request.
     */
    void uploadLogs(String serialNumber, String logEntries, TApiCallback<Void> callback);
}
