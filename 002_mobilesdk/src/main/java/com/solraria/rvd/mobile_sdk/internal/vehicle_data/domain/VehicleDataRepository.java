/*
 * Contract for reaching the paired dongle, the vehicle and the backend. It covers the stored
 * pairing info, serial and VIN lookups, live reading support, device sync with the backend, logon,
 * and maintenance commands. Most operations report through a TApiCallback; serial and VIN also
 * have blocking forms that throw SDKException.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;

import java.util.Map;

public interface VehicleDataRepository {

    /**
     * Accepts null.
     */
    void savePairedDeviceInfo(@Nullable DongleInformation dongleInformation);
    /**
     * Returns the stored pairing info, or null.
     */
    @Nullable
    DongleInformation getPairedDeviceInfo();

    void getPairedDevice(@NonNull TApiCallback<DongleInformation> apiCallback);

    void getSupportedLiveReadings(@NonNull TApiCallback<int[]> apiCallback);

    /**
     * Availability keyed by raw integer reading ids.
     */
    void getAvailableLiveReading(@NonNull TApiCallback<Map<Integer, Boolean>> callback);

    /**
     * The same availability, keyed by LiveReadingId.
     */
    void getAvailableLiveReadingParsed(@NonNull TApiCallback<Map<LiveReadingId, Boolean>> callback);

    void getDeviceSerial(@NonNull TApiCallback<String> callback);

    /**
     * Blocking form of the serial lookup; failure is thrown as SDKException rather than passed to
     * a callback.
     */
    String getDeviceSerial() throws SDKException;

    /**
     * Besides the callback, takes a Runnable to run when retries fail.
     */
    void getVehicleVin(@NonNull TApiCallback<String> callback, @NonNull Runnable onRetryFailure);
    void getVehicleVin(@NonNull TApiCallback<String> callback);

    /**
     * Blocking form of the VIN lookup, throwing SDKException on failure.
     */
    String getVehicleVin() throws SDKException;

    void getDeviceFromBackend(@NonNull String serialNumber, @NonNull TApiCallback<Device> apiCallback);

    /**
     * Takes the backend record and the local pairing info to compare; neither parameter is
     * annotated NonNull.
     */
    void maybeUpdateDevice(Device backendDevice, DongleInformation paired, @NonNull TApiCallback<Void> apiCallback);
    void updateDevice(@NonNull TApiCallback<Void> apiCallback);

    void unpairDevices(@NonNull TApiCallback<Void> apiCallback);

    void logonToVehicle(@NonNull TApiCallback<LogonToVehicleResponse> apiCallback);

    void isInBootloader(@NonNull TApiCallback<Boolean> apiCallback);

    void getCommunicationStatus(@NonNull TApiCallback<EDongleResponse> apiCallback);

    void getDiagnosticPackageVersion(@NonNull TApiCallback<Integer> apiCallback);

    void maybeLogon(@NonNull TApiCallback<Void> apiCallback);

    void getBatteryLevel(@NonNull TApiCallback<Float> apiCallback);

    void eraseAllDiagnosticConfigurationData(@NonNull TApiCallback<Void> apiCallback);

    void clearEvents_Reboot(@NonNull TApiCallback<Boolean> apiCallback);

    void stopCommunication(@NonNull TApiCallback<Void> apiCallback);
}
