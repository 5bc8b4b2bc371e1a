/*
 * Exposes dongle and vehicle queries, such as versions, serial, VIN, live readings, battery, logon
 * and status, by sending commands through the SDK's sampling scheduler or calling the device
 * backend, and reports each outcome to a TApiCallback. Asynchronous methods first check SDK
 * preconditions with SDKExceptionUtils, which reports a failed condition to the callback and stops
 * the method. Dongle replies are checked with DongleCommunicationUtils, and anything unexpected
 * becomes a DongleCommandError. Several methods chain: getPairedDevice runs getDeviceSerial then
 * getVersions, and the live-reading queries stack on maybeLogon, which may run logonToVehicle.
 * Paired-dongle information is cached in a field and persisted in the SDK Paper book, while
 * versions and VIN are also pushed into SDKApiState.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLazyArgs;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleLiveItemTypeHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEvents;
import com.solraria.rvd.mobile_sdk.internal.logic.request.StoreBindingResultRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetBatteryVoltageResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetStringResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetSupportedLiveReadingsResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetVersionsResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiCallback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Every asynchronous method delivers its outcome through its callback rather than a return value.
 * Errors from nested calls are passed through to the caller's callback unchanged, so a failure at
 * any step of a chain ends the chain.
 */
public class DefaultVehicleDataRepository implements VehicleDataRepository {
    private static final MobileLogger logger =
            MobileLogger.forVehicleData().inClass("Repository");
    private static final String KEY_MISSED_SAMPLES = "key_missed_samples";
    /**
     * Key under which the paired dongle's DongleInformation is persisted. It is written by
     * savePairedDeviceInfo and read lazily by getPairedDeviceInfo.
     */
    private static final String KEY_DEVICE_ENTITY = "key_device_entity";

    /**
     * In-memory copy of the persisted paired-dongle record. Null means either not yet loaded or
     * nothing saved, so getPairedDeviceInfo goes back to storage on every call while it stays
     * null.
     */
    private DongleInformation pairedDeviceInfo;
    private Context mCtx;

    public DefaultVehicleDataRepository(Context ctx) {
        mCtx = ctx;
    }

    /**
     * First VIN source for both getVehicleVin overloads. Returns null when no binding
     * configuration has been saved, and callers treat null and empty the same through
     * Utils.isNotEmpty.
     */
    private static String getVinFromBindingConf() {
        BindingConfigurationEntity entity = SDKApi.INSTANCE.getVDCConfigurationRepo().getSavedBindingConfiguration();
        return entity == null ? null : entity.getVin();
    }

    @Override
    public void savePairedDeviceInfo(@Nullable DongleInformation deviceInfo) {
        // The field is set before the write so that reads in this process see the new value at
        // once. Passing null clears the cached copy and hands null to writeOrDelete for the stored
        // key.
        pairedDeviceInfo = deviceInfo;
        PaperEx.sdkBook().writeOrDelete(KEY_DEVICE_ENTITY, pairedDeviceInfo);
    }

    @Override
    @Nullable
    public DongleInformation getPairedDeviceInfo() {
        // Lazy load with a null default. When storage has no record the field stays null, the
        // method returns null, and the next call reads storage again.
        if (pairedDeviceInfo == null)
            pairedDeviceInfo = PaperEx.sdkBook()
                    .read(KEY_DEVICE_ENTITY, null);
        return pairedDeviceInfo;
    }

    @Override
    public void getPairedDevice(@NonNull final TApiCallback<DongleInformation> callback) {
        logger.atTrace().log("Getting paired device.");
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

        // The Bluetooth device is captured before the dongle queries so that its address and name
        // can fill the result later. It may be null, in which case mac stays null and name depends
        // only on the dongle reply.
        final BluetoothDongle btDevice
                = SDKApi.INSTANCE.getSamplingScheduler().getBtClient().getConnectedDevice();

        // The serial is queried first and the versions only after it succeeds. An error from
        // either query goes straight to the caller, and no partial DongleInformation is produced.
        getDeviceSerial(new TApiCallback<String>() {
            @Override
            public void onSuccess(String sn) {
                getVersions(new TApiCallback<String[]>() {
                    @Override
                    public void onSuccess(String[] obj) {
                        String name = null;
                        String mac = null;

                        if (btDevice != null) {
                            mac = btDevice.getAddress();
                            name = btDevice.getName();
                        }

                        // The name reported by GET_VERSIONS (index 0) wins over the Bluetooth name
                        // whenever it is non-null. For example, Bluetooth name "OBD-A" with a null
                        // reported name keeps "OBD-A", while a reported "RVD1" replaces it.
                        name = obj[0] == null ? name : obj[0];

                        // These indexes follow the array layout built in getVersions: 1 firmware,
                        // 2 bootloader, 3 Bluetooth module, 4 diagnostic package, 5 hardware.
                        // Index 6, the firmware type, is not used here.
                        String appVersion = obj[1];
                        String pblVersion = obj[2];
                        String btModuleVersion = obj[3];
                        String coverageVersion = obj[4];
                        String hardwareVersion = obj[5];

                        DongleInformation deviceInfo =
                                new DongleInformation(name, mac, sn, appVersion, pblVersion,
                                        btModuleVersion, coverageVersion, hardwareVersion);

                        callback.onSuccess(deviceInfo);
                    }

                    @Override
                    public void onError(Throwable th) {
                        callback.onError(th);
                    }
                });
            }

            @Override
            public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    @Override
    public void getSupportedLiveReadings(@NonNull final TApiCallback<int[]> callback) {
        logger.atTrace().log("Getting supported live readings.");
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        final SDKApi mSdk = SDKApi.INSTANCE;

        // The dongle must be logged on to the vehicle before it is asked for supported live
        // readings. If maybeLogon fails, its error is forwarded and GET_SUPPORTED_LIVE_READINGS is
        // never sent.
        maybeLogon(new TApiCallback<Void>() {
            @Override public void onSuccess(Void obj) {
                mSdk.getSamplingScheduler().execute(
                        DongleRequest.create(EDongleCommand.GET_SUPPORTED_LIVE_READINGS),
                        new IBTClient.WriteCallback() {
                            @Override public void onResponse(
                                    DongleResponse response, @NonNull IBTClient.ResponseCode code,
                                    @Nullable DongleRequest request
                            ) {
                                // isValidResponse returns the reply cast to the requested type, or
                                // null when the code or reply does not match. Null is reported as
                                // an unexpected-device-response error that carries the raw reply
                                // and code.
                                GetSupportedLiveReadingsResponse response2 =
                                        DongleCommunicationUtils
                                                .isValidResponse(response, code,
                                                        GetSupportedLiveReadingsResponse.class);
                                if (response2 != null)
                                    callback.onSuccess(response2.liveReadings);
                                else
                                    callback.onError(DongleCommandError
                                            .createUnexpectedDeviceResponse(EDongleCommand.GET_SUPPORTED_LIVE_READINGS,
                                                    response, code));
                            }
                        });
            }

            @Override public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    @Override
    public void getAvailableLiveReading(@NonNull final TApiCallback<Map<Integer, Boolean>> callback) {
        logger.atTrace().log("Getting available live readings.");
        final SDKApi mSdk = SDKApi.INSTANCE;
        // SAVED_APPLICATION is checked in addition to the usual conditions because the licensed
        // parameter list below comes from the cached application.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.SAVED_APPLICATION)) return;

        getSupportedLiveReadings(new TApiCallback<int[]>() {
            @Override
            public void onSuccess(int[] supportedParams) {
                Subscription appEntity = mSdk.getSdkConfigurationRepo()
                        .getApplicationFromCache();
                // The result's keys are the licensed parameters, not the supported ones, and each
                // value says whether the dongle reported that id. A found index of 0 or more
                // counts as supported. For example, licensed {5, 12} with supported [12, 40] gives
                // {5=false, 12=true}, and 40 is absent because it is not licensed.
                int[] licensedParam = appEntity.getParameters();
                Map<Integer, Boolean> ret = new HashMap<>(licensedParam.length);
                for (int param : licensedParam) {
                    ret.put(param, Utils.arrayContainsAt(supportedParams, param) >= 0);
                }

                callback.onSuccess(ret);
            }

            @Override
            public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    @Override
    public void getAvailableLiveReadingParsed(@NonNull final TApiCallback<Map<LiveReadingId, Boolean>> callback) {
        logger.atTrace().log("Get available and parsed live readings.");
        final SDKApi mSdk = SDKApi.INSTANCE;
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.SAVED_APPLICATION)) return;

        getAvailableLiveReading(new TApiCallback<Map<Integer, Boolean>>() {
            @Override
            public void onSuccess(Map<Integer, Boolean> obj) {
                // A null or empty map yields onSuccess(null) rather than an empty map, so callers
                // must handle a null result.
                if (obj == null || obj.size() == 0) {
                    callback.onSuccess(null);
                    return;
                }

                final Map<LiveReadingId, Boolean> supportedById = new HashMap<>(obj.size());

                ObdDongleLiveItemTypeHolder holder = mSdk.getObdDongleLiveItemTypeHolder();

                for (Integer i : obj.keySet()) {
                    // Numeric ids the holder cannot map to a LiveReadingId are dropped, so the
                    // parsed map can be smaller than the numeric one.
                    LiveReadingId pid = holder.getValueById(i);
                    if (pid != null) { // Do not add not parsed items
                        supportedById.put(pid, obj.get(i));
                    }
                }

                // The comparator puts readings the dongle supports (true) ahead of unsupported
                // ones, then orders by mnemonic within each group. It reads supportedById, so it only works
                // for keys already in supportedById, and a null value there would throw on unboxing.
                TreeMap<LiveReadingId, Boolean> sortedSupport =
                        new TreeMap<>(new Comparator<LiveReadingId>() {
                            @Override
                            public int compare(LiveReadingId o1, LiveReadingId o2) {
                                boolean b1 = supportedById.get(o1);
                                boolean b2 = supportedById.get(o2);
                                // Example: A "RPM" true, B "SPEED" false and C "COOLANT" true sort
                                // as C, A, B. Two ids with the same flag and the same mnemonic
                                // compare as 0, and the TreeMap keeps only one of them.
                                if (b1 != b2) return b1 ? -1 : 1;
                                else return o1.mnemonic.compareTo(o2.mnemonic);
                            }
                        });

                // All entries are already in supportedById before putAll runs, so every lookup the
                // comparator makes during insertion finds a value.
                sortedSupport.putAll(supportedById);

                callback.onSuccess(sortedSupport);
            }

            @Override
            public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    /**
     * Sends GET_VERSIONS and flattens the reply into a fixed 7-slot array. getPairedDevice,
     * getDiagnosticPackageVersion and updateDevice all read it by index, so changing the slot
     * order breaks those callers.
     */
    private void getVersions(@NonNull final TApiCallback<String[]> callback) {
        logger.atTrace().log("Getting versions");
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.GET_VERSIONS),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(
                            DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        GetVersionsResponse versionsResponse =
                                DongleCommunicationUtils.isValidResponse(response, code,
                                        GetVersionsResponse.class);

                        if (versionsResponse != null) {
                            logger.atTrace().log("Got versions: ", versionsResponse);

                            // Slot layout: 0 device name, 1 firmware, 2 bootloader, 3 Bluetooth
                            // module, 4 diagnostic package, 5 hardware, 6 firmware type name.
                            String[] ret = new String[7];
                            ret[0] = versionsResponse.deviceName;
                            ret[1] = versionsResponse.firmwareVersion;
                            ret[2] = versionsResponse.bootloaderVersion;
                            ret[3] = versionsResponse.btModuleFirmware;
                            ret[4] = versionsResponse.diagnosticPackageVersion;
                            ret[5] = versionsResponse.hwVersion;

                            // The firmware type is parsed from the raw reply code. When it is not
                            // recognised, slot 6 holds an empty string rather than null.
                            EFirmwareType ft =
                                    EFirmwareType.parseFromDongleResponse(response.response);
                            ret[6] = ft != null ? ft.name() : "";

                            // SDKApiState is updated only for a valid reply and before the
                            // caller's callback runs, so the callback already sees the new
                            // versions in the shared state.
                            SDKApiState.getInstance().setVersions(versionsResponse);

                            // A missing firmware version is only logged. Success is still
                            // delivered, with slot 1 null or empty.
                            if (Utils.isNullOrEmpty(versionsResponse.firmwareVersion)) {
                                logger.atWarning().log("No APP version present: response: ",
                                        versionsResponse);
                            }

                            callback.onSuccess(ret);
                        } else
                            callback.onError(DongleCommandError.createUnexpectedDeviceResponse(
                                    EDongleCommand.GET_VERSIONS, response, code));
                    }
                }
        );
    }

    @Override
    public void getDiagnosticPackageVersion(@NonNull final TApiCallback<Integer> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

        getVersions(new TApiCallback<String[]>() {
            @Override
            public void onSuccess(String[] obj) {
                // A non-empty diagnostic package version is needed in slot 4. Otherwise the
                // failure is reported as an IllegalStateException whose message includes the whole
                // array.
                if (obj == null || obj.length < 4
                        || !Utils.isNotEmpty(obj[4])) {
                    String msg = "Empty or wrong version string: " + Arrays.toString(obj);
                    logger.atInfo().log(msg);
                    callback.onError(new IllegalStateException(msg));
                } else {
                    // A non-numeric value such as "1.2" makes parseInt throw, and the exception is
                    // sent to onError. Because the try also encloses callback.onSuccess, an
                    // exception thrown by the caller's onSuccess is caught here as well and passed
                    // to onError.
                    try {
                        callback.onSuccess(Integer.parseInt(obj[4]));
                    } catch (Exception e) {
                        logger.atInfo().withCause(e).log("Error during parsing diagnostic package version.");
                        callback.onError(e);
                    }
                }
            }

            @Override
            public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    @Override
    public void getDeviceSerial(@NonNull final TApiCallback<String> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.GET_SERIAL_NUMBER),
                new IBTClient.WriteCallback() {
                    @Override public void onResponse(
                            DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        GetStringResponse strResponse =
                                DongleCommunicationUtils.isValidResponse(response, code,
                                        GetStringResponse.class);
                        if (strResponse != null) {
                            // The serial is masked before logging, and the unmasked value goes
                            // only to the callback.
                            logger.atDebug().log("Device serial number: '", Utils.mask(strResponse.string));
                            callback.onSuccess(strResponse.string);
                        } else
                            callback.onError(DongleCommandError.createUnexpectedDeviceResponse(
                                    EDongleCommand.GET_SERIAL_NUMBER, response, code));
                    }
                }
        );
    }


    /**
     * Blocking counterpart of the callback overload. Failed preconditions throw SDKException, and
     * the scheduler's reply is cast straight to GetStringResponse without the isValidResponse
     * check the asynchronous version performs.
     */
    @Override
    public String getDeviceSerial() throws SDKException {
        SDKExceptionUtils.validateConditionsOrThrowSDKException(
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED);
        GetStringResponse serialNumberResponse = (GetStringResponse) SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.GET_SERIAL_NUMBER));
        logger.atDebug().log("Device serial number: '", Utils.mask(serialNumberResponse.string));
        return serialNumberResponse.string;
    }

    /**
     * Exactly one of three paths runs for each reply. onSuccess gets a non-empty VIN.
     * onNotAvailableCallback runs for NotAvailable, NoResponse or an OK reply with an empty
     * string. onError handles an invalid reply or any other status.
     */
    @Override
    public void getVehicleVin(@NonNull final TApiCallback<String> callback,
                              @NonNull final Runnable onNotAvailableCallback) {
        logger.atTrace().log("Getting vehicle Vin.");
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.GET_VIN),
                new IBTClient.WriteCallback() {
                    @Override public void onResponse(
                            DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        GetStringResponse strResponse =
                                DongleCommunicationUtils.isValidResponse(response, code,
                                        GetStringResponse.class);
                        if (strResponse != null) {
                            switch (strResponse.response) {
                                case NotAvailable:
                                case NoResponse:
                                    onNotAvailableCallback.run();
                                    break;
                                case OK:
                                    logger.atDebug().log("Got VIN: ", Utils.mask(strResponse.string));
                                    // An OK status with an empty VIN is treated like NotAvailable,
                                    // so onSuccess never receives an empty string from this
                                    // method.
                                    if (Utils.isNullOrEmpty(strResponse.string)) {
                                        onNotAvailableCallback.run();
                                        break;
                                    }

                                    final String vin = strResponse.string;
                                    // The VIN is recorded in SDKApiState before the caller is
                                    // notified.
                                    SDKApiState.getInstance().setVehicleVin(vin);

                                    callback.onSuccess(strResponse.string);
                                    break;
                                default:
                                    callback.onError(
                                            DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.GET_VIN,
                                                    response, code));
                                    break;
                            }
                        } else
                            callback.onError(
                                    DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.GET_VIN,
                                            response, code));
                    }
                }
        );
    }

    /**
     * Looks up the VIN in two stages and folds "not available" into onSuccess(null). The
     * binding-configuration stage performs no SDK or connection checks, so it can answer with no
     * dongle connected; the dongle stage applies its own checks in the inner overload.
     */
    @Override
    public void getVehicleVin(@NonNull final TApiCallback<String> callback) {
        logger.atTrace().log("Getting vehicle vin.");
        // 1. first from binding conf
        String strVin = getVinFromBindingConf();
        // The saved VIN is used only when it is non-empty and binding is not needed. For example,
        // a saved VIN while isBindingNeeded() is true still leads to a dongle query.
        if (Utils.isNotEmpty(strVin) && !SDKApi.INSTANCE.isBindingNeeded()) {

            SDKApiState.getInstance().setVehicleVin(strVin);

            callback.onSuccess(strVin);
        } else {
            logger.atDebug().log("Dongle is not configured, getting vin from device.");
            // 2. from device
            getVehicleVin(new TApiCallback<String>() {
                @Override
                public void onSuccess(String obj) {
                    callback.onSuccess(obj);
                }

                @Override
                public void onError(Throwable th) {
                    callback.onError(th);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Not-available from the dongle is reported as a successful null so that
                    // callers of this overload handle a single callback type.
                    callback.onSuccess(null);
                }
            });
        }
    }

    /**
     * Blocking variant. The binding-configuration path returns before any precondition check and,
     * unlike the callback overload, does not write the VIN to SDKApiState.
     */
    @Override
    public String getVehicleVin() throws SDKException {
        String vin = getVinFromBindingConf();
        if (Utils.isNotEmpty(vin) && !SDKApi.INSTANCE.isBindingNeeded()) {
            // Masking is passed as a lambda through LogLazyArgs.lazy instead of being computed
            // before the call.
            logger.atTrace().log("Got vehicle VIN from binding configuration: {}", LogLazyArgs.lazy(()->Utils.mask(vin)));
            return vin;
        }

        // throw sdk exception if fails
        SDKExceptionUtils.validateConditionsOrThrowSDKException(
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED);

        logger.atDebug().log("Dongle is not configured, getting vin from device.");
        // from device

        GetStringResponse getVinResponse = (GetStringResponse) SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.GET_VIN));
        String vinFromDevice = getVinResponse.string;
        logger.atDebug().log("Dongle is not configured, got VIN from device: ", Utils.mask(vinFromDevice));

        return vinFromDevice;
    }

    /**
     * Fetches the backend record for a serial. A backend 404 is turned into onSuccess(null), so a
     * null device means the serial is not registered, while other failures arrive through onError.
     * Only an internet connection is required, not a connected dongle.
     */
    @Override
    public void getDeviceFromBackend(@NonNull final String serial,
                                     @NonNull final TApiCallback<Device> callback) {
        logger.atTrace().log("Getting device from backend.");
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) return;

        // A new DeviceClientSession is created on every call. The DeviceClient is used only inside
        // runOnClient's success callback.
        DeviceClientSession client = NetworkFactory
                .createDeviceClientSession(SDKApi.INSTANCE.getContext());
        client.runOnClient(new TApiCallback<DeviceClient>() {
            @Override public void onSuccess(DeviceClient client) {
                client.getDevice(serial, new TApiCallback<Device>() {
                    @Override
                    public void onSuccess(Device device) {
                        callback.onSuccess(device);
                    }

                    @Override
                    public void onError(Throwable th) {
                        if (SDKExceptionUtils.isBackend404(th)) {
                            // means device does not exist on mobile backend
                            // return null without error
                            callback.onSuccess(null);
                        } else {
                            callback.onError(th);
                        }
                    }
                });
            }

            @Override public void onError(Throwable th) {
                callback.onError(th);
            }
        });
    }

    /**
     * Refreshes the backend's APP and PBL firmware versions from a live dongle query, then stores
     * the updated record locally. The steps are: backend lookup by paired serial, fail if the
     * device is absent, read versions, send two firmware entries, and save. Each ApiCallback is
     * built around the caller's callback, and local storage changes only after the backend call
     * succeeds.
     */
    @Override
    public void updateDevice(@NonNull final TApiCallback<Void> callback) {
        logger.atTrace().log("Updating device.");
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET,
                SDKExceptionUtils.Condition.DEVICE_PAIRED,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

        // The lookup key is the serial of the stored paired record, which this line expects to
        // exist once the DEVICE_PAIRED condition above has passed.
        getDeviceFromBackend(getPairedDeviceInfo().sn, new ApiCallback<>(callback, backendDevice -> {
            if (backendDevice == null) {
                // Unlike getDeviceFromBackend, an unregistered device is an error here because
                // there is no backend record to update.
                callback.onError(new IllegalStateException("Device is not created on backend"));
                return;
            }

            getVersions(new ApiCallback<>(callback, versions -> {
                // Slots 1 and 2 of the getVersions array are the firmware and bootloader versions.
                final String appVersion = versions[1];
                final String pblVersion = versions[2];

                // Exactly two entries are sent, APP and PBL, both using the backend's type strings
                // and both flagged successful.
                final FirmwareVersion[] newFirmwareVersion = new FirmwareVersion[2];

                newFirmwareVersion[0] = new FirmwareVersion();
                newFirmwareVersion[0].setType(EFirmwareType.APP.getStringForBE());
                newFirmwareVersion[0].setVersion(appVersion);
                newFirmwareVersion[0].setSuccess(true);

                newFirmwareVersion[1] = new FirmwareVersion();
                newFirmwareVersion[1].setType(EFirmwareType.PBL.getStringForBE());
                newFirmwareVersion[1].setVersion(pblVersion);
                newFirmwareVersion[1].setSuccess(true);

                // The paired record is read again here, after the asynchronous steps, so any save
                // made in between is taken into account.
                final DongleInformation pairedDeviceInfo = getPairedDeviceInfo();

                // Only the app and PBL versions are refreshed. Name, MAC, serial, Bluetooth
                // module, coverage and hardware versions are copied from the stored record.
                final DongleInformation updatedDeviceInfo =
                        new DongleInformation(pairedDeviceInfo.name, pairedDeviceInfo.mac,
                                pairedDeviceInfo.sn, appVersion, pblVersion,
                                pairedDeviceInfo.btModuleVersion, pairedDeviceInfo.coverageVersion,
                                pairedDeviceInfo.hardwareVersion);

                DeviceClientSession session = NetworkFactory
                        .createDeviceClientSession(SDKApi.INSTANCE.getContext());
                session.runOnClient(new ApiCallback<>(callback, client -> {
                    client.putFirmwareVersion(updatedDeviceInfo.sn, newFirmwareVersion,
                            new ApiCallback<>(callback, Void -> {
                                // Local storage is updated only after the backend accepts the
                                // versions, so a failed upload leaves the stored record unchanged.
                                savePairedDeviceInfo(updatedDeviceInfo);

                                callback.onSuccess(null);
                            }));
                }));

            }));
        }));
    }

    /**
     * Compares the backend's installed-firmware list with the local record's APP and PBL versions.
     * The backend entries are rewritten in place to the local values, and the whole list is
     * uploaded only if at least one entry changed; otherwise it succeeds with no network call.
     * Null arguments are reported as IllegalArgumentException.
     */
    @Override
    public void maybeUpdateDevice(final Device backendDevice,
                                  final DongleInformation entity,
                                  @NonNull final TApiCallback<Void> callback) {
        logger.atTrace().log("Maybe updating device.");
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET,
                SDKExceptionUtils.Condition.DEVICE_PAIRED,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

         if (backendDevice == null || entity == null) {
            callback.onError(new IllegalArgumentException("Empty data"));
            return;
        }

        boolean isAPPDifferent = false;
        boolean isPBLDifferent = false;

        if (Utils.isNotEmpty(backendDevice.getInstalledFirmware())) {
            for (FirmwareVersion fv : backendDevice.getInstalledFirmware()) {
                // An entry is rewritten only when both versions are non-null and differ. For
                // example, backend APP "1.2" with local "1.3" becomes "1.3" and sets
                // isAPPDifferent. A null on either side leaves the entry as it was, and entries of
                // other types are never changed.
                if (fv.getType().equals(EFirmwareType.APP.getStringForBE())
                        && fv.getVersion() != null && entity.appVersion != null
                        && !fv.getVersion().equals(entity.appVersion)) {
                    fv.setVersion(entity.appVersion);
                    isAPPDifferent = true;
                } else if (fv.getType().equals(EFirmwareType.PBL.getStringForBE())
                        && fv.getVersion() != null && entity.pblVersion != null
                        && !fv.getVersion().equals(entity.pblVersion)) {
                    fv.setVersion(entity.pblVersion);
                    isPBLDifferent = true;
                }
            }
        }

        if (isAPPDifferent || isPBLDifferent) {

            DeviceClientSession session = NetworkFactory
                    .createDeviceClientSession(SDKApi.INSTANCE.getContext());
            session.runOnClient(new ApiCallback<>(callback, client -> {
                // The full list is sent, including unchanged entries and types other than APP and
                // PBL, and the FirmwareVersion objects in backendDevice now hold the local
                // versions.
                FirmwareVersion[] installedFirmware =
                        backendDevice.getInstalledFirmware().toArray(new FirmwareVersion[]{});
                // The outcome of the upload is passed straight to the caller's callback through
                // ApiCallback.
                client.putFirmwareVersion(entity.sn, installedFirmware, new ApiCallback<>(callback));
            }));
        } else {
            callback.onSuccess(null);
        }
    }

    /**
     * Asks the dongle to erase its list of paired Bluetooth devices. Only a reply accepted by
     * isValidResponseOk counts as success, and anything else becomes an unexpected-response error.
     */
    @Override
    public void unpairDevices(@NonNull final TApiCallback<Void> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.ERASE_BLUETOOTH_PAIRED_DEVICES),
                new IBTClient.WriteCallback() {
                    @Override public void onResponse(
                            DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError(DongleCommandError
                                    .createUnexpectedDeviceResponse(EDongleCommand.ERASE_BLUETOOTH_PAIRED_DEVICES,
                                            response, code));
                        }
                    }
                });
    }

    /**
     * Sends LOGON_TO_VEHICLE with a one-byte payload of 0 and hands the typed reply to the caller.
     * maybeLogon uses it only when the status is NotLoggedOn.
     */
    @Override
    public void logonToVehicle(@NonNull final TApiCallback<LogonToVehicleResponse> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        logger.atTrace().log("Logon to vehicle.");
        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.LOGON_TO_VEHICLE, new byte[]{0}),
                new IBTClient.WriteCallback() {
                    @Override public void onResponse(
                            DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        LogonToVehicleResponse logonResponse =
                                DongleCommunicationUtils.isValidResponse(response, code,
                                        LogonToVehicleResponse.class);
                        if (logonResponse != null) {
                            callback.onSuccess(logonResponse);
                        } else {
                            callback.onError(DongleCommandError
                                    .createUnexpectedDeviceResponse(EDongleCommand.LOGON_TO_VEHICLE,
                                            response, code));
                        }
                    }
                });
    }


    /**
     * Uses a ping to learn which firmware answers. An OK reply reports false, either bootloader OK
     * code reports true, and any other code is an error.
     */
    @Override
    public void isInBootloader(@NonNull final TApiCallback<Boolean> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;

        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.PING_DONGLE),
                new IBTClient.WriteCallback() {
                    @Override public void onResponse(
                            DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                            switch (response.response) {
                                case OK:
                                    callback.onSuccess(false);
                                    break;
                                case Bootloader_P_OK:
                                case BOOTLOADER_S_OK:
                                    callback.onSuccess(true);
                                    break;
                                default:
                                    callback.onError(DongleCommandError
                                            .createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE,
                                                    response, code));
                                    break;
                            }
                        } else
                            callback.onError(DongleCommandError.createUnexpectedDeviceResponse(
                                    EDongleCommand.PING_DONGLE, response, code));
                    }
                });
    }

    /**
     * Only LicenseRequired, NotLoggedOn, CommsRunning and Failed are delivered as success, even
     * Failed, so the caller decides what each means. Any other status, or a transport code other
     * than OK, is an error.
     */
    @Override
    public void getCommunicationStatus(@NonNull final TApiCallback<EDongleResponse> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        try {
            logger.atTrace().log("Checking communication status.");
            SDKApi.INSTANCE.getSamplingScheduler().execute(
                    DongleRequest.create(EDongleCommand.GET_COMMUNICATION_STATUS),
                    new IBTClient.WriteCallback() {
                        @Override public void onResponse(
                                DongleResponse response, @NonNull IBTClient.ResponseCode code,
                                @Nullable DongleRequest request
                        ) {
                            // Exceptions thrown inside the reply handler, including those from the
                            // caller's callbacks, are only printed, and the callback then receives
                            // neither onSuccess nor onError.
                            try {
                                // Only the transport code is checked here, not isValidResponse,
                                // and the status is read directly from the reply.
                                if (code == IBTClient.ResponseCode.OK) {
                                    switch (response.response) {
                                        case LicenseRequired:
                                        case NotLoggedOn:
                                        case CommsRunning:
                                        case Failed:
                                            callback.onSuccess(response.response);
                                            break;
                                        default:
                                            callback.onError(DongleCommandError
                                                    .createUnexpectedDeviceResponse(EDongleCommand.GET_COMMUNICATION_STATUS,
                                                            response, code));
                                            break;
                                    }
                                } else {
                                    callback.onError(DongleCommandError
                                            .createUnexpectedDeviceResponse(EDongleCommand.GET_COMMUNICATION_STATUS,
                                                    response, code));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs on only when the status is NotLoggedOn. LicenseRequired, CommsRunning and Failed all
     * succeed at once without a logon attempt, and the logon reply itself is discarded.
     */
    @Override
    public void maybeLogon(@NonNull final TApiCallback<Void> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        try {
            logger.atTrace().log("Maybe logon.");
            getCommunicationStatus(new TApiCallback<EDongleResponse>() {
                @Override
                public void onSuccess(EDongleResponse obj) {
                    switch (obj) {
                        case NotLoggedOn:
                            logonToVehicle(new TApiCallback<LogonToVehicleResponse>() {
                                @Override public void onSuccess(LogonToVehicleResponse obj) {
                                    callback.onSuccess(null);
                                }

                                @Override public void onError(Throwable th) {
                                    callback.onError(th);
                                }
                            });
                            break;
                        default:
                            callback.onSuccess(null);
                            break;
                    }
                }

                @Override
                public void onError(Throwable th) {
                    callback.onError(th);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the battery voltage as a float. Success needs an accepted reply of the
     * GetBatteryVoltageResponse subtype with a non-empty parameter array; otherwise an
     * unexpected-response error is reported.
     */
    @Override
    public void getBatteryLevel(@NonNull final TApiCallback<Float> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        logger.atTrace().log("Getting battery level.");
        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.GET_BATTERY_VOLTAGE),
                new IBTClient.WriteCallback() {
                    @Override public void onResponse(
                            DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        if (DongleCommunicationUtils.isValidResponseOk(response, code)
                                && response instanceof GetBatteryVoltageResponse) {
                            GetBatteryVoltageResponse voltageResponse =
                                    (GetBatteryVoltageResponse) response;
                            if (Utils.isNotEmpty(response.params)) {
                                callback.onSuccess(voltageResponse.voltage);
                            } else {
                                callback.onError(DongleCommandError
                                        .createUnexpectedDeviceResponse(EDongleCommand.GET_BATTERY_VOLTAGE,
                                                response, code));
                            }
                        } else
                            callback.onError(DongleCommandError.createUnexpectedDeviceResponse(
                                    EDongleCommand.GET_BATTERY_VOLTAGE, response, code));
                    }
                });
    }

    /**
     * Erases the dongle's diagnostic configuration. isValidResponse is given the base
     * DongleResponse type, so any reply it accepts counts as success, whatever its subtype.
     */
    @Override
    public void eraseAllDiagnosticConfigurationData(@NonNull final TApiCallback<Void> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        logger.atTrace().log("Erase all diagnostic configuration data.");
        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA),
                new IBTClient.WriteCallback() {
                    @Override public void onResponse(
                            DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        DongleResponse response2 =
                                DongleCommunicationUtils.isValidResponse(response, code,
                                        DongleResponse.class);
                        if (response2 != null) {
                            callback.onSuccess(null);
                        } else
                            callback.onError(DongleCommandError.createUnexpectedDeviceResponse(
                                    EDongleCommand.ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA,
                                    response, code));
                    }
                });
    }

    /**
     * The boolean separates two outcomes: false means the command was skipped because the paired
     * dongle's firmware does not support it, and true means the REBOOTED event was cleared.
     * Nothing is sent in the false case.
     */
    @Override
    public void clearEvents_Reboot(@NonNull final TApiCallback<Boolean> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        logger.atTrace().log("Clear events, reboot.");
        if (!canDongleCommandBeExecuted(EDongleCommand.EVENTS_CLEAR)) {
            logger.atInfo().log("Can't execute EVENTS_CLEAR command, skipping.");
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }

        // The payload is the single code of the REBOOTED event, so only that event is cleared.
        DongleRequest eventsClearRequest = DongleRequest.create(EDongleCommand.EVENTS_CLEAR, new byte[]{EEvents.REBOOTED.code});

        SDKApi.INSTANCE.getSamplingScheduler().execute(
                eventsClearRequest,
                (response, code, request) -> {
                    if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(DongleCommandError
                                .createUnexpectedDeviceResponse(EDongleCommand.EVENTS_CLEAR,
                                        response, code));
                    }
                });
    }

    /**
     * Stops vehicle communication. NotLoggedOn also counts as success, so stopping when no session
     * is active is not an error.
     */
    @Override
    public void stopCommunication(@NonNull final TApiCallback<Void> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        logger.atTrace().log("Stop communication.");
        SDKApi.INSTANCE.getSamplingScheduler().execute(
                DongleRequest.create(EDongleCommand.STOP_COMMUNICATION),
                new IBTClient.WriteCallback() {
                    @Override public void onResponse(
                            @Nullable DongleResponse response, @NonNull IBTClient.ResponseCode code,
                            @Nullable DongleRequest request
                    ) {
                        // This two-argument isValidResponse returns a boolean, and the status
                        // switch below runs only when it is true.
                        if (DongleCommunicationUtils.isValidResponse(response, code)) {
                            switch (response.response) {
                                case OK:
                                case NotLoggedOn:
                                    callback.onSuccess(null);
                                    break;
                                default:
                                    callback.onError(DongleCommandError
                                            .createUnexpectedDeviceResponse(EDongleCommand.STOP_COMMUNICATION,
                                                    response, code));
                                    break;
                            }
                        } else
                            callback.onError(DongleCommandError.createUnexpectedDeviceResponse(
                                    EDongleCommand.STOP_COMMUNICATION, response, code));
                    }
                });
    }

    /**
     * Records the binding outcome on the dongle, following the same gate as clearEvents_Reboot.
     * False means the firmware does not support the command and nothing was sent, while true means
     * the dongle accepted the result.
     */
    public void storeBindingResult(boolean successful, @NonNull TApiCallback<Boolean> callback) {
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED)) return;
        if (!canDongleCommandBeExecuted(EDongleCommand.STORE_BINDING_RESULT)) {
            logger.atInfo().log("Can't execute STORE_BINDING_RESULT command, skipping.");
            if (callback != null) {
                callback.onSuccess(false);
            }
            return;
        }

        // StoreBindingResultRequest builds the dongle request from the flag, instead of
        // DongleRequest.create being used as in the other commands.
        DongleRequest storeBindingResultRequest = new StoreBindingResultRequest(successful);

        SDKApi.INSTANCE.getSamplingScheduler().execute(
                storeBindingResultRequest,
                (response, code, request) -> {
                    if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                        callback.onSuccess(true);
                    } else {
                        callback.onError(DongleCommandError
                                .createUnexpectedDeviceResponse(EDongleCommand.STORE_BINDING_RESULT,
                                        response, code));
                    }
                });
    }

    /**
     * Checks whether given Dongle command can be executed based on app's version
     *
     * @param command Dongle command which is checked
     * @return true if can be executed, false otherwise
     */
    private boolean canDongleCommandBeExecuted(EDongleCommand command) {
        // Returns false without reporting anything when the SDK is not initialised or the dongle
        // is not connected or paired, so callers cannot tell these cases apart from an unsupported
        // command.
        if (!SDKExceptionUtils.areSatisfied(
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.DEVICE_PAIRED))
            return false;
        // The check reads the stored paired record through the SDK's repository rather than
        // querying the dongle. The stored appVersion therefore decides support, and updateDevice
        // is what refreshes it after a firmware change.
        DongleInformation pairedDevice = SDKApi.INSTANCE.getVehicleDataRepo()
                .getPairedDeviceInfo();

        // The stored app version string is converted by FirmwareUpdateUtils into the numeric form
        // that EDongleCommand.isSupported compares.
        int[] deviceFirmware = FirmwareUpdateUtils.firmwareStringToArray(pairedDevice.appVersion);

        return command.isSupported(deviceFirmware);
    }
}
