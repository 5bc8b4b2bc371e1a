package com.solraria.rvd.mobile_sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * This interface serves for the access to SDK's events.
 *
 * SDK notifies listeners for every propagated events in order to inform users.
 * This interface provides events related to:
 * <ul>
 * <li>Bluetooth</li>
 * <li>Dongle</li>
 * <li>Network connection</li>
 * <li>Vehicle</li>
 * <li>SDK update</li>
 * <li>Binding mode</li>
 * <li>Firmware installation</li>
 * <li>Live Reading</li>
 * <li>License</li>
 * <li>SDK authentication</li>
 * <li>Logs</li>
 * </ul>
 *
 * Listeners are added using the addNotificationListener-like methods of {@link RvdApi}.
 * @deprecated Use {@link EventListener} instead
 */
@Deprecated
public interface IEventsInterface {

    /**
     * Callback for the deprecated listener API; the argument is untyped, so the receiver has to
     * know which class each event carries and pass it to getArgument.
     */
    interface IEventListener {
        /**
         * This method is notified whenever an event is triggered
         * @param event event our listeners are subscribed to
         * @param eventArgument Object instance passed with some events, deprecated. Use {@link EventListener}
         */
        void onNotification(@NonNull Event event, @Nullable Object eventArgument);
    }

    /**
     * Groups of events, each identified by a bit value.
     */
    enum EventType {
        /** Matches all the event types enabling you to listen to all events at once */
        ALL(0x000),
        /** Matches all bluetooth-related events */
        BLUETOOTH(0x002),
        /** Matches all dongle-related events */
        DONGLE(0x004),
        /** Matches network connectivity related events */
        NETWORK(0x008),
        /** Matches vehicule connection related events */
        CAR(0x010),
        /** Matches RVD Mobile SDK's update-related events */
        UPDATE(0x020),
        /** Matches autobinding-related events */
        BINDING(0x040),
        /** Matches firmware installation related events */
        FIRMWARE_INSTALLATION(0x080),
        /** Matches events linked to the LiveReading */
        LIVE_READING(0x100),
        /** Matches events related to license verification */
        LICENSE(0x200),
        /** Matches events related to the authentication to RVD backend */
        AUTHENTICATION(0x400),
        /** Matches any log-related events */
        LOGS(0x800);

        // bit value of the event type
        public final int type;

        /**
         * Each type holds one distinct bit, from 0x002 to 0x800, so several types can be OR-ed
         * into a mask, for example BLUETOOTH | CAR = 0x012.
         */
        EventType(int type) {
            // ALL holds 0, so it sets no bit; any code that matches types by masking must handle
            // ALL separately or ALL will match nothing.
            this.type = type;
        }
    }

    /**
     * Events enumeration.
     */
    enum Event {

        /** Bluetooth */

        /** The bluetooth in on */
        BLUETOOTH_ON(EventType.BLUETOOTH),
        /** The bluetooth in off */
        BLUETOOTH_OFF(EventType.BLUETOOTH),
        /** The bluetooth is pairing to the OBD2Box */
        BLUETOOTH_PAIR_TO(EventType.BLUETOOTH),
        /** The bluetooth connection between the phone and the OBD2Box has started */
        BLUETOOTH_PAIRING_STARTED(EventType.BLUETOOTH),
        /** The pairing between OBD2Box and the device has finished */
        BLUETOOTH_PAIRING_FINISHED(EventType.BLUETOOTH),
        /** The bluetooth could not pair with the OBD2Box */
        BLUETOOTH_PAIRING_ERROR(EventType.BLUETOOTH),
        /** The dongle has been connected successfully (BT handshake OK) */
        BLUETOOTH_CONNECT_TO(EventType.BLUETOOTH),

        /** Dongle */

        /** The dongle is disconnected */
        DONGLE_STATE_DISCONNECTED(EventType.DONGLE),
        /** The dongle is trying to connect */
        DONGLE_STATE_CONNECTING(EventType.DONGLE),
        /** The dongle has ended it's connection */
        @Deprecated
        DONGLE_STATE_CONNECTING_ENDED(EventType.DONGLE),
        /** The dongle has successfully handshook with the box*/
        DONGLE_STATE_CONNECTED(EventType.DONGLE),
        /** Deprecated: Using low-level communication between the mobile device and the T2C box is now deprecated */
        @Deprecated
        DONGLE_WRITE(EventType.DONGLE),
        /** Deprecated: Using low-level communication between the mobile device and the T2C box is now deprecated */
        @Deprecated
        DONGLE_READ(EventType.DONGLE),
        /** The T2C box is configured*/
        DONGLE_CONFIGURED(EventType.DONGLE),
        /** The T2C box is not configured*/
        DONGLE_NOT_CONFIGURED(EventType.DONGLE),

        /** Network */

        /** Network is available */
        NETWORK_AVAILABLE(EventType.NETWORK),
        /** Network unavailable */
        NETWORK_UNAVAILABLE(EventType.NETWORK),
        /** An internet connection is required. */
        INTERNET_CONNECTION_REQUIRED(EventType.NETWORK),
        /** Internet connection unstable or incumbered (slow connection, even if still connected).
         * Informative event only.
         * */
        INTERNET_CONNECTION_PROBLEM(EventType.NETWORK),
        /** RVD backend is temporarily unreachable.
         * Informative event only. */
        RVD_BACKEND_CONNECTION_PROBLEM(EventType.NETWORK),

        /** Car */

        /** Car is connected to the ignition */
        CAR_CONNECTED(EventType.CAR),
        /** Car is offline */
        CAR_DISCONNECTED(EventType.CAR),
        /** Car is running */
        CAR_MOVING(EventType.CAR),

        /** Authentication */

        /** Application successfully authenticated. */
        AUTHENTICATION_SUCCESS(EventType.AUTHENTICATION),
        /** Deprecated: Replaced by AUTHENTICATION_ERROR.
         * @see #AUTHENTICATION_ERROR */
        @Deprecated
        AUTHENTICATION_FAILURE(EventType.AUTHENTICATION),
        /** Application could not authenticate.
         * Informative event only.
         */
        AUTHENTICATION_ERROR(EventType.AUTHENTICATION),

        /** SDK Update */

        /** Update check started.
         * The UPDATE_CHECK_FINISHED then will indicate whether an update is available or not.
        */
        UPDATE_CHECK_STARTED(EventType.UPDATE),
        /** An update is available */
        UPDATE_AVAILABLE(EventType.UPDATE),
        /** No update is available */
        UPDATE_NOT_AVAILABLE(EventType.UPDATE),
        /**
         * The update could not be processed.
         * @see #UPDATE_DOWNLOAD_ERROR
         */
        UPDATE_ERROR(EventType.UPDATE),
        /**
         * Update check finished.
         */
        UPDATE_CHECK_FINISHED(EventType.UPDATE),
        /**
         * Update download process started.
         */
        UPDATE_DOWNLOAD_STARTED(EventType.UPDATE),
        /**
         * Update download progress changed.
         * */
        UPDATE_DOWNLOAD_PROGRESS_CHANGED(EventType.UPDATE),
        /**
         * Update download error.
         * Updated file, if available, could not be downloaded from the RVD backend.
         *
         */
        UPDATE_DOWNLOAD_ERROR(EventType.UPDATE),
        /**
         * Update verification result.
         */
        UPDATE_VERIFICATION_RESULT(EventType.UPDATE),

        /** Binding*/

        /** Deprecated: Use {@link #BLUETOOTH_PAIRING_STARTED} instead.
         * @see #BLUETOOTH_PAIRING_STARTED */
        @Deprecated
        BINDING_PRE_BINDING_STARTED(EventType.BINDING),
        /** Deprecated: Use {@link #BLUETOOTH_PAIRING_FINISHED} instead.
         * @see #BLUETOOTH_PAIRING_FINISHED */
        @Deprecated
        BINDING_PRE_BINDING_FINISHED(EventType.BINDING),
        /** CPC has started */
        BINDING_STARTED(EventType.BINDING),
        /** CPC has an error of some sort and cannot continue. Use getBindingStatus() to get more information  */
        BINDING_ERROR(EventType.BINDING),
        /** CPC has finished */
        BINDING_FINISHED(EventType.BINDING),
        /** CPC mode: <b>Not needed. The vehicle does not need binding</b> */
        BINDING_NOT_NEEDED(EventType.BINDING),
        /** Deprecated: Use getBindingStatus() instead */
        @Deprecated
        BINDING_STOPPED(EventType.BINDING),
        /** The progress of the binding */
        BINDING_PROGRESS_CHANGED(EventType.BINDING),
        /** Some input from the user is required. The detailed information can be found in the BindingStatus object */
        BINDING_USER_INPUT(EventType.BINDING),
        /** The binding operation generated a warning.  Use the bindingStatus to give a solution to the user */
        BINDING_WARNING(EventType.BINDING),
        /** Deprecated: Use getBindingStatus() instead */
        @Deprecated
        BINDING_CAN_BE_RESUMED(EventType.BINDING),

        /** Firmware installation */

        /** Firmware installation started */
        FIRMWARE_INSTALLATION_STARTED(EventType.FIRMWARE_INSTALLATION),
        /** Firmware installation failed */
        FIRMWARE_INSTALLATION_ERROR(EventType.FIRMWARE_INSTALLATION),
        /** Firmware installtion finished */
        FIRMWARE_INSTALLATION_FINISHED(EventType.FIRMWARE_INSTALLATION),
        /** Firmware installation progress changed */
        FIRMWARE_INSTALLATION_PROGRESS_CHANGED(EventType.FIRMWARE_INSTALLATION),

        /** Live Reading */

        /** Live Reading availability for starting event  */
        LIVE_READINGS_IS_AVAILABLE_TO_START(EventType.LIVE_READING),
        /** Live Reading has started */
        LIVE_READINGS_STARTED(EventType.LIVE_READING),
        /** Live Reading has stopped */
        LIVE_READINGS_STOPPED(EventType.LIVE_READING),
        /** Live Reading events successfully received */
        LIVE_READINGS_RECEIVED(EventType.LIVE_READING),
        /**
         * Error counterpart of the live reading events; it belongs to the LIVE_READING group like
         * the others.
         */
        LIVE_READINGS_ERROR(EventType.LIVE_READING),
        /** Supported live readings available
         * @see RvdApi#getAvailableLiveReading(Callback)*/
        AVAILABLE_LIVE_READINGS_RECEIVED(EventType.LIVE_READING),
        /** Live Reading frequency is too high. Informative purpose only */
        LIVE_READINGS_FREQUENCY_TOO_HIGH(EventType.LIVE_READING),

        /** License */

        /** SDK License is valid. */
        LICENSE_VALID(EventType.LICENSE),
        /** SDK License is invalid. Use {@link RvdApi#getDongleLicenseStatus()} to  get more information */
        LICENSE_INVALID(EventType.LICENSE),
        /** SDK License could not be verified. Use {@link RvdApi#getDongleLicenseStatus()} to  get more information */
        LICENSE_UNVERIFIABLE(EventType.LICENSE),
        /** SDK license is available again. */
        APPLICATION_AVAILABLE(EventType.LICENSE),
        /** SDK License is now valid and the SDK has been readied. */
        APPLICATION_SET_UP(EventType.LICENSE),

        /** A license has been received */
        LICENSE_RECEIVED(EventType.LICENSE),

        /** Log event */
        LOG(EventType.LOGS);


        /**
         * The group this event belongs to; it is fixed per constant and used to filter listeners
         * by EventType.
         */
        public final EventType type;

        /**
         * Every constant must name exactly one group; an event cannot belong to two types.
         */
        Event(EventType type) {
            this.type = type;
        }

        /**
         * Converts the data sent along with an event to something useful.
         * @param eventArgument -- object supplied by some events
         * @param c -- the class to convert to
         * @param <T> type of the converted object
         * @return -- converted object
         */
        public <T> T getArgument(Object eventArgument, Class<T> c) {
            // This only casts and does no conversion. A null argument returns null, and a wrong
            // class throws ClassCastException, so the caller has to know the payload class of each
            // event.
            return c.cast(eventArgument);
        }
    }
}
