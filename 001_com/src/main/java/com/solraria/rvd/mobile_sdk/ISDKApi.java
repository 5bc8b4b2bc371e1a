package com.solraria.rvd.mobile_sdk;

import android.content.Context;
import android.support.annotation.CheckResult;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * interface to the SDK. Implemented by SDK and used by the user
 */
public interface ISDKApi {

    //region initialization
    enum VDCMode {
        //! SDK is managing VDC retrieval and blocking with their own scheduler.
        LOCALLY_SCHEDULED,

        //! SDK is managing VDC retrieval and blocking using the application controlled flags.
        APPLICATION_CONTROLLED,
    }

    /**
     * Initializes the SDK library for use.
     * Registers callback methods to be used when the init is completed.
     * Activates hook object that informs the init process about the state of internet connection
     *
     * @param context        Application context
     * @param initLister     Callback to receive info about completion of module's initialization
     * @param vdcFetchOption Application specific mechanism of switching on and off VDC blocking
     */
    void initialize(Context context, TApiCallback<ISDKApi> initLister, @NonNull VDCMode vdcFetchOption);


    /**
     * Same as the three-argument form, plus a flag on whether vehicle data is collected while
     * driving.
     */
    void initialize(Context context, TApiCallback<ISDKApi> initLister, @NonNull VDCMode vdcFetchOption, boolean vdcCollectWhileDriving);

    /**
     * This method checks if SDK is initialized
     *
     * @return true if SDK is initialized
     **/
    @CheckResult
    boolean isInitialized();

    /**
     * Has to be called when the SDK is not needed any more.
     * In internal implementation this is where all the resources are disabled/unregistered/disconnected/etc..
     */
    void onDestroy();
    //endregion

    //region notifications

    /**
     * Adds listener to the list of control listeners. All control listeners get messages from the SDK about its state and results of requested operations
     *
     * @param listener the actual listener object to be added
     */
    void addNotificationListener(@NonNull IEventsInterface.IEventListener listener);

    /**
     * Registers the listener only for the given categories; each category is one bit of EventType.
     */
    void addNotificationListener(@NonNull IEventsInterface.IEventListener listener, IEventsInterface.EventType... events );

    /**
     * The extra flag decides whether current state is sent to the listener when it registers.
     */
    void addNotificationListener(@NonNull IEventsInterface.IEventListener listener, boolean triggerNotificationStatus, IEventsInterface.EventType... events );

    /**
     * Removes listener from the list of control listeners. Removed listener will not receive any notifications from the SDK.
     *
     * @param listener the actual listener object to be removed
     */
    void removeNotificationListener(@NonNull IEventsInterface.IEventListener listener);

    //endregion

    //region statuses
    /**
     * @return SDK Bluetooth connection status
     */
    @CheckResult boolean getBluetoothStatus();

    /**
     * @return SDK dongle connection status
     */
    @CheckResult boolean getDongleConnectionStatus();

    /**
     * @return SDK vehicle engine connection status
     */
    @CheckResult boolean getCarConnectionStatus();

    /**
     * @return SDK Network connectivity status
     */
    @CheckResult boolean getNetworkStatus();

    /**
     * @return SDK RVD Backend connectivity status
     */
    @CheckResult boolean getBackendConnectionStatus();

    /**
     * @return SDK Module configuration status
     */
    @CheckResult boolean getConfigurationStatus();
    //endregion

    //region Application status
    /**
     * @return SDK module's application states
     */
    @Deprecated
    @Nullable
    @CheckResult Boolean getLicenseStatus();

    /**
     *
     * @param grantFeature if true it will make API call to server, should be used only whe you see that license is returned as expired to re-check with server
     * @return SDK module's application states
     */
    @Nullable
    @CheckResult LicenseStatus getLicenseStatus(boolean grantFeature);

    /**
     * If the return type is true it means that the process of fetching the PIDs values is currently turned off due to fact, that car is moving (or we couldn't get this information).
     * For the same reason, while this flag is set, automatic app data synchronization with the vehicle won't be performed.
     *
     * @return Returns status of fetching the Vehicle Data.
     */
    @CheckResult boolean isCarMoving();
    //endregion

    //region firmware update
    /**
     * @return SDK's firmware update/download status
     */
    @Deprecated
    @NonNull
    @CheckResult Object[] getFirmwareUpdateStatus();

    /**
     * @return SDK's firmware update/download status
     */
    @NonNull
    @CheckResult FirmwareUpdateProcessStatus getFirmwareUpdateProcessStatus();
    //endregion

    //region live reading
    /**
     * @return Status of the responsive info status notifications
     * @deprecated replaced by {@link #getBindingProcessStatus()}
     */
    @Deprecated
    @NonNull
    @CheckResult Object[] getBindingStatus();

    /**
     * @return Status of the responsive info status notifications
     */
    @NonNull
    @CheckResult BindingProcessStatus getBindingProcessStatus();

    /**
     * Starts reading of specified dongle PID.
     * After success 'eLiveReadingsStarted' event will be thrown otherwise 'eLiveReadingError'
     * To receive LiveReading X value use 'eLiveReadingReceived' event.
     *
     * @param pid           represents pid for which we want to get values
     * @param samplesPerSec how many samples per second we want to receive. Minimal value is 175,
     *                      which represents 10Hz (10 samples per seconds).
     */
    void startLiveReading(@NonNull DonglePID pid, @IntRange(from = 175) int samplesPerSec);

    /**
     * instead of using stream use this cheap method to check one pid reading at the time
     * advantages:
     * - no battery drain for generating low frequency stream and task having highest priority
     * - equal or lower data consumption on 3G networks
     * - equal or lower CPU utilization
     * disadvantages:
     * - app retrieves SDK data only when needed so can't keep animation smooth of having high frequency needed
     *
     * @param pid      represents pid we want to read
     * @param callback RESULT representing callback TO BE USED INSTEAD OF EVENT {@link IEventsInterface.Event#LIVE_READINGS_IS_AVAILABLE_TO_START}
     */
    void sampleLiveReading(@NonNull DonglePID pid, @NonNull TApiCallback<LiveReadingSample> callback);

    /**
     * @return log reporting capabilities current state
     */
    @CheckResult CollectionMode getCollectionMode();

    /**
     * Stops live reading for specified PID reading
     *
     * @param pid represents pid id for which we want stop live readings
     */
    void stopLiveReading(@NonNull DonglePID pid);

    /**
     * defines maximal size of the live reading buffer
     *
     * @param bufferSize defines the buffer size
     */
    void setBufferSize(int bufferSize);

    /**
     * @return current size of the live readings bufer
     */
    int getBufferSize();

    /**
     * Defines maximal size of the package sent in one http request
     *
     * @param size maximal size of the package
     */
    void setPackageSize(int size);

    /**
     * @return Current size of the package sent in one http request
     */
    int  getPackageSize();

    /**
     * Used to acquire list of available pids from current vehicle
     *
     * @param callback callback that will be executed when we receive result
     */
    void getAvailableLiveReading(@NonNull TApiCallback<Map<DonglePID, Boolean>> callback);

    /**
     * Stops of all live reading process, that are currently running.
     * Stops also the live reading thread.
     */
    void stopAllLiveReadings();

    //endregion

    //region appBinding
    void startBindingProcess();
    /**
     * The flag decides whether vehicle info is submitted as part of binding.
     */
    void startBindingProcess(boolean submitVehicleInfo);

    /**
     * Used after BINDING_CAN_BE_RESUMED, to go on with a binding rather than start over.
     */
    void resumeBindingProcess();
    void resumeBindingProcess(boolean submitVehicleInfo);

    /**
     * The Boolean may be null when no consent choice is given.
     */
    void recoverWarning(BindingProcessStatus.BindingWarning warningType, Boolean shouldRequestConsent);

    /**
     * With onlyOdometer true, binding is forced for the odometer question alone.
     */
    void forceBindingProcess(boolean onlyOdometer);
    /**
     * Provide values for binding once got questions
     *
     * @param questionType answered question
     * @param value        answers to the question
     */
    void answerBindingUserInput(@NonNull EBindingQuestionType questionType, @Nullable String value);
    //endregion

    //region vehicle IData
    @Deprecated
    void requestDTC(@NonNull TApiCallback<InterpretedDTCData> handler);

    /**
     * Replaces the deprecated requestDTC.
     */
    void getDTCReadings(@NonNull TApiCallback<DTCItem> callback);

    /**
     * The buffer size is given in minutes; a boxed Integer, so null can be passed.
     */
    void configureVehicleDataBufferSize(Integer minutes, TApiCallback<Void> callback);

    /**
     * Progress comes through the UPDATE_DOWNLOAD events.
     */
    void startDownloadUpdate();

    /**
     * Progress comes through the FIRMWARE_INSTALLATION events.
     */
    void startFirmwareInstallation();
    //endregion

    //region about IDevice
    void logABug(String description);
    //endregion

    //region applications
    @Deprecated void getAvailableApplications(@NonNull TApiCallback<List<ApplicationEntity>> callback);


    /**
     * Used to acquire list of available applications for this device and also explicite definition of user flow if needed
     *
     * @param callback callback that will be executed when we receive list of applications
     */
    void getAvailableApplications(@NonNull T2ApiCallback<List<ApplicationEntity>, String> callback);

    /**
     * Used to save selection of application user made from given app list
     *
     * @param selectedApplication selected application
     * @param resultListener      callback that will be executed when we finish this operation
     */
    void saveSelectedApplication(@NonNull ApplicationEntity selectedApplication, @NonNull TApiCallback<Void> resultListener);
    //endregion

    //region IDevice
    void getDeviceInfo(@NonNull TApiCallback<DeviceInfo> callBack);

    //Call Method without Parametes if you want drop all pairing
    void unpairDevices(@Nullable TApiCallback<Boolean> callback);

    //Selects device to be paired. Only one device can be paired at the same time
    void setDeviceToPair(@NonNull String addr);

    /**
     * Takes the device's Bluetooth address, like setDeviceToPair.
     */
    void setDeviceToConnect(@NonNull String addr);

    /**
     * Both VIN getters return the result through the callback, not as a return value.
     */
    void getVehicleVin(@NonNull TApiCallback<String> callback);

    void getVin(@NonNull TApiCallback<String> callback);

    /**
     * The configured info and the info read from the vehicle come from separate calls.
     */
    void getConfiguredVehicleInfo(@NonNull TApiCallback<VehicleInfo> callback);

    void getVehicleInfo(@NonNull TApiCallback<VehicleInfo> callback);

    //endregion

    @NonNull
    @CheckResult EventInterpreter getEventInterpreter();

    /**
     * @return current version of this SDK
     */
    @NonNull
    @CheckResult String getSdkVersion();

    /**
     * Gets about info
     */
    void getAboutInfo(@NonNull TApiCallback<AboutInfo> callback);
}
