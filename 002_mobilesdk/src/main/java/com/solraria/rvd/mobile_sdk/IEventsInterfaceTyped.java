/*
 * Turns generic SDK notifications into calls on typed, overridable callbacks, and binds or unbinds
 * the SDK's local service. onNotificationEvent receives an Event plus an untyped payload and can
 * log it first. It checks the event against its handler's name and parameter type, and for events
 * that carry a payload it hands the payload to process with the expected class and a Process whose
 * onSuccess calls the handler. initSDK binds RvdIntentService, runs the service's initSDK with the
 * chosen CollectionMode and reports an RvdApi or an error through the callback; unbindSDK releases
 * that binding. The connection and bound flag are static and shared by every instance, while the
 * Context is per instance and set only by initSDK.
 */
package com.solraria.rvd.mobile_sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;
import com.solraria.rvd.mobile_sdk.IEventsInterface.IEventListener;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKStateError;
import com.solraria.rvd.mobile_sdk.internal.AbstractIEventsInterfaceTyped;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

import java.util.List;
import java.util.Map;

import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.*;

/** Provides indirection between the underlying SDK implementation and the custom application implementation.
 * The application overrides the typed callbacks in this class in order to react to generic SDK notifications.
 */

@Deprecated
public abstract class IEventsInterfaceTyped extends AbstractIEventsInterfaceTyped implements IEventListener {

    /**
     * Public, static and mutable, so one assignment switches logging for every instance;
     * onNotificationEvent reads it afresh on each event before dispatching.
     */
    public static boolean LOG_ALL_EVENTS = false;// When enabled, every received event is logged

    /**
     * Static, so all instances share one connection; each initSDK call replaces it with a new one,
     * and unbindSDK releases whichever was stored last.
     */
    private static ServiceConnection mServiceConnection = null;
    /**
     * Becomes true only once the service's own initSDK succeeds, not when the platform first
     * connects. It is cleared on init failure, on service disconnection and after a successful
     * unbind, and unbindSDK reads it to choose between unbinding and reporting
     * SDK_NOT_INITIALIZED.
     */
    private static boolean isSDKServiceBound = false;
    /**
     * Null until initSDK stores the application context; unbindSDK and the init-failure path
     * unbind through it.
     */
    private Context context;

    /**
     * Each callback carries an IEventsInterfaceType annotation naming its event, and
     * onNotificationEvent passes the same method name as a string to checkEventMatch. Renaming a
     * callback or changing its parameters therefore means changing both places. The default bodies
     * do nothing, so an event whose callback is not overridden is received and dropped.
     */
    @IEventsInterfaceType(event = BLUETOOTH_ON)
    protected void onBLUETOOTH_ON() {
    }

    @IEventsInterfaceType(event = BLUETOOTH_OFF)
    protected void onBLUETOOTH_OFF() {
    }

    /**
     * Reached only after process accepts the BLUETOOTH_PAIR_TO payload as BluetoothDongle[];
     * BLUETOOTH_CONNECT_TO below uses the same array type.
     */
    @IEventsInterfaceType(event = BLUETOOTH_PAIR_TO)
    protected void onBLUETOOTH_PAIR_TO(BluetoothDongle[] devices) {
    }

    @IEventsInterfaceType(event = BLUETOOTH_PAIRING_STARTED)
    protected void onBLUETOOTH_PAIRING_STARTED() {
    }

    @IEventsInterfaceType(event = BLUETOOTH_PAIRING_FINISHED)
    protected void onBLUETOOTH_PAIRING_FINISHED() {
    }

    /**
     * Every error event (pairing, authentication, update check, download, binding, firmware
     * installation and live readings) delivers an SDKException payload through the same process
     * path as this one.
     */
    @IEventsInterfaceType(event = BLUETOOTH_PAIRING_ERROR)
    protected void onBLUETOOTH_PAIRING_ERROR(SDKException exception) {
    }

    @IEventsInterfaceType(event = BLUETOOTH_CONNECT_TO)
    protected void onBLUETOOTH_CONNECT_TO(BluetoothDongle[] devices) {
    }

    /**
     * The payload is the disconnection reason, while the connecting and connected events below
     * carry a single BluetoothDongle rather than an array.
     */
    @IEventsInterfaceType(event = DONGLE_STATE_DISCONNECTED)
    protected void onDONGLE_STATE_DISCONNECTED(BluetoothDisconnectionReason disconnectType) {
    }

    @IEventsInterfaceType(event = DONGLE_STATE_CONNECTING)
    protected void onDONGLE_STATE_CONNECTING(BluetoothDongle connectedDevice) {
    }

    @IEventsInterfaceType(event = DONGLE_STATE_CONNECTED)
    protected void onDONGLE_STATE_CONNECTED(BluetoothDongle connectedDevice) {
    }

    /**
     * DONGLE_WRITE and DONGLE_READ both carry a byte[] payload, checked and processed under
     * byte[].class.
     */
    @IEventsInterfaceType(event = DONGLE_WRITE)
    protected void onDONGLE_WRITE(byte[] bytes) {
    }

    @IEventsInterfaceType(event = DONGLE_READ)
    protected void onDONGLE_READ(byte[] bytes) {
    }

    @IEventsInterfaceType(event = DONGLE_CONFIGURED)
    protected void onDONGLE_CONFIGURED() {
    }

    /**
     * Takes a boxed Boolean, matching the Boolean.class given to both checkEventMatch and process;
     * CAR_MOVING below works the same way.
     */
    @IEventsInterfaceType(event = DONGLE_NOT_CONFIGURED)
    protected void onDONGLE_NOT_CONFIGURED(Boolean notFirstBinding) {
    }

    @IEventsInterfaceType(event = NETWORK_AVAILABLE)
    protected void onNETWORK_AVAILABLE() {
    }

    @IEventsInterfaceType(event = NETWORK_UNAVAILABLE)
    protected void onNETWORK_UNAVAILABLE() {
    }

    @IEventsInterfaceType(event = INTERNET_CONNECTION_REQUIRED)
    protected void onINTERNET_CONNECTION_REQUIRED() {
    }

    @IEventsInterfaceType(event = CAR_CONNECTED)
    protected void onCAR_CONNECTED() {
    }

    @IEventsInterfaceType(event = CAR_DISCONNECTED)
    protected void onCAR_DISCONNECTED() {
    }

    @IEventsInterfaceType(event = CAR_MOVING)
    protected void onCAR_MOVING(Boolean isCarMoving) {
    }

    @IEventsInterfaceType(event = AUTHENTICATION_SUCCESS)
    protected void onAUTHENTICATION_SUCCESS() {
    }

    @IEventsInterfaceType(event = AUTHENTICATION_FAILURE)
    protected void onAUTHENTICATION_FAILURE() {
    }

    @IEventsInterfaceType(event = AUTHENTICATION_ERROR)
    protected void onAUTHENTICATION_ERROR(SDKException exception) {
    }

    @IEventsInterfaceType(event = UPDATE_CHECK_STARTED)
    protected void onUPDATE_CHECK_STARTED() {
    }

    @IEventsInterfaceType(event = UPDATE_AVAILABLE)
    protected void onUPDATE_AVAILABLE(FirmwareCheck firmwareCheckEntity) {
    }

    @IEventsInterfaceType(event = UPDATE_NOT_AVAILABLE)
    protected void onUPDATE_NOT_AVAILABLE() {
    }

    @IEventsInterfaceType(event = UPDATE_ERROR)
    protected void onUPDATE_ERROR(SDKException exception) {
    }

    @IEventsInterfaceType(event = UPDATE_CHECK_FINISHED)
    protected void onUPDATE_CHECK_FINISHED() {
    }

    @IEventsInterfaceType(event = UPDATE_DOWNLOAD_STARTED)
    protected void onUPDATE_DOWNLOAD_STARTED() {
    }

    /**
     * Progress handlers take a primitive float while the dispatcher handles a boxed Float. The
     * Float passed on by process is unboxed when this method is called, and unboxing a null Float
     * throws NullPointerException.
     */
    @IEventsInterfaceType(event = UPDATE_DOWNLOAD_PROGRESS_CHANGED)
    protected void onUPDATE_DOWNLOAD_PROGRESS_CHANGED(float progress) {
    }

    @IEventsInterfaceType(event = UPDATE_DOWNLOAD_ERROR)
    protected void onUPDATE_DOWNLOAD_ERROR(SDKException exception) {
    }

    @IEventsInterfaceType(event = UPDATE_VERIFICATION_RESULT)
    protected void onUPDATE_VERIFICATION_RESULT(FirmwareCheckResults firmwareCheckResults) {
    }

    @IEventsInterfaceType(event = BINDING_PRE_BINDING_STARTED)
    protected void onBINDING_PRE_BINDING_STARTED() {
    }

    @IEventsInterfaceType(event = BINDING_PRE_BINDING_FINISHED)
    protected void onBINDING_PRE_BINDING_FINISHED() {
    }

    @IEventsInterfaceType(event = BINDING_STARTED)
    protected void onBINDING_STARTED() {
    }

    @IEventsInterfaceType(event = BINDING_ERROR)
    protected void onBINDING_ERROR(SDKException exception) {
    }

    @IEventsInterfaceType(event = BINDING_FINISHED)
    protected void onBINDING_FINISHED() {
    }

    @IEventsInterfaceType(event = BINDING_NOT_NEEDED)
    protected void onBINDING_NOT_NEEDED() {
    }

    @IEventsInterfaceType(event = BINDING_STOPPED)
    protected void onBINDING_STOPPED() {
    }

    @IEventsInterfaceType(event = BINDING_PROGRESS_CHANGED)
    protected void onBINDING_PROGRESS_CHANGED(float progress) {
    }

    @IEventsInterfaceType(event = BINDING_USER_INPUT)
    protected void onBINDING_USER_INPUT(BindingQuestion bindingQuestion) {
    }

    @IEventsInterfaceType(event = BINDING_WARNING)
    protected void onBINDING_WARNING(BindingStatus.BindingWarning bindingWarning) {
    }

    @IEventsInterfaceType(event = FIRMWARE_INSTALLATION_STARTED)
    protected void onFIRMWARE_INSTALLATION_STARTED() {
    }

    @IEventsInterfaceType(event = FIRMWARE_INSTALLATION_ERROR)
    protected void onFIRMWARE_INSTALLATION_ERROR(SDKException exception) {
    }

    @IEventsInterfaceType(event = FIRMWARE_INSTALLATION_FINISHED)
    protected void onFIRMWARE_INSTALLATION_FINISHED() {
    }

    @IEventsInterfaceType(event = FIRMWARE_INSTALLATION_PROGRESS_CHANGED)
    protected void onFIRMWARE_INSTALLATION_PROGRESS_CHANGED(float progress) {
    }

    @IEventsInterfaceType(event = LIVE_READINGS_IS_AVAILABLE_TO_START)
    protected void onLIVE_READINGS_IS_AVAILABLE_TO_START() {
    }

    @IEventsInterfaceType(event = LIVE_READINGS_STARTED)
    protected void onLIVE_READINGS_STARTED() {
    }

    @IEventsInterfaceType(event = LIVE_READINGS_STOPPED)
    protected void onLIVE_READINGS_STOPPED() {
    }

    @IEventsInterfaceType(event = LIVE_READINGS_RECEIVED)
    protected void onLIVE_READINGS_RECEIVED(LiveReadingSample sample) {
    }

    @IEventsInterfaceType(event = LIVE_READINGS_ERROR)
    protected void onLIVE_READINGS_ERROR(SDKException exception) {
    }

    /**
     * The dispatcher passes only the raw Map.class, and generic parameters are erased, so the key
     * and value types of this map are not verified at runtime before it arrives here.
     */
    @IEventsInterfaceType(event = AVAILABLE_LIVE_READINGS_RECEIVED)
    protected void onAVAILABLE_LIVE_READINGS_RECEIVED(Map<LiveReadingId, Boolean> availableLiveReadings) {
    }

    @IEventsInterfaceType(event = LIVE_READINGS_FREQUENCY_TOO_HIGH)
    protected void onLIVE_READINGS_FREQUENCY_TOO_HIGH() {
    }

    /**
     * Primitive int parameter: the dispatcher gives int.class to checkEventMatch but Integer.class
     * to process, and the Integer is unboxed on the call.
     */
    @IEventsInterfaceType(event = LICENSE_VALID)
    protected void onLICENSE_VALID(int daysUntilLicenseExpires) {
    }

    @IEventsInterfaceType(event = LICENSE_INVALID)
    protected void onLICENSE_INVALID() {
    }

    @IEventsInterfaceType(event = LICENSE_UNVERIFIABLE)
    protected void onLICENSE_UNVERIFIABLE() {
    }

    /**
     * As with the live-readings map, only List.class is known to the dispatcher, so the element
     * types are not verified before the list reaches this handler.
     */
    @IEventsInterfaceType(event = APPLICATION_AVAILABLE)
    protected void onAPPLICATION_AVAILABLE(List<Subscription> availableApplications) {
    }

    @IEventsInterfaceType(event = LICENSE_RECEIVED)
    protected void onLICENSE_RECEIVED(LicenseEntity licenseEntity){
    }

    /**
     * Receives LOG events with their String payload. This is separate from LOG_ALL_EVENTS, which
     * writes to the Android log inside this class instead of forwarding.
     */
    @IEventsInterfaceType(event = LOG)
    protected void onLOG(String logEntity) {
    }

    /**
     * Dispatches a generic SDK notification to the matching typed callback.
     */
    @Override
    protected final void onNotificationEvent(@NonNull final Event event, @Nullable final Object msg) throws SDKException {
        // Logging runs before checkEventMatch and process, so when enabled every event is logged.
        // That includes events whose check or processing then throws and events that fall to the
        // default branch.
        if (LOG_ALL_EVENTS) {
            printLog(event, msg);
        }
        // Every case takes one of two shapes. An event without a payload is checked by name only
        // and calls its handler directly, never reading msg. An event with a payload is checked by
        // name and parameter type and then routed through process.
        switch (event) {
            case BLUETOOTH_ON:
                // Example: BLUETOOTH_ON passes only the event and "onBLUETOOTH_ON", so no
                // parameter type is checked and msg is ignored.
                checkEventMatch(event, "onBLUETOOTH_ON");
                onBLUETOOTH_ON();
                break;
            case BLUETOOTH_OFF:
                checkEventMatch(event, "onBLUETOOTH_OFF");
                onBLUETOOTH_OFF();
                break;
            case BLUETOOTH_PAIR_TO:
                // The class given here is the handler's declared parameter type, matching
                // onBLUETOOTH_PAIR_TO(BluetoothDongle[]); the process call below repeats it as the
                // expected payload type.
                checkEventMatch(event, "onBLUETOOTH_PAIR_TO", BluetoothDongle[].class);
                // The handler runs only from the Process's onSuccess, so whether and when
                // onBLUETOOTH_PAIR_TO is called depends on process accepting the payload.
                process(msg, BluetoothDongle[].class, new Process<BluetoothDongle[]>() {
                    @Override
                    public void onSuccess(BluetoothDongle[] msg) {
                        onBLUETOOTH_PAIR_TO(msg);
                    }
                });
                break;
            case BLUETOOTH_PAIRING_STARTED:
                checkEventMatch(event, "onBLUETOOTH_PAIRING_STARTED");
                onBLUETOOTH_PAIRING_STARTED();
                break;
            case BLUETOOTH_PAIRING_FINISHED:
                checkEventMatch(event, "onBLUETOOTH_PAIRING_FINISHED");
                onBLUETOOTH_PAIRING_FINISHED();
                break;
            case BLUETOOTH_PAIRING_ERROR:
                checkEventMatch(event, "onBLUETOOTH_PAIRING_ERROR", SDKException.class);
                process(msg, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onBLUETOOTH_PAIRING_ERROR(msg);
                    }
                });
                break;
            case BLUETOOTH_CONNECT_TO:
                checkEventMatch(event, "onBLUETOOTH_CONNECT_TO", BluetoothDongle[].class);
                process(msg, BluetoothDongle[].class, new Process<BluetoothDongle[]>() {
                    @Override
                    public void onSuccess(BluetoothDongle[] msg) {
                        onBLUETOOTH_CONNECT_TO(msg);
                    }
                });
                break;
            case DONGLE_STATE_DISCONNECTED:
                checkEventMatch(event, "onDONGLE_STATE_DISCONNECTED", BluetoothDisconnectionReason.class);
                process(msg, BluetoothDisconnectionReason.class, new Process<BluetoothDisconnectionReason>() {
                    @Override
                    public void onSuccess(BluetoothDisconnectionReason msg) {
                        onDONGLE_STATE_DISCONNECTED(msg);
                    }
                });
                break;
            case DONGLE_STATE_CONNECTING:
                checkEventMatch(event, "onDONGLE_STATE_CONNECTING", BluetoothDongle.class);
                process(msg, BluetoothDongle.class, new Process<BluetoothDongle>() {
                    @Override
                    public void onSuccess(BluetoothDongle msg) {
                        onDONGLE_STATE_CONNECTING(msg);
                    }
                });
                break;
            case DONGLE_STATE_CONNECTED:
                checkEventMatch(event, "onDONGLE_STATE_CONNECTED", BluetoothDongle.class);
                process(msg, BluetoothDongle.class, new Process<BluetoothDongle>() {
                    @Override
                    public void onSuccess(BluetoothDongle msg) {
                        onDONGLE_STATE_CONNECTED(msg);
                    }
                });
                break;
            case DONGLE_WRITE:
                checkEventMatch(event, "onDONGLE_WRITE", byte[].class);
                process(msg, byte[].class, new Process<byte[]>() {
                    @Override
                    public void onSuccess(byte[] msg) {
                        onDONGLE_WRITE(msg);
                    }
                });
                break;
            case DONGLE_READ:
                checkEventMatch(event, "onDONGLE_READ", byte[].class);
                process(msg, byte[].class, new Process<byte[]>() {
                    @Override
                    public void onSuccess(byte[] msg) {
                        onDONGLE_READ(msg);
                    }
                });
                break;
            case DONGLE_CONFIGURED:
                checkEventMatch(event, "onDONGLE_CONFIGURED");
                onDONGLE_CONFIGURED();
                break;
            case DONGLE_NOT_CONFIGURED:
                // Boolean.class matches the boxed parameter of onDONGLE_NOT_CONFIGURED, so the
                // check and process use the same class, unlike the float and int cases.
                checkEventMatch(event, "onDONGLE_NOT_CONFIGURED", Boolean.class);
                process(msg, Boolean.class, new Process<Boolean>() {
                    @Override
                    public void onSuccess(Boolean msg) {
                        onDONGLE_NOT_CONFIGURED(msg);
                    }
                });
                break;
            case NETWORK_AVAILABLE:
                checkEventMatch(event, "onNETWORK_AVAILABLE");
                onNETWORK_AVAILABLE();
                break;
            case NETWORK_UNAVAILABLE:
                checkEventMatch(event, "onNETWORK_UNAVAILABLE");
                onNETWORK_UNAVAILABLE();
                break;
            case INTERNET_CONNECTION_REQUIRED:
                checkEventMatch(event, "onINTERNET_CONNECTION_REQUIRED");
                onINTERNET_CONNECTION_REQUIRED();
                break;
            case CAR_CONNECTED:
                checkEventMatch(event, "onCAR_CONNECTED");
                onCAR_CONNECTED();
                break;
            case CAR_DISCONNECTED:
                checkEventMatch(event, "onCAR_DISCONNECTED");
                onCAR_DISCONNECTED();
                break;
            case CAR_MOVING:
                checkEventMatch(event, "onCAR_MOVING", Boolean.class);
                process(msg, Boolean.class, new Process<Boolean>() {
                    @Override
                    public void onSuccess(Boolean msg) {
                        onCAR_MOVING(msg);
                    }
                });
                break;
            case AUTHENTICATION_SUCCESS:
                checkEventMatch(event, "onAUTHENTICATION_SUCCESS");
                onAUTHENTICATION_SUCCESS();
                break;
            case AUTHENTICATION_FAILURE:
                checkEventMatch(event, "onAUTHENTICATION_FAILURE");
                onAUTHENTICATION_FAILURE();
                break;
            case AUTHENTICATION_ERROR:
                checkEventMatch(event, "onAUTHENTICATION_ERROR", SDKException.class);
                process(msg, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onAUTHENTICATION_ERROR(msg);
                    }
                });
                break;
            case UPDATE_CHECK_STARTED:
                checkEventMatch(event, "onUPDATE_CHECK_STARTED");
                onUPDATE_CHECK_STARTED();
                break;
            case UPDATE_AVAILABLE:
                checkEventMatch(event, "onUPDATE_AVAILABLE", FirmwareCheck.class);
                process(msg, FirmwareCheck.class, new Process<FirmwareCheck>() {
                    @Override
                    public void onSuccess(FirmwareCheck msg) {
                        onUPDATE_AVAILABLE(msg);
                    }
                });
                break;
            case UPDATE_NOT_AVAILABLE:
                checkEventMatch(event, "onUPDATE_NOT_AVAILABLE");
                onUPDATE_NOT_AVAILABLE();
                break;
            case UPDATE_ERROR:
                checkEventMatch(event, "onUPDATE_ERROR", SDKException.class);
                process(msg, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onUPDATE_ERROR(msg);
                    }
                });
                break;
            case UPDATE_CHECK_FINISHED:
                checkEventMatch(event, "onUPDATE_CHECK_FINISHED");
                onUPDATE_CHECK_FINISHED();
                break;
            case UPDATE_DOWNLOAD_STARTED:
                checkEventMatch(event, "onUPDATE_DOWNLOAD_STARTED");
                onUPDATE_DOWNLOAD_STARTED();
                break;
            case UPDATE_DOWNLOAD_PROGRESS_CHANGED:
                // float.class goes to checkEventMatch because the handler's parameter is the
                // primitive float. msg is an Object and can only hold a boxed value, so process is
                // told to expect Float.class. A Float payload of 0.5f passes process as a Float
                // and is unboxed to 0.5f for onUPDATE_DOWNLOAD_PROGRESS_CHANGED.
                checkEventMatch(event, "onUPDATE_DOWNLOAD_PROGRESS_CHANGED", float.class);
                process(msg, Float.class, new Process<Float>() {
                    @Override
                    public void onSuccess(Float msg) {
                        onUPDATE_DOWNLOAD_PROGRESS_CHANGED(msg);
                    }
                });
                break;
            case UPDATE_DOWNLOAD_ERROR:
                checkEventMatch(event, "onUPDATE_DOWNLOAD_ERROR", SDKException.class);
                process(msg, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onUPDATE_DOWNLOAD_ERROR(msg);
                    }
                });
                break;
            case UPDATE_VERIFICATION_RESULT:
                checkEventMatch(event, "onUPDATE_VERIFICATION_RESULT", FirmwareCheckResults.class);
                process(msg, FirmwareCheckResults.class, new Process<FirmwareCheckResults>() {
                    @Override
                    public void onSuccess(FirmwareCheckResults msg) {
                        onUPDATE_VERIFICATION_RESULT(msg);
                    }
                });
                break;
            case BINDING_PRE_BINDING_STARTED:
                checkEventMatch(event, "onBINDING_PRE_BINDING_STARTED");
                onBINDING_PRE_BINDING_STARTED();
                break;
            case BINDING_PRE_BINDING_FINISHED:
                checkEventMatch(event, "onBINDING_PRE_BINDING_FINISHED");
                onBINDING_PRE_BINDING_FINISHED();
                break;
            case BINDING_STARTED:
                checkEventMatch(event, "onBINDING_STARTED");
                onBINDING_STARTED();
                break;
            case BINDING_ERROR:
                checkEventMatch(event, "onBINDING_ERROR", SDKException.class);
                process(msg, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onBINDING_ERROR(msg);
                    }
                });
                break;
            case BINDING_FINISHED:
                checkEventMatch(event, "onBINDING_FINISHED");
                onBINDING_FINISHED();
                break;
            case BINDING_NOT_NEEDED:
                checkEventMatch(event, "onBINDING_NOT_NEEDED");
                onBINDING_NOT_NEEDED();
                break;
            case BINDING_STOPPED:
                checkEventMatch(event, "onBINDING_STOPPED");
                onBINDING_STOPPED();
                break;
            case BINDING_PROGRESS_CHANGED:
                // Same primitive-versus-boxed split as the download progress case: float.class for
                // the check, Float.class for process.
                checkEventMatch(event, "onBINDING_PROGRESS_CHANGED", float.class);
                process(msg, Float.class, new Process<Float>() {
                    @Override
                    public void onSuccess(Float msg) {
                        onBINDING_PROGRESS_CHANGED(msg);
                    }
                });
                break;
            case BINDING_USER_INPUT:
                checkEventMatch(event, "onBINDING_USER_INPUT", BindingQuestion.class);
                process(msg, BindingQuestion.class, new Process<BindingQuestion>() {
                    @Override
                    public void onSuccess(BindingQuestion msg) {
                        onBINDING_USER_INPUT(msg);
                    }
                });
                break;
            case BINDING_WARNING:
                // The nested BindingStatus.BindingWarning class is used both for the signature
                // check and as the expected payload type.
                checkEventMatch(event, "onBINDING_WARNING", BindingStatus.BindingWarning.class);
                process(msg, BindingStatus.BindingWarning.class, new Process<BindingStatus.BindingWarning>() {
                    @Override
                    public void onSuccess(BindingStatus.BindingWarning msg) {
                        onBINDING_WARNING(msg);
                    }
                });
                break;
            case FIRMWARE_INSTALLATION_STARTED:
                checkEventMatch(event, "onFIRMWARE_INSTALLATION_STARTED");
                onFIRMWARE_INSTALLATION_STARTED();
                break;
            case FIRMWARE_INSTALLATION_ERROR:
                checkEventMatch(event, "onFIRMWARE_INSTALLATION_ERROR", SDKException.class);
                process(msg, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onFIRMWARE_INSTALLATION_ERROR(msg);
                    }
                });
                break;
            case FIRMWARE_INSTALLATION_FINISHED:
                checkEventMatch(event, "onFIRMWARE_INSTALLATION_FINISHED");
                onFIRMWARE_INSTALLATION_FINISHED();
                break;
            case FIRMWARE_INSTALLATION_PROGRESS_CHANGED:
                checkEventMatch(event, "onFIRMWARE_INSTALLATION_PROGRESS_CHANGED", float.class);
                process(msg, Float.class, new Process<Float>() {
                    @Override
                    public void onSuccess(Float msg) {
                        onFIRMWARE_INSTALLATION_PROGRESS_CHANGED(msg);
                    }
                });
                break;
            case LIVE_READINGS_IS_AVAILABLE_TO_START:
                checkEventMatch(event, "onLIVE_READINGS_IS_AVAILABLE_TO_START");
                onLIVE_READINGS_IS_AVAILABLE_TO_START();
                break;
            case LIVE_READINGS_STARTED:
                checkEventMatch(event, "onLIVE_READINGS_STARTED");
                onLIVE_READINGS_STARTED();
                break;
            case LIVE_READINGS_STOPPED:
                checkEventMatch(event, "onLIVE_READINGS_STOPPED");
                onLIVE_READINGS_STOPPED();
                break;
            case LIVE_READINGS_RECEIVED:
                checkEventMatch(event, "onLIVE_READINGS_RECEIVED", LiveReadingSample.class);
                process(msg, LiveReadingSample.class, new Process<LiveReadingSample>() {
                    @Override
                    public void onSuccess(LiveReadingSample msg) {
                        onLIVE_READINGS_RECEIVED(msg);
                    }
                });
                break;
            case LIVE_READINGS_ERROR:
                checkEventMatch(event, "onLIVE_READINGS_ERROR", SDKException.class);
                process(msg, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onLIVE_READINGS_ERROR(msg);
                    }
                });
                break;
            case AVAILABLE_LIVE_READINGS_RECEIVED:
                // Map.class matches the erased parameter type of
                // onAVAILABLE_LIVE_READINGS_RECEIVED. The Process is declared with the full
                // generic type, so its key and value types are assumed, not checked.
                checkEventMatch(event, "onAVAILABLE_LIVE_READINGS_RECEIVED", Map.class);
                process(msg, Map.class, new Process<Map<LiveReadingId, Boolean>>() {
                    @Override
                    public void onSuccess(Map<LiveReadingId, Boolean> msg) {
                        onAVAILABLE_LIVE_READINGS_RECEIVED(msg);
                    }
                });
                break;
            case LIVE_READINGS_FREQUENCY_TOO_HIGH:
                checkEventMatch(event, "onLIVE_READINGS_FREQUENCY_TOO_HIGH");
                onLIVE_READINGS_FREQUENCY_TOO_HIGH();
                break;
            case LICENSE_VALID:
                // int.class matches onLICENSE_VALID's primitive parameter, and Integer.class below
                // is the boxed form the payload must take. An Integer payload of 30 reaches the
                // handler as daysUntilLicenseExpires = 30.
                checkEventMatch(event, "onLICENSE_VALID", int.class);
                process(msg, Integer.class, new Process<Integer>() {
                    @Override
                    public void onSuccess(Integer msg) {
                        onLICENSE_VALID(msg);
                    }
                });
                break;
            case LICENSE_INVALID:
                checkEventMatch(event, "onLICENSE_INVALID");
                onLICENSE_INVALID();
                break;
            case LICENSE_UNVERIFIABLE:
                checkEventMatch(event, "onLICENSE_UNVERIFIABLE");
                onLICENSE_UNVERIFIABLE();
                break;
            case APPLICATION_AVAILABLE:
                // As in the Map case, only the erased List type is checked and processed here.
                checkEventMatch(event, "onAPPLICATION_AVAILABLE", List.class);
                process(msg, List.class, new Process<List<Subscription>>() {
                    @Override
                    public void onSuccess(List<Subscription> msg) {
                        onAPPLICATION_AVAILABLE(msg);
                    }
                });
                break;
            case LICENSE_RECEIVED:
                checkEventMatch(event, "onLICENSE_RECEIVED", LicenseEntity.class);
                process(msg, LicenseEntity.class, new Process<LicenseEntity>() {
                    @Override
                    public void onSuccess(LicenseEntity msg) {
                        onLICENSE_RECEIVED(msg);
                    }
                });
                break;
            case LOG:
                // LOG is forwarded to onLOG as a String; it goes through printLog only when
                // LOG_ALL_EVENTS is on, like any other event.
                checkEventMatch(event, "onLOG", String.class);
                process(msg, String.class, new Process<String>() {
                    @Override
                    public void onSuccess(String msg) {
                        onLOG(msg);
                    }
                });
                break;
            // An Event constant without a case here is ignored: no check, no handler call and no
            // error, though it is still logged when LOG_ALL_EVENTS is on.
            default:
                break;

        }
    }

    /**
     * Releases the binding made by initSDK and reports the outcome only through the callback;
     * exceptions are caught, not thrown to the caller. If onSuccess throws, the catch forwards
     * that exception to onError and the flag is left true.
     */
    public final void unbindSDK(final TApiCallback<Void> callback) {
        try {
            if (isSDKServiceBound) {
                // Uses this instance's context with the static connection, so the connection
                // released is the one stored by the most recent initSDK on any instance.
                context.unbindService(mServiceConnection);
                callback.onSuccess(null);
                isSDKServiceBound = false;
            } else {
                // Reached before any initSDK, and also after an unbind, a disconnection or an init
                // failure has cleared the flag.
                callback.onError(SDKStateError.SDK_NOT_INITIALIZED.create());
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Binds RvdIntentService with BIND_AUTO_CREATE, which lets the platform create the service if
     * it is not running, and finishes asynchronously, so the result arrives only through callback.
     * The flag turns true only inside the service's init success, so a connected but uninitialised
     * service still counts as unbound for unbindSDK. The same callback can get onSuccess and later
     * onError if the service disconnects afterwards.
     */
    public final void initSDK(final TApiCallback<RvdApi> callback, final Context applicationContext, final CollectionMode mode) {
        // Stored before binding because the connection callbacks and unbindSDK later unbind
        // through this field.
        context = applicationContext;
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // The cast requires the binder to be RvdIntentService.LocalBinder; any other
                // binder type throws ClassCastException here, inside the platform callback.
                RvdIntentService.LocalBinder binder = (RvdIntentService.LocalBinder) iBinder;
                RvdIntentService mSDKService = binder.getService();
                // Captures this connection so the failure path unbinds exactly the connection that
                // was bound, even if a later initSDK has replaced the static field.
                final ServiceConnection connection = this;
                mSDKService.initSDK(mode,
                        new Callback<RvdApi>() {
                            @Override
                            public void onSuccess(RvdApi isdkApi) {
                                try {
                                    // Set before callback.onSuccess so code in the caller's
                                    // onSuccess already sees the service as bound; calling
                                    // unbindSDK from there would unbind it.
                                    isSDKServiceBound = true;
                                    callback.onSuccess(isdkApi);
                                } catch (Exception e) {
                                    // An exception thrown by the caller's own onSuccess is sent
                                    // back to the same caller's onError; the flag stays true and
                                    // the binding is kept.
                                    callback.onError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // On init failure the flag is cleared and the platform binding
                                // is released here.
                                isSDKServiceBound = false;
                                // Unbinding here means a failed init leaves no binding behind, so
                                // the caller need not call unbindSDK after this onError.
                                context.unbindService(connection);
                                callback.onError(throwable);
                            }
                        });

            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // Android calls this when the service's hosting process is lost, not on
                // unbindService. The binding stays active and the platform may reconnect, which
                // would run onServiceConnected and the service's initSDK again with the same
                // callback.
                isSDKServiceBound = false;
                callback.onError(SDKStateError.SDK_NOT_INITIALIZED.create());
            }
        };
        // Binding starts only after mServiceConnection is assigned, so the callbacks above belong
        // to the connection passed here; the Intent names the service class explicitly within this
        // context.
        context.bindService(new Intent(context, RvdIntentService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Builds a debug entry whose tag is the runtime class's simple name followed by
     * "LOG_ALL_EVENTS: ", and whose message is the event name followed directly by the payload
     * text with no separator. Example: BLUETOOTH_ON with a null msg logs "BLUETOOTH_ONNull or no
     * message obj".
     */
    private void printLog(@NonNull Event event, @Nullable final Object msg) {
        String message = msg != null ? msg.toString() : "Null or no message obj";
        // getClass() gives the concrete subclass, so different subclasses log under different
        // tags; for an anonymous subclass getSimpleName() is empty, leaving only "LOG_ALL_EVENTS:
        // ".
        Log.d(this.getClass().getSimpleName() + "LOG_ALL_EVENTS: ", event.name() + message);
    }
}
