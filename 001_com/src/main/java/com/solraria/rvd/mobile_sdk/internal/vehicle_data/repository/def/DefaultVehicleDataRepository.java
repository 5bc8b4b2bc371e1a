/*
 * Acts as the SDK's vehicle data repository and draws on three sources: commands sent to the
 * connected dongle through the sampling scheduler, local persistence in shared preferences and a
 * Realm-backed task storage, and the backend device REST client. The dongle and backend methods
 * first check SDK conditions and report an unmet one through the callback. They then chain
 * asynchronous steps and pass any step's error unchanged to the caller's callback. Dongle reads
 * queue a request and validate the typed response, and several methods combine them:
 * getPairedDevice reads the serial before the versions, and getSupportedLiveReadings logs on
 * first. The only field written after construction is the cached VIN.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.IBluetoothDevice;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory.DongleCommandErrorType;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory.NetworkErrorType;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory.SDKInstanceErrorType;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.Condition;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.ThreadSafeLocalStorage;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleConst;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleLiveItemTypeHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEvents;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetBatteryVoltageResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetStringResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetSupportedLiveReadingsResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetVersionsResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.VehicleData;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.areSatisfiedOrCallOnError;
import static com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.areSatisfiedOrReturnException;

/**
 * Callbacks can run before the calling method returns, for example on failed preconditions,
 * missing storage or the missed-sample methods, or later from scheduler, storage or network
 * callbacks, so callers should not depend on either order.
 */
@SuppressWarnings("WeakerAccess")
public class DefaultVehicleDataRepository implements VehicleDataRepository {

    /**
     * Log tag used by every MobileLogger call here, except the warning in getVersions, which logs
     * under "SDK".
     */
    private static final String TAG = "VEHD";

    /**
     * Shared-preference key that holds the paired DeviceInfo as JSON; savePairedVehicleData writes
     * it and getSavedPairedDevice reads it.
     */
    private static final String KEY_DEVICE_ENTITY = "key_device_entity";
    /**
     * Shared-preference key for the int array of missed samples; it is read and written only
     * through mCtx.
     */
    private static final String KEY_MISSED_SAMPLES = "key_missed_samples";

    /**
     * Context given at construction; only the missed-sample methods use it, while the
     * paired-device preference goes through SDKApi's context.
     */
    private Context mCtx;

    /**
     * Last VIN obtained; it is set only when a non-empty VIN comes from the dongle or from the
     * binding configuration, starts as null, is not persisted, and is not cleared when a later
     * lookup finds no VIN.
     */
    private String vin = null;

    /**
     * Returns the cached VIN without querying the dongle; it stays null until a getVehicleVin call
     * has produced a non-empty value.
     */
    @Override
    public String getPairedVehicleVin() {
        return vin;
    }


    /**
     * Only keeps the context for the missed-sample preferences; no dongle, storage or network work
     * starts here.
     */
    public DefaultVehicleDataRepository(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Serialises the device to JSON and stores it under KEY_DEVICE_ENTITY; a null argument passes
     * null to setString instead of JSON.
     */
    @Override
    public void savePairedVehicleData(@Nullable DeviceInfo deviceEntity) {
        MobileLogger.t(TAG, null, "savePairedVehicleData", "REPO");
        // Uses SDKApi's context rather than mCtx, so this write depends on the SDK holding a
        // context.
        SharedPreferenceUtils.setString(SDKApi.INSTANCE.getContext(),
                KEY_DEVICE_ENTITY, deviceEntity == null ? null : GsonUtils.getJson().toJson(deviceEntity));
    }

    /**
     * Returns null in three cases: SDKApi has no context, nothing or an empty string is stored, or
     * the stored JSON fails to parse; a parse failure is logged as a warning rather than thrown.
     */
    @Override
    public DeviceInfo getSavedPairedDevice() {
        MobileLogger.t(TAG, null, "getSavedPairedDevice", "REPO");
        Context context = SDKApi.INSTANCE.getContext();
        if (context != null) {
            String json = SharedPreferenceUtils.getString(context, KEY_DEVICE_ENTITY, null);
            if (Utils.isNullOrEmpty(json)) {
                return null;
            }
            DeviceInfo fromJson = null;
            try {
                fromJson = GsonUtils.getJson().fromJson(json, DeviceInfo.class);
            } catch (Exception e) {
                MobileLogger.w(TAG, null, "Error while parsing application entity", e, "REPO");
            }
            return fromJson;
        }
        return null;
    }

    /**
     * Builds a DeviceInfo in two dongle round trips, serial first and then versions, and calls
     * back with success only when both succeed. MAC and name come from the connected Bluetooth
     * device when there is one, but the versions response then replaces the name with its device
     * name.
     */
    @Override
    public void getPairedDevice(@NonNull final TApiCallback<DeviceInfo> callback) {
        MobileLogger.t(TAG, null, " getPairedDevice", "REPO");
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        // Shared by both nested callbacks; each step fills its own fields, so the object is
        // complete only at the final onSuccess.
        @NonNull
        final DeviceInfo device = new DeviceInfo();

        IBluetoothDevice btDevice = SDKApi.INSTANCE.getSamplingScheduler().getCommunicationService().getConnectedDevice();
        // With no connected Bluetooth device, mac and name stay unset here and the chain still
        // runs.
        if (btDevice != null) {
            device.mac = btDevice.getAddress();
            device.name = btDevice.getName();
        }

        // getDeviceSerial runs its own precondition check; errors from it or from getVersions
        // reach the caller's callback unchanged.
        getDeviceSerial(new TApiCallback<String>() {
            @Override
            public void onSuccess(final String serial) {

                device.sn = serial;
                // Versions are requested only after the serial succeeds, so a serial failure never
                // sends GET_VERSIONS.
                getVersions(new TApiCallback<String[]>() {
                    @Override
                    public void onSuccess(String[] obj) {
                        // Indices follow the array built in getVersions: 0 name, 1 app firmware, 2
                        // bootloader, 3 BT module, 4 diagnostic package, 5 hardware; slot 6, the
                        // firmware type, is not stored in the device.
                        device.name = obj[0];     // device name
                        device.appVersion = obj[1];
                        device.pblVersion = obj[2];
                        device.btModuleVersion = obj[3];
                        device.coverageVersion = obj[4];
                        device.hardwareVersion = obj[5];

                        callback.onSuccess(device);
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Makes sure of a vehicle logon through maybeLogon, then asks the dongle for the live reading
     * IDs it supports and passes the int array from the response on as is. This is the only
     * request in this class sent with queue; all the others use queuePriority.
     */
    @Override
    public void getSupportedLiveReadings(@NonNull final TApiCallback<int[]> callback) {
        MobileLogger.t(TAG, null, "getSupportedLiveReadings", "REPO");
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        final SDKApi mSdk = SDKApi.INSTANCE;

        maybeLogon(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                // Runs only after maybeLogon reports success, so the request is never queued when
                // the status check or the logon fails.
                mSdk.getSamplingScheduler().queue(DongleRequest.create(EDongleCommand.GET_SUPPORTED_LIVE_READINGS), new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {

                        // A null result from isValidResponse becomes an unexpected-device-response
                        // error that carries the command, the response and the code.
                        GetSupportedLiveReadingsResponse response2 = DongleCommunicationUtils.isValidResponse(response, code, GetSupportedLiveReadingsResponse.class);
                        if (response2 != null) {
                            int[] ret = response2.liveReadings;
                            callback.onSuccess(ret);

                        }else{
                            callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_SUPPORTED_LIVE_READINGS, response, code));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Answers, for each parameter the cached application is licensed for, whether the dongle
     * supports it. Example: licensed [5, 12] and supported [12, 40] give {5=false, 12=true}; 40 is
     * absent because only licensed parameters become keys, and a parameter licensed twice yields
     * one entry.
     */
    @Override
    public void getAvailableLiveReading(@NonNull final TApiCallback<Map<Integer, Boolean>> callback) {
        MobileLogger.t(TAG, null, "getAvailableLiveReading", "REPO");
        final SDKApi mSdk = SDKApi.INSTANCE;
        // SAVED_APPLICATION is required because onSuccess reads the cached application entity's
        // parameters.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED,
                Condition.SAVED_APPLICATION)) {
            return;
        }

        getSupportedLiveReadings(new TApiCallback<int[]>() {
            @Override
            public void onSuccess(int[] supportedParams) {
                // Read once the dongle has answered, so the licensed list reflects the cache at
                // that moment, not at call time.
                ApplicationEntity appEntity = mSdk.getSdkConfigurationRepo().getApplicationFromCache();
                int[] licensedParam = appEntity.getParameters();

                Map<Integer, Boolean> ret = new HashMap<>(licensedParam.length);
                for (int param : licensedParam) {
                    // A non-negative index from arrayContainsAt counts as supported; a negative
                    // one counts as not supported.
                    ret.put(param, Utils.arrayContainsAt(supportedParams, param) >= 0);
                }
                callback.onSuccess(ret);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }


    /**
     * Turns the integer-keyed availability map into DonglePID keys and returns it sorted. A null
     * or empty map from getAvailableLiveReading gives success with null, not an empty map.
     */
    @Override
    public void getAvailableLiveReadingParsed(@NonNull final TApiCallback<Map<DonglePID, Boolean>> callback) {
        MobileLogger.t(TAG, null, "getAvailableLiveReadingParsed", "REPO");
        final SDKApi mSdk = SDKApi.INSTANCE;
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED,
                Condition.SAVED_APPLICATION)) {
            return;
        }

        getAvailableLiveReading(new TApiCallback<Map<Integer, Boolean>>() {
            @Override
            public void onSuccess(Map<Integer, Boolean> obj) {
                if (obj == null || obj.size() == 0) {
                    callback.onSuccess(null);
                    return;
                }

                final Map<DonglePID, Boolean> tmp = new HashMap<>(obj.size());
                ObdDongleLiveItemTypeHolder holder = mSdk.getObdDongleLiveItemTypeHolder();
                // IDs that the live item type holder cannot resolve are dropped, so the result can
                // hold fewer entries than the input.
                for (Integer i : obj.keySet()) {
                    DonglePID pid = holder.getValueById(i);
                    if (pid != null) tmp.put(pid, obj.get(i));
                }

                // available readings first, then by mnemonic
                Map<DonglePID, Boolean> sorted = new TreeMap<>(new Comparator<DonglePID>() {
                    @Override
                    public int compare(DonglePID o1, DonglePID o2) {
                        // Availability is looked up in tmp, so the comparator only handles keys
                        // present there, which putAll below guarantees. Example: RPM=true,
                        // COOLANT=true and ABS=false sort as COOLANT, RPM, ABS.
                        boolean b1 = tmp.get(o1);
                        boolean b2 = tmp.get(o2);
                        // With equal availability the mnemonic decides; two PIDs with the same
                        // availability and the same mnemonic compare as 0, so the TreeMap keeps a
                        // single entry for them.
                        if (b1 == b2) {
                            return o1.mnemonic.compareTo(o2.mnemonic);
                        } else {
                            return b1 ? -1 : 1;
                        }
                    }
                });

                sorted.putAll(tmp);
                callback.onSuccess(sorted);
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Sends GET_VERSIONS and packs the reply into a 7-element array. getPairedDevice,
     * getDiagnosticPackageVersion and updateDevice index this array by position, so the slot order
     * is a contract with those callers.
     */
    private void getVersions(@NonNull final TApiCallback<String[]> callback) {
        MobileLogger.t(TAG, null, "getVersions", "REPO");
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        SDKApi sdk = SDKApi.INSTANCE;

        sdk.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.GET_VERSIONS), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {

                GetVersionsResponse response2 = DongleCommunicationUtils.isValidResponse(response, code, GetVersionsResponse.class);
                if (response2 != null) {
                    // The size of 7 is fixed: slots 0 to 5 copy the typed response fields and slot
                    // 6 holds the firmware type.
                    String[] ret = new String[7];
                    ret[0] = response2.deviceName;
                    ret[1] = response2.firmwareVersion;
                    ret[2] = response2.bootloaderVersion;
                    ret[3] = response2.btModuleFirmware;
                    ret[4] = response2.diagnosticPackageVersion;
                    ret[5] = response2.hwVersion;

                    // The firmware type is parsed from the raw response; when parsing yields null,
                    // slot 6 gets an empty string, so it is never null.
                    EFirmwareType ft = EFirmwareType.parseFromDongleResponse(response.response);
                    ret[6] = ft != null ? ft.name() : "";

                    // An empty firmware version only logs a warning; the array is still delivered,
                    // so slot 1 can reach consumers empty or null.
                    if (Utils.isNullOrEmpty(response2.firmwareVersion)) {
                        MobileLogger.w("SDK", null, "No APP version present: response: " + response2, null, "REPO");
                    }
                    callback.onSuccess(ret);

                } else {
                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_VERSIONS, response, code));
                }
            }
        });
    }

    /**
     * Reads the diagnostic package version from slot 4 of the versions array and parses it as a
     * decimal integer. Example: "27" yields 27, while a non-numeric value such as "2.7" ends in
     * onError with the NumberFormatException.
     */
    @Override
    public void getDiagnosticPackageVersion(@NonNull final TApiCallback<Integer> callback) {
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }
        getVersions(new TApiCallback<String[]>() {
            @Override
            public void onSuccess(String[] obj) {
                // A null array or an empty slot 4 becomes an IllegalStateException whose message
                // lists the array contents.
                if (obj == null || obj.length < 4 || !Utils.isNotEmpty(obj[4])) {
                    String msg = "Empty or wrong version string: " + Arrays.toString(obj);
                    MobileLogger.i(TAG, null, msg, "REPO");
                    callback.onError(new IllegalStateException(msg));
                    return;
                }

                // A parse failure is logged at info level and forwarded to the caller as is.
                try {
                    int ret = Integer.parseInt(obj[4]);
                    callback.onSuccess(ret);
                } catch (Exception e) {
                    MobileLogger.i(TAG, null, "Error during parsing 'DiagnosticPackageVersion': " + e.getMessage(), e, "REPO");
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    /**
     * Asks the dongle for its serial number; the string is passed through unchanged, and only the
     * log line masks it.
     */
    @Override
    public void getDeviceSerial(@NonNull final TApiCallback<String> callback) {
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        SDKApi sdk = SDKApi.INSTANCE;

        sdk.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.GET_SERIAL_NUMBER), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {

                GetStringResponse response2 = DongleCommunicationUtils.isValidResponse(response, code, GetStringResponse.class);

                if (response2 != null) {
                    String deviceSerial = response2.string;
                    MobileLogger.d(TAG, null, "Device serial number: '" + Utils.mask(deviceSerial) + "\'", "REPO");
                    callback.onSuccess(deviceSerial);

                } else {
                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_SERIAL_NUMBER, response, code));
                }
            }
        });

    }

    /**
     * Reads the VIN straight from the dongle, with three outcomes per response. A non-empty VIN is
     * cached in vin and goes to the callback. A missing VIN runs onNotAvailableCallback instead of
     * any callback method. Anything else is an error.
     */
    @Override
    public void getVehicleVin(@NonNull final TApiCallback<String> callback, @NonNull final Runnable onNotAvailableCallback) {
        MobileLogger.t(TAG, null, "getVehicleVin 1", "REPO");
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        SDKApi sdk = SDKApi.INSTANCE;

        sdk.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.GET_VIN),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {

                        GetStringResponse response2 = DongleCommunicationUtils.isValidResponse(response, code, GetStringResponse.class);

                        if (response2 != null) {
                            // Inside a valid typed response, an OK status with an empty string is
                            // handled like NotAvailable, NoResponse shares the not-available path,
                            // and any other status is an error.
                            switch (response2.response) {
                                case OK:
                                    MobileLogger.d(TAG, null, "got VIN: " + Utils.mask(response2.string), "REPO");
                                    if (Utils.isNullOrEmpty(response2.string)) {
                                        onNotAvailableCallback.run();
                                    } else {
                                        // Qualified with the outer class because this code runs
                                        // inside the anonymous callback.
                                        DefaultVehicleDataRepository.this.vin = response2.string;
                                        callback.onSuccess(response2.string);
                                    }
                                    break;
                                case NotAvailable:
                                case NoResponse:
                                    onNotAvailableCallback.run();
                                    break;
                                default:
                                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_VIN, response, code));
                                    break;
                            }

                        } else {
                            callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_VIN, response, code));
                        }
                    }
                });
    }

    /**
     * Prefers the VIN from the saved binding configuration, but only when it is non-empty and
     * SDKApi reports the configuration status as true; otherwise it asks the dongle. Unlike the
     * two-argument form, a VIN the dongle cannot provide ends in onSuccess(null), so callers get
     * null rather than an error. No precondition check happens here; the dongle path does its own.
     */
    @Override
    public void getVehicleVin(@NonNull final TApiCallback<String> callback) {
        MobileLogger.t(TAG, null, "getVehicleVin 2", "REPO");

        getVinFromBindingConf(new TApiCallback<String>() {
            @Override
            public void onSuccess(String strVin) {
                if (Utils.isNotEmpty(strVin) && SDKApi.INSTANCE.getConfigurationStatus()) {
                    // Caches the configuration VIN; a null or empty value never reaches this line,
                    // so an earlier vin stays in place.
                    vin = strVin;
                    callback.onSuccess(strVin);
                } else {
                    MobileLogger.d(TAG, null, "Dongle is not configured, getting vin from device", "REPO");
                    getVehicleVin(new TApiCallback<String>() {
                        @Override
                        public void onSuccess(String obj) {
                            callback.onSuccess(obj);
                        }

                        @Override
                        public void onError(Throwable t) {
                            callback.onError(t);
                        }
                    }, new Runnable() {
                        // Turns the dongle's not-available outcome into a successful null result.
                        @Override
                        public void run() {
                            callback.onSuccess(null);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });

    }

    /**
     * Gives the VIN of the saved binding configuration, or null when none is saved; getVehicleVin
     * checks the value for emptiness.
     */
    private static void getVinFromBindingConf(final TApiCallback<String> callback) {
        MobileLogger.t(TAG, null, "getVinFromBindingConf", "REPO");
        SDKApi.INSTANCE.getVDCConfigurationRepo().getSavedBindingConfiguration(new TApiCallback<BindingConfigurationEntity>() {
            @Override
            public void onSuccess(BindingConfigurationEntity entity) {
                if (entity != null) {
                    MobileLogger.d(TAG, null, "got VIN (from BindConf): " + Utils.mask(entity.getVin()), "REPO");
                    callback.onSuccess(entity.getVin());
                } else {
                    MobileLogger.t(TAG, null, "Empty VIN (from BindConf)", "REPO");
                    callback.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }


    //region SAVE VEHICLE DATA

    @Override
    public void saveMDS(final long date, @Nullable final VehicleData vehicleData, @NonNull final TApiCallback<Void> callback) {
        // Stores one sample as a new Realm row holding the date and the sample serialised to JSON.
        // Each call adds a row, so saving the same date twice leaves two rows, and the single-row
        // lookup by date returns only one of them. Without storage the error is reported at once,
        // before the method returns.
        @Nullable final ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if (storage != null) {
            // The write runs as a TransactionTask queued on the storage; onSuccess or onError
            // reports after run completes or throws.
            storage.addTask(storage.new TransactionTask() {
                @Override
                protected Object run(@NonNull Realm realm) throws Exception {
                    VehicleDataLSModel vd = realm.createObject(VehicleDataLSModel.class);
                    vd.setDate(date);
                    vd.setVehicleData(GsonUtils.getJson().toJson(vehicleData));
                    return null;
                }

                @Override
                protected void onSuccess(Object ret) {
                    callback.onSuccess(null);
                }

                @Override
                protected void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        } else {
            callback.onError(SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }

    }

    /**
     * Lists the dates of all stored samples in the order findAll returns them; with no rows the
     * result is null, not an empty collection.
     */
    @Override
    public void getSavedMDS(@NonNull final TApiCallback<Collection<Long>> callback) {
        @Nullable final ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if (storage != null) {
            storage.addTask(storage.new TransactionTask<Collection<Long>>() {
                @Override
                protected Collection<Long> run(@NonNull Realm realm) throws Exception {

                    RealmResults<VehicleDataLSModel> list = findAll(VehicleDataLSModel.class);
                    if (list == null || list.isEmpty()) {
                        return null;
                    }

                    // Only the dates are copied out into a plain list, which is what the callback
                    // receives.
                    List<Long> ret = new ArrayList<>(list.size());
                    for (VehicleDataLSModel vd : list) {
                        ret.add(vd.getDate());
                    }
                    return ret;
                }

                @Override
                protected void onSuccess(Collection<Long> ret) {
                    callback.onSuccess(ret);
                }

                @Override
                protected void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        } else {
            callback.onError(SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }
    }

    /**
     * Loads one sample by exact date and deserialises its JSON back into VehicleData. An unknown
     * date gives onSuccess(null); a parse exception escapes run.
     */
    @Override
    public void getSavedMDS(final long date, @NonNull final TApiCallback<VehicleData> callback) {
        @Nullable final ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if (storage != null) {
            storage.addTask(storage.new TransactionTask() {
                @Override
                protected Object run(@NonNull Realm realm) throws Exception {
                    RealmModel rm = findByFieldName(VehicleDataLSModel.class, "date", date);
                    if (rm != null) {
                        VehicleDataLSModel vd = (VehicleDataLSModel) rm;
                        return GsonUtils.getJson().fromJson(vd.getVehicleData(), VehicleData.class);
                    }

                    return null;
                }

                @Override
                protected void onSuccess(Object ret) {
                    callback.onSuccess((VehicleData) ret);
                }

                @Override
                protected void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        } else {
            callback.onError(SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }
    }

    /**
     * Deletes the row found for the date; a date with no row is not an error and still reports
     * success.
     */
    @Override
    public void removeMDS(final long date, @NonNull final TApiCallback<Void> callback) {
        @Nullable final ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if (storage != null) {
            storage.addTask(storage.new TransactionTask() {
                @Override
                protected Object run(@NonNull Realm realm) throws Exception {
                    RealmModel rm = findByFieldName(VehicleDataLSModel.class, "date", date);
                    if (rm != null) {
                        VehicleDataLSModel vd = (VehicleDataLSModel) rm;
                        vd.deleteFromRealm();
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object ret) {
                    callback.onSuccess(null);
                }

                @Override
                protected void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        } else {
            callback.onError(SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }
    }


    //endregion

    //region MISSED SAMPLES
    @Override
    public void saveMissedMDSSamples(@Nullable int[] missedSamples, @NonNull TApiCallback<Void> callback) {
        // Writes the array and reports success before returning; a null array is passed straight
        // to setIntArray.
        SharedPreferenceUtils.setIntArray(mCtx, KEY_MISSED_SAMPLES, missedSamples);
        callback.onSuccess(null);
    }

    @Override
    public void getMissedMDSSamples(@NonNull TApiCallback<int[]> callback) {
        // Whatever getIntArray returns goes to the callback unchecked.
        int[] inta = SharedPreferenceUtils.getIntArray(mCtx, KEY_MISSED_SAMPLES);
        callback.onSuccess(inta);
    }
    //endregion

    //region BACKEND REST


    @Override
    public void getDeviceFromBackend(@NonNull final String serial, @NonNull final TApiCallback<Device> callback) {
        // Looks up a device record by serial on the backend. A 404 becomes onSuccess(null), so
        // callers tell an unregistered device from a failure by the null result; any other error
        // passes through.
        MobileLogger.t(TAG, null, "getDeviceFromBackend", "REPO");
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.CONNECTED_TO_INTERNET)) {
            return;
        }

        // A new device client session is created for each call.
        DeviceClientSession client = SessionFactory.createDeviceClientSession(SDKApi.INSTANCE.getContext());
        client.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                client.getDevice(serial, new TApiCallback<Device>() {
                    @Override
                    public void onSuccess(Device obj) {
                        callback.onSuccess(obj);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // isBackend404 separates a missing record from all other network failures.
                        if (NetworkErrorType.isBackend404(t)) {
                            callback.onSuccess(null);
                        } else {
                            callback.onError(t);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
    }

    @Override
    public void updateDevice(@NonNull final TApiCallback<Void> callback) {
        // Pushes the dongle's current APP and PBL firmware versions to the backend for the saved
        // paired device, then saves them locally. The steps are: fetch the backend record by the
        // saved serial, which must exist; read the versions from the dongle; PUT a two-entry
        // FirmwareVersion array; and only after the PUT succeeds, persist the updated DeviceInfo.
        MobileLogger.t(TAG, null, "updateDevice", "REPO");
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.CONNECTED_TO_INTERNET,
                Condition.DEVICE_PAIRED,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        // The saved entity supplies the serial and is changed further down; DEVICE_PAIRED is among
        // the conditions checked above.
        final DeviceInfo savedEntity = getSavedPairedDevice();

        getDeviceFromBackend(savedEntity.sn, new TApiCallback<Device>() {
            @Override
            public void onSuccess(final Device backendDevice) {
                // The record's content is not used here; it only shows that the device exists on
                // the backend.
                if (backendDevice == null) {
                    callback.onError(new IllegalStateException("Device is not created on backend"));
                    return;
                }
                getVersions(new TApiCallback<String[]>() {
                    @Override
                    public void onSuccess(String[] obj) {
                        String appVersion = obj[1];
                        String pblVersion = obj[2];
                        // Element 0 is the APP entry and element 1 the PBL entry, each typed with
                        // the backend string from EFirmwareType.
                        FirmwareVersion[] newFirmwareVersion = new FirmwareVersion[2];

                        newFirmwareVersion[0] = new FirmwareVersion();
                        newFirmwareVersion[0].setType(EFirmwareType.APP.getStringForBE());
                        newFirmwareVersion[0].setVersion(appVersion);
                        // Changes to savedEntity stay in memory until savePairedVehicleData runs
                        // below, so a failed PUT leaves the stored copy unchanged.
                        savedEntity.appVersion = appVersion;

                        newFirmwareVersion[1] = new FirmwareVersion();
                        newFirmwareVersion[1].setType(EFirmwareType.PBL.getStringForBE());
                        newFirmwareVersion[1].setVersion(pblVersion);
                        savedEntity.pblVersion = pblVersion;
                        DeviceClientSession client = SessionFactory.createDeviceClientSession(SDKApi.INSTANCE.getContext());
                        client.runOnClient(new TApiCallback<DeviceClient>() {
                            @Override
                            public void onSuccess(DeviceClient client) {
                                client.putFirmwareVersion(savedEntity.sn, newFirmwareVersion, new TApiCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void obj) {
                                        // Persisting only after the backend accepted the versions
                                        // keeps the two in step; isFirmwareAtLeast reads
                                        // appVersion from this saved copy.
                                        savePairedVehicleData(savedEntity);
                                        callback.onSuccess(null);
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        callback.onError(t);
                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable t) {
                                callback.onError(t);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });


    }

    @Override
    public void maybeUpdateDevice(Device backendDevice, final DeviceInfo entity, @NonNull final TApiCallback<Void> callback) {
        // Compares the backend's installed firmware list with the versions in entity. Only when
        // the APP or PBL entry differs does it PUT the whole edited list back; otherwise it
        // succeeds without any network call.
        MobileLogger.t(TAG, null, "maybeUpdateDevice", "REPO");
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.CONNECTED_TO_INTERNET,
                Condition.DEVICE_PAIRED,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        // Both inputs are required; either one being null ends in an IllegalArgumentException.
        if (backendDevice == null || entity == null) {
            callback.onError(new IllegalArgumentException("Empty data"));
            return;
        }

        boolean isAPPDifferent = false;
        boolean isPBLDifferent = false;

        // Entries are edited in place inside backendDevice, so the caller's object shows the new
        // versions even if the PUT later fails. An entry changes only when both versions are
        // non-null and unequal. Example: backend APP "1.4.5" and entity.appVersion "1.4.6" set the
        // entry to "1.4.6" and mark APP as different; a null entity.pblVersion leaves PBL
        // untouched.
        if (Utils.isNotEmpty(backendDevice.getInstalledFirmware())) {
            for (FirmwareVersion fv : backendDevice.getInstalledFirmware()) {

                if (fv.getType().equals(EFirmwareType.APP.getStringForBE()) && fv.getVersion() != null && entity.appVersion != null &&
                        !fv.getVersion().equals(entity.appVersion)) {
                    fv.setVersion(entity.appVersion);
                    isAPPDifferent = true;
                } else if (fv.getType().equals(EFirmwareType.PBL.getStringForBE()) && fv.getVersion() != null && entity.pblVersion != null &&
                        !fv.getVersion().equals(entity.pblVersion)) {
                    fv.setVersion(entity.pblVersion);
                    isPBLDifferent = true;
                }
            }
        }

        // An empty or missing installed list also ends here with success, since neither flag can
        // be set.
        if (!isAPPDifferent && !isPBLDifferent) {
            callback.onSuccess(null);
        } else {
            DeviceClientSession clientSession = SessionFactory.createDeviceClientSession(SDKApi.INSTANCE.getContext());
            clientSession.runOnClient(new TApiCallback<DeviceClient>() {
                @Override
                public void onSuccess(DeviceClient client) {
                    // The full list is sent, not only the changed entries, so entries of other
                    // firmware types go back exactly as the backend had them.
                    client.putFirmwareVersion(entity.sn, backendDevice.getInstalledFirmware().toArray(new FirmwareVersion[backendDevice.getInstalledFirmware().size()]), new TApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void obj) {
                            callback.onSuccess(null);
                        }

                        @Override
                        public void onError(Throwable t) {
                            callback.onError(t);
                        }
                    });
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        }
    }


    //endregion

    @Override
    public void unpairDevices(@NonNull final TApiCallback<Void> callback) {
        // Sends ERASE_BLUETOOTH_PAIRED_DEVICES; success needs only a response that passes
        // isValidResponseOk, and no data is returned.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        SDKApi sdk = SDKApi.INSTANCE;

        sdk.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.ERASE_BLUETOOTH_PAIRED_DEVICES), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {
                if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                    callback.onSuccess(null);
                } else {
                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.ERASE_BLUETOOTH_PAIRED_DEVICES, response, code));
                }
            }
        });
    }

    @Override
    public void logonToVehicle(@NonNull final TApiCallback<LogonToVehicleResponse> callback) {
        // Sends LOGON_TO_VEHICLE with a one-byte payload. On a valid typed response it posts
        // CAR_CONNECTED before handing the response to the caller, so listeners get the event
        // first.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }
        MobileLogger.t(TAG, null, "logonToVehicle", "REPO");
        SDKApi sdk = SDKApi.INSTANCE;

        sdk.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.LOGON_TO_VEHICLE, new byte[]{0}), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {

                LogonToVehicleResponse response2 = DongleCommunicationUtils.isValidResponse(response, code, LogonToVehicleResponse.class);
                if (response2 != null) {
                    // Posted only on success; a failed logon posts nothing.
                    SDKApi.INSTANCE.postNotification(IEventsInterface.Event.CAR_CONNECTED);
                    callback.onSuccess(response2);
                } else {
                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.LOGON_TO_VEHICLE, response, code));
                }
            }
        });
    }

    @Override
    public void isInBootloader(@NonNull final TApiCallback<Boolean> callback) {
        // Pings the dongle and sorts the status: OK gives false, either bootloader status gives
        // true, and any other status or an invalid response is an error.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        SDKApi.INSTANCE.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.PING_DONGLE), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {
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
                            callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE, response, code));
                            break;
                    }

                } else {
                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.PING_DONGLE, response, code));
                }
            }
        });
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void getCommunicationStatus(@NonNull final TApiCallback<EDongleResponse> callback) {
        // Returns one of four dongle statuses as a success; only response code OK is accepted. An
        // exception thrown while queueing or while handling the response is printed and not passed
        // on, and in that case the callback is not called.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        try {
            MobileLogger.t(TAG, null, "checking communication status", "REPO");
            SDKApi.INSTANCE.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.GET_COMMUNICATION_STATUS), new IBTClient.WriteCallback() {
                @Override
                public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {
                    try {
                        if (code == IBTClient.ResponseCode.OK) {
                            // No isValidResponse helper is used here; the response status is read
                            // directly once the code is OK.
                            switch (response.response) {
                                case NotLoggedOn:
                                case CommsRunning:
                                case Failed:
                                case LicenseRequired:
                                    callback.onSuccess(response.response);
                                    break;
                                default:
                                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_COMMUNICATION_STATUS, response, code));
                                    break;
                            }
                        } else {
                            callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_COMMUNICATION_STATUS, response, code));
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

    @SuppressWarnings("ConstantConditions")
    @Override
    public void maybeLogon(@NonNull final TApiCallback<Void> callback) {
        // Logs on only when the status is NotLoggedOn. CommsRunning, Failed and LicenseRequired
        // all count as success without a logon, so callers such as getSupportedLiveReadings go on
        // in those states too.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        try {
            MobileLogger.t(TAG, null, "maybeLogon", "REPO");
            getCommunicationStatus(new TApiCallback<EDongleResponse>() {
                @Override
                public void onSuccess(EDongleResponse obj) {
                    switch (obj) {

                        case NotLoggedOn:
                            logonToVehicle(new TApiCallback<LogonToVehicleResponse>() {
                                @Override
                                public void onSuccess(LogonToVehicleResponse obj) {
                                    callback.onSuccess(null);
                                }

                                @Override
                                public void onError(Throwable t) {
                                    callback.onError(t);
                                }
                            });
                            break;
                        default:
                            callback.onSuccess(null);
                            break;
                    }
                }

                @Override
                public void onError(Throwable t) {
                    callback.onError(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void getBatteryLevel(@NonNull final TApiCallback<Float> callback) {
        // Success needs a response that passes isValidResponseOk, is a GetBatteryVoltageResponse
        // and has non-empty params; the voltage field is then returned.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }
        MobileLogger.t(TAG, null, "getBatteryLevel", "REPO");
        SDKApi.INSTANCE.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.GET_BATTERY_VOLTAGE), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {
                if (DongleCommunicationUtils.isValidResponseOk(response, code) && response instanceof GetBatteryVoltageResponse) {
                    GetBatteryVoltageResponse response2 = (GetBatteryVoltageResponse) response;
                    if (Utils.isNotEmpty(response.params)) {
                        callback.onSuccess(response2.voltage);
                    } else {
                        callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_BATTERY_VOLTAGE, response, code));
                    }
                } else {
                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_BATTERY_VOLTAGE, response, code));
                }
            }
        });
    }


    @Override
    public void eraseAllDiagnosticConfigurationData(@NonNull final TApiCallback<Void> callback) {
        // Sends ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA; any response that validates as a plain
        // DongleResponse counts as success.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }
        MobileLogger.t(TAG, null, "eraseAllDiagnosticConfigurationData", "REPO");
        SDKApi.INSTANCE.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {
                DongleResponse response2 = DongleCommunicationUtils.isValidResponse(response, code, DongleResponse.class);
                if (response2 != null) {
                    callback.onSuccess(null);
                } else {
                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA, response, code));
                }
            }
        });
    }

    @Override
    public void clearEvents_Reboot(@NonNull final TApiCallback<Boolean> callback) {
        // Sends EVENTS_CLEAR only when isFirmwareAtLeast passes for DongleConst.FW_VERSION_1_4_6.
        // The Boolean tells the caller whether the command was sent and accepted (true) or skipped
        // (false). Exceptions from isFirmwareAtLeast, such as unmet conditions, go to onError.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }

        MobileLogger.t(TAG, null, "clearEvents_Reboot", "REPO");
        try {
            if (isFirmwareAtLeast(DongleConst.FW_VERSION_1_4_6)) {
                // The payload is the single code byte of EEvents.REBOOTED.
                SDKApi.INSTANCE.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.EVENTS_CLEAR, new byte[]{EEvents.REBOOTED.code}), new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {
                        if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                            callback.onSuccess(true);
                        } else {
                            callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.EVENTS_CLEAR, response, code));
                        }
                    }
                });
            } else {
                MobileLogger.i(TAG, null, "EVENTS_CLEAR command require fw at least 1.4.6, skipping cmd");
                callback.onSuccess(false);
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    @Override
    public void stopCommunication(@NonNull final TApiCallback<Void> callback) {
        // Both OK and NotLoggedOn count as success, so the call also succeeds when no vehicle
        // session is running. It uses the form of isValidResponse that returns a boolean.
        if (!areSatisfiedOrCallOnError(callback,
                Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED)) {
            return;
        }
        MobileLogger.t(TAG, null, "stopCommunication", "REPO");

        SDKApi.INSTANCE.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.STOP_COMMUNICATION),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(@Nullable DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest originalRequest) {
                        if (DongleCommunicationUtils.isValidResponse(response, code)) {
                            switch (response.response) {
                                case OK:
                                case NotLoggedOn:
                                    callback.onSuccess(null);
                                    break;

                                default:
                                    callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.STOP_COMMUNICATION, response, code));
                                    break;
                            }
                        } else {
                            callback.onError(DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.STOP_COMMUNICATION, response, code));
                        }
                    }
                });
    }

    @Override
    public boolean isFirmwareAtLeast(@NonNull @Size(3) int[] minimumFirmwareVersion) throws Exception {
        // Throws the SDKException built for unmet conditions instead of using a callback. It
        // compares the saved paired device's appVersion, not a live dongle reading, with the given
        // three-part version and returns true unless compareVersion returns exactly 1. Example: a
        // compareVersion result of -1 or 0 gives true.
        SDKException x = areSatisfiedOrReturnException(Condition.INITIALIZED_SDK,
                Condition.DEVICE_CONNECTED,
                Condition.DEVICE_PAIRED);
        if (x != null) throw x;

        // Goes through SDKApi's vehicle data repository rather than this instance, so the saved
        // entry comes from whichever repository SDKApi holds.
        DeviceInfo pairedDevice = SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice();
        // firmwareStringToArray turns the stored version string into the int array that
        // compareVersion takes.
        int[] deviceFirmware = FirmwareUpdateUtils.firmwareStringToArray(pairedDevice.appVersion);
        return 1 != FirmwareUpdateUtils.compareVersion(deviceFirmware, minimumFirmwareVersion);
    }

}
