package com.solraria.rvd.mobile_sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface IEventsInterface {
    /**
     * Every event carries one EventType used to filter listeners; the data object's type depends
     * on the event as listed.
     */
    enum Event {
        /**
         * <b>DATA:</b> null
         */
        BLUETOOTH_ON(EventType.BLUETOOTH),
        /**
         * <b>DATA:</b> null
         */
        BLUETOOTH_OFF(EventType.BLUETOOTH),
        /**
         * <b>DATA:</b> null
         */
        BLUETOOTH_PAIR_TO(EventType.BLUETOOTH),
        /**
         * These two pairing events have no documented data.
         */
        BLUETOOTH_PAIRING_STARTED(EventType.BLUETOOTH),
        BLUETOOTH_PAIRING_FINISHED(EventType.BLUETOOTH),
        /**
         * <b>DATA:</b> {@code De.Continental.MobileSDK.SDKException}
         */
        BLUETOOTH_PAIRING_ERROR(EventType.BLUETOOTH),
        /**
         * <b>DATA:</b> null
         */
        BLUETOOTH_CONNECT_TO(EventType.BLUETOOTH),

        /**
         * <b>DATA:</b> {@link BtDisconnectType}
         */
        DONGLE_STATE_DISCONNECTED(EventType.DONGLE),
        /**
         * <b>DATA:</b> null
         */
        DONGLE_STATE_CONNECTING(EventType.DONGLE),
        /**
         * <b>DATA:</b> boolean value indicating is dongle is already configured
         */
        DONGLE_STATE_CONNECTED(EventType.DONGLE),
        /**
         * <b>DATA:</b> no information
         */
        DONGLE_WRITE(EventType.DONGLE),
        /**
         * <b>DATA:</b> no information
         */
        DONGLE_READ(EventType.DONGLE),
        /**
         * <b>DATA:</b> no information
         */
        DONGLE_CONFIGURED(EventType.DONGLE),
        /**
         * <b>DATA:</b> null
         */
        DONGLE_NOT_CONFIGURED(EventType.DONGLE),

        /**
         * <b>DATA:</b> null
         */
        NETWORK_AVAILABLE(EventType.NETWORK),
        /**
         * <b>DATA:</b> null
         */
        NETWORK_UNAVAILABLE(EventType.NETWORK),
        /**
         * <b>DATA:</b> {@link SDKException}
         */
        INTERNET_CONNECTION_REQUIRED(EventType.NETWORK),
        /**
         * <b>DATA:</b> {@link SDKException}
         */
        INTERNET_CONNECTION_PROBLEM(EventType.NETWORK),
        /**
         * No documented data; grouped with the network events.
         */
        RVD_BACKEND_CONNECTION_PROBLEM(EventType.NETWORK),

        /**
         * <b>DATA:</b> null
         */
        CAR_CONNECTED(EventType.CAR),
        /**
         * <b>DATA:</b> null
         */
        CAR_DISCONNECTED(EventType.CAR),
        /**
         * <b>DATA:</b> null
         * use getCarConnectionStatus to find out if it is still connected after receiving this event
         */
        CAR_MOVING(EventType.CAR),


        /**
         * <b>DATA:</b>none
         */
        AUTHENTICATION_SUCCESS(EventType.AUTHENTICATION),
        /**
         * <b>DATA:</b>none
         */
        AUTHENTICATION_FAILURE(EventType.AUTHENTICATION),
        /**
         *
         * <b>DATA:</b> {@link SDKException}
         */
        AUTHENTICATION_ERROR(EventType.AUTHENTICATION),


        /**
         * <b>DATA:</b> none
         */
        UPDATE_STARTED(EventType.UPDATE),
        /**
         * <b>DATA:</b> {@link FirmwareCheckResults}
         */
        UPDATE_AVAILABLE(EventType.UPDATE),
        /**
         * <b>DATA:</b> null
         */
        UPDATE_NOT_AVAILABLE(EventType.UPDATE),
        /**
         * <b>DATA:</b> {@link SDKException}
         */
        UPDATE_ERROR(EventType.UPDATE),
        /**
         * <b>DATA:</b> null
         */
        UPDATE_FINISHED(EventType.UPDATE),

        /**
         * <b>DATA:</b> null
         */
        UPDATE_DOWNLOAD_STARTED(EventType.UPDATE),
        /**
         * <b>DATA:</b> {@link Float}
         */
        UPDATE_DOWNLOAD_PROGRESS_CHANGED(EventType.UPDATE),
        /**
         * <b>DATA:</b> {@link SDKException}
         */
        UPDATE_DOWNLOAD_ERROR(EventType.UPDATE),
        /**
         * <b>DATA:</b> {@link FirmwareCheckEntity}
         */
        UPDATE_VERIFICATION_RESULT(EventType.UPDATE),

        /**
         * <b>DATA:</b> null
         */
        BINDING_PRE_BINDING_STARTED(EventType.BINDING),
        /**
         * <b>DATA:</b> null
         */
        BINDING_PRE_BINDING_FINISHED(EventType.BINDING),
        /**
         * <b>DATA:</b> null
         */
        BINDING_STARTED(EventType.BINDING),
        /**
         * <b>DATA:</b> {@link SDKException}
         */
        BINDING_ERROR(EventType.BINDING),
        /**
         * <b>DATA:</b> null
         */
        BINDING_FINISHED(EventType.BINDING),
        /**
         * <b>DATA:</b> null
         */
        BINDING_NOT_NEEDED(EventType.BINDING),
        /**
         * <b>DATA:</b> null
         */
        BINDING_STOPPED(EventType.BINDING),

        /**
         * Notifies changes in state of binding process.
         *
         * <b>DATA:</b> {@code De.Continental.MobileSDK.PermissionProcessStatus}
         */
        BINDING_PROGRESS_CHANGED(EventType.BINDING),
        /**
         * This event is sent, when SDK request user input:
         *
         * <b>DATA:</b>{@link BindingQuestion}
         */
        BINDING_USER_INPUT(EventType.BINDING),
        /**
         * This event is sent, when SDK receives warning from binding process:
         *
         * <b>DATA:</b>{@link BindingProcessStatus.BindingWarning}
         */
        BINDING_WARNING(EventType.BINDING),
        /**
         * This event is sent, when SDK receives error from server that binding can be restarted.
         *
         * <b>DATA:</b>null
         */
        BINDING_CAN_BE_RESUMED(EventType.BINDING),

        /**
         * No documented data for the installation events.
         */
        FIRMWARE_INSTALLATION_STARTED(EventType.FIRMWARE_INSTALLATION),
        FIRMWARE_INSTALLATION_ERROR(EventType.FIRMWARE_INSTALLATION),
        FIRMWARE_INSTALLATION_FINISHED(EventType.FIRMWARE_INSTALLATION),
        FIRMWARE_INSTALLATION_PROGRESS_CHANGED(EventType.FIRMWARE_INSTALLATION),

        /**
         * <b>DATA:</b>null
         **/
        LIVE_READINGS_IS_AVAILABLE_TO_START(EventType.LIVE_READING),

        /**
         * <b>DATA:</b>null
         **/
        LIVE_READINGS_STARTED(EventType.LIVE_READING),
        /**
         * <b>DATA:</b>null
         */
        LIVE_READINGS_STOPPED(EventType.LIVE_READING),
        /**
         * <b>DATA: </b> {@link LiveReadingSample}
         */
        LIVE_READINGS_RECEIVED(EventType.LIVE_READING),
        /**
         * <b>DATA: </b> {@link SDKException}
         */
        LIVE_READINGS_ERROR(EventType.LIVE_READING),
        /**
         * <b>DATA:</b> {@link HashMap}
         */
        AVAILABLE_LIVE_READINGS_RECEIVED(EventType.LIVE_READING),
        /**
         * <b>DATA:</b>null
         */
        LIVE_READINGS_FREQUENCY_TOO_HIGH(EventType.LIVE_READING),


        /**
         * <b>DATA:</b>{@link Long} - expiration date in UTC
         */
        LICENSE_VALID(EventType.LICENSE),
        /**
         * <b>DATA:</b>null
         */
        LICENSE_INVALID(EventType.LICENSE),
        /**
         * <b>DATA:</b>{@link Integer} - days to expire
         */
        LICENSE_UNVERIFIABLE(EventType.LICENSE),


        /**
         * <b>DATA:</b>null
         */
        APPLICATION_AVAILABLE(EventType.LICENSE),

        /**
         * <b>DATA:</b>null
         */
        APPLICATION_SET_UP(EventType.LICENSE),

        /**
         * <b>DATA:</b> {@link LicenseEntity}
         */
        LICENSE_RECEIVED(EventType.LICENSE),

        /**
         *
         * <b>DATA:</b> {@link LogEntity}
         */
        LOG(EventType.LOGS),
        /**
         * The lone semicolon ends the constant list so new constants can be added above it without
         * touching it.
         */
        ;

        /**
         * Category used to route this event to listeners registered for that category.
         */
        public final EventType type;

        Event(EventType type) {
            this.type = type;
        }
    }

    /**
     * Each category is one distinct bit, so several can be joined into one mask with bitwise OR.
     */
    enum EventType {
        /**
         * ALL is 0 and sets no bit, so it cannot be tested with AND; it has to be checked on its
         * own.
         */
        ALL(0b0),
        BLUETOOTH(0b10),
        DONGLE(0b100),
        NETWORK(0b1000),
        CAR(0b10000),
        UPDATE(0b100000),
        BINDING(0b1000000),
        FIRMWARE_INSTALLATION(0b10000000),
        LIVE_READING(0b100000000),
        LICENSE(0b1000000000),
        AUTHENTICATION(0b10000000000),
        /**
         * The highest bit here is 2048; a new category needs the next free bit, 4096.
         */
        LOGS(0b100000000000),
        ;

        public final int type;

        EventType(int type) {
            this.type = type;
        }
    }

    /**
     * Interface for implementation by the user for receiving SDK's messages about its state
     */
    interface IEventListener {
        /**
         * Used by the SDK to send messages to the user
         *
         * @param event the actual enumerator indicating notification type
         * @param data  data should contain enum's confirming information associated with the event
         */
        void onNotification(@NonNull Event event, @Nullable Object data);
    }
}
