/*
 * Declares the vehicle-data operations the SDK runs against a paired dongle and its stored data:
 * pairing and device identity, VIN, supported and available live readings, MDS records and missed
 * samples, logon, bootloader and communication status, battery level, and erase or reboot
 * commands. Nearly every method is asynchronous and reports through a TApiCallback typed to its
 * result, with Void used where only completion matters. The last four members (saving and reading
 * the paired device, the paired VIN, and the firmware check) return directly instead.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.VehicleData;

import java.util.Collection;
import java.util.Map;

public interface VehicleDataRepository {

	/**
	 * A single tag, "REPO", for the repository.
	 */
	String[] TAGS = {"REPO"};

	void getPairedDevice(@NonNull TApiCallback<DeviceInfo> callback);

	void getSupportedLiveReadings(@NonNull TApiCallback<int[]> callback);

	/**
	 * Results are keyed by raw integer ids; getAvailableLiveReadingParsed gives the same kind of
	 * map keyed by DonglePID.
	 */
	void getAvailableLiveReading(@NonNull TApiCallback<Map<Integer, Boolean>> callback);

	void getAvailableLiveReadingParsed(@NonNull TApiCallback<Map<DonglePID, Boolean>> callback);

	void getDeviceSerial(@NonNull TApiCallback<String> callback);

	/**
	 * Takes an extra Runnable on top of the callback used by the one-argument overload.
	 */
	void getVehicleVin(@NonNull TApiCallback<String> callback, @NonNull Runnable onVinRead);

	void getVehicleVin(@NonNull TApiCallback<String> callback);

	/**
	 * The VehicleData argument is nullable.
	 */
	void saveMDS(long pid, @Nullable VehicleData vid, @NonNull TApiCallback<Void> callback);

	/**
	 * Delivers the long keys of saved MDS records; the overload below takes one such long and
	 * returns its VehicleData.
	 */
	void getSavedMDS(@NonNull TApiCallback<Collection<Long>> callback);

	void getSavedMDS(long date, @NonNull TApiCallback<VehicleData> callback);

    void removeMDS(long timestamp, @NonNull TApiCallback<Void> callback);

    /**
     * The array of sample numbers is nullable.
     */
    void saveMissedMDSSamples(@Nullable int[] samplesNums, @NonNull TApiCallback<Void> callback);

    void getMissedMDSSamples(@NonNull TApiCallback<int[]> callback);
	
	void getDeviceFromBackend(@NonNull String serial, @NonNull TApiCallback<Device> callback);

	void maybeUpdateDevice(Device device, DeviceInfo deviceInfo, @NonNull TApiCallback<Void> callback);

	void updateDevice(@NonNull TApiCallback<Void> callback);

	void unpairDevices(@NonNull TApiCallback<Void> callback);

	void logonToVehicle(@NonNull TApiCallback<LogonToVehicleResponse> callback);

	void isInBootloader(@NonNull TApiCallback<Boolean> callback);

	void getCommunicationStatus(@NonNull TApiCallback<EDongleResponse> callback);

	void getDiagnosticPackageVersion(@NonNull TApiCallback<Integer> callback);

	void maybeLogon(@NonNull TApiCallback<Void> callback);

	void getBatteryLevel(@NonNull TApiCallback<Float> callback);

	void eraseAllDiagnosticConfigurationData(@NonNull TApiCallback<Void> callback);

	void clearEvents_Reboot(@NonNull TApiCallback<Boolean> callback);

	void stopCommunication(@NonNull TApiCallback<Void> callback);

	/**
	 * Accepts null.
	 */
	void savePairedVehicleData(@Nullable DeviceInfo foundDeviceInfo);

	/**
	 * Returns null when nothing is saved.
	 */
	@Nullable DeviceInfo getSavedPairedDevice();

	String getPairedVehicleVin();

	boolean isFirmwareAtLeast(@NonNull @Size(value = 3) int[] version) throws Exception;

}
