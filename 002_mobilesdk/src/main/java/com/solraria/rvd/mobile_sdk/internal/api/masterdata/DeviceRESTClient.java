/*
 * Implements DeviceClient by forwarding each operation to the matching DeviceApi call and
 * enqueuing it with a RetrofitApiCallback, which relays the outcome to the caller's TApiCallback.
 * The only shared state is the api service, built once in the constructor from either a supplied
 * ApiClient or a default one for the master-data service. Two methods do more than forward: the
 * blocking getVehicleForDevice runs its request through RetrofitCall.execute, and uploadLogs
 * validates its input and wraps the log text in a JSON object before sending.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata;

import android.content.Context;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCall;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleEcuList;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleWithApplication;
import com.google.gson.Gson;

import java.util.List;

import retrofit2.Call;

class DeviceRESTClient extends AbstractClient implements DeviceClient {

    /**
     * Created once per instance; every method goes through it, so the ApiClient chosen at
     * construction decides how all calls are sent.
     */
    private DeviceApi api;

    DeviceRESTClient(Context ctx) {
        // Passing null routes to the default-client branch of the two-argument constructor.
        this(ctx, null);
    }

    DeviceRESTClient(Context ctx, ApiClient apiClient) {
        // A null apiClient is replaced with one built for ServiceType.MASTER_DATA; ctx is read
        // only in this branch, so a supplied client means the context is never consulted.
        if (apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.MASTER_DATA);
        }

        api = apiClient.createService(DeviceApi.class);
    }

    @Override
    public void getLatestFirmwareCompatibilityByDevice(String deviceSerial, String deviceBindingReference, TApiCallback<FirmwareCompatibilityList> callback) {
        // enqueue returns immediately and the result arrives later through callback; the other
        // callback-based methods here follow the same pattern.
        api.getLatestFirmwareCompatibilityByDevice(deviceSerial, deviceBindingReference).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void getDevice(String serial, TApiCallback<Device> callback) {
        api.getDevice(serial).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void putFirmwareVersion(String serialNumber, FirmwareVersion[] firmwareVersion, TApiCallback<Void> callback) {
        api.putFirmwareVersion(serialNumber, firmwareVersion).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void getDeviceApplication(String serial, TApiCallback<DeviceApplication> callback) {
        api.getDeviceApplication(serial).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void assignDeviceToApplication(String serialNumber, String uuid, String deviceBindingReference, TApiCallback<Void> callback) {
        api.assignDeviceToApplication(serialNumber, uuid, deviceBindingReference).enqueue(new RetrofitApiCallback<Void>(callback));
    }

    @Override
    public void getApplicationsForDevice(String serialNumber, TApiCallback<List<DeviceApplication>> callback) {
        api.getApplicationsForDevice(serialNumber).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void createLicenseForDevice(String serialNumber, TApiCallback<LicenseItem> callback) {
        api.createLicenseForDevice(serialNumber).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void getCurrentLicenseForDevice(String serialNumber, String deviceBindingReference, TApiCallback<LicenseItem> callback) {
        api.getCurrentLicenseForDevice(serialNumber, deviceBindingReference).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void getVehicleForDevice(String serialNumber, TApiCallback<VehicleDetail> callback) {
        api.getVehicleForDevice(serialNumber).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public VehicleDetail getVehicleForDevice(String serialNumber) throws SDKException {
        // Same endpoint as the callback overload, but run synchronously: RetrofitCall.execute
        // supplies either the value or the SDKException.
        return RetrofitCall.execute(api.getVehicleForDevice(serialNumber));
    }

    @Override
    public void createVehicleForDevice(String serialNumber, VehicleWithApplication detail, String bindingReference, TApiCallback<Void> callback) {
        api.createVehicleForDevice(serialNumber, detail, bindingReference).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void addEcusToDevice(String serialNumber, VehicleEcuList detail, String bindingReference, TApiCallback<Void> callback) {
        api.addEcusToDevice(serialNumber, detail, bindingReference).enqueue(new RetrofitApiCallback<>(callback));
    }

    @Override
    public void uploadLogs(String serialNumber, String logEntries, TApiCallback<Void> callback) {
        // TextUtils.isEmpty treats null and "" alike, so either input being null or empty sends
        // the error straight to callback.onError and returns before any network call.
        if (TextUtils.isEmpty(serialNumber) || TextUtils.isEmpty(logEntries)) {
            callback.onError(new IllegalArgumentException());
            return;
        }

        // Gson serializes LogUploadContent by its field name, so log text "a" followed by a
        // newline and "b" becomes {"content":"a\nb"}, with the newline escaped, and that string is
        // the request body.
        String content = new Gson().toJson(new LogUploadContent(logEntries)).toString();

        Call<Void> call = api.uploadLogs(serialNumber, content);
        call.enqueue(new RetrofitApiCallback<>(callback));
    }

    /**
     * Defines the upload payload shape: its single field name becomes the JSON key, so renaming
     * content changes the request format the server receives.
     */
    private class LogUploadContent {
        String content;

        public LogUploadContent(String content) {
            this.content = content;
        }
    }

}
