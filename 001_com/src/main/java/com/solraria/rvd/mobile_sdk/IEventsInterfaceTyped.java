/*
 * Turns the SDK's untyped event stream into typed callbacks and manages the app's binding to the
 * in-process SDKIntentService. A subclass overrides only the empty protected hooks it needs.
 * onNotificationEvent receives each Event with an Object payload and may log it first. It then
 * calls checkEventMatch with the event, the hook's name and the payload class, and hands the
 * payload to process with a Process whose onSuccess calls the matching hook. initSDK must run
 * before unbindSDK on the same instance, because it stores the Context and creates the
 * ServiceConnection that unbinding uses; the bound flag and the connection are static and shared
 * by every instance.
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

import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.AbstractIEventsInterfaceTyped;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LogEntity;

import java.util.List;
import java.util.Map;

/**
 * Abstract so that an app supplies a concrete subclass; each hook below is a no-op until
 * overridden, so an event with no override is dispatched and then does nothing.
 */
public abstract class IEventsInterfaceTyped extends AbstractIEventsInterfaceTyped implements IEventsInterface.IEventListener {

    /**
     * Read at the start of every dispatch; when true each event is written to the debug log before
     * its hook runs. It is public, static and mutable, so setting it once affects every instance
     * of every subclass.
     */
    public static boolean LOG_ALL_EVENTS = false;
    /**
     * Set by initSDK and read by unbindSDK, so unbinding has to go through the same instance that
     * called initSDK.
     */
    private Context context;

    /**
     * True only after the service's own initSDK has reported success, not merely once the Android
     * binding exists; cleared on init error, on disconnect and after a successful unbind. Being
     * static, it reflects the most recent initSDK across all instances.
     */
    private static boolean isSDKServiceBound = false;
    /**
     * Static so the connection created by one initSDK call can later be passed to unbindService;
     * every initSDK call replaces it with a new connection.
     */
    private static ServiceConnection mServiceConnection;

    /**
     * Unbinds only when the flag says the service finished initialising; otherwise it reports
     * SDK_NOT_INITIALIZED and leaves the binding alone. Any exception from unbindService or from
     * the callback is routed to callback.onError instead of being thrown to the caller.
     */
    public final void unbindSDK(final TApiCallback<Void> callback) {
        try {
            if (isSDKServiceBound) {
                context.unbindService(mServiceConnection);
                // The flag is cleared only after onSuccess returns; an exception from onSuccess
                // goes to the catch below with the flag still set.
                callback.onSuccess(null);
                isSDKServiceBound = false;
            } else {
                // Reached when initSDK never completed, its init failed, the service disconnected,
                // or the SDK was already unbound, so a second unbindSDK in a row lands here.
                callback.onError(SDKExceptionCategory.SDKInstanceErrorType.SDK_NOT_INITIALIZED.getSDKException());
            }
        } catch (Exception ex) {
            callback.onError(ex);
        }
    }

    /**
     * Binding is asynchronous: this method returns right after bindService, and callback fires
     * later from the ServiceConnection, with onSuccess delivered only after the service's own
     * initSDK succeeds.
     */
    public final void initSDK(final TApiCallback<ISDKApi> callback, final Context applicationContext, final ISDKApi.VDCMode mode) {
        // Stored before binding so unbindSDK later calls unbindService on the same Context that
        // made the binding.
        context = applicationContext;
        // A fresh connection per call; because the static field is overwritten, only the
        // connection from the latest initSDK can be unbound.
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The cast requires the binder to be the service's LocalBinder, which holds only
                // when SDKIntentService runs in this process and returns that binder; any other
                // binder type throws ClassCastException here.
                SDKIntentService.LocalBinder binder = (SDKIntentService.LocalBinder) service;
                SDKIntentService mSDKService = binder.getService();
                // The service performs the actual SDK setup for the requested mode and answers
                // through this inner callback, which updates the shared flag before forwarding the
                // result to the caller's callback.
                mSDKService.initSDK(mode, new TApiCallback<ISDKApi>() {
                    @Override
                    public void onSuccess(ISDKApi isdkApi) {
                        try {
                            // Set before the caller's onSuccess so that an unbindSDK issued from
                            // inside that callback already sees the service as bound.
                            isSDKServiceBound = true;
                            callback.onSuccess(isdkApi);
                        } catch (Exception e) {
                            // If the caller's onSuccess throws, the same caller also receives
                            // onError, and the flag stays true.
                            callback.onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Cleared so a later unbindSDK reports SDK_NOT_INITIALIZED instead of
                        // unbinding; the Android binding made by bindService is not released here.
                        isSDKServiceBound = false;
                        callback.onError(t);
                    }
                }, true);
            }

            @Override
            public void onServiceDisconnected(ComponentName arg0) {
                // Android calls this when the connection to the service is lost, for example when
                // its process dies; the caller then gets onError, which can follow an earlier
                // onSuccess for the same initSDK call.
                isSDKServiceBound = false;
                callback.onError(SDKExceptionCategory.SDKInstanceErrorType.SDK_NOT_INITIALIZED.getSDKException());
            }
        };
        // BIND_AUTO_CREATE starts the service if it is not already running and keeps it alive
        // while this binding exists.
        applicationContext.bindService(new Intent(applicationContext, SDKIntentService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Every hook from here down is an empty default whose annotation names its Event; the
     * parameter type corresponds to the payload class that onNotificationEvent passes to
     * checkEventMatch and process for that event.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.BLUETOOTH_ON)
    protected void onBLUETOOTH_ON() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BLUETOOTH_OFF)
    protected void onBLUETOOTH_OFF() {
    }

    /**
     * Takes an array of devices, the same payload shape as BLUETOOTH_CONNECT_TO, whereas the
     * DONGLE_STATE_CONNECTING and CONNECTED hooks take a single device.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.BLUETOOTH_PAIR_TO)
    protected void onBLUETOOTH_PAIR_TO(IBluetoothDevice[] deviceList) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BLUETOOTH_PAIRING_STARTED)
    protected void onBLUETOOTH_PAIRING_STARTED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BLUETOOTH_PAIRING_FINISHED)
    protected void onBLUETOOTH_PAIRING_FINISHED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BLUETOOTH_PAIRING_ERROR)
    protected void onBLUETOOTH_PAIRING_ERROR(SDKException error) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BLUETOOTH_CONNECT_TO)
    protected void onBLUETOOTH_CONNECT_TO(IBluetoothDevice[] deviceList) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.DONGLE_STATE_DISCONNECTED)
    protected void onDONGLE_STATE_DISCONNECTED(BtDisconnectType type) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.DONGLE_STATE_CONNECTING)
    protected void onDONGLE_STATE_CONNECTING(IBluetoothDevice con) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.DONGLE_STATE_CONNECTED)
    protected void onDONGLE_STATE_CONNECTED(IBluetoothDevice con) {
    }

    /**
     * DONGLE_WRITE and DONGLE_READ share the byte[] payload type, so only the event, and therefore
     * which hook runs, tells the direction of the data.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.DONGLE_WRITE)
    protected void onDONGLE_WRITE(byte[] data) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.DONGLE_READ)
    protected void onDONGLE_READ(byte[] data) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.DONGLE_CONFIGURED)
    protected void onDONGLE_CONFIGURED() {
    }

    /**
     * Boxed Boolean parameter, like onCAR_MOVING, so the value passes from the Process callback to
     * the hook without unboxing.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.DONGLE_NOT_CONFIGURED)
    protected void onDONGLE_NOT_CONFIGURED(Boolean connectable) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.NETWORK_AVAILABLE)
    protected void onNETWORK_AVAILABLE() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.NETWORK_UNAVAILABLE)
    protected void onNETWORK_UNAVAILABLE() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.INTERNET_CONNECTION_REQUIRED)
    protected void onINTERNET_CONNECTION_REQUIRED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.CAR_CONNECTED)
    protected void onCAR_CONNECTED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.CAR_DISCONNECTED)
    protected void onCAR_DISCONNECTED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.CAR_MOVING)
    protected void onCAR_MOVING(Boolean isMoving) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.AUTHENTICATION_SUCCESS)
    protected void onAUTHENTICATION_SUCCESS() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.AUTHENTICATION_FAILURE)
    protected void onAUTHENTICATION_FAILURE() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.AUTHENTICATION_ERROR)
    protected void onAUTHENTICATION_ERROR(SDKException error) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_STARTED)
    protected void onUPDATE_STARTED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_AVAILABLE)
    protected void onUPDATE_AVAILABLE(FirmwareCheckEntity firmwareCheckEntity) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_NOT_AVAILABLE)
    protected void onUPDATE_NOT_AVAILABLE() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_ERROR)
    protected void onUPDATE_ERROR(SDKException sdkError) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_FINISHED)
    protected void onUPDATE_FINISHED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_DOWNLOAD_STARTED)
    protected void onUPDATE_DOWNLOAD_STARTED() {
    }

    /**
     * Declared with a primitive float while dispatch delivers a Float; the value is unboxed on the
     * call, so the payload must be non-null by then.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_DOWNLOAD_PROGRESS_CHANGED)
    protected void onUPDATE_DOWNLOAD_PROGRESS_CHANGED(float progress) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_DOWNLOAD_ERROR)
    protected void onUPDATE_DOWNLOAD_ERROR(SDKException error) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.UPDATE_VERIFICATION_RESULT)
    protected void onUPDATE_VERIFICATION_RESULT(FirmwareCheckResults firmwareCheckResults) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_PRE_BINDING_STARTED)
    protected void onBINDING_PRE_BINDING_STARTED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_PRE_BINDING_FINISHED)
    protected void onBINDING_PRE_BINDING_FINISHED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_STARTED)
    protected void onBINDING_STARTED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_ERROR)
    protected void onBINDING_ERROR(SDKException error) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_FINISHED)
    protected void onBINDING_FINISHED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_NOT_NEEDED)
    protected void onBINDING_NOT_NEEDED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_STOPPED)
    protected void onBINDING_STOPPED() {
    }

    /**
     * Same Float-to-float unboxing as the download progress hook, and the same non-null
     * requirement.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_PROGRESS_CHANGED)
    protected void onBINDING_PROGRESS_CHANGED(float progress) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_USER_INPUT)
    protected void onBINDING_USER_INPUT(BindingQuestion question) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.BINDING_WARNING)
    protected void onBINDING_WARNING(BindingProcessStatus.BindingWarning warning) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.FIRMWARE_INSTALLATION_STARTED)
    protected void onFIRMWARE_INSTALLATION_STARTED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR)
    protected void onFIRMWARE_INSTALLATION_ERROR(SDKException error) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.FIRMWARE_INSTALLATION_FINISHED)
    protected void onFIRMWARE_INSTALLATION_FINISHED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.FIRMWARE_INSTALLATION_PROGRESS_CHANGED)
    protected void onFIRMWARE_INSTALLATION_PROGRESS_CHANGED(float progress) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LIVE_READINGS_IS_AVAILABLE_TO_START)
    protected void onLIVE_READINGS_IS_AVAILABLE_TO_START() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LIVE_READINGS_STARTED)
    protected void onLIVE_READINGS_STARTED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LIVE_READINGS_STOPPED)
    protected void onLIVE_READINGS_STOPPED() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LIVE_READINGS_RECEIVED)
    protected void onLIVE_READINGS_RECEIVED(LiveReadingSample liveReadings) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LIVE_READINGS_ERROR)
    protected void onLIVE_READINGS_ERROR(SDKException error) {
    }

    /**
     * The key and value types of this map are not checked by the Map.class token used in dispatch,
     * since Java class literals carry no type arguments.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.AVAILABLE_LIVE_READINGS_RECEIVED)
    protected void onAVAILABLE_LIVE_READINGS_RECEIVED(Map<DonglePID, Boolean> availableLiveDataList)  {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LIVE_READINGS_FREQUENCY_TOO_HIGH)
    protected void onLIVE_READINGS_FREQUENCY_TOO_HIGH() {
    }

    /**
     * Primitive int parameter; dispatch passes an Integer, so a null payload throws
     * NullPointerException on unboxing before this hook body runs.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.LICENSE_VALID)
    protected void onLICENSE_VALID(int remainingDays) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LICENSE_INVALID)
    protected void onLICENSE_INVALID() {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LICENSE_UNVERIFIABLE)
    protected void onLICENSE_UNVERIFIABLE() {
    }

    /**
     * As with the live-readings map, dispatch names only the raw List class, so the element type
     * ApplicationEntity is not part of the class token.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.APPLICATION_AVAILABLE)
    protected void onAPPLICATION_AVAILABLE(List<ApplicationEntity> applicationEntityList) {
    }

    @IEventsInterfaceType(event = IEventsInterface.Event.LICENSE_RECEIVED)
    protected void onLICENSE_RECEIVED(LicenseEntity licenseEntity) {
    }

    /**
     * Log entries travel through the same dispatch as every other event, so with LOG_ALL_EVENTS
     * on, each one is itself printed before this hook runs.
     */
    @IEventsInterfaceType(event = IEventsInterface.Event.LOG)
    protected void onLOG(LogEntity logEntity) {
    }

    /**
     * Final, so subclasses cannot replace the checked dispatch and customise behaviour only
     * through the hooks. Each case calls checkEventMatch with the hook's name and, for payload
     * events, the expected class. It then either calls a no-arg hook directly or passes obj to
     * process with a Process that forwards the typed value. Event constants without a case leave
     * the switch untouched, and exceptions from the hooks, checkEventMatch or process are not
     * caught here.
     */
    @Override
    protected final void onNotificationEvent(@NonNull final IEventsInterface.Event type, @Nullable final Object obj) throws SDKExceptionCategory.CriticalError {
        // Logging comes before any checkEventMatch call, so an event is printed even when the
        // checks that follow throw.
        if (LOG_ALL_EVENTS) {
            printLog(type, obj);
        }
        switch (type) {
            // Events without a payload call their hook directly and never look at obj, whatever it
            // holds.
            case BLUETOOTH_ON: {
                checkEventMatch(type, "onBLUETOOTH_ON");
                onBLUETOOTH_ON();
            }
            break;
            case BLUETOOTH_OFF: {
                checkEventMatch(type, "onBLUETOOTH_OFF");
                onBLUETOOTH_OFF();
            }
            break;
            // Payload events never call their hook directly: the hook runs inside the Process
            // callback, so whether and when it runs is left to process.
            case BLUETOOTH_PAIR_TO: {
                checkEventMatch(type, "onBLUETOOTH_PAIR_TO", IBluetoothDevice[].class);
                // IBluetoothDevice[].class is the array class, so the expected payload is a whole
                // array of devices rather than one device.
                process(obj, IBluetoothDevice[].class, new Process<IBluetoothDevice[]>() {
                    @Override
                    public void onSuccess(IBluetoothDevice[] msg) {
                        onBLUETOOTH_PAIR_TO(msg);
                    }
                });
            }
            break;
            case BLUETOOTH_PAIRING_STARTED: {
                checkEventMatch(type, "onBLUETOOTH_PAIRING_STARTED");
                onBLUETOOTH_PAIRING_STARTED();
            }
            break;
            case BLUETOOTH_PAIRING_FINISHED: {
                checkEventMatch(type, "onBLUETOOTH_PAIRING_FINISHED");
                onBLUETOOTH_PAIRING_FINISHED();
            }
            break;
            case BLUETOOTH_PAIRING_ERROR: {
                // All error events in every group use SDKException.class, so the same payload type
                // arrives under different events and only the case decides which error hook
                // receives it.
                checkEventMatch(type, "onBLUETOOTH_PAIRING_ERROR", SDKException.class);
                process(obj, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onBLUETOOTH_PAIRING_ERROR(msg);
                    }
                });
            }
            break;
            case BLUETOOTH_CONNECT_TO: {
                checkEventMatch(type, "onBLUETOOTH_CONNECT_TO", IBluetoothDevice[].class);
                process(obj, IBluetoothDevice[].class, new Process<IBluetoothDevice[]>() {
                    @Override
                    public void onSuccess(IBluetoothDevice[] msg) {
                        onBLUETOOTH_CONNECT_TO(msg);
                    }
                });
            }
            break;
            case DONGLE_STATE_DISCONNECTED: {
                // BtDisconnectType is the payload class only for this event; the connecting and
                // connected states below carry an IBluetoothDevice instead.
                checkEventMatch(type, "onDONGLE_STATE_DISCONNECTED", BtDisconnectType.class);
                process(obj, BtDisconnectType.class, new Process<BtDisconnectType>() {
                    @Override
                    public void onSuccess(BtDisconnectType msg) {
                        onDONGLE_STATE_DISCONNECTED(msg);
                    }
                });
            }
            break;
            case DONGLE_STATE_CONNECTING: {
                checkEventMatch(type, "onDONGLE_STATE_CONNECTING", IBluetoothDevice.class);
                process(obj, IBluetoothDevice.class, new Process<IBluetoothDevice>() {
                    @Override
                    public void onSuccess(IBluetoothDevice msg) {
                        onDONGLE_STATE_CONNECTING(msg);
                    }
                });
            }
            break;
            case DONGLE_STATE_CONNECTED: {
                checkEventMatch(type, "onDONGLE_STATE_CONNECTED", IBluetoothDevice.class);
                process(obj, IBluetoothDevice.class, new Process<IBluetoothDevice>() {
                    @Override
                    public void onSuccess(IBluetoothDevice msg) {
                        onDONGLE_STATE_CONNECTED(msg);
                    }
                });
            }
            break;
            case DONGLE_WRITE: {
                // Both dongle byte events use byte[].class, the class literal of a byte array, for
                // the check and for process.
                checkEventMatch(type, "onDONGLE_WRITE", byte[].class);
                process(obj, byte[].class, new Process<byte[]>() {
                    @Override
                    public void onSuccess(byte[] msg) {
                        onDONGLE_WRITE(msg);
                    }
                });
            }
            break;
            case DONGLE_READ: {
                checkEventMatch(type, "onDONGLE_READ", byte[].class);
                process(obj, byte[].class, new Process<byte[]>() {
                    @Override
                    public void onSuccess(byte[] msg) {
                        onDONGLE_READ(msg);
                    }
                });
            }
            break;
            case DONGLE_CONFIGURED: {
                checkEventMatch(type, "onDONGLE_CONFIGURED");
                onDONGLE_CONFIGURED();
            }
            break;
            case DONGLE_NOT_CONFIGURED: {
                // The Boolean is forwarded boxed to the hook, the same path CAR_MOVING uses below.
                checkEventMatch(type, "onDONGLE_NOT_CONFIGURED", Boolean.class);
                process(obj, Boolean.class, new Process<Boolean>() {
                    @Override
                    public void onSuccess(Boolean msg) {
                        onDONGLE_NOT_CONFIGURED(msg);
                    }
                });
            }
            break;
            case NETWORK_AVAILABLE: {
                checkEventMatch(type, "onNETWORK_AVAILABLE");
                onNETWORK_AVAILABLE();
            }
            break;
            case NETWORK_UNAVAILABLE: {
                checkEventMatch(type, "onNETWORK_UNAVAILABLE");
                onNETWORK_UNAVAILABLE();
            }
            break;
            case INTERNET_CONNECTION_REQUIRED: {
                checkEventMatch(type, "onINTERNET_CONNECTION_REQUIRED");
                onINTERNET_CONNECTION_REQUIRED();
            }
            break;
            case CAR_CONNECTED: {
                checkEventMatch(type, "onCAR_CONNECTED");
                onCAR_CONNECTED();
            }
            break;
            case CAR_DISCONNECTED: {
                checkEventMatch(type, "onCAR_DISCONNECTED");
                onCAR_DISCONNECTED();
            }
            break;
            case CAR_MOVING: {
                checkEventMatch(type, "onCAR_MOVING", Boolean.class);
                process(obj, Boolean.class, new Process<Boolean>() {
                    @Override
                    public void onSuccess(Boolean msg) {
                        onCAR_MOVING(msg);
                    }
                });
            }
            break;
            case AUTHENTICATION_SUCCESS: {
                checkEventMatch(type, "onAUTHENTICATION_SUCCESS");
                onAUTHENTICATION_SUCCESS();
            }
            break;
            case AUTHENTICATION_FAILURE: {
                checkEventMatch(type, "onAUTHENTICATION_FAILURE");
                onAUTHENTICATION_FAILURE();
            }
            break;
            case AUTHENTICATION_ERROR: {
                checkEventMatch(type, "onAUTHENTICATION_ERROR", SDKException.class);
                process(obj, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onAUTHENTICATION_ERROR(msg);
                    }
                });
            }
            break;
            case UPDATE_STARTED: {
                checkEventMatch(type, "onUPDATE_STARTED");
                onUPDATE_STARTED();
            }
            break;
            case UPDATE_AVAILABLE: {
                // UPDATE_AVAILABLE carries a FirmwareCheckEntity, while UPDATE_NOT_AVAILABLE below
                // carries no payload and calls its hook directly.
                checkEventMatch(type, "onUPDATE_AVAILABLE", FirmwareCheckEntity.class);
                process(obj, FirmwareCheckEntity.class, new Process<FirmwareCheckEntity>() {
                    @Override
                    public void onSuccess(FirmwareCheckEntity msg) {
                        onUPDATE_AVAILABLE(msg);
                    }
                });
            }
            break;
            case UPDATE_NOT_AVAILABLE: {
                checkEventMatch(type, "onUPDATE_NOT_AVAILABLE");
                onUPDATE_NOT_AVAILABLE();
            }
            break;
            case UPDATE_ERROR: {
                checkEventMatch(type, "onUPDATE_ERROR", SDKException.class);
                process(obj, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onUPDATE_ERROR(msg);
                    }
                });
            }
            break;
            case UPDATE_FINISHED: {
                checkEventMatch(type, "onUPDATE_FINISHED");
                onUPDATE_FINISHED();
            }
            break;
            case UPDATE_DOWNLOAD_STARTED: {
                checkEventMatch(type, "onUPDATE_DOWNLOAD_STARTED");
                onUPDATE_DOWNLOAD_STARTED();
            }
            break;
            case UPDATE_DOWNLOAD_PROGRESS_CHANGED: {
                // Float.class names the boxed type because obj is an Object; onSuccess then
                // unboxes it into the float hook, for example a Float 0.5 becomes the float 0.5.
                checkEventMatch(type, "onUPDATE_DOWNLOAD_PROGRESS_CHANGED", Float.class);
                process(obj, Float.class, new Process<Float>() {
                    @Override
                    public void onSuccess(Float msg) {
                        onUPDATE_DOWNLOAD_PROGRESS_CHANGED(msg);
                    }
                });
            }
            break;
            case UPDATE_DOWNLOAD_ERROR: {
                checkEventMatch(type, "onUPDATE_DOWNLOAD_ERROR", SDKException.class);
                process(obj, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onUPDATE_DOWNLOAD_ERROR(msg);
                    }
                });
            }
            break;
            case UPDATE_VERIFICATION_RESULT: {
                checkEventMatch(type, "onUPDATE_VERIFICATION_RESULT", FirmwareCheckResults.class);
                process(obj, FirmwareCheckResults.class, new Process<FirmwareCheckResults>() {
                    @Override
                    public void onSuccess(FirmwareCheckResults firmwareCheckResults) {
                        onUPDATE_VERIFICATION_RESULT(firmwareCheckResults);
                    }
                });
            }
            break;
            case BINDING_PRE_BINDING_STARTED: {
                checkEventMatch(type, "onBINDING_PRE_BINDING_STARTED");
                onBINDING_PRE_BINDING_STARTED();
            }
            break;
            case BINDING_PRE_BINDING_FINISHED: {
                checkEventMatch(type, "onBINDING_PRE_BINDING_FINISHED");
                onBINDING_PRE_BINDING_FINISHED();
            }
            break;
            case BINDING_STARTED: {
                checkEventMatch(type, "onBINDING_STARTED");
                onBINDING_STARTED();
            }
            break;
            case BINDING_ERROR: {
                checkEventMatch(type, "onBINDING_ERROR", SDKException.class);
                process(obj, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onBINDING_ERROR(msg);
                    }
                });
            }
            break;
            case BINDING_FINISHED: {
                checkEventMatch(type, "onBINDING_FINISHED");
                onBINDING_FINISHED();
            }
            break;
            case BINDING_NOT_NEEDED: {
                checkEventMatch(type, "onBINDING_NOT_NEEDED");
                onBINDING_NOT_NEEDED();
            }
            break;
            case BINDING_STOPPED: {
                checkEventMatch(type, "onBINDING_STOPPED");
                onBINDING_STOPPED();
            }
            break;
            case BINDING_PROGRESS_CHANGED: {
                // Same boxed-Float path as the download progress case, unboxed into
                // onBINDING_PROGRESS_CHANGED's float.
                checkEventMatch(type, "onBINDING_PROGRESS_CHANGED", Float.class);
                process(obj, Float.class, new Process<Float>() {
                    @Override
                    public void onSuccess(Float msg) {
                        onBINDING_PROGRESS_CHANGED(msg);
                    }
                });
            }
            break;
            case BINDING_USER_INPUT: {
                checkEventMatch(type, "onBINDING_USER_INPUT", BindingQuestion.class);
                process(obj, BindingQuestion.class, new Process<BindingQuestion>() {
                    @Override
                    public void onSuccess(BindingQuestion msg) {
                        onBINDING_USER_INPUT(msg);
                    }
                });
            }
            break;
            case BINDING_WARNING: {
                checkEventMatch(type, "onBINDING_WARNING", BindingProcessStatus.BindingWarning.class);
                process(obj, BindingProcessStatus.BindingWarning.class, new Process<BindingProcessStatus.BindingWarning>() {
                    @Override
                    public void onSuccess(BindingProcessStatus.BindingWarning msg) {
                        onBINDING_WARNING(msg);
                    }
                });
            }
            break;
            case FIRMWARE_INSTALLATION_STARTED: {
                checkEventMatch(type, "onFIRMWARE_INSTALLATION_STARTED");
                onFIRMWARE_INSTALLATION_STARTED();
            }
            break;
            case FIRMWARE_INSTALLATION_ERROR: {
                checkEventMatch(type, "onFIRMWARE_INSTALLATION_ERROR", SDKException.class);
                process(obj, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onFIRMWARE_INSTALLATION_ERROR(msg);
                    }
                });
            }
            break;
            case FIRMWARE_INSTALLATION_FINISHED: {
                checkEventMatch(type, "onFIRMWARE_INSTALLATION_FINISHED");
                onFIRMWARE_INSTALLATION_FINISHED();
            }
            break;
            case FIRMWARE_INSTALLATION_PROGRESS_CHANGED: {
                checkEventMatch(type, "onFIRMWARE_INSTALLATION_PROGRESS_CHANGED", Float.class);
                process(obj, Float.class, new Process<Float>() {
                    @Override
                    public void onSuccess(Float msg) {
                        onFIRMWARE_INSTALLATION_PROGRESS_CHANGED(msg);
                    }
                });
            }
            break;
            case LIVE_READINGS_IS_AVAILABLE_TO_START: {
                checkEventMatch(type, "onLIVE_READINGS_IS_AVAILABLE_TO_START");
                onLIVE_READINGS_IS_AVAILABLE_TO_START();
            }
            break;
            case LIVE_READINGS_STARTED: {
                checkEventMatch(type, "onLIVE_READINGS_STARTED");
                onLIVE_READINGS_STARTED();
            }
            break;
            case LIVE_READINGS_STOPPED: {
                checkEventMatch(type, "onLIVE_READINGS_STOPPED");
                onLIVE_READINGS_STOPPED();
            }
            break;
            case LIVE_READINGS_RECEIVED: {
                checkEventMatch(type, "onLIVE_READINGS_RECEIVED", LiveReadingSample.class);
                process(obj, LiveReadingSample.class, new Process<LiveReadingSample>() {
                    @Override
                    public void onSuccess(LiveReadingSample msg) {
                        onLIVE_READINGS_RECEIVED(msg);
                    }
                });
            }
            break;
            case LIVE_READINGS_ERROR: {
                checkEventMatch(type, "onLIVE_READINGS_ERROR", SDKException.class);
                process(obj, SDKException.class, new Process<SDKException>() {
                    @Override
                    public void onSuccess(SDKException msg) {
                        onLIVE_READINGS_ERROR(msg);
                    }
                });
            }
            break;
            case AVAILABLE_LIVE_READINGS_RECEIVED: {

                // Map.class is raw because generic types have no class literal, so the Process is
                // declared with Map<DonglePID, Boolean> while only the Map interface is named as
                // the expected class.
                checkEventMatch(type, "onAVAILABLE_LIVE_READINGS_RECEIVED", Map.class);
                process(obj, Map.class, new Process<Map<DonglePID, Boolean>>() {
                    @Override
                    public void onSuccess(Map<DonglePID, Boolean> msg) {
                        onAVAILABLE_LIVE_READINGS_RECEIVED(msg);
                    }
                });
            }
            break;
            case LIVE_READINGS_FREQUENCY_TOO_HIGH: {
                checkEventMatch(type, "onLIVE_READINGS_FREQUENCY_TOO_HIGH");
                onLIVE_READINGS_FREQUENCY_TOO_HIGH();
            }
            break;
            case LICENSE_VALID: {
                // Integer.class for the boxed payload; onSuccess unboxes it into onLICENSE_VALID's
                // int, so an Integer 30 becomes remainingDays 30.
                checkEventMatch(type, "onLICENSE_VALID", Integer.class);
                process(obj, Integer.class, new Process<Integer>() {
                    @Override
                    public void onSuccess(Integer msg) {
                        onLICENSE_VALID(msg);
                    }
                });
            }
            break;
            case LICENSE_INVALID: {
                checkEventMatch(type, "onLICENSE_INVALID");
                onLICENSE_INVALID();
            }
            break;
            case LICENSE_UNVERIFIABLE: {
                checkEventMatch(type, "onLICENSE_UNVERIFIABLE");
                onLICENSE_UNVERIFIABLE();
            }
            break;
            case APPLICATION_AVAILABLE: {
                // Raw List.class for the same reason as the Map case: the Process is typed
                // List<ApplicationEntity>, but the class token names only List.
                checkEventMatch(type, "onAPPLICATION_AVAILABLE", List.class);
                process(obj, List.class, new Process<List<ApplicationEntity>>() {
                    @Override
                    public void onSuccess(List<ApplicationEntity> msg) {
                        onAPPLICATION_AVAILABLE(msg);
                    }
                });
            }
            break;
            case LICENSE_RECEIVED: {
                checkEventMatch(type, "onLICENSE_RECEIVED", LicenseEntity.class);
                process(obj, LicenseEntity.class, new Process<LicenseEntity>() {
                    @Override
                    public void onSuccess(LicenseEntity msg) {
                        onLICENSE_RECEIVED(msg);
                    }
                });
            }
            break;
            case LOG: {
                // LOG is the last case handled; the switch has no default branch after it.
                checkEventMatch(type, "onLOG", LogEntity.class);
                process(obj, LogEntity.class, new Process<LogEntity>() {
                    @Override
                    public void onSuccess(LogEntity msg) {
                        onLOG(msg);
                    }
                });
            }
            break;
        }
    }

    /**
     * Builds the debug line from the event name followed directly by the payload's toString, with
     * no separator; a null payload is replaced by fixed text so toString is never called on null.
     * For example, BLUETOOTH_ON with no payload logs BLUETOOTH_ONNull or no message obj.
     */
    private void printLog(@NonNull final IEventsInterface.Event type, @Nullable final Object obj) {
        String msgText;
        if (obj != null) {
            msgText = obj.toString();
        } else {
            msgText = "Null or no message obj";
        }
        // The tag starts with the runtime class's simple name, so lines from a concrete subclass
        // carry that subclass's name followed by the LOG_ALL_EVENTS marker.
        Log.d(this.getClass().getSimpleName() + "LOG_ALL_EVENTS: ", type.name() + msgText);
    }
}
