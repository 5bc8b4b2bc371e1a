package com.solraria.rvd.mobile_sdk.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetVersionsResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.model.DTCData;

/**
 * Stores the common state of the sdk
 */
public class SDKApiState {
    private final static MobileLogger logger = MobileLogger.forSdk().inClass("STATE");

    /**
     * This lazily created singleton is replaced on disconnect, so references kept by callers can
     * go stale.
     */
    private static SDKApiState instance;

    /**
     * The info about the connected device
     */
    private DongleInformation deviceInfo;

    /**
     * The VIN of the connected car
     */
    private String vehicleVin;

    /**
     * Version information.
     */
    private GetVersionsResponse versions;

    /**
     * Subscription details.
     */
    private Subscription subscription;

    /** Contains DTC data for the last read operation. */
    private DTCData currentDTCData;

    SDKApiState() {

    }

    /**
     * Get the current instance of the stored state.
     *
     * @return the current instance of the stored state.
     */
    @NonNull
    public static SDKApiState getInstance() {
        // This lazy creation has no synchronisation, so two threads calling it at once can each
        // create an instance.
        if (instance == null) {
            instance = new SDKApiState();
        }

        return instance;
    }

    /**
     * Get the deviceInfo. This is nullable.
     *
     * @return the deviceInfo or null
     */
    @Nullable
    public DongleInformation getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Set the dongle information. This is nullable in case that we clear our stored device information state.
     *
     * @param deviceInfo the new dongle information.
     */
    public void setDeviceInfo(@Nullable DongleInformation deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    /**
     * Get the vehicle VIN.
     *
     * @return the VIN of the connected vehicle.
     */
    @Nullable
    public String getVehicleVin() {
        return vehicleVin;
    }

    /**
     * Method to verify if the VIN was properly retrieved.
     *
     * @return true if VIN is available
     */
    public boolean isVehicleVinAvailable() {
        // Reads from the current singleton, not from this object, so a stale reference still
        // reports the fresh state.
        return !TextUtils.isEmpty(SDKApiState.getInstance().getVehicleVin());
    }

    /**
     * Set the VIN
     *
     * @param vehicleVin the new VIN of the connected vehicle. This is nullable in case that we clear our stored state.
     */
    public void setVehicleVin(@Nullable String vehicleVin) {
        // The VIN is masked before it is written to the log.
        logger.atTrace().log("Setting vehicleVin to {}.", Utils.mask(vehicleVin));
        this.vehicleVin = vehicleVin;
    }

    /** Get the serial number of the connected dongle. */
    @Nullable
    public String getDongleSerialNumber() {
        // getDeviceInfo is called twice; if another thread clears deviceInfo in between, the
        // second call can throw NullPointerException.
        return getDeviceInfo() == null ? null :
                getDeviceInfo().sn;
    }

    /** Get the dongle's coverage version. */
    @Nullable
    public String getDongleCoverageVersion() {
        return getDeviceInfo() == null ? null :
                getDeviceInfo().coverageVersion;
    }

    /**
     * Get current DTC data.
     *
     * @return Stored DTC data.
     */
    @Nullable
    public DTCData getCurrentDTCData() {
        return currentDTCData;
    }

    /**
     * Set current DTC data.
     *
     * @param currentDTCData DTC data.
     */
    public void setCurrentDTCData(DTCData currentDTCData) {
        this.currentDTCData = currentDTCData;
    }

    /**
     * Method that is executed when the dongle gets disconnected, basically resets the state.
     */
    void onDongleStateDisconnected() {
        // The state is reset by replacing the singleton; this object's fields stay unchanged for
        // anyone still holding it.
        instance = new SDKApiState();
    }

    /**
     * Method that will be invoked when the car is disconnected. It will reset the instance.
     */
    void onCarDisconnected() {
        // Same reset as for a dongle disconnect: every stored field, including VIN, versions and
        // DTC data, is lost.
        instance = new SDKApiState();
    }

    /**
     * Version information.
     */
    public GetVersionsResponse getVersions() {
        return versions;
    }

    public void setVersions(GetVersionsResponse versions) {
        this.versions = versions;
    }

    /**
     * Subscription details.
     */
    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
