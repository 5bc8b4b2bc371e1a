/*
 * Brings a dongle link to a ready, authenticated state through a chain of asynchronous steps, and
 * reports the result to the callback given to connectAndDoAuth. connectAndDoAuth chooses a path:
 * ping a dongle that is already connected, connect to a paired dongle directly or wait for the
 * client to connect, or discover and pair new dongles. Once connected, each step's callback starts
 * the next one: ping, network notice, backend device lookup, logging configuration, firmware
 * check, application assignment, license check, parameter scheduling and data transmission, ending
 * in onFinish. Fields such as mCallback, client, pairedDevice, isInBootloader, pingCount and the
 * waiting and manual flags carry state between these callbacks and onNotification, which restarts
 * the chain when the dongle reports it is connected. connectAndDoAuth has to run first, because it
 * sets the client and the callback that the later methods rely on.
 */
package com.solraria.rvd.mobile_sdk.internal.authentication;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.FirmwareCheckEntity;
import com.solraria.rvd.mobile_sdk.IBluetoothDevice;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;
import com.solraria.rvd.mobile_sdk.IEventsInterface.EventType;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SystemInfoResponse;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorHelper;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.internal.license.LicenseChecker;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseAndStatus;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.SDKConfigurator;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.utils.BTDiscoverer;
import com.solraria.rvd.mobile_sdk.internal.utils.BTPairer;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.BluetoothDeviceImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient.ResponseCode;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.VehicleDataTransmissionScheduler;

import java.util.ArrayList;
import java.util.List;

import static com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils.isValidResponseOk;
import static com.solraria.rvd.mobile_sdk.internal.utils.Utils.isNotEmpty;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MobileAuthenticator implements IEventsInterface.IEventListener {
    private static final String TAG = "MAUTH";
    /**
     * When true, a ping that times out is sent again until three attempts have timed out;
     * afterDongleConnected reads it on every timeout.
     */
    private static final boolean DEV_SEND_PING_3_TIMES = true;
    /**
     * When set, connectAndDoAuth connects to paired dongles itself instead of starting the client
     * and waiting for an outbound connection.
     */
    public static boolean DEV_FORCE_INBOUND_CONNECT_TO_DEVICE = false;
    /**
     * Only takes effect together with SDK test mode: when both hold, checkLicense skips the
     * LicenseChecker and goes straight to parameter scheduling.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static boolean TEST_DO_NOT_CHECK_LICENSE = false;

    /**
     * When true, the discovery and pairing callbacks start the client waiting for a connection
     * even after reporting an error, and also after a pairing attempt finishes.
     */
    private static boolean DEV_WAIT_FOR_CONNECT_ON_ERROR = true;

    private Context mCtx;
    /**
     * Gets onSuccess from onFinish and every error from the onError overloads; it stays null until
     * connectAndDoAuth runs, so earlier errors are only logged.
     */
    private TApiCallback<Void> mCallback;

    /**
     * Counts timed-out pings in the current sequence; it is reset to 0 before a fresh sequence
     * starts, never inside afterDongleConnected, so a direct call to that method carries on from
     * the earlier count.
     */
    private byte pingCount = 0;

    private SdkConfigurationRepository sdkConfRepo;
    private VDCConfigurationRepository vdccConfRepo;
    private VehicleDataRepository vehicleRepo;
    /**
     * Set from the ping response; when true, logging configuration is skipped and
     * maybeStartCheckLicense finishes without the license, scheduling and transmission steps.
     */
    private boolean isInBootloader;
    /**
     * Dongles found by the last discovery; setDeviceToPair resolves the address chosen after
     * BLUETOOTH_PAIR_TO against this list, and every entry is a BluetoothDeviceImpl.
     */
    private List<IBluetoothDevice> boundedDongleDevices;
    private IBTClient client;
    /**
     * An empty DeviceInfo while the dongle is not connected, then replaced by the repository value
     * in getDeviceData.
     */
    private DeviceInfo pairedDevice;
    private SamplingScheduler samplingScheduler;
    /**
     * True from FIRMWARE_INSTALLATION_STARTED until the installation finishes or fails; while
     * true, a reconnect reached by waiting does not restart the chain.
     */
    private boolean isFirmwareUpdate;
    /**
     * Set when the client is started or the dongle disconnects; onNotification uses it to decide
     * whether a connect event should run afterDongleConnected.
     */
    private boolean waitingForDongleToConnect;
    /**
     * Marks a connection requested by this class; it lets setDeviceToConnect proceed and makes the
     * next connect event restart the chain no matter the other flags.
     */
    private boolean isManualConnection = false;
    /**
     * checkLicense gets its checker only through this package-private factory, so overriding it
     * replaces the license step.
     */
    LicenseChecker createLicenseChecker(TApiCallback<LicenseAndStatus> callback) {
        return new LicenseChecker(null, false, callback);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    SDKConfigurator createSDKConfigurator() {
        return new SDKConfigurator(mCtx);
    }

    /**
     * Takes the scheduler and repositories from the SDKApi singleton once; the communication
     * client is not fetched here but in connectAndDoAuth.
     */
    public MobileAuthenticator(Context ctx) {
        mCtx = ctx;
        samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
        waitingForDongleToConnect = false;
        vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();
        sdkConfRepo = SDKApi.INSTANCE.getSdkConfigurationRepo();
        vdccConfRepo = SDKApi.INSTANCE.getVDCConfigurationRepo();
        pairedDevice = null;
        isFirmwareUpdate = false;
        isManualConnection = false;
    }

    public void connectAndDoAuth(TApiCallback<Void> callback) {
        MobileLogger.d(TAG, "connectAndDoAuth");
        // Cleared on each call so that a manual state left from an earlier run does not force a
        // manual connection now.
        isManualConnection = false;
        mCallback = callback;
        client = samplingScheduler.getCommunicationService();
        // Fails at once, before the event listener is registered, so nothing reacts to later
        // dongle events.
        if (!client.isCommunicationPossible()) {
            onError(new SDKError(EError.NOT_CONNECTED_TO_DEVICE));
            return;
        }
        // onNotification needs these event types to resume the chain when the dongle connects and
        // to follow firmware installation and Bluetooth state.
        SDKApi.INSTANCE.getNotificationManager().addEventListener(
                this,
                EventDispatcher.Subscriber.LIB,
                EventType.DONGLE,
                EventType.FIRMWARE_INSTALLATION,
                EventType.BINDING,
                EventType.BLUETOOTH
        );

        if (client.getState() != IBTClient.State.CONNECTED) {
            // Saved vehicle data and the paired device are reset because they will be read again
            // from the dongle once it connects.
            vehicleRepo.savePairedVehicleData(null);
            pairedDevice = new DeviceInfo();

            List<IBluetoothDevice> devices = client.getPairedDongleDevices();
            if (isNotEmpty(devices)) {
                // A firmware update recorded as started in shared preferences forces a direct
                // connection; with no context the preference is not read.
                if (mCtx != null && SharedPreferenceUtils.getBool(mCtx, "pref_key_fw_update_started", false)) {
                    MobileLogger.d(TAG, "PREF_KEY_FW_UPDATE_STARTED true");
                    isManualConnection = true;
                }
                if (DEV_FORCE_INBOUND_CONNECT_TO_DEVICE) {
                    MobileLogger.d(TAG, "DEV_FORCE_INBOUND_CONNECT_TO_DEVICE true");
                    isManualConnection = true;
                }
                if (isManualConnection) {
                    MobileLogger.d(TAG, "isManualConnection, devices: " + Utils.toString(devices));
                    // isNotEmpty has already ruled out an empty list, so size 1 takes the only
                    // device; with two or more, BLUETOOTH_CONNECT_TO carries them all so a
                    // listener can answer through setDeviceToConnect.
                    if (devices.size() > 1) {
                        postNotification(Event.BLUETOOTH_CONNECT_TO, devices.toArray(new IBluetoothDevice[devices.size()]));
                    } else {
                        manuallyConnectTo(devices.get(0));
                    }
                } else {
                    // The chain continues in onNotification once the client reports
                    // DONGLE_STATE_CONNECTED.
                    startWaitingForOutboundConnection();
                }
            } else { //start pairing
                postNotification(Event.BLUETOOTH_PAIRING_STARTED);

                MobileLogger.d(TAG, "No paired Dongle devices, starting discovery...");
                BTDiscoverer btDiscoverer = new BTDiscoverer(mCtx, new TApiCallback<List<BluetoothDevice>>() {
                    @Override
                    public void onSuccess(List<BluetoothDevice> devices) {
                        if (isNotEmpty(devices)) {
                            // The list is reused and cleared so that devices from an earlier
                            // discovery cannot be chosen now.
                            if (boundedDongleDevices == null) {
                                boundedDongleDevices = new ArrayList<>(devices.size());
                            } else {
                                boundedDongleDevices.clear();
                            }
                            for (BluetoothDevice btDevice : devices) {
                                if (btDevice != null) {
                                    BluetoothDeviceImpl dongleDevice = new BluetoothDeviceImpl(btDevice);
                                    // Only devices the client recognizes as dongles are kept, and
                                    // null entries are skipped, so the count below can be lower
                                    // than the number discovered.
                                    if (client.checkIfItIsDongleDevice(dongleDevice)) {
                                        boundedDongleDevices.add(dongleDevice);
                                    }
                                }
                            }
                            MobileLogger.d(TAG, "boundedDongleDevices size: " + boundedDongleDevices.size());
                            // For example, if three devices are found and two are recognized as
                            // dongles, the default branch posts both as BLUETOOTH_PAIR_TO for
                            // setDeviceToPair; one dongle is paired directly, and none is reported
                            // as NO_DONGLE_DEVICES_TO_PAIR.
                            switch (boundedDongleDevices.size()) {
                                case 0: {
                                    MobileAuthenticator.this.onError(EError.NO_DONGLE_DEVICES_TO_PAIR);
                                    if (DEV_WAIT_FOR_CONNECT_ON_ERROR) {
                                        startWaitingForOutboundConnection();
                                    }
                                    break;
                                }
                                case 1: {
                                    pairToDevice(((BluetoothDeviceImpl) boundedDongleDevices.get(0)).device);
                                    break;
                                }
                                default: {
                                    // Posted straight through SDKApi, so unlike the
                                    // postNotification helper it writes no log line.
                                    SDKApi.INSTANCE.postNotification(Event.BLUETOOTH_PAIR_TO, boundedDongleDevices.toArray(new IBluetoothDevice[boundedDongleDevices.size()]));
                                }
                            }
                        } else {
                            // A discovery that returns no devices at all is reported as
                            // NOT_PAIRED_WITH_DEVICE rather than NO_DONGLE_DEVICES_TO_PAIR.
                            MobileAuthenticator.this.onError(EError.NOT_PAIRED_WITH_DEVICE);
                            if (DEV_WAIT_FOR_CONNECT_ON_ERROR) {
                                startWaitingForOutboundConnection();
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        // The discovery failure is wrapped twice: first as a NO_PAIRED_DEVICE
                        // dongle command error, then inside a DONGLE authentication error.
                        MobileAuthenticator.this.onError(
                                SDKExceptionCategory.AuthenticationErrorType.DONGLE.addCauseAndGetSDKException(
                                        SDKExceptionCategory.DongleCommandErrorType.NO_PAIRED_DEVICE.addCauseAndGetSDKException(
                                                t))
                        );
                        if (DEV_WAIT_FOR_CONNECT_ON_ERROR) {
                            startWaitingForOutboundConnection();
                        }
                    }
                });
                btDiscoverer.start();
            }
        } else {
            MobileLogger.d(TAG, "Already connected to device");
            pingCount = 0;
            afterDongleConnected();
        }
    }

    /**
     * The waiting flag is set before client.start, so a connect event raised once the client
     * starts is already treated as expected by onNotification.
     */
    private void startWaitingForOutboundConnection() {
        MobileLogger.i(TAG, "Starting connection client");
        waitingForDongleToConnect = true;
        client.start();
    }

    /**
     * Answers BLUETOOTH_PAIR_TO; a null or empty address counts as no choice, an address missing
     * from the last discovery list fails with IllegalStateException, and the first matching
     * address wins.
     */
    public void setDeviceToPair(String deviceAddress) {
        if (Utils.isNullOrEmpty(deviceAddress)) {
            MobileLogger.d(TAG, "User didn't chose device to pair");
            onError(EError.NOT_PAIRED_WITH_DEVICE);
            return;
        }
        if (isNotEmpty(boundedDongleDevices)) {
            BluetoothDeviceImpl device = null;
            for (IBluetoothDevice d : boundedDongleDevices) {
                if (d.getAddress().equals(deviceAddress)) {
                    device = (BluetoothDeviceImpl) d;
                    break;
                }
            }
            if (device != null) {
                pairToDevice(device.device);
            } else {
                onError(new IllegalStateException("Couldn't find device with address: " + deviceAddress + " in cached 'boundedDongleDevices' list"));
            }
        } else {
            onError(new IllegalStateException("Empty 'boundedDongleDevices' list"));
        }
    }

    /**
     * Answers BLUETOOTH_CONNECT_TO by looking up the address among the client's paired dongles; it
     * needs the client set by connectAndDoAuth, and it only connects while isManualConnection is
     * still true, which onNotification clears after the next connect.
     */
    public void setDeviceToConnect(String deviceAddress) {
        MobileLogger.t(TAG, "setDeviceToConnect, " + deviceAddress);
        if (Utils.isNullOrEmpty(deviceAddress)) {
            MobileLogger.d(TAG, "User didn't chose device to pair");
            onError(EError.NOT_PAIRED_WITH_DEVICE);
            return;
        }
        if (isNotEmpty(client.getPairedDongleDevices())) {
            BluetoothDeviceImpl device = null;
            for (IBluetoothDevice d : client.getPairedDongleDevices()) {
                if (d.getAddress().equals(deviceAddress)) {
                    // The cast expects the client's paired list to hold BluetoothDeviceImpl
                    // instances.
                    device = (BluetoothDeviceImpl) d;
                    break;
                }
            }
            if (device != null) {
                if (isManualConnection) {
                    manuallyConnectTo(device);
                } else {
                    onError(new IllegalStateException("Manually connection is only available in DEV mode"));
                }
            } else {
                onError(new IllegalStateException("Couldn't find device with address: " + deviceAddress + " in cached 'client.getPairedDongleDevices' list"));
            }
        } else {
            onError(new IllegalStateException("Empty 'boundedDongleDevices' list"));
        }
    }

    /**
     * Bonds through BTPairer; on any result it posts BLUETOOTH_PAIRING_FINISHED and may start
     * waiting, and only then reports AUTOMATIC_PAIRING_FAILED when bonding did not happen, with
     * null counted as not bonded.
     */
    private void pairToDevice(BluetoothDevice device) {
        BTPairer pairer = new BTPairer(mCtx, device, new TApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isBonded) {
                MobileLogger.d(TAG, "Paired: " + isBonded);
                postNotification(Event.BLUETOOTH_PAIRING_FINISHED);
                if (DEV_WAIT_FOR_CONNECT_ON_ERROR) {
                    startWaitingForOutboundConnection();
                }
                if (isBonded == null || !isBonded) {
                    MobileAuthenticator.this.onError(EError.AUTOMATIC_PAIRING_FAILED);
                }
            }

            @Override
            public void onError(Throwable t) {
                MobileAuthenticator.this.onError(t);
            }
        });
        pairer.start();
    }

    /**
     * Only asks the client to connect; the chain resumes in onNotification, which runs
     * afterDongleConnected because isManualConnection is true on both paths that reach here.
     */
    private void manuallyConnectTo(@NonNull IBluetoothDevice btDevice) {
        MobileLogger.d(TAG, "Connecting to : " + btDevice.getAddress());
        this.client.connect(btDevice.getAddress());
    }

    /**
     * Queues PING_DONGLE on the sampling scheduler; the reply decides bootloader mode, and either
     * a valid mode moves on to checkInternetAvailable.
     */
    public void afterDongleConnected() {
        MobileLogger.t(TAG, "afterDongleConnected");
        samplingScheduler.queue(DongleRequest.create(EDongleCommand.PING_DONGLE), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull ResponseCode networkEvent, @Nullable DongleRequest request) {
                MobileLogger.t(TAG, "afterDongleConnected, response: " + (response != null ? response.response : null));
                // Either bootloader reply sets isInBootloader and OK clears it; any other valid
                // reply is reported as an unexpected device response.
                if (isValidResponseOk(response, networkEvent))
                    switch (response.response) {
                        case Bootloader_P_OK:
                        case BOOTLOADER_S_OK:
                            MobileAuthenticator.this.isInBootloader = true;
                            MobileLogger.t(TAG, "In Bootloader mode: " + response.response);
                            checkInternetAvailable();
                            return;
                        case OK:
                            MobileAuthenticator.this.isInBootloader = false;
                            checkInternetAvailable();
                            return;
                        default:
                            MobileAuthenticator.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE, response, networkEvent));
                            return;
                    }
                else if (networkEvent == ResponseCode.ERROR_TIMEOUT) {
                    if (DEV_SEND_PING_3_TIMES) {
                        pingCount++;
                        if (pingCount < 3) {
                            MobileLogger.d(TAG, "Ping retry count " + pingCount);
                            afterDongleConnected();
                        } else {
                            MobileAuthenticator.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE, response, networkEvent));
                        }
                    }
                } else {
                    MobileAuthenticator.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE, response, networkEvent));
                }
            }
        });

    }

    /**
     * Being offline only posts INTERNET_CONNECTION_REQUIRED; the chain still continues, and later
     * steps treat network errors as non-fatal where they can.
     */
    private void checkInternetAvailable() {
        MobileLogger.t(TAG, "checkInternetAvailable");
        if (!SDKApi.INSTANCE.getNetworkStatus()) {
            postNotification(Event.INTERNET_CONNECTION_REQUIRED);
        }
        getDeviceData();
    }

    /**
     * Loads the paired device from the repository, saves it as the paired vehicle data, then looks
     * its serial number up on the backend.
     */
    private void getDeviceData() {
        MobileLogger.t(TAG, "getDeviceData");
        vehicleRepo.getPairedDevice(new TApiCallback<DeviceInfo>() {
            @Override
            public void onSuccess(DeviceInfo externalParamsSaved) {
                pairedDevice = externalParamsSaved;
                MobileLogger.t(TAG, "Saving paired device: " + pairedDevice);

                vehicleRepo.savePairedVehicleData(pairedDevice);
                vehicleRepo.getDeviceFromBackend(pairedDevice.sn, new TApiCallback<Device>() {
                    @Override
                    public void onSuccess(Device device) {
                        // When the backend knows the device, the system info lookup and saving the
                        // binding backend version are best effort: every outcome of both moves on
                        // to onGetDeviceFromBackend.
                        if (device != null) {
                            vdccConfRepo.getSystemInfo(new TApiCallback<SystemInfoResponse>() {
                                @Override
                                public void onSuccess(SystemInfoResponse systemInfoResponse) {
                                    vdccConfRepo.saveBindingBackendVersion(systemInfoResponse.getApiVersion(), new TApiCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void v) {
                                            MobileLogger.d(TAG, "Binding backend version:" + systemInfoResponse.getApiVersion() + ". Saving");
                                            onGetDeviceFromBackend(device);
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            onGetDeviceFromBackend(device);
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable t) {
                                    MobileLogger.w(TAG, "Error during retrieving Binding backend version:" + t.getLocalizedMessage() + ". Proceeding.");
                                    onGetDeviceFromBackend(device);
                                }
                            });
                        } else {
                            MobileAuthenticator.this.onError(new SDKError(EError.DEVICE_NOT_FOUND_ON_BE, "Device SN: " + pairedDevice.sn));
                        }
                    }

                    // Passes the backend device and the paired device to maybeUpdateDevice; a
                    // network failure there still continues to logging configuration, while any
                    // other failure ends the chain.
                    private void onGetDeviceFromBackend(Device device) {
                        MobileLogger.d(TAG, "Device already exist: " + device);
                        vehicleRepo.maybeUpdateDevice(device, pairedDevice, new TApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void response) {
                                applyLoggingConfiguration();
                            }

                            @Override
                            public void onError(Throwable t) {
                                MobileLogger.i(TAG, "Error during updating device", t);
                                if (ErrorHelper.isNetworkIssue(t)) {
                                    applyLoggingConfiguration();
                                } else {
                                    MobileAuthenticator.this.onError(t);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A network failure skips the device update and carries on offline; a
                        // backend authentication error is passed on unchanged, and any other error
                        // is passed on with a context message in the log.
                        if (ErrorHelper.isNetworkIssue(throwable)) {
                            applyLoggingConfiguration();
                        } else {
                            if (ErrorHelper.is(EError.BACKEND_AUTHENTICATION_ERROR, throwable)) {
                                MobileAuthenticator.this.onError(throwable);
                            } else {
                                MobileAuthenticator.this.onError("Error during getting devices from BE", throwable);
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                // Failing to read the paired device is reported as DEVICE_SERIAL_NOT_FOUND with
                // the original error as cause.
                MobileAuthenticator.this.onError(SDKExceptionCategory.AuthenticationErrorType.DEVICE_SERIAL_NOT_FOUND.addCauseAndGetSDKException(throwable));
            }
        });
    }

    /**
     * Outside bootloader mode the log configuration is fetched and applied, and its failure ends
     * the chain; in bootloader mode the step is skipped.
     */
    private void applyLoggingConfiguration() {
        if (!isInBootloader) {
            SDKConfigurator configurator = createSDKConfigurator();
            configurator.getAndApplyLogConfiguration(new TApiCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    startFirmwareCheck();
                }

                @Override
                public void onError(Throwable t) {
                    MobileAuthenticator.this.onError(t);
                }
            });
        } else {
            MobileLogger.d(TAG, "Bootloader mode, skipping log conf.");
            startFirmwareCheck();
        }
    }

    /**
     * The firmware check never blocks the chain: its result is only logged, and non-network errors
     * are posted as UPDATE_ERROR before continuing.
     */
    private void startFirmwareCheck() {
        MobileLogger.t(TAG, "startFirmwareCheck");
        FirmwareCheck firmwareCheck = new FirmwareCheck(null, new TApiCallback<FirmwareCheckEntity>() {

            @Override
            public void onSuccess(FirmwareCheckEntity firmwareCheckEntity) {
                MobileLogger.d(TAG, "FirmwareCheckEntity: " + firmwareCheckEntity);
                checkIfDeviceIsAssignedToApplication();
            }

            @Override
            public void onError(Throwable throwable) {
                if (!ErrorHelper.isNetworkIssue(throwable)) {
                    MobileLogger.i(TAG, "Error during firmware check: " + throwable.getMessage(), throwable);
                    postNotification(Event.UPDATE_ERROR, throwable);
                }
                checkIfDeviceIsAssignedToApplication();
            }
        });
        firmwareCheck.start();
    }

    /**
     * A null application means the device is not assigned. On error, a network issue with an
     * application already saved carries on, a backend 404 also means not assigned, and anything
     * else ends the chain.
     */
    private void checkIfDeviceIsAssignedToApplication() {
        MobileLogger.d(TAG, "checkIfDeviceIsAssignedToApplication");
        sdkConfRepo.getDeviceApplicationFromBE(new TApiCallback<ApplicationEntity>() {


            @Override
            public void onSuccess(ApplicationEntity deviceApplication) {
                if (deviceApplication != null) {
                    MobileLogger.d(TAG, "deviceApplication: " + deviceApplication);
                    saveDeviceAppToCache(deviceApplication);
                } else {
                    onDeviceNotAssignedToApplication();
                }
            }


            @Override
            public void onError(Throwable throwable) {
                if (ErrorHelper.isNetworkIssue(throwable) && ErrorHelper.checkIf_hasSavedApplication(null)) {
                    maybeStartCheckLicense();
                } else {
                    if (ErrorHelper.isBackend404(throwable)) {
                        onDeviceNotAssignedToApplication();
                    } else MobileAuthenticator.this.onError(throwable);
                }
            }
        });
    }

    private void saveDeviceAppToCache(ApplicationEntity deviceApplication) {
        MobileLogger.t(TAG, "saveDeviceAppToCache");
        sdkConfRepo.saveApplicationToCache(deviceApplication);
        maybeStartCheckLicense();
    }

    /**
     * In bootloader mode the chain finishes here, skipping the license check, parameter scheduling
     * and data transmission.
     */
    private void maybeStartCheckLicense() {
        MobileLogger.t(TAG, "maybeStartCheckLicense");
        if (!isInBootloader) {
            checkLicense();
        } else {
            onFinish();
        }
    }

    /**
     * The cached application is cleared before the error, so a later offline run cannot continue
     * with an application that is no longer assigned.
     */
    private void onDeviceNotAssignedToApplication() {
        MobileLogger.t(TAG, "onDeviceNotAssignedToApplication");
        sdkConfRepo.saveApplicationToCache(null);
        onError(new SDKError(EError.NO_SAVED_APPLICATION));
    }

    /**
     * License checking is skipped only when test mode and TEST_DO_NOT_CHECK_LICENSE are both true;
     * a license failure ends the chain.
     */
    private void checkLicense() {
        MobileLogger.t(TAG, "checkLicense");
        if (SDKApi.INSTANCE.isTestMode() && TEST_DO_NOT_CHECK_LICENSE) {
            maybeStartSchedulingParameters();
        } else {
            LicenseChecker licenseChecker = createLicenseChecker(new TApiCallback<LicenseAndStatus>() {

                @Override
                public void onSuccess(LicenseAndStatus licenseAndStatus) {
                    maybeStartSchedulingParameters();
                }

                @Override
                public void onError(Throwable e) {
                    MobileAuthenticator.this.onError("Error during license check", e);
                }
            });
            licenseChecker.start();
        }
    }

    private void maybeStartSchedulingParameters() {
        MobileLogger.t(TAG, "maybeStartSchedulingParameters");
        SDKApi.INSTANCE.getLiveReadingsController().maybeStartSchedulingParametersFromSubscription();
        collectAndSendMDS();
    }

    /**
     * If transmission is already running, authentication finishes at once; otherwise the chain
     * finishes whether transmission succeeds or fails, so a failed transmission never fails
     * authentication.
     */
    private void collectAndSendMDS() {
        MobileLogger.t(TAG, "collectAndSendMDS");
        if (VehicleDataTransmissionScheduler.isWorking()) {
            onFinish();
        } else {
            VehicleDataTransmissionScheduler vehicleDataTransmissionScheduler = new VehicleDataTransmissionScheduler(new TApiCallback<Void>() {
                @Override
                public void onSuccess(Void v) {
                    onFinish();
                }

                @Override
                public void onError(Throwable throwable) {
                    onFinish();
                }
            });
            vehicleDataTransmissionScheduler.start();
        }
    }

    /**
     * Reports success with a null value, and only when a callback was given.
     */
    private void onFinish() {
        MobileLogger.t(TAG, "onFinish");
        if (mCallback != null) {
            mCallback.onSuccess(null);
        }
    }

    private void onError(EError error) {
        onError(new SDKError(error));
    }

    /**
     * Every error path ends here or in the overload below; with no callback the error is only
     * logged.
     */
    private void onError(Throwable t) {
        MobileLogger.w(TAG, "Error: " + t + " " + (t.getMessage() != null ? t.getMessage() : ""));
        if (mCallback != null) {
            mCallback.onError(t);
        }
    }

    /**
     * The text only adds context to the log line; the callback receives the original throwable
     * unchanged.
     */
    private void onError(String string, Throwable t) {
        String errMsg = string + ": " + t.getMessage();
        MobileLogger.w(TAG, errMsg, t);
        if (mCallback != null) {
            mCallback.onError(t);
        }
    }

    protected void postNotification(Event subType) {
        postNotification(subType, null);
    }


    /**
     * Logs the event and its data, then posts it through SDKApi.
     */
    protected void postNotification(Event subType, Object data) {
        MobileLogger.i(TAG, "posting event: " + subType + ", object: " + data);
        SDKApi.INSTANCE.postNotification(subType, data);
    }

    @Override
    public void onNotification(@NonNull Event event, @Nullable Object msg) {
        switch (event) {
            case FIRMWARE_INSTALLATION_STARTED: {
                isFirmwareUpdate = true;
                return;
            }
            case FIRMWARE_INSTALLATION_ERROR:
            case FIRMWARE_INSTALLATION_FINISHED: {
                isFirmwareUpdate = false;
                return;
            }
            // A disconnect marks the dongle as awaited, so the next connect event runs the chain
            // again.
            case DONGLE_STATE_DISCONNECTED: {
                MobileLogger.d(TAG, "DONGLE_STATE_DISCONNECTED");
                waitingForDongleToConnect = true;
                return;
            }
            case DONGLE_STATE_CONNECTED: {
                MobileLogger.d(TAG, "DONGLE_STATE_CONNECTED");
                // The && binds first, so this reads (waiting and not updating firmware) or manual;
                // for example, waiting during a firmware update with no manual request is ignored,
                // while a manual request always runs, forcing a new session token and pinging
                // again with a fresh count.
                if (waitingForDongleToConnect && !isFirmwareUpdate || isManualConnection) {
                    isManualConnection = false;
                    waitingForDongleToConnect = false;
                    pingCount = 0;
                    AbstractSession.setForceNewToken();
                    afterDongleConnected();
                }
                return;
            }
            // Turning Bluetooth off cancels a pending wait: TASK_CANCELLED is reported only if the
            // dongle was being awaited.
            case BLUETOOTH_OFF: {
                MobileLogger.d(TAG, "BLUETOOTH_OFF, waitingForDongleToConnect: " + waitingForDongleToConnect);
                boolean waitedBefore = waitingForDongleToConnect;
                waitingForDongleToConnect = false;
                if (mCallback != null && waitedBefore) {
                    mCallback.onError(new SDKError(EError.TASK_CANCELLED));
                }
                return;
            }
        }
    }

    /**
     * Null before connectAndDoAuth has reset it, and an empty DeviceInfo until the repository
     * supplies the paired device.
     */
    public DeviceInfo getPairedDevice() {
        return pairedDevice;
    }
}
