/*
 * Adapts the SDK's generic event stream to typed callback interfaces. Each registration method
 * wraps one callback object in a lambda that switches on the event type, casts the untyped message
 * to the parameter the callback expects, and calls the matching method. Every wrapper is kept in a
 * local list and also subscribed to the shared dispatcher for a single event category, so
 * EventListenerManager.removeListeners can later unsubscribe exactly those instances. Registration
 * methods return this, so calls chain in any order. The thread flag fixed in the constructor picks
 * the subscriber kind used for all of them.
 */
package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingStatus;
import com.solraria.rvd.mobile_sdk.BluetoothDisconnectionReason;
import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.FirmwareCheckResults;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * One instance can hold wrappers for several categories. Calling the same registration method
 * twice subscribes two independent wrappers, and both receive every event of that category.
 */
public class EventListener {

    /**
     * Private, and used only by the binding wrapper, which traces each event it receives before
     * dispatching it.
     */
    private static final MobileLogger logger = MobileLogger.forEventDispatcher().inClass("NOTIFICATION_LISTENER");

    /**
     * Package-private so EventListenerManager can reach the same dispatcher the wrappers were
     * added to when it removes them.
     */
    final EventDispatcher eventDispatcher;
    /**
     * Holds the exact lambda instances passed to the dispatcher, because removal is by instance
     * and a freshly built lambda with the same body would match no subscription. Each non-null
     * registration appends to this list. It is a plain ArrayList with no locking of its own.
     */
    final Collection<IEventsInterface.IEventListener> eventListeners = new ArrayList<>();
    /**
     * Final, so every registration made through this object uses the same subscriber kind:
     * USER_MAIN when true, USER_BG when false.
     */
    private final boolean postEventsOnMainThread;


    /**
     * Constructor for an NotificationListener.
     *
     * @param eventDispatcher        - event dispatcher
     * @param postEventsOnMainThread - if it's "true", events are posted on the main thread,
     *                               otherwise on a background thread.
     */
    public EventListener(final EventDispatcher eventDispatcher, final boolean postEventsOnMainThread) {

        // Only stores the arguments; nothing is subscribed until one of the on... methods is
        // called.
        this.eventDispatcher = eventDispatcher;
        this.postEventsOnMainThread = postEventsOnMainThread;
    }


    /**
     * Binds to BluetoothEvents and implements it's callbacks.
     *
     * @return this - for chaining.
     */
    public EventListener onBluetoothEvents(final OnBluetoothEvents bluetoothEventsListener) {
        // A null callback is ignored without error and without adding anything to eventListeners.
        // For example, a chain like onBluetoothEvents(null).onCarEvents(c) still registers only
        // the car callback.
        if (bluetoothEventsListener == null) return this;

        // The lambda captures the callback. Its switch on the event type would throw
        // NullPointerException if handed a null type, as Java does for any switch on a null enum.
        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case BLUETOOTH_ON:
                    bluetoothEventsListener.onBluetoothOn();
                    break;

                case BLUETOOTH_OFF:
                    bluetoothEventsListener.onBluetoothOff();
                    break;

                case BLUETOOTH_PAIR_TO:
                    // The message is cast to an array of dongles here; a message of another type
                    // raises ClassCastException inside the listener.
                    bluetoothEventsListener.onBluetoothPairTo((BluetoothDongle[]) eventMessage);
                    break;

                case BLUETOOTH_PAIRING_STARTED:
                    bluetoothEventsListener.onBluetoothPairingStarted();
                    break;

                case BLUETOOTH_PAIRING_FINISHED:
                    bluetoothEventsListener.onBluetoothPairingFinished();
                    break;

                case BLUETOOTH_PAIRING_ERROR:
                    bluetoothEventsListener.onBluetoothPairingError((SDKException) eventMessage);
                    break;

                case BLUETOOTH_CONNECT_TO:
                    bluetoothEventsListener.onBluetoothConnectTo((BluetoothDongle[]) eventMessage);
                    break;

                // Any BLUETOOTH-category type without a case ends up here and throws from inside
                // the listener. Adding a new event type to that category therefore requires a new
                // case here as well.
                default:
                    throw new RuntimeException("Not all BLUETOOTH" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        // Kept in the list so that removeListeners can later pass this same instance back to the
        // dispatcher.
        eventListeners.add(eventListener);
        // Subscribes the wrapper for the BLUETOOTH category only, using the subscriber kind chosen
        // by the constructor's flag.
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.BLUETOOTH
        );

        // Returning this lets registrations chain, e.g. new EventListener(d,
        // true).onBluetoothEvents(b).onDongleEvents(g).
        return this;
    }

    /**
     * Binds to DongleEvents and implements it's callbacks.
     *
     * @return this - for chaining.
     */
    public EventListener onDongleEvents(final OnDongleEvents dongleEvents) {
        if (dongleEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case DONGLE_STATE_DISCONNECTED:
                    dongleEvents.onDongleDisconnected((BluetoothDisconnectionReason) eventMessage);
                    break;

                case DONGLE_STATE_CONNECTING:
                    dongleEvents.onDongleConnecting((BluetoothDongle) eventMessage);
                    break;

                case DONGLE_STATE_CONNECTED:
                    dongleEvents.onDongleConnected((BluetoothDongle) eventMessage);
                    break;

                // The connecting-ended, read and write events reach this wrapper but are consumed
                // without any callback, since OnDongleEvents declares no method for them. They are
                // listed so they do not fall through to the default throw.
                case DONGLE_STATE_CONNECTING_ENDED:
                    // Not forwarded to the listener
                    break;
                case DONGLE_CONFIGURED:
                    dongleEvents.onDongleConfigured();
                    break;
                case DONGLE_NOT_CONFIGURED:
                    // The message is cast to Boolean and passed boxed, so a null message reaches
                    // onDongleNotConfigured as null rather than failing.
                    dongleEvents.onDongleNotConfigured((Boolean) eventMessage);
                    break;
                case DONGLE_READ:
                    // Not forwarded to the listener
                    break;
                case DONGLE_WRITE:
                    // Not forwarded to the listener
                    break;

                default:
                    throw new RuntimeException("Not all DONGLE"
                            + " events are implemented in NotificationListener! Missing "
                            + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.DONGLE
        );

        return this;
    }

    /**
     * Same pattern as the other registration methods, subscribing to the NETWORK category. Both
     * problem events carry a NetworkError message; the other three carry none.
     */
    public EventListener onNetworkEvents(final OnNetworkEvents networkEvents) {
        if (networkEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case NETWORK_AVAILABLE:
                    networkEvents.onNetworkAvailable();
                    break;
                case NETWORK_UNAVAILABLE:
                    networkEvents.onNetworkUnavailable();
                    break;
                case INTERNET_CONNECTION_REQUIRED:
                    networkEvents.onInternetConnectionRequired();
                    break;
                case INTERNET_CONNECTION_PROBLEM:
                    networkEvents.onInternetConnectionProblem((NetworkError) eventMessage);
                    break;
                case RVD_BACKEND_CONNECTION_PROBLEM:
                    networkEvents.onRvdBackendConnectionProblem((NetworkError) eventMessage);
                    break;
                default:
                    throw new RuntimeException("Not all NETWORK" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.NETWORK
        );

        return this;
    }

    /**
     * Registers CAR events; only CAR_MOVING carries a message.
     */
    public EventListener onCarEvents(final OnCarEvents carEvents) {
        if (carEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case CAR_CONNECTED:
                    carEvents.onCarConnected();
                    break;
                case CAR_DISCONNECTED:
                    carEvents.onCarDisconnected();
                    break;
                case CAR_MOVING:
                    // onCarMoving takes a primitive boolean, so the Boolean message is unboxed and
                    // a null message would throw NullPointerException here.
                    carEvents.onCarMoving((Boolean) eventMessage);
                    break;
                default:
                    throw new RuntimeException("Not all CAR" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.CAR
        );

        return this;
    }

    /**
     * Registers AUTHENTICATION events; the error case passes the message through as an
     * SDKException.
     */
    public EventListener onAuthenticationEvents(final OnAuthenticationEvents authenticationEvents) {
        if (authenticationEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case AUTHENTICATION_SUCCESS:
                    authenticationEvents.onAuthenticationSuccess();
                    break;
                case AUTHENTICATION_ERROR:
                    authenticationEvents.onAuthenticationError((SDKException) eventMessage);
                    break;
                default:
                    throw new RuntimeException("Not all AUTHENTICATION" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.AUTHENTICATION
        );

        return this;
    }

    /**
     * Registers UPDATE events, covering both the update check and the firmware download, each with
     * its own error callback.
     */
    public EventListener onUpdateEvents(final OnUpdateEvents updateEvents) {
        if (updateEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case UPDATE_CHECK_STARTED:
                    updateEvents.onUpdateCheckStarted();
                    break;
                case UPDATE_AVAILABLE:
                    updateEvents.onUpdateAvailable((FirmwareCheck) eventMessage);
                    break;
                case UPDATE_NOT_AVAILABLE:
                    updateEvents.onUpdateNotAvailable();
                    break;
                case UPDATE_ERROR:
                    updateEvents.onUpdateError((SDKException) eventMessage);
                    break;
                case UPDATE_CHECK_FINISHED:
                    updateEvents.onUpdateCheckFinished();
                    break;
                case UPDATE_DOWNLOAD_STARTED:
                    updateEvents.onUpdateDownloadStarted();
                    break;
                case UPDATE_DOWNLOAD_PROGRESS_CHANGED:
                    // Progress arrives as a Float and is unboxed to the float parameter. The
                    // callback documents a 0.0 to 1.0 range, which this wrapper passes through
                    // without checking.
                    updateEvents.onUpdateDownloadProgressChanged((Float) eventMessage);
                    break;
                case UPDATE_DOWNLOAD_ERROR:
                    updateEvents.onUpdateDownloadError((SDKException) eventMessage);
                    break;
                case UPDATE_VERIFICATION_RESULT:
                    updateEvents.onUpdateVerificationResult((FirmwareCheckResults) eventMessage);
                    break;
                default:
                    throw new RuntimeException("Not all UPDTE" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.UPDATE
        );

        return this;
    }

    /**
     * Registers for the FIRMWARE_INSTALLATION category, whose name differs from this method's
     * name.
     */
    public EventListener onFirmwareEvents(final OnFirmwareEvents firmwareEvents) {
        if (firmwareEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case FIRMWARE_INSTALLATION_STARTED:
                    firmwareEvents.onFirmwareInstallationStarted();
                    break;
                case FIRMWARE_INSTALLATION_ERROR:
                    firmwareEvents.onFirmwareInstallationError((SDKException) eventMessage);
                    break;
                case FIRMWARE_INSTALLATION_FINISHED:
                    firmwareEvents.onFirmwareInstallationFinished();
                    break;
                case FIRMWARE_INSTALLATION_PROGRESS_CHANGED:
                    // Same Float unboxing as download progress, so a null message would throw
                    // NullPointerException.
                    firmwareEvents.onFirmwareInstallationProgressChanged((Float) eventMessage);
                    break;
                default:
                    throw new RuntimeException("Not all FIRMWARE" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.FIRMWARE_INSTALLATION
        );

        return this;
    }

    /**
     * Registers BINDING events; this is the only wrapper that logs each incoming event before
     * dispatching.
     */
    public EventListener onBindingEvents(final OnBindingEvents bindingEvents) {
        if (bindingEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            // Runs for every binding event, including those that are then dropped. Traces
            // therefore show pre-binding and stopped events even though no callback fires for
            // them.
            logger.atTrace().log("In event listener received: {} with message: ", eventType, eventMessage);
            switch (eventType) {
                case BINDING_STARTED:
                    bindingEvents.onBindingStarted();
                    break;
                case BINDING_ERROR:
                    bindingEvents.onBindingError((SDKException) eventMessage);
                    break;
                case BINDING_FINISHED:
                    bindingEvents.onBindingFinished();
                    break;
                case BINDING_PROGRESS_CHANGED:
                    // Progress is forwarded to onBindingProcessChanged, whose name differs from
                    // the event name. The Float is unboxed as in the other progress cases.
                    bindingEvents.onBindingProcessChanged((Float) eventMessage);
                    break;
                case BINDING_NOT_NEEDED:
                    bindingEvents.onBindingNotNeeded();
                    break;
                case BINDING_USER_INPUT:
                    bindingEvents.onBindingUserInput((BindingQuestion) eventMessage);
                    break;
                case BINDING_WARNING:
                    bindingEvents.onBindingWarning((BindingStatus.BindingWarning) eventMessage);
                    break;
                // Pre-binding started, pre-binding finished and binding stopped are swallowed
                // because OnBindingEvents has no matching method. Listing them keeps them out of
                // the default throw.
                case BINDING_PRE_BINDING_STARTED:
                    // Not forwarded to the listener
                    break;
                case BINDING_PRE_BINDING_FINISHED:
                    // Not forwarded to the listener
                    break;
                case BINDING_STOPPED:
                    // Not forwarded to the listener
                    break;
                // Still forwarded, although the callback is marked deprecated in OnBindingEvents.
                case BINDING_CAN_BE_RESUMED:
                    bindingEvents.onBindingCanBeResumed();
                    break;
                default:
                    throw new RuntimeException("Not all BINDING" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.BINDING
        );

        return this;
    }

    /**
     * Registers LIVE_READING events; each cast below assumes the sender's message type matches its
     * case.
     */
    public EventListener onLiveReadingsEvents(final OnLiveReadingsEvents liveReadingsEvents) {
        if (liveReadingsEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case LIVE_READINGS_ERROR:
                    liveReadingsEvents.onLiveReadingsError((SDKException) eventMessage);
                    break;
                case LIVE_READINGS_FREQUENCY_TOO_HIGH:
                    // The callback's parameter is marked nullable, and a null message passes
                    // through this cast unchanged.
                    liveReadingsEvents.onLiveReadingsFrequencyTooHigh((LiveReadingId) eventMessage);
                    break;
                case LIVE_READINGS_IS_AVAILABLE_TO_START:
                    liveReadingsEvents.onLiveReadingsIsAvailableToStart();
                    break;
                case LIVE_READINGS_RECEIVED:
                    liveReadingsEvents.onLiveReadingsReceived((LiveReadingSample) eventMessage);
                    break;
                case LIVE_READINGS_STARTED:
                    liveReadingsEvents.onLiveReadingsStarted();
                    break;
                case LIVE_READINGS_STOPPED:
                    liveReadingsEvents.onLiveReadingsStopped();
                    break;
                case AVAILABLE_LIVE_READINGS_RECEIVED:
                    // Unchecked generic cast: only the Map type is checked at runtime, not its key
                    // and value types.
                    liveReadingsEvents.onAvailableLiveReadingsReceived((Map<LiveReadingId, Boolean>) eventMessage);
                    break;
                default:
                    throw new RuntimeException("Not all LIVE_READING" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.LIVE_READING
        );

        return this;
    }

    /**
     * Registers LICENSE events. The validity cases carry an Integer day count, the received case a
     * LicenseEntity and the available case a list of subscriptions.
     */
    public EventListener onLicenseEvents(final OnLicenseEvents licenseEvents) {
        if (licenseEvents == null) {
            return this;
        }

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case LICENSE_VALID:
                    // The Integer message is unboxed to the days-to-expire count, so a null
                    // message throws NullPointerException.
                    licenseEvents.onLicenseValid(((Integer) eventMessage).intValue());
                    break;
                // Calls both overloads in order, first the deprecated no-argument one and then the
                // one taking days since expiry. A callback that overrides both therefore sees two
                // calls for one event.
                case LICENSE_INVALID:
                    licenseEvents.onLicenseInvalid();
                    licenseEvents.onLicenseInvalid(((Integer) eventMessage).intValue());
                    break;
                case LICENSE_UNVERIFIABLE:
                    licenseEvents.onLicenseUnverifiable();
                    break;
                case LICENSE_RECEIVED:
                    licenseEvents.onLicenseReceived((LicenseEntity) eventMessage);
                    break;
                case APPLICATION_AVAILABLE:
                    // Unchecked cast, as with the live-readings map, so the list's element type is
                    // not verified here.
                    licenseEvents.onApplicationAvailable((List<Subscription>) eventMessage);
                    break;
                case APPLICATION_SET_UP:
                    licenseEvents.onApplicationSetup();
                    break;
                default:
                    throw new RuntimeException("Not all LICENSE" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.LICENSE
        );

        return this;
    }

    /**
     * Registers the LOGS category, whose single LOG event carries its text as a String.
     */
    public EventListener onLogsEvents(final OnLogsEvents logsEvents) {
        if (logsEvents == null) return this;

        final IEventsInterface.IEventListener eventListener = (eventType, eventMessage) -> {
            switch (eventType) {
                case LOG:
                    logsEvents.onLog(((String) eventMessage));
                    break;
                default:
                    throw new RuntimeException("Not all LOGS" +
                            " events are implemented in NotificationListener! Missing " + eventType);
            }
        };

        // As in the other registrations, the wrapper is recorded for later removal before being
        // subscribed to its one category.
        eventListeners.add(eventListener);
        eventDispatcher.addEventListener(
                eventListener,
                postEventsOnMainThread ? EventDispatcher.Subscriber.USER_MAIN : EventDispatcher.Subscriber.USER_BG,
                IEventsInterface.EventType.LOGS
        );

        return this;
    }

}
