/*
 * Runs the dongle connection and authentication sequence and reports the outcome to one
 * TApiCallback. connectAndDoAuth takes one of three paths. If the client is already connected, it
 * pings the dongle at once. If dongles are already paired, it either starts the client and waits
 * or connects manually. If none are paired, it runs discovery and pairing. A
 * DONGLE_STATE_CONNECTING_ENDED event reaching onNotification resumes the flow through
 * afterDongleConnected, which then runs a chain of asynchronous steps: ping, internet notice,
 * device lookup, log configuration, firmware check, subscription check, license check, wait for
 * car movement, parameter scheduling and the final callback. The chain is steered by shared
 * mutable flags (waiting, manual, firmware update, bootloader, ping count), which the event
 * handler reads and resets.
 */
package com.solraria.rvd.mobile_sdk.internal.authentication;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;
import com.solraria.rvd.mobile_sdk.IEventsInterface.EventType;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.AuthenticationError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.SDKStateError;
import com.solraria.rvd.mobile_sdk.events.EventListener;
import com.solraria.rvd.mobile_sdk.events.OnCarEvents;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareCheckTask;
import com.solraria.rvd.mobile_sdk.internal.license.LicenseChecker;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseAndStatus;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.BluetoothDeviceImpl;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.network.AbstractSession;
import com.solraria.rvd.mobile_sdk.internal.network.NetworkUtils;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.SDKConfigurator;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.utils.BTDiscoverer;
import com.solraria.rvd.mobile_sdk.internal.utils.BTPairer;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MobileAuthenticator implements IEventsInterface.IEventListener {

    private static final MobileLogger logger = MobileLogger.forMobileAuthenticator().inClass("Mobile-Authenticator");

    // USE THOSE FOR LOCAL TESTING

    /**
     * dev piece of code - sending up to 3 ping commands (only in startup phase) !
     */
    private static final boolean DEV_SEND_PING_3_TIMES = true;
    /**
     * dev piece of code - waiting for device to connect after pairing or discovery
     */
    private static boolean DEV_WAIT_FOR_CONNECT_ON_ERROR = true;

    /**
     * Honoured only when SDKApi is in test mode; checkLicense then skips the LicenseChecker and
     * the movement wait and goes straight to scheduling parameters.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    public static boolean TEST_DO_NOT_CHECK_LICENSE = false;

    /**
     * Command queue taken from SDKApi; it supplies the Bluetooth client and carries the ping
     * request.
     */
    private DongleCommandQueue samplingScheduler;
    private SdkConfigurationRepository sdkConfRepo;
    private VehicleDataRepository vehicleRepo;
    private VDCConfigurationRepository vdccConfRepo;
    /**
     * Cleared on construction and on every attempt that starts unconnected; getDeviceData fills
     * it, and its serial number is used for the backend lookup.
     */
    private DongleInformation pairedDevice;
    private Context mCtx;
    /**
     * Replaced on every connectAndDoAuth call, so results of a running flow go to the latest
     * caller; BLUETOOTH_OFF also reports through it directly.
     */
    private TApiCallback<Void> mCallback;
    /**
     * True between FIRMWARE_INSTALLATION_STARTED and FINISHED or ERROR; while it is set, a
     * non-manual connection event does not restart authentication.
     */
    private boolean isFirmwareUpdate;
    /**
     * Set when the client is started to await a connection or after a disconnect; consumed by
     * DONGLE_STATE_CONNECTING_ENDED and cleared by BLUETOOTH_OFF.
     */
    private boolean waitingForDongleToConnect;
    /**
     * Discovery results that the client recognised as dongles; setDeviceToPair looks up the user's
     * choice here after BLUETOOTH_PAIR_TO was posted.
     */
    private List<BluetoothDongle> boundedDongleDevices;
    /**
     * Message of the last connecting-ended event, sent along with DONGLE_STATE_CONNECTED once the
     * early steps succeed.
     */
    private BluetoothDongle connectedDongle;
    /**
     * Assigned only on the non-shortcut path of connectAndDoAuth; every helper that uses it relies
     * on that path having run at least once.
     */
    private IBTClient client;
    /**
     * Set from the ping reply; when true, the license check and parameter scheduling are skipped
     * and the flow finishes right after the subscription step.
     */
    private boolean isInBootloader;

    /**
     * When true, the next connecting-ended event restarts authentication whatever the waiting and
     * firmware flags say, and forceConnectAndDoAuth may take its shortcut.
     */
    private boolean isManualConnection;

    /**
     * Number of ping attempts sent after the dongle connected.
     */
    private byte pingCount = 0;

    /**
     * Reads the shared repositories from the SDKApi singleton, so SDKApi must be set up first;
     * publishing the null device info clears whatever SDKApiState held before.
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
        SDKApiState.getInstance().setDeviceInfo(pairedDevice);
    }

    /**
     * Used by checkLicense; a subclass can override it to replace the checker the flow runs.
     */
    LicenseChecker createLicenseChecker(TApiCallback<LicenseAndStatus> callback) {
        return new LicenseChecker(null, false, callback);
    }

    /**
     * Used by applyLoggingConfiguration, which builds a new configurator on each call.
     */
    SDKConfigurator createSDKConfigurator() {
        return new SDKConfigurator(mCtx);
    }

    /**
     * Automatic mode with no preselected dongle.
     */
    public void connectAndDoAuth(TApiCallback<Void> callback) {
        connectAndDoAuth(false, null, callback);
    }

    /**
     * Used after the user picks a dongle from BLUETOOTH_CONNECT_TO; if a manual attempt is still
     * pending, it connects straight to that address.
     */
    public void forceConnectAndDoAuth(@Nullable BluetoothDongle dongleToConnect, TApiCallback<Void> callback) {
        connectAndDoAuth(true, dongleToConnect, callback);
    }

    /**
     * The paired-device list decides the mode. With no pairing, discovery runs; with one paired
     * dongle in manual mode, it is connected to directly; with several and no choice, the user is
     * asked. Every non-shortcut call re-registers this object for events before any connect
     * starts.
     */
    public void connectAndDoAuth(boolean forceManualConnection, @Nullable BluetoothDongle dongleToConnect,
                                 TApiCallback<Void> callback) {
        logger.atDebug().log("Connect and do authorization.");
        mCallback = callback;

        // The shortcut needs the flag left by an earlier call, for example one that posted
        // BLUETOOTH_CONNECT_TO, so client and listener registration from that call are reused.
        if (isManualConnection && forceManualConnection && dongleToConnect != null) {
            connectToDongle(dongleToConnect.getAddress());
            return;
        }

        // Cleared so a stale manual attempt does not carry over; it is derived again below from
        // the stored preference and the force argument.
        isManualConnection = false;

        client = samplingScheduler.getBtClient();

        // Without a usable session, nothing is registered or started and the caller gets
        // SESSION_IS_NULL.
        if (!client.isCommunicationPossible()) {
            onError(DongleCommandError.SESSION_IS_NULL.create());
            return;
        }

        // Registered before any connect or start below, so the connecting-ended event that resumes
        // the flow reaches onNotification.
        SDKApi.INSTANCE.getNotificationManager().addEventListener(this, EventDispatcher.Subscriber.LIB,
            EventType.DONGLE, EventType.FIRMWARE_INSTALLATION, EventType.BINDING, EventType.BLUETOOTH);

        // A client that is not yet connected goes through pairing or connection; an already
        // connected one goes directly to the ping step.
        if (client.getState() != IBTClient.State.CONNECTED) {

            // request paired devices
            vehicleRepo.savePairedDeviceInfo(null);
            // Stored and in-memory device info are dropped so data from a previous dongle is not
            // reused; getDeviceData fills both again after the ping.
            pairedDevice = null;
            List<BluetoothDongle> devices = client.getPairedDongleDevices();

            if (Utils.isNotEmpty(devices)) { // if we have paired devices

                // a firmware update was started, so connect manually
                if (mCtx != null && SharedPreferenceUtils.getBool(mCtx, "pref_key_fw_update_started", false)) {
                    logger.atDebug().log("PREF_KEY_FW_UPDATE_STARTED true, Setting manual connection to true.");
                    isManualConnection = true;
                }

                // Manual mode asks the client to connect to a known address, instead of starting
                // it and waiting for the connection event.
                if (forceManualConnection) {
                    logger.atTrace().log("Forcing manual connection to dongle!");
                    isManualConnection = true;
                }

                if (isManualConnection) {
                    logger.atDebug().log("Starting manual connection. Devices: ", devices);
                    // With several paired dongles and no chosen one, the user is asked through
                    // BLUETOOTH_CONNECT_TO, and the flow resumes through forceConnectAndDoAuth.
                    // With several dongles and a chosen one, the chosen dongle is connected.
                    if (devices.size() > 1) {
                        if (dongleToConnect == null) {
                            postNotification(Event.BLUETOOTH_CONNECT_TO, devices.toArray(new BluetoothDongle[devices.size()]));
                        } else {
                            connectToDongle(dongleToConnect.getAddress());
                        }
                    } else {
                        // Exactly one paired dongle: it is connected to directly and any
                        // dongleToConnect is ignored.
                        manuallyConnectTo(devices.get(0));
                    }
                } else {
                    // The flow pauses here until onNotification sees DONGLE_STATE_CONNECTING_ENDED
                    // with the waiting flag set.
                    startWaitingForOutboundConnection();
                }
            } else { // if device is not paired to the Dongle
                // No paired dongle: discovery looks for candidates, then pairing follows.
                postNotification(Event.BLUETOOTH_PAIRING_STARTED);
                logger.atDebug().log("No paired Dongle devices, starting discovery...");

                new BTDiscoverer(mCtx, new TApiCallback<List<BluetoothDevice>>() {
                    @Override
                    public void onSuccess(List<BluetoothDevice> value) {

                        if (Utils.isNotEmpty(value)) { // if we found any bounded devices

                            // The same list is reused and emptied, so setDeviceToPair always
                            // searches the latest discovery result.
                            if (boundedDongleDevices == null) {
                                boundedDongleDevices = new ArrayList<>(value.size());
                            } else {
                                boundedDongleDevices.clear();
                            }

                            for (BluetoothDevice device : value) {
                                if (device != null) {
                                    BluetoothDeviceImpl devImpl = new BluetoothDeviceImpl(device);
                                    // Only wrapped devices the client accepts as dongles are kept,
                                    // which is why later code can cast entries back to
                                    // BluetoothDeviceImpl.
                                    if (client.checkIfItIsDongleDevice(devImpl)) {
                                        boundedDongleDevices.add(devImpl);
                                    }
                                }
                            }

                            logger.atDebug().log("Bounded dongle devices count: ", boundedDongleDevices.size());

                            // Zero dongles is an error, one is paired automatically, and several
                            // are offered to the user through BLUETOOTH_PAIR_TO, with the flow
                            // resuming in setDeviceToPair.
                            switch (boundedDongleDevices.size()) {
                                case 0:
                                    MobileAuthenticator.this.onError(AuthenticationError.NO_DONGLE_DEVICES_TO_PAIR.create());
                                    // The flag is true as declared, so the client is still started
                                    // after the error, and a dongle that connects later resumes
                                    // the flow through onNotification.
                                    if (DEV_WAIT_FOR_CONNECT_ON_ERROR) {
                                        startWaitingForOutboundConnection();
                                    }
                                    break;
                                case 1: {
                                    pairToDevice(((BluetoothDeviceImpl) boundedDongleDevices.get(0)).device);
                                    break;
                                }
                                default: {
                                    // post notification and wait for user to chose device
                                    SDKApi.INSTANCE.postNotification(Event.BLUETOOTH_PAIR_TO,
                                        boundedDongleDevices.toArray(new BluetoothDongle[boundedDongleDevices.size()]));
                                }
                            }

                        } else { // if didn't found any device to pair
                            // Discovery returned no devices at all, which is reported separately
                            // from finding devices that are not dongles.
                            MobileAuthenticator.this.onError(DongleCommandError.NO_PAIRED_DEVICE.create());
                            if (DEV_WAIT_FOR_CONNECT_ON_ERROR) {
                                startWaitingForOutboundConnection();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A discovery failure is wrapped as NO_PAIRED_DEVICE, and the client is
                        // still started to await a connection.
                        MobileAuthenticator.this.onError(DongleCommandError.NO_PAIRED_DEVICE.causedBy(throwable));
                        if (DEV_WAIT_FOR_CONNECT_ON_ERROR) {
                            startWaitingForOutboundConnection();
                        }
                    }
                }).start();

            }
        } else { // already connected
            logger.atDebug().log("Already connected to device.");
            pingCount = 0;
            afterDongleConnected();
        }
    }

    /**
     * The flag is set before start(), so a connecting-ended event raised during or right after
     * start() already sees it.
     */
    private void startWaitingForOutboundConnection() {
        logger.atDebug().log("Starting connection client.");
        waitingForDongleToConnect = true;
        client.start();
    }

    /**
     * Receives the user's answer to BLUETOOTH_PAIR_TO; a null or empty address means no choice and
     * fails the flow. The lookup matches the cached discovery list by exact, case-sensitive
     * String.equals.
     */
    public void setDeviceToPair(String deviceAddress) {
        if (Utils.isNullOrEmpty(deviceAddress)) {
            logger.atDebug().log("User didn't chose device to pair.");
            onError(DongleCommandError.NO_PAIRED_DEVICE.create());
        } else {
            if (Utils.isNotEmpty(boundedDongleDevices)) {
                BluetoothDeviceImpl devImpl = null;
                for (BluetoothDongle device : boundedDongleDevices) {
                    if (device.getAddress().equals(deviceAddress)) {
                        devImpl = (BluetoothDeviceImpl) device;
                        break;
                    }
                }

                // An address not in the cache, for example from a stale notification, ends the
                // flow with an IllegalStateException through the callback.
                if (devImpl != null) {
                    pairToDevice(devImpl.device);
                } else {
                    onError(new IllegalStateException("Couldn't find device with address: " + deviceAddress + " in cached 'boundedDongleDevices' list"));
                }
            } else {
                onError(new IllegalStateException("Empty 'boundedDongleDevices' list"));
            }
        }
    }

    /**
     * Unlike setDeviceToPair, it searches the client's currently paired dongles, not the discovery
     * cache.
     */
    private void connectToDongle(String deviceAddress) {
        logger.atTrace().log("Connecting to dongle device: ", deviceAddress);

        if (Utils.isNullOrEmpty(deviceAddress)) {
            logger.atDebug().log("User didn't chose device to pair.");
            onError(DongleCommandError.NO_PAIRED_DEVICE.create());
        } else {
            if (Utils.isNotEmpty(client.getPairedDongleDevices())) {

                BluetoothDeviceImpl foundDongleToConnect = null;

                for (BluetoothDongle device : client.getPairedDongleDevices()) {
                    if (device.getAddress().equals(deviceAddress)) {
                        foundDongleToConnect = (BluetoothDeviceImpl) device;
                        break;
                    }
                }

                // A match is used only while manual mode is still on; otherwise, even a found
                // dongle is reported as DEVICE_SERIAL_NOT_FOUND.
                if (foundDongleToConnect != null && isManualConnection) {
                    manuallyConnectTo(foundDongleToConnect);
                } else {
                    onError(AuthenticationError.DEVICE_SERIAL_NOT_FOUND.create());
                }

            } else {
                onError(new IllegalStateException("Empty 'boundedDongleDevices' list"));
            }
        }


    }

    /**
     * On success, the client is started to await a connection before the pairing result is
     * checked, so a false or null result reports AUTOMATIC_PAIRING_FAILED with the client already
     * running.
     */
    private void pairToDevice(BluetoothDevice btDevice) {
        new BTPairer(mCtx, btDevice, new TApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean value) {
                logger.atDebug().log("Paired with device: ", value);
                postNotification(Event.BLUETOOTH_PAIRING_FINISHED);
                if (DEV_WAIT_FOR_CONNECT_ON_ERROR) {
                    startWaitingForOutboundConnection();
                }
                if ((value == null || !value)) {
                    MobileAuthenticator.this.onError(DongleCommandError.AUTOMATIC_PAIRING_FAILED.create());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                MobileAuthenticator.this.onError(throwable);
            }
        }).start();
    }

    /**
     * The outcome arrives later as DONGLE_STATE_CONNECTING_ENDED, and because manual mode is on,
     * onNotification continues from there.
     */
    private void manuallyConnectTo(@NonNull BluetoothDongle device) {
        logger.atDebug().log("Connecting to: ", device.getAddress());
        client.connect(device.getAddress());
    }

    /**
     * Sends PING_DONGLE and moves on to the internet check on OK or on either bootloader reply.
     * Callers reset pingCount to 0 first, so timeouts give three attempts in all: pingCount
     * becomes 1 and 2 with retries, then 3 ends with an error.
     */
    public void afterDongleConnected() {

        logger.atTrace().log("After dongle connected.");

        samplingScheduler.execute(DongleRequest.create(EDongleCommand.PING_DONGLE), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                logger.atDebug().log("After dongle connected, response: ", response != null ? response.response : null);
                if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                    switch (response.response) {

                        case OK: {
                            isInBootloader = false;
                            checkInternetAvailable();
                            break;
                        }

                        // Both bootloader replies continue the flow, but with isInBootloader set,
                        // which later skips the license check.
                        case Bootloader_P_OK:
                        case BOOTLOADER_S_OK: {
                            isInBootloader = true;
                            logger.atTrace().log("In Bootloader mode: " + response.response);
                            checkInternetAvailable();
                            return;
                        }

                        default: {
                            onError(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE, response, code));
                        }
                    }
                } else {
                    // Only timeouts are retried; any other failed code ends the flow at once.
                    if (code == IBTClient.ResponseCode.ERROR_TIMEOUT) {
                        pingCount++;
                        if (pingCount < 3) {
                            if (DEV_SEND_PING_3_TIMES) {
                                logger.atDebug().log("Ping retry count: ", pingCount);
                                afterDongleConnected();
                            }
                        } else {
                            onError(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE, response, code));
                        }
                    } else {
                        onError(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE, response, code));
                    }
                }
            }
        });
    }

    /**
     * Missing network only raises a notice and never stops the flow, because later steps treat
     * network failures as soft and go on offline.
     */
    private void checkInternetAvailable() {
        logger.atDebug().log("Check if internet connection is available.");
        if (!SDKApi.INSTANCE.isNetworkAvailable()) {
            postNotification(Event.INTERNET_CONNECTION_REQUIRED);
        }
        getDeviceData();
    }

    /**
     * Reads device info from the dongle, publishes and stores it, then fetches the matching
     * backend record by serial number. Network failures in the lookup or the update skip ahead to
     * log configuration. A missing record or any other failure ends the flow.
     */
    private void getDeviceData() {

        logger.atDebug().log("Getting device data.");

        vehicleRepo.getPairedDevice(new TApiCallback<DongleInformation>() {
            @Override
            public void onSuccess(DongleInformation deviceInfo) {
                SDKApiState.getInstance().setDeviceInfo(deviceInfo);
                pairedDevice = deviceInfo;
                logger.atTrace().log("Saving paired device: ", pairedDevice);
                vehicleRepo.savePairedDeviceInfo(pairedDevice);
                vehicleRepo.getDeviceFromBackend(pairedDevice.sn, new TApiCallback<Device>() {
                    @Override
                    public void onSuccess(Device device) {

                        if (device != null) {
                            onGetDeviceFromBackend(device);
                        } else {
                            MobileAuthenticator.this.onError(AuthenticationError.DEVICE_SERIAL_NOT_FOUND.create(
                                    "Device not found on backend: " + pairedDevice.sn
                            ));
                        }
                    }

                    private void onGetDeviceFromBackend(Device device) {
                        logger.atDebug().log("Device already exist: ", device);
                        // Gets both the backend record and the dongle data so the repository can
                        // decide whether the backend copy needs updating.
                        vehicleRepo.maybeUpdateDevice(device, pairedDevice, new TApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void value) {
                                applyLoggingConfiguration();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                logger.atInfo().withCause(throwable).log("Error during updating device");
                                // An update that fails only for network reasons still lets
                                // authentication continue with the existing record.
                                if (SDKExceptionUtils.isNetworkIssue(throwable)) {
                                    applyLoggingConfiguration();
                                } else {
                                    MobileAuthenticator.this.onError(throwable);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (SDKExceptionUtils.isNetworkIssue(throwable)) {
                            applyLoggingConfiguration();
                        } else {
                            MobileAuthenticator.this.onError("Error during getting devices from BE", throwable);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                MobileAuthenticator.this.onError(AuthenticationError.DEVICE_SERIAL_NOT_FOUND.causedBy(throwable));
            }
        });
    }

    /**
     * Unlike the earlier steps, any failure here ends the flow, including a network failure.
     */
    private void applyLoggingConfiguration() {
        SDKConfigurator configurator = createSDKConfigurator();
        configurator.getAndApplyLogConfiguration(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void value) {
                startFirmwareCheck();
            }

            @Override
            public void onError(Throwable throwable) {
                MobileAuthenticator.this.onError(throwable);
            }
        });
    }

    /**
     * DONGLE_STATE_CONNECTED is posted only after the ping, the device lookup and log
     * configuration have succeeded, not when Bluetooth first connects. The firmware check never
     * blocks: both outcomes go on to the subscription check.
     */
    private void startFirmwareCheck() {
        logger.atTrace().log("Starting firmware check.");
        postNotification(Event.DONGLE_STATE_CONNECTED, connectedDongle);
        // getting firmware data
        new FirmwareCheckTask(null, new TApiCallback<FirmwareCheck>() {
            @Override
            public void onSuccess(FirmwareCheck value) {
                logger.atDebug().log("Acquired FirmwareCheckEntity: ", value);
                checkIfDeviceIsAssignedToApplication();
            }

            @Override
            public void onError(Throwable throwable) {
                // Network failures are dropped silently; other failures are posted as UPDATE_ERROR
                // for listeners.
                if (!SDKExceptionUtils.isNetworkIssue(throwable)) {
                    logger.atInfo().withCause(throwable).log("Error during firmware check.");
                    postNotification(Event.UPDATE_ERROR, throwable);
                }
                checkIfDeviceIsAssignedToApplication();
            }
        }).start();
    }

    /**
     * A returned subscription is cached and leads to the license check. A null result or a backend
     * 404 clears the cache and fails with NO_SAVED_APPLICATION. A connection stability issue,
     * while a cached subscription with parameters exists, goes on offline.
     */
    private void checkIfDeviceIsAssignedToApplication() {
        logger.atDebug().log("Check if device is assigned to application.");

        sdkConfRepo.getDeviceApplicationFromBE(new TApiCallback<Subscription>() {
            @Override
            public void onSuccess(Subscription applicationEntity) {
                if (applicationEntity != null) {
                    logger.atDebug().log("Defice is assigned to application: ", applicationEntity);
                    // The cached subscription must be read before saveSubscriptionToCache
                    // overwrites it; in the other order, the UUIDs would always match and the
                    // buffer would never be cleared.
                    deleteDataRouteBufferIfSubscriptionChanged(sdkConfRepo.getApplicationFromCache(), applicationEntity);
                    saveSubscriptionToCache(applicationEntity);
                } else {
                    onDeviceNotAssignedToApplication();
                }
            }

            // TextUtils.equals treats two nulls as equal. For example, a first run with nothing
            // cached and a new UUID differs, so the buffer file is deleted.
            public void deleteDataRouteBufferIfSubscriptionChanged(Subscription oldSubscription, Subscription newSubscription) {
                String cachedApplicationUuid = (oldSubscription == null ? null : oldSubscription.getUuid());
                String applicationUuid = (newSubscription == null ? null : newSubscription.getUuid());

                if (!TextUtils.equals(cachedApplicationUuid, applicationUuid)) {
                    DataRouterBuffer.deleteBufferFile();
                    logger.atTrace().log("Cleared data router buffer because subscription changed!");
                }
            }

            @Override
            public void onError(Throwable throwable) {
                final Subscription savedApp = SDKApi.INSTANCE.getSdkConfigurationRepo()
                    .getApplicationFromCache();
                // A cached subscription counts only if it has parameters; one with an empty
                // parameter list cannot carry an offline run.
                final boolean hasSavedApplication = savedApp != null && Utils.isNotEmpty(savedApp.getParameters());

                final boolean backendRespondedThatThereIsNoSubscriptionForDongle = SDKExceptionUtils.isBackend404(throwable);

                if (backendRespondedThatThereIsNoSubscriptionForDongle) {
                    onDeviceNotAssignedToApplication();
                } else if (NetworkUtils.isNetworkConnectionStabilityIssue(throwable) && hasSavedApplication) {
                    maybeStartCheckLicense();
                } else {
                    MobileAuthenticator.this.onError(throwable);
                }
            }
        });
    }

    /**
     * Publishes the subscription to SDKApiState and the cache before announcing
     * APPLICATION_SET_UP, so listeners reacting to that event can read it.
     */
    private void saveSubscriptionToCache(Subscription applicationEntity) {

        logger.atTrace().log("Saving subscription to cache.");

        SDKApiState.getInstance().setSubscription(applicationEntity);

        // save application to cache

        sdkConfRepo.saveApplicationToCache(applicationEntity);
        // app is saved (assigned to dongle) - application configuration can be fetched now
        SDKApi.INSTANCE.postNotification(Event.APPLICATION_SET_UP);
        maybeStartCheckLicense();
    }

    /**
     * In bootloader mode, the flow finishes right after the subscription step, skipping the
     * license check, the movement wait and parameter scheduling.
     */
    private void maybeStartCheckLicense() {
        logger.atTrace().log("Is going to start check license: ", !isInBootloader);
        if (!isInBootloader) {
            checkLicense();
        } else {
            onFinish();
        }
    }

    /**
     * Clearing the cache also makes later offline runs fail, because hasSavedApplication is then
     * false.
     */
    private void onDeviceNotAssignedToApplication() {

        logger.atTrace().log("Cleanup when device is not assigned to application. Removing app from cache.");
        sdkConfRepo.saveApplicationToCache(null);
        onError(SDKStateError.NO_SAVED_APPLICATION.create());
    }

    private void checkLicense() {
        logger.atTrace().log("Checking license.");
        if (SDKApi.INSTANCE.isTestMode() && TEST_DO_NOT_CHECK_LICENSE) {
            maybeStartSchedulingParameters();
        } else {
            LicenseChecker licenseChecker =
                    createLicenseChecker(
                    new TApiCallback<LicenseAndStatus>() {
                        @Override
                        public void onSuccess(LicenseAndStatus value) {
                            logger.atTrace().log("Waiting up to 5s for 0xFE command to start live readings.");
                            // Scheduling starts either on the first car movement event or after
                            // 5000 ms, whichever comes first.
                            new WaitForVehicleMovement(() -> maybeStartSchedulingParameters());
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            MobileAuthenticator.this.onError("Error during license check", throwable);
                        }
                    });
            licenseChecker.start();
        }
    }

    /**
     * Scheduling is started before the caller is told of success.
     */
    private void maybeStartSchedulingParameters() {

        logger.atTrace().log("Maybe start scheduling parameters.");
        SDKApi.INSTANCE.getLiveReadingsController().maybeStartSchedulingParametersFromSubscription();
        onFinish();
    }

    /**
     * With no callback set, success and errors are only logged.
     */
    private void onFinish() {
        logger.atTrace().log("onFinish");
        if (mCallback != null) {
            mCallback.onSuccess(null);
        }
    }

    private void onError(Throwable error) {
        logger.atWarning().withCause(error).log("Got error in authenticating.");
        if (mCallback != null) {
            mCallback.onError(error);
        }
    }

    private void onError(String message, Throwable error) {
        logger.atWarning().withCause(error).log(message);

        if (mCallback != null) {
            mCallback.onError(error);
        }
    }

    protected void postNotification(Event subType) {
        postNotification(subType, null);
    }

    /**
     * Logs the event, then forwards it through SDKApi with an optional payload such as a device
     * array or an error.
     */
    protected void postNotification(Event subType, Object obj) {
        logger.atInfo().log("Posting event: {}, object: ", subType, obj);
        SDKApi.INSTANCE.postNotification(subType, obj);
    }

    @Override
    public void onNotification(@NonNull Event event, @Nullable final Object msg) {
        switch (event) {
            case DONGLE_STATE_CONNECTING_ENDED: {
                logger.atDebug().log("Dongle ended connecting!");
                connectedDongle = (BluetoothDongle) msg;
                // Java binds && tighter than ||, so a manual connection always proceeds, while an
                // automatic one needs the waiting flag set and no firmware installation running.
                if (waitingForDongleToConnect && !isFirmwareUpdate || isManualConnection) {
                    // Flags and the ping counter are reset before the ping, so a retry cycle
                    // starts from zero and a repeated event does not restart the flow twice.
                    isManualConnection = false;
                    waitingForDongleToConnect = false;
                    pingCount = 0;
                    AbstractSession.setForceNewToken();
                    afterDongleConnected();
                }
                break;
            }
            case DONGLE_STATE_DISCONNECTED: {
                logger.atDebug().log("Dongle state is disconnected. Waiting for dongle to connect.");
                // The next connecting-ended event will restart authentication, unless a firmware
                // installation is running.
                waitingForDongleToConnect = true;
                break;
            }
            case FIRMWARE_INSTALLATION_STARTED:
                isFirmwareUpdate = true;
                break;
            case FIRMWARE_INSTALLATION_FINISHED:
            case FIRMWARE_INSTALLATION_ERROR:
                isFirmwareUpdate = false;
                break;
            // The error is reported only if a connection was being awaited; wasWaiting is read
            // before the flag is cleared for that reason.
            case BLUETOOTH_OFF: {
                logger.atDebug().log("Bluetooth is off. Waiting for dongle to connect.");
                boolean wasWaiting = waitingForDongleToConnect;
                waitingForDongleToConnect = false;
                if (mCallback != null && wasWaiting) {
                    mCallback.onError(AuthenticationError.NO_DONGLE_DEVICES_TO_PAIR.causedBy(AuthenticationError.BLUETOOTH_IS_OFF));
                }
                break;
            }


        }
    }

    /**
     * Runs a callback once, on whichever comes first: a car movement event or a 5000 ms timer.
     * Because the timer fires on its own thread, the callback may run there.
     */
    class WaitForVehicleMovement {

        private Timer timer = new Timer();

        private EventListener listener;
        /**
         * Also set when the timeout wins, so it marks the wait as finished rather than a received
         * movement.
         */
        private boolean isVehicleMovementReceived = false;

        /**
         * Both triggers start at once; no caller keeps the instance, so it stays alive through the
         * listener and the timer task.
         */
        WaitForVehicleMovement(Runnable runWhenFinished) {

            listener = SDKApi.INSTANCE.addEventListener().onCarEvents(new OnCarEvents() {
                @Override
                public void onCarMoving(boolean isMoving) {
                        logger.atTrace().log("Received car movement event.");
                        finish(runWhenFinished);
                }
            });

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    logger.atTrace().log("Waited 5s for car movement event.");
                    finish(runWhenFinished);
                }
            }, 5000);
        }

        /**
         * Synchronized with the flag, so the timer thread and event delivery cannot both run the
         * callback; the second caller returns early.
         */
        private synchronized void finish(Runnable runnable) {
            if (isVehicleMovementReceived) {
                return;
            }
            logger.atTrace().log("Finished task of waiting for car movement event.");

            isVehicleMovementReceived = true;
            // Both triggers are removed before the callback runs, so neither fires again
            // afterwards.
            SDKApi.INSTANCE.removeEventListener(listener);
            timer.cancel();
            timer.purge();
            runnable.run();
        }
    }
}
