package com.solraria.rvd.mobile_sdk;

import android.content.Context;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.events.EventListener;

import java.util.Map;

/**
 * Entry point for the integration, the initialization will start with this interface.
 */
public interface RvdApi {

    /**
     * Initialize the SDK within the {@link Application#onCreate()} life cycle.
     *
     * @param context    Instance of the your app context.
     * @param collectionMode     the requested mode
     * @param initResult the callback that will reply with the SDK instance.
     */
    void initialize(Context context, @NonNull CollectionMode collectionMode, Callback<RvdApi> initResult) throws IllegalStateException;

    /**
     * To check if the SDK is initialized.
     */
    boolean isInitialized();

    /**
     * Destroy the SDK.
     */
    void destroy() throws IllegalStateException;

    /**
     * Set the dongle with which you want to communicate.
     *
     * @param dongle Dongle model to data collection with.
     */
    void setDongleToConnectTo(@Nullable BluetoothDongle dongle) throws IllegalStateException;

    /**
     * Add an {@link IEventsInterface.IEventListener} that will be notified
     * about all possible events (see also {@link IEventsInterface.EventType}).
     *
     * @param listener Instance of the listener.
     * @deprecated Use {@link #addEventListener()} instead
     */
    @Deprecated
    void addNotificationListener(@NonNull IEventsInterface.IEventListener listener);

    /**
     * Add an {@link IEventsInterface.IEventListener} that will be notified
     * only about requested events.
     *
     * @param listener Instance of the listener.
     * @param types    Event types that will be listened (see also {@link IEventsInterface.EventType}).
     * @deprecated Use {@link #addEventListener()} instead
     */
    @Deprecated
    void addNotificationListener(@NonNull IEventsInterface.IEventListener listener, IEventsInterface.EventType... types);

    /**
     * Add an {@link IEventsInterface.IEventListener} that will be notified
     * about events requested.
     *
     * @param listener        Instance of the listener.
     * @param isRequestedType Selects whether the given types are listened or skipped
     *                        (see also {@link IEventsInterface.EventType}).
     * @param types           Event types that will be listened or skipped depending on the second parameter.
     * @deprecated Use {@link #addEventListener()} instead
     */
    @Deprecated
    void addNotificationListener(@NonNull IEventsInterface.IEventListener listener, boolean isRequestedType, IEventsInterface.EventType... types);

    /**
     * Add an {@link EventListener} that will be notified
     * about all possible events (see also {@link IEventsInterface.EventType}).
     *
     * SDK events will be triggered from non-UI Thread context
     * @see RvdApi#addEventListenerOnUiThread() if you intend to change UI elements on event reception
     *
     * @return Instance of the listener
     */
    EventListener addEventListener();

    /**
     * Add an {@link EventListener} that will be notified
     * about all possible events (see also {@link IEventsInterface.EventType}).
     *
     * SDK events will be triggered on UI Thread context, allowing to easily modify UI elements
     * @see RvdApi#addEventListener() if you don't need any UI modification
     *
     * @return Instance of the listener
     */
    EventListener addEventListenerOnUiThread();

    /**
     * Remove an {@link IEventsInterface.IEventListener} instance.
     *
     * @param listener the listener.
     * @deprecated Use {@link #removeEventListener} instead
     */
    @Deprecated
    void removeNotificationListener(@NonNull IEventsInterface.IEventListener listener);

    /**
     * Remove an {@link EventListener} instance
     *
     * @param listener the listener.
     */
    void removeEventListener(@NonNull EventListener listener);

    /**
     * Check if the bluetooth is available or disconnected.
     *
     * @return <b>TRUE</b> if the bluetooth is available.
     */
    boolean isBluetoothConnectivityAvailable() throws IllegalStateException;

    /**
     * Check if the network is available or not.
     *
     * @return <b>TRUE</b> if the network is available.
     */
    boolean isNetworkConnectivityAvailable() throws IllegalStateException;

    /**
     * Return the current dongle's connection state.
     *
     * @return the current dongle's connection state.
     */
    boolean isDongleConnected() throws IllegalStateException;

    /**
     * Return the current car connection state.
     *
     * @return the current car connection state.
     */
    boolean isVehicleConnected() throws IllegalStateException;

    /**
     * Method used to check if the SDK instance is able to connect to the backend.
     *
     * @return <b>TRUE</b> if the backend is connected.
     */
    boolean isBackendConnected() throws IllegalStateException;

    /**
     * Indicates if the vehicle needs binding.
     *
     * @return true if binding is needed.
     */
    boolean isBindingNeeded() throws IllegalStateException;

    /**
     * Indicates if the connected dongle does not need to be configured.
     *
     * @return true if the connected dongle does not need to configured.
     */
    @Deprecated
    boolean isDongleConfigured() throws IllegalStateException;

    /**
     * Return the current dongle's license status details.
     */
    @Nullable
    LicenseStatus getDongleLicenseStatus() throws IllegalStateException;

    /**
     * Return the current car movement state.
     *
     * @return the current car movement state.
     */
    boolean isVehicleMoving() throws IllegalStateException;

    /**
     * Return the current status for firmware updates.
     *
     * @return the current progress status.
     */
    @NonNull
    FirmwareUpdateStatus getFirmwareUpdateStatus() throws IllegalStateException;


    /**
     * Return the latest binding status during binding.
     */
    @NonNull
    BindingStatus getBindingStatus() throws IllegalStateException;


    /**
     * Indicates if an interrupted binding can be resumed.
     */
    boolean canBindingBeResumed() throws IllegalStateException;

    /**
     * Allow you to receive Live Reading data.
     * Many Callback<LiveReadingSample> associated with this live reading parameter could be
     * alive and receive samples.
     *
     * Function mode must be Live Reading.
     *
     * @param parameter      the parameter to be streamed.
     * @param intervalMillis the time window to be collected.
     *                       ie: intervalMillis = 500 ms means that the SDK will send a {@link LiveReadingSample}
     *                       to each listener every 500 milliseconds.
     */
    void startLiveReading(@NonNull LiveReadingId parameter, @IntRange(from = 175) int intervalMillis) throws IllegalStateException;

    /**
     * Take sample of Live Reading value.
     * Function mode must be Live Reading.
     *
     * @param parameter parameter which value to sample.
     * @param callback Response listener
     */
    void sampleLiveReading(@NonNull LiveReadingId parameter, @NonNull final Callback<LiveReadingSample> callback) throws IllegalStateException;

    /**
     * Returns current Live Reading collection mode.
     */
    SubscriptionCollectionMode getCollectionMode() throws IllegalStateException;

    /**
     * Stop streaming value of a live reading parameter.
     * If no other Callback<LiveReadingSample> listens for this parameter, the parameter will be removed.
     *
     * @param parameter the live reading parameter.
     *
     * Function mode must be Live Reading.
     *
     */
    void stopLiveReading(@NonNull LiveReadingId parameter) throws IllegalStateException;


    /**
     * Returns the SDK configuration.
     */
    Configuration configuration();

    /**
     * Allow you to retrieve the available live reading values from the connected vehicle.
     *
     * Function mode must be Live Reading.
     *
     * @param callback the callback to receive the live readings and their availability
     */
    void getAvailableLiveReading(@NonNull Callback<Map<LiveReadingId, Boolean>> callback) throws IllegalStateException;

    /**
     * Stop all live reading running.
     *
     * Function mode must be Live Reading.
     *
     */
    void stopAllLiveReadings() throws IllegalStateException;

    /**
     * Starts the binding process.
     *
     * @throws IllegalStateException if there is no vehicle binding required
     */
    void startBinding() throws IllegalStateException;

    /**
     * Starts the binding process.
     *
     * @param isTwinBinding indicates if binding configuration is for twin mode
     * @throws IllegalStateException if there is no vehicle binding required
     */
    void startBinding(boolean isTwinBinding) throws IllegalStateException;

    /**
     * Will continue with the binding tasks that were not completed yet.
     *
     * @throws IllegalStateException if there is no vehicle binding required
     */
    void resumeBinding() throws IllegalStateException;

    /**
     * Will continue with the binding tasks that were not completed yet.
     *
     * @param isTwinBinding indicates if binding configuration is for twin mode
     * @throws IllegalStateException if there is no vehicle binding required
     */
    void resumeBinding(boolean isTwinBinding) throws IllegalStateException;
    /**
     * Solve an ongoing warning during the binding
     *
     * @param bindingWarning the warning to solve
     * @param acceptedWarning true if the warning is accepted, false if the warning is rejected
     * @throws IllegalStateException
     */
    void recoverWarning(BindingStatus.BindingWarning bindingWarning, Boolean acceptedWarning) throws IllegalStateException;

    /**
     * Enables or disables forced binding independently of the current dongle binding status.
     * Call this before starting a new binding operation.
     *
     * @param enabled on/off attribute
     *
     * @throws IllegalStateException
     */
    void forceBinding(boolean enabled) throws IllegalStateException;

    /**
     * Allows the user to answer questions that arise during the binding process.
     *
     * @param questionType type of question being answered.
     * @param answer reply in String format
     * @throws IllegalStateException
     */
    void answerBindingUserInput(@NonNull BindingQuestionType questionType, @Nullable String answer) throws IllegalStateException;

    /**
     * Read the diagnostic trouble codes.
     *
     * @param callback the callback to receive the {@link DiagnosticTroubleCodes}
     * @throws IllegalStateException a failure is thrown if SDK is not initialized yet
     */
    void readDiagnosticTroubleCodes(@NonNull final Callback<DiagnosticTroubleCodes> callback) throws IllegalStateException;

    /**
     * Starts the update download process. See also {@link IEventsInterface.Event}.
     *
     * @throws IllegalStateException if the dongle is disconnected
     */
    void startDownloadUpdate() throws IllegalStateException;

    /**
     * Starts the dongle's boot installation. See also {@link IEventsInterface.Event}.
     *
     * @throws IllegalStateException if the dongle is disconnected
     */
    void startFirmwareInstallation() throws IllegalStateException;

    /**
     * Upload logs to the backend
     *
     * @param bugDescription description of the bug
     */
    void logABug(String bugDescription) throws IllegalStateException;

    /**
     * Get the available subscription for the authenticated user.
     *
     * @param callback the callback to receive the {@link AvailableSubscriptions}
     */
    void getAvailableSubscriptions(@NonNull final Callback<AvailableSubscriptions> callback);

    /**
     * Save the selected subscription.
     *
     * @param subscription the container that keeps information of selected subscription
     * @param callback     the callback to receive ACK
     * @throws IllegalStateException a failure is thrown if SDK is not initialized yet
     */
    void saveSelectedSubscription(@NonNull Subscription subscription, @NonNull final Callback<Void> callback) throws IllegalStateException;

    /**
     * Get information about the last connected dongle.
     *
     * @param callback the callback to receive the  {@link DongleInformation}
     *
     * @throws IllegalStateException a failure is thrown if dongle is not connected yet
     */
    void getDongleInformation(@NonNull Callback<DongleInformation> callback) throws IllegalStateException;

    /**
     * Delete the list of authorized devices that are known by the dongle.
     *
     * @param callback     the callback to receive ACK
     * @throws IllegalStateException if the bluetooth connection between the device and the dongle has no established
     */
    void deleteAndroidDevicesTrustedByDongle(@Nullable Callback<Boolean> callback) throws IllegalStateException;

    /**
     * Allows you to set the T2C dongle that you want to pair to.
     *
     * @param dongleBluetoothMacAddress a MAC address as in AA:BB:CC:DD:EE:FF
     */
    void setDongleToPairTo(@NonNull String dongleBluetoothMacAddress) throws IllegalStateException;

    /**
     * Retrieves the Vehicle Identification Number of the connected vehicle.
     *
     * @param callback which will reply with the VIN if available.
     */
    void getVehicleVin(@NonNull Callback<String> callback) throws IllegalStateException;

    /**
     * Provides information upon request about the connected vehicle.
     * The data may not be ready to use immediately, which is why the reply is asynchronous.
     *
     * @param callback which will reply with the vehicle information if successful.
     * @throws IllegalStateException when Bluetooth or the dongle is disconnected.
     */
    void getVehicleInformation(@NonNull Callback<VehicleInfo> callback) throws IllegalStateException;

    /**
     * Allows you to check the current version of the SDK
     *
     * @param callback which will reply with the SDK information if successful.
     */
    void getAboutInformation(@NonNull Callback<AboutInformation> callback);



    /**
     * Use {@link #getAboutInformation(Callback)} instead
     *
     * @return the version of the SDK
     */
    @Deprecated
    @NonNull
    String getSdkVersion();

    /**
     * Use {@link EventListener} instead
     *
     * Returns instance of {@link EventInterpreter} which can be used to transform
     * {@link IEventsInterface.Event} to a certain event type with properly mapped callbacks.
     * @see EventInterpreter
     * @return Instance of {@link EventInterpreter}
     */
    @Deprecated
    @NonNull
    EventInterpreter getEventInterpreter();

    /**
     * Sends the current GPS location to the SDK.
     */
    void sendGpsLocation(GpsLocation gpsLocation) throws IllegalStateException;


    /**
     * Will attempt to connect to the BT that was cached by a previous connection to it.
     *
     * @see #setDongleToConnectTo(BluetoothDongle)
     * @throws IllegalStateException  if no such dongle address was in cache.
     */
    void connectManuallyToDongle(@Nullable Callback<Void> connectionResult) throws IllegalStateException;

    /**
     * If you already know the dongle's Bluetooth MAC address, use this method to establish a connection.
     * @param dongle the dongle to connect to
     * @param connectionResult the callback to receive the connection result
     * @throws IllegalStateException
     */
    void connectManuallyToDongle(@Nullable BluetoothDongle dongle, @Nullable Callback<Void> connectionResult) throws IllegalStateException;


    /**
     * Creates a callback-grouping context.
     *
     * @return the new callback group
     */
    @NonNull CallbackGroup createCallbackGroup() throws IllegalStateException;

    /**
     * Cancels the callbacks belonging to a group.
     * @param callbackGroup the group whose callbacks are cancelled
     */
    void cancelCallbacksInGroup(CallbackGroup callbackGroup) throws IllegalStateException;

}
