/*
 * Extracts typed payloads from SDK event notifications. Each getter takes an event and its raw
 * message, and returns the message cast to one type only when the event carries that type and the
 * message is an instance of it. In every other case, including a null message, it returns null, so
 * null covers both an unrelated event and a payload of another class. No state is kept, so one
 * instance can serve every event.
 */
package com.solraria.rvd.mobile_sdk.internal;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.BindingProcessStatus;
import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BtDisconnectType;
import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.EventInterpreter;
import com.solraria.rvd.mobile_sdk.FirmwareCheckEntity;
import com.solraria.rvd.mobile_sdk.FirmwareCheckResults;
import com.solraria.rvd.mobile_sdk.IBluetoothDevice;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LogEntity;

import java.util.List;
import java.util.Map;

public class EventInterpreterImpl implements  EventInterpreter {





    @Override
    public IBluetoothDevice[] getIBluetoothDevices(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case BLUETOOTH_CONNECT_TO:
            case BLUETOOTH_PAIR_TO:
                if (msg instanceof IBluetoothDevice[]) {
                    return (IBluetoothDevice[]) msg;
                }
                break;
            // Unlisted events fall through to default and return null, the same as a wrong payload
            // class.
            default:
                break;
        }
        return null;
    }

    @Override
    public SDKException getException(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case BLUETOOTH_PAIRING_ERROR:
            case AUTHENTICATION_ERROR:
            case BINDING_ERROR:
            case FIRMWARE_INSTALLATION_ERROR:
            case LIVE_READINGS_ERROR:
            case UPDATE_DOWNLOAD_ERROR:
            case UPDATE_ERROR:
                if (msg instanceof SDKException) {
                    return (SDKException) msg;
                }
                break;

            default:
                break;

        }
        return null;
    }

    @Override
    public BtDisconnectType getBtDisconnectType(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case DONGLE_STATE_DISCONNECTED:
                if (msg instanceof BtDisconnectType) {
                    return (BtDisconnectType) msg;
                }
                break;

            default:
                break;

        }
        return null;
    }

    @Override
    public IBluetoothDevice getIBluetoothDevice(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case DONGLE_STATE_CONNECTING:
            case DONGLE_STATE_CONNECTED:
                if (msg instanceof IBluetoothDevice) {
                    return (IBluetoothDevice) msg;
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public byte[] getBytesArray(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case DONGLE_WRITE:
            case DONGLE_READ:
                if (msg instanceof byte[]) {
                    return (byte[]) msg;
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public Boolean getBoolean(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case DONGLE_NOT_CONFIGURED:
            case CAR_MOVING:
                if (msg instanceof Boolean) {
                    return (Boolean) msg;
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public FirmwareCheckEntity getFirmwareCheckEntity(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case UPDATE_AVAILABLE:

                if (msg instanceof FirmwareCheckEntity) {
                    return (FirmwareCheckEntity) msg;
                }
                break;
            default:
                break;

        }
        return null;
    }

    @Override
    public Float getFloat(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case UPDATE_DOWNLOAD_PROGRESS_CHANGED:
            case BINDING_PROGRESS_CHANGED:
            case FIRMWARE_INSTALLATION_PROGRESS_CHANGED:
                if (msg instanceof Float) {
                    return (Float) msg;
                }
                break;
            default:
                break;

        }
        return null;
    }

    @Override
    public FirmwareCheckResults getFirmwareCheckResults(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case UPDATE_VERIFICATION_RESULT:
                if (msg instanceof FirmwareCheckResults) {
                    return (FirmwareCheckResults) msg;
                }
                break;
            default:
                break;

        }
        return null;
    }

    @Override
    public BindingQuestion getBindingQuestion(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case BINDING_USER_INPUT:
                if (msg instanceof BindingQuestion) {
                    return (BindingQuestion) msg;
                }

                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public BindingProcessStatus.BindingWarning getBindingWarning(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case BINDING_WARNING:
                if (msg instanceof BindingProcessStatus.BindingWarning) {
                    return (BindingProcessStatus.BindingWarning) msg;
                }
                break;
            default:
                break;

        }
        return null;
    }

    @Override
    public LiveReadingSample getLiveReadingSample(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case LIVE_READINGS_RECEIVED:
                if (msg instanceof LiveReadingSample) {
                    return (LiveReadingSample) msg;
                }
                break;
            default:
                break;

        }
        return null;
    }

    @Override
    public Map<DonglePID, Boolean> getAvailableLiveReadingsMap(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case AVAILABLE_LIVE_READINGS_RECEIVED:
                if (msg instanceof Map) {
                    return (Map<DonglePID, Boolean>) msg;
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public Integer getDaysToExpire(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case LICENSE_VALID:
                if (msg instanceof Integer) {
                    return (Integer) msg;
                }
                break;
            default:
                break;
        }

        return null;
    }

    @Override
    public List<ApplicationEntity> getAvailableApplications(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case APPLICATION_AVAILABLE:
                if (msg instanceof List) {
                    return (List<ApplicationEntity>) msg;
                }

                break;
            default:
                break;
        }

        return null;

    }

    @Override
    public LicenseEntity getLicenseEntity(IEventsInterface.Event event, Object msg) {
        switch (event) {

            case LICENSE_RECEIVED:
                if (msg instanceof LicenseEntity) {
                    return (LicenseEntity) msg;
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public LogEntity getLogEntity(IEventsInterface.Event event, Object msg) {
        switch (event) {
            case LOG:
                if (msg instanceof LogEntity) {
                    return (LogEntity) msg;
                }
                break;
            default:
                break;
        }
        return null;
    }
}
