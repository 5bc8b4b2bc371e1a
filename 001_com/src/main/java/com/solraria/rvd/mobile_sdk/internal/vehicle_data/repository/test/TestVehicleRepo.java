/*
 * Stands in for the vehicle data repository with fixed test values and in-memory storage, so SDK
 * code can run without a dongle or backend. Each callback method calls onSuccess before it
 * returns. Test values come from constants, literals and createTestDeviceInfo, and
 * getDeviceFromBackend reuses that same device. Saved data (the paired device, the mds entries
 * keyed by date and the missed samples) lives only in this instance's fields. logonToVehicle still
 * builds a real request and passes it through the dongle emulator. isFirmwareAtLeast reads the
 * paired device from the repository held by SDKApi, which need not be this instance.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.test;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.dongle_emulator.DongleEmulatorImpl;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleLiveItemTypeHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def.PairedDeviceDataMapper;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.VehicleData;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TestVehicleRepo implements VehicleDataRepository {

    public static final String VEHICLE_VIN = "12345678901234561";
    /**
     * The PIDs reported as supported; getAvailableLiveReading marks the same three as available.
     * The array itself is handed to each callback, so a caller that writes into it changes what
     * later calls return.
     */
    private static final int[] SUPPORTED_LIVE_READINGS = {0x02, 0x03, 0x21};
    public static final String DEVICE_SERIAL = "00006666";
    /**
     * Keyed by the date given to saveMDS; saving again under the same date replaces the entry.
     * Null values are accepted, so getSavedMDS(date) gives null both for a missing date and for
     * one saved with null.
     */
    private Map<Long,VehicleData> mdsMap = new HashMap<>(1);
    private DeviceInfo pairedDeviceEntity;
    /**
     * Stays null until saveMissedMDSSamples is called, and holds the caller's array rather than a
     * copy.
     */
    private int[] savedMissedSamples;

    public TestVehicleRepo() {
    }

    @Override
    public String getPairedVehicleVin() {
        return "12345678901234567";
    }

    @Override
    public void savePairedVehicleData(DeviceInfo deviceEntity) {
        // Only getSavedPairedDevice reads this back; getPairedDevice ignores it and always answers
        // with a fresh test device.
        this.pairedDeviceEntity = deviceEntity;
    }

    @Override
    public DeviceInfo getSavedPairedDevice() {
        return pairedDeviceEntity;
    }

    @Override
    public void getPairedDevice(@NonNull TApiCallback<DeviceInfo> callback) {
        callback.onSuccess(createTestDeviceInfo());
    }

    /**
     * Builds a new DeviceInfo on every call, so a caller can change fields (as
     * getDeviceFromBackend does with sn) without affecting other results.
     */
    public static DeviceInfo createTestDeviceInfo() {
        DeviceInfo ret = new DeviceInfo();
        ret.mac = "11:22:33:44:55:66";
        ret.sn = DEVICE_SERIAL;
        ret.name = "RVD-666666";
        ret.appVersion = "1.4.6";
        ret.pblVersion = "1.2.1";
        ret.btModuleVersion = "0.1.4";
        ret.coverageVersion = "430";
        ret.hardwareVersion = "0.0.0";
        return ret;
    }

    @Override
    public void getSupportedLiveReadings(@NonNull TApiCallback<int[]> callback) {
        callback.onSuccess(SUPPORTED_LIVE_READINGS);
    }

    @Override
    public void getAvailableLiveReading(@NonNull TApiCallback<Map<Integer, Boolean>> callback) {
        Map<Integer, Boolean> readings = new HashMap<>();
        readings.put(0x02,true);
        readings.put(0x21,true);
        readings.put(0x03,true);
        callback.onSuccess(readings);
    }

    @Override
    public void getAvailableLiveReadingParsed(@NonNull TApiCallback<Map<DonglePID, Boolean>> callback) {
        getAvailableLiveReading(new TApiCallback<Map<Integer, Boolean>>() {
            @Override
            public void onSuccess(Map<Integer, Boolean> obj) {
                // The holder comes from the SDKApi singleton and turns each integer PID into a
                // DonglePID, keeping its available flag.
                ObdDongleLiveItemTypeHolder holder = SDKApi.INSTANCE.getObdDongleLiveItemTypeHolder();
                Map<DonglePID, Boolean> readings = new HashMap<>();
                // With an empty or missing map the callback still gets an empty map rather than
                // null.
                if (Utils.isNotEmpty(obj)) {
                    for (Integer pid : obj.keySet()) {
                        readings.put(holder.getValueById(pid),obj.get(pid));
                    }
                }
                callback.onSuccess(readings);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    @Override
    public void getDeviceSerial(@NonNull TApiCallback<String> callback) {
        callback.onSuccess(DEVICE_SERIAL);
    }

    @Override
    public void getVehicleVin(@NonNull TApiCallback<String> callback, @NonNull Runnable onNotAvailableCallback) {
        // The not-available runnable is never run, because the VIN is always reported.
        callback.onSuccess(VEHICLE_VIN);
    }

    @Override
    public void getVehicleVin(@NonNull TApiCallback<String> callback) {
        callback.onSuccess(VEHICLE_VIN);
    }

    @Override
    public void saveMDS(long date, @Nullable VehicleData vehicleData, @NonNull TApiCallback<Void> callback) {
        mdsMap.put(date,vehicleData);
        callback.onSuccess(null);
    }

    @Override
    public void getSavedMDS(@NonNull TApiCallback<Collection<Long>> callback) {
        // Passes the live key set of the map, so later saves or removals show through it.
        callback.onSuccess(mdsMap.keySet());
    }

    @Override
    public void getSavedMDS(long date, @NonNull TApiCallback<VehicleData> callback) {
        // Checking containsKey first means a missing date ends in onSuccess(null), not in an
        // error.
        if (mdsMap.containsKey(date)) {
            callback.onSuccess(mdsMap.get(date));
        } else {
            callback.onSuccess(null);
        }
    }

    @Override
    public void removeMDS(long date, @NonNull TApiCallback<Void> callback) {
        // Removing a date that was never saved still reports success.
        if (mdsMap.containsKey(date)) {
            mdsMap.remove(date);
        }
        callback.onSuccess(null);
    }

    @Override
    public void saveMissedMDSSamples(@Nullable int[] missedSamples,@NonNull TApiCallback<Void> callback) {
        this.savedMissedSamples = missedSamples;
        callback.onSuccess(null);
    }

    @Override
    public void getMissedMDSSamples(@NonNull TApiCallback<int[]> callback) {
        callback.onSuccess(savedMissedSamples);
    }

    @Override
    public void getDeviceFromBackend(@NonNull String serial, @NonNull TApiCallback<Device> callback) {
        DeviceInfo deviceInfo = TestVehicleRepo.createTestDeviceInfo();
        // Overwrites the test serial so the returned device carries the serial that was asked for,
        // then maps it to the backend model.
        deviceInfo.sn= serial;
        Device device = PairedDeviceDataMapper.toBackendDevice(deviceInfo);
        callback.onSuccess(device);
    }

    @Override
    public void maybeUpdateDevice(Device backendDevice, DeviceInfo entity, @NonNull TApiCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void updateDevice(@NonNull TApiCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void unpairDevices(@NonNull TApiCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void logonToVehicle(@NonNull TApiCallback<LogonToVehicleResponse> callback) {
        // Logon runs a full round trip through the emulator: the request bytes go to
        // DongleEmulatorImpl, and its reply bytes are parsed into the response.
        byte[] reqBytes = DongleCommunicationUtils.makeRequest(EDongleCommand.LOGON_TO_VEHICLE);
        byte[] resBytes = DongleEmulatorImpl.INSTANCE.write(reqBytes);
        LogonToVehicleResponse lTVR = LogonToVehicleResponse.create(resBytes);
        callback.onSuccess(lTVR);
    }

    @Override
    public void isInBootloader(@NonNull TApiCallback<Boolean> callback) {
        callback.onSuccess(false);
    }

    @Override
    public void getCommunicationStatus(@NonNull TApiCallback<EDongleResponse> callback) {
        callback.onSuccess(EDongleResponse.CommsRunning);
    }

    @Override
    public void getDiagnosticPackageVersion(@NonNull TApiCallback<Integer> callback) {
        callback.onSuccess(0x013F);
    }

    @Override
    public void maybeLogon(@NonNull TApiCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void getBatteryLevel(@NonNull TApiCallback<Float> callback) {
        callback.onSuccess(12.7f);
    }

    @Override
    public void eraseAllDiagnosticConfigurationData(@NonNull TApiCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public void clearEvents_Reboot(@NonNull TApiCallback<Boolean> callback) {
        callback.onSuccess(true);
    }

    @Override
    public void stopCommunication(@NonNull TApiCallback<Void> callback) {
        callback.onSuccess(null);
    }

    @Override
    public boolean isFirmwareAtLeast(@NonNull @Size(3) int[] minimumFirmwareVersion) throws Exception {
        // Throws before touching the paired device if the DEVICE_PAIRED condition is not met, so
        // pairedDevice below is expected to be present.
        SDKException exception = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.DEVICE_PAIRED);
        if (exception!=null) {
            throw exception;
        }
        // Reads through SDKApi's current repository, not this object's field, so the result
        // depends on whichever repository SDKApi holds.
        DeviceInfo pairedDevice = SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice();
        int[] deviceFirmware = FirmwareUpdateUtils.firmwareStringToArray(pairedDevice.appVersion);
        // compareVersion(device, minimum) returns 1 only when the minimum is newer than the
        // device, so any other result (equal, or the device newer) means "at least".
        return 1 != FirmwareUpdateUtils.compareVersion(deviceFirmware,minimumFirmwareVersion);
    }
}
