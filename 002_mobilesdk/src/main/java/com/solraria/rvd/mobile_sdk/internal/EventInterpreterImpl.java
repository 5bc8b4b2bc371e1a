package com.solraria.rvd.mobile_sdk.internal;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingStatus;
import com.solraria.rvd.mobile_sdk.BluetoothDisconnectionReason;
import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.EventInterpreter;
import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.FirmwareCheckResults;
import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;
import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

import java.util.List;
import java.util.Map;

/**
 * This class implements interface {@link EventInterpreter}, which is very helpful specially in JAVA
 * <br/>
 * Usually is required only once, if someone choose to register only one listener for receiving all
 * events from SDK interface.
 * <br/><br/>
 * Here is also documented what kind of event types are expected in each case
 * <br/>
 * <br/>
 * Method also controls of matching {@link Event} to object passed with that event
 */
@Deprecated
public class EventInterpreterImpl implements EventInterpreter {

    /**
     * event types:
     * <ul>
     * <li>{@link Event#BLUETOOTH_CONNECT_TO}</li>
     * <li>{@link Event#BLUETOOTH_PAIR_TO}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public BluetoothDongle[] getIBluetoothDevices(Event event, Object msg) {
        // Each case falls through to default, so an event of the right kind with a message of the
        // wrong type returns null, the same as for an unrelated event.
        switch (event) {
            case BLUETOOTH_CONNECT_TO:
            case BLUETOOTH_PAIR_TO:
                if (msg instanceof BluetoothDongle[])
                    return (BluetoothDongle[]) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#BLUETOOTH_PAIRING_ERROR}</li>
     * <li>{@link Event#AUTHENTICATION_ERROR}</li>
     * <li>{@link Event#BINDING_ERROR}</li>
     * <li>{@link Event#FIRMWARE_INSTALLATION_ERROR}</li>
     * <li>{@link Event#LIVE_READINGS_ERROR}</li>
     * <li>{@link Event#UPDATE_DOWNLOAD_ERROR}</li>
     * <li>{@link Event#UPDATE_ERROR}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public SDKException getException(Event event, Object msg) {
        // A message that is not an SDKException, including null, gives null even for the error
        // events listed.
        switch (event) {
            case BLUETOOTH_PAIRING_ERROR:
            case AUTHENTICATION_ERROR:
            case BINDING_ERROR:
            case FIRMWARE_INSTALLATION_ERROR:
            case LIVE_READINGS_ERROR:
            case UPDATE_DOWNLOAD_ERROR:
            case UPDATE_ERROR:
                if (msg instanceof SDKException)
                    return (SDKException) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#DONGLE_STATE_DISCONNECTED}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public BluetoothDisconnectionReason getBtDisconnectType(Event event, Object msg) {
        // Only DONGLE_STATE_DISCONNECTED carries a reason; every other event gives null.
        switch (event) {
            case DONGLE_STATE_DISCONNECTED:
                if (msg instanceof BluetoothDisconnectionReason)
                    return (BluetoothDisconnectionReason) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#DONGLE_STATE_CONNECTING}</li>
     * <li>{@link Event#DONGLE_STATE_CONNECTED}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public BluetoothDongle getIBluetoothDevice(Event event, Object msg) {
        switch (event) {
            case DONGLE_STATE_CONNECTING:
            case DONGLE_STATE_CONNECTED:
                if (msg instanceof BluetoothDongle)
                    return (BluetoothDongle) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#DONGLE_WRITE}</li>
     * <li>{@link Event#DONGLE_READ}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public byte[] getBytesArray(Event event, Object msg) {
        // The returned array is the message object itself, so changes to it are visible to anyone
        // else holding that message.
        switch (event) {
            case DONGLE_WRITE:
            case DONGLE_READ:
                if (msg instanceof byte[])
                    return (byte[]) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#DONGLE_NOT_CONFIGURED}</li>
     * <li>{@link Event#CAR_MOVING}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public Boolean getBoolean(Event event, Object msg) {
        // A boxed Boolean is returned, so callers must handle null before unboxing.
        switch (event) {
            case DONGLE_NOT_CONFIGURED:
            case CAR_MOVING:
                if (msg instanceof Boolean)
                    return (Boolean) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#UPDATE_AVAILABLE}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public FirmwareCheck getFirmwareCheckEntity(Event event, Object msg) {
        switch (event) {
            case UPDATE_AVAILABLE:
                if (msg instanceof FirmwareCheck)
                    return (FirmwareCheck) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#UPDATE_DOWNLOAD_PROGRESS_CHANGED}</li>
     * <li>{@link Event#BINDING_PROGRESS_CHANGED}</li>
     * <li>{@link Event#FIRMWARE_INSTALLATION_PROGRESS_CHANGED}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public Float getFloat(Event event, Object msg) {
        // Progress values are returned as Float; a message of any other numeric type gives null.
        switch (event) {
            case UPDATE_DOWNLOAD_PROGRESS_CHANGED:
            case BINDING_PROGRESS_CHANGED:
            case FIRMWARE_INSTALLATION_PROGRESS_CHANGED:
                if (msg instanceof Float)
                    return (Float) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#UPDATE_VERIFICATION_RESULT}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public FirmwareCheckResults getFirmwareCheckResults(Event event, Object msg) {
        switch (event) {
            case UPDATE_VERIFICATION_RESULT:
                if (msg instanceof FirmwareCheckResults)
                    return (FirmwareCheckResults) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#BINDING_USER_INPUT}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public BindingQuestion getBindingQuestion(Event event, Object msg) {
        switch (event) {
            case BINDING_USER_INPUT:
                if (msg instanceof BindingQuestion)
                    return (BindingQuestion) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#BINDING_WARNING}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public BindingStatus.BindingWarning getBindingWarning(Event event, Object msg) {
        switch (event) {
            case BINDING_WARNING:
                if (msg instanceof BindingStatus.BindingWarning)
                    return (BindingStatus.BindingWarning) msg;
            default:
                return null;
        }
    }

    /**
     * event types:
     * <ul>
     * <li>{@link Event#LIVE_READINGS_RECEIVED}</li>
     * </ul>
     *
     * @param event
     * @param msg
     * @return
     */
    public LiveReadingSample getLiveReadingSample(Event event, Object msg) {
        switch (event) {
            case LIVE_READINGS_RECEIVED:
                if (msg instanceof LiveReadingSample)
                    return (LiveReadingSample) msg;
            default:
                return null;
        }
    }

    /**
     * Only the Map type is checked; the key and value types are not, so a wrongly typed entry
     * fails only when it is read.
     */
    public Map<LiveReadingId, Boolean> getAvailableLiveReadingsMap(Event event, Object msg) {
        switch (event) {
            case AVAILABLE_LIVE_READINGS_RECEIVED:
                if (msg instanceof Map)
                    return (Map<LiveReadingId, Boolean>) msg;
            default:
                return null;
        }
    }

    /**
     * For LICENSE_VALID, the message is read as the number of days until the license expires.
     */
    public Integer getDaysToExpire(Event event, Object msg) {
        switch (event) {
            case LICENSE_VALID:
                if (msg instanceof Integer)
                    return (Integer) msg;
            default:
                return null;
        }
    }

    /**
     * Only the List type is checked; the elements are not verified to be Subscriptions.
     */
    public List<Subscription> getAvailableApplications(Event event, Object msg) {
        switch (event) {
            case APPLICATION_AVAILABLE:
                if (msg instanceof List)
                    return (List<Subscription>) msg;
            default:
                return null;
        }
    }

    public LicenseEntity getLicenseEntity(Event event, Object msg) {
        switch (event) {
            case LICENSE_RECEIVED:
                if (msg instanceof LicenseEntity)
                    return (LicenseEntity) msg;
            default:
                return null;
        }
    }

    /**
     * Log text is returned only for the LOG event.
     */
    @Override
    public String getLogEntity(Event event, Object msg) {
        switch (event) {
            case LOG:
                if (msg instanceof String)
                    return (String) msg;
            default:
                return null;
        }
    }
}
