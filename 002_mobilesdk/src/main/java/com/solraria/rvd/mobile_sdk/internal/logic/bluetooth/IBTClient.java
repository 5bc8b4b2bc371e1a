/*
 * Declares the SDK's contract for the Bluetooth link to the dongle. It covers connection control
 * (start, connect, connectToLast, stop) and the State values those calls move through. It also
 * covers write, which sends one framed request and reports how it ended through a WriteCallback
 * with a ResponseCode. WriteResult lets a caller that blocks on a request keep the callback's
 * three values together. RVD_NAME_PATTERN needs at least one character after "RVD-", so a device
 * named just "RVD-" does not match. The remaining methods cover pairing, firmware-update mode,
 * parameters and ping settings.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.bluetooth;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.VDCClientParams;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Bluetooth link to the dongle: connection state, one outstanding request at a time, and the
 * dongle's reply to it delivered through a {@link WriteCallback}.
 */
public interface IBTClient {

    /**
     * Bluetooth names of dongles, matched against the upper-cased device name.
     */
    Pattern RVD_NAME_PATTERN = Pattern.compile("RVD-.+");

    enum State {
        /** Not connected and not listening. */
        NONE,
        /** Waiting for the dongle to connect to the phone. */
        LISTEN,
        /** Connecting to a chosen dongle. */
        CONNECTING,
        /** Link up; requests can be written. */
        CONNECTED
    }

    /**
     * Passed as the non-null code argument of every WriteCallback call, so each way a request can
     * end maps to exactly one value here.
     */
    enum ResponseCode {
        OK,
        ERROR_EMPTY_REQUEST,
        ERROR_DISCONNECTED,
        ERROR_DURING_WRITING,
        ERROR_TIMEOUT,
        ERROR_BUSY_REPEAT_EXCEEDED,
        ERROR_RELOGON_NOT_SUCCESSFUL,
        NOT_SUPPORTED_BY_DEVICE_FIRMWARE_VERSION,
        CANCELLED,
        CANCELLED_BY_BINDING,
        CANCELLED_BY_FIRMWARE_UPDATE,
        CANCELLED_BY_DISCONNECTION
    }

    /**
     * A single method, so callers can pass a lambda; the three arguments are the same ones
     * WriteResult stores.
     */
    interface WriteCallback {
        /**
         * @param response the dongle's reply, null when there is none
         * @param code     how the request ended
         * @param request  the request written, null when it could not be parsed
         */
        void onResponse(@Nullable DongleResponse response, @NonNull ResponseCode code, @Nullable DongleRequest request);
    }

    /**
     * The three values a {@link WriteCallback} received, kept for a caller that waits for them.
     */
    class WriteResult {
        /**
         * All three fields are final and have no setters, so a WriteResult never changes after
         * construction. Response and request may be null; the response code is marked non-null.
         */
        private final DongleResponse response;
        private final ResponseCode responseCode;
        private final DongleRequest request;

        public WriteResult(@Nullable DongleResponse response, @NonNull ResponseCode responseCode, @Nullable DongleRequest request) {
            this.response = response;
            this.responseCode = responseCode;
            this.request = request;
        }

        @Nullable
        public DongleResponse getResponse() {
            return response;
        }

        @NonNull
        public ResponseCode getResponseCode() {
            return responseCode;
        }

        @Nullable
        public DongleRequest getRequest() {
            return request;
        }
    }

    State getState();

    /** Starts waiting for the dongle to connect. */
    void start();

    /** Closes the link and stops reconnecting. */
    void stop();

    /**
     * Takes the address of the dongle to connect to; connectToLast does the same without the
     * caller naming one.
     */
    void connect(String address);

    void connectToLast();

    /**
     * Writes a framed request. The callback gets the reply, or the error that ended the request.
     *
     * @return false when the request was refused
     */
    boolean write(byte[] buffer, @NonNull WriteCallback callback);

    boolean isCommunicationPossible();

    @Nullable
    BluetoothDongle getConnectedDevice();

    @Nullable
    List<BluetoothDongle> getPairedDongleDevices();

    boolean unpairDongleDevices();

    /**
     * Takes the SDK's BluetoothDongle type rather than an Android BluetoothDevice, so callers can
     * check entities such as BluetoothDeviceEntity.
     */
    boolean checkIfItIsDongleDevice(BluetoothDongle bluetoothDevice);

    void setFirmwareUpdateMode(boolean value);

    void setParams(VDCClientParams newParams);

    void setForceDisableAutoPing(boolean forceDisableAutoPing);

    boolean isCarMoving();
}
