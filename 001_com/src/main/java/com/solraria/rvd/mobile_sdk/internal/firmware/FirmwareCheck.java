/*
 * Runs one firmware check as a ResultTask: it clears the stored check result, reads the paired
 * device's application and PBL versions, asks the backend for the published firmware, builds a
 * FirmwareCheckEntity from both and stores it before reporting success. Each step runs inside the
 * previous step's success callback, so the order clear, device lookup, backend lookup, save is
 * fixed, and any failure ends the chain through onError. Event notifications bracket the backend
 * lookup and announce whether an update is available. afterTaskDone logs the installed versus
 * published versions once the task ends.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.FirmwareCheckEntity;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.SDKPublicDevConst;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

/**
 * Firmware Check is responsible for:
 * <p>
 * - getting current BE version of firmware
 * - get dongle version of firmware
 * - compare versions
 * <p>
 * Versions are comparing in two elements: SW (application) and PBL
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FirmwareCheck extends ResultTask<FirmwareCheckEntity> {

    private static final String TAG = "FIRMW";
    // internal
    private FirmwareRepository firmwareRepository;
    /**
     * Optional binding reference forwarded to the backend version query; may be null or empty.
     */
    private String mBindingReference;
    /**
     * Used in place of both device versions when the developer force flag is on.
     */
    private static final String TEST_VERSION = "0.0.0"; // this is hardcoded string used for test purposes!

    /**
     * A non-empty binding reference is also handed to the base task together with a one-element
     * BINDING array; a null or empty one passes null for that array.
     */
    public FirmwareCheck(@Nullable String bindingReference, @NonNull TApiCallback<FirmwareCheckEntity> callback) {
        super(callback, bindingReference, Utils.isNotEmpty(bindingReference) ? new String[]{"BINDING"} : null);
        mBindingReference = bindingReference;
        firmwareRepository = SDKApi.INSTANCE.getFirmwareRepo();
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    @Override
    public void start() {
        t("checking device and BE version\u2026");
        // Needs an initialized SDK, a connected device and internet access; if any is missing the
        // helper reports the error to the callback and the check stops here.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) {
            return;
        }
        // clear the previous check result, then get BE info about published firmware
        firmwareRepository.saveFirmwareCheckEntity(null, new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void obj) {
                postNotification(IEventsInterface.Event.UPDATE_STARTED);
                // The device versions come from the vehicle data repository's paired device; only
                // a failure here posts UPDATE_ERROR before failing the task.
                SDKApi.INSTANCE.getVehicleDataRepo().getPairedDevice(new TApiCallback<DeviceInfo>() {
                    @Override
                    public void onSuccess(final DeviceInfo deviceVersions) {
                        firmwareRepository.getBackEndFirmwareVersion(
                                mBindingReference,
                                new TApiCallback<String[]>() {
                                    @Override
                                    public void onSuccess(String[] obj) {
                                        postNotification(IEventsInterface.Event.UPDATE_FINISHED);

                                        boolean canForcingOfFwUpdateBeMade = false;
                                        // With the developer flag on, forcing applies only when
                                        // entries 0 and 3 are both non-empty; otherwise the flag
                                        // is logged and the normal comparison below runs.
                                        if (SDKPublicDevConst.DEV_FORCE_FIRMWARE_CHECK_UPDATE_AVAILABLE) {
                                            d("DEV_FORCE_FIRMWARE_CHECK_UPDATE_AVAILABLE on");
                                            if (Utils.isNotEmpty(obj[0]) && Utils.isNotEmpty(obj[3])) {
                                                canForcingOfFwUpdateBeMade = true;
                                            } else {
                                                canForcingOfFwUpdateBeMade = false;
                                                d("Empty App FW from backend, forced FW update cannot be made");
                                            }
                                        }
                                        if (SDKPublicDevConst.DEV_FORCE_FIRMWARE_CHECK_UPDATE_AVAILABLE && canForcingOfFwUpdateBeMade) {
                                            d("DEV_FORCE_FIRMWARE_CHECK_UPDATE_AVAILABLE on, canForcingOfFwUpdateBeMade:" + canForcingOfFwUpdateBeMade);
                                            // The device application and PBL versions are replaced
                                            // by TEST_VERSION, while entries 0 to 5 from the
                                            // backend are kept as they came.
                                            final FirmwareCheckEntity ret = new FirmwareCheckEntity(TEST_VERSION, TEST_VERSION, obj[0], obj[1], obj[2], obj[3], obj[4], obj[5]);
                                            //since we are forcing a new check, we want the new data to be saved
                                            firmwareRepository.saveFirmwareCheckEntity(ret, new TApiCallback<Void>() {
                                                @Override
                                                public void onSuccess(Void obj) {
                                                    // On this path UPDATE_AVAILABLE is posted without
                                                    // checking the entity's update flags, except while a
                                                    // firmware update process is already started; the
                                                    // task result is delivered either way.
                                                    if (!SDKApi.INSTANCE.getFirmwareUpdateProcessStatus().isStarted) {
                                                        postNotification(IEventsInterface.Event.UPDATE_AVAILABLE, ret);
                                                    }
                                                    FirmwareCheck.this.onSuccess(ret);
                                                }

                                                @Override
                                                public void onError(Throwable th) {
                                                    d("Error during saveFirmwareCheckEntity" + th.getMessage());
                                                    FirmwareCheck.this.onError(th);
                                                }
                                            });
                                            // Returns so the regular entity below is not built and
                                            // saved over the forced one.
                                            return;
                                        }

                                        // Entity pairing the dongle's reported versions with the
                                        // six backend entries; its canAPPUpdateBeMade and
                                        // canPBLUpdateBeMade flags decide which event is posted
                                        // after saving.
                                        final FirmwareCheckEntity ret =
                                                new FirmwareCheckEntity(deviceVersions.appVersion, deviceVersions.pblVersion,
                                                        obj[0], obj[1], obj[2], obj[3], obj[4], obj[5]);

                                        d("FirmwareCheckEntity results: " + ret);

                                        firmwareRepository.saveFirmwareCheckEntity(ret, new TApiCallback<Void>() {
                                            @Override
                                            public void onSuccess(Void obj) {
                                                // While an update process is running no availability
                                                // event is posted; otherwise UPDATE_AVAILABLE
                                                // carries the entity when either part can be
                                                // updated, and UPDATE_NOT_AVAILABLE with null when
                                                // neither can.
                                                if (!SDKApi.INSTANCE.getFirmwareUpdateProcessStatus().isStarted) {
                                                    if (ret.canAPPUpdateBeMade || ret.canPBLUpdateBeMade) {
                                                        postNotification(IEventsInterface.Event.UPDATE_AVAILABLE, ret);
                                                    } else {
                                                        postNotification(IEventsInterface.Event.UPDATE_NOT_AVAILABLE, null);
                                                    }
                                                }
                                                FirmwareCheck.this.onSuccess(ret);
                                            }

                                            @Override
                                            public void onError(Throwable th) {
                                                d("Error during saveFirmwareCheckEntity with ret " + th.getMessage());
                                                FirmwareCheck.this.onError(th);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onError(Throwable th) {
                                        d("Error during getting firmware version from Backend: " + th.getMessage());
                                        FirmwareCheck.this.onError(th);
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable th) {
                        i("Error during getting firmware version from device: " + th.getMessage());
                        postNotification(IEventsInterface.Event.UPDATE_ERROR, th);
                        FirmwareCheck.this.onError(th);
                    }
                });
            }

            @Override
            public void onError(Throwable th) {
                FirmwareCheck.this.onError(th);
            }
        });
    }

    @Override
    protected void afterTaskDone(@Nullable FirmwareCheckEntity result) {
        if (result != null) {
            final String fwInstalled = ifNullThenNotAvailable(result.deviceAPPVersion);
            final String fwSpecified = ifNullThenNotAvailable(result.latestAPPVersion);
            MobileLogger.d("FWDMA", "SoftwareVersionComparison LCP_APP installed version: " + fwInstalled + ", specified version: " + fwSpecified);
            final String bslInstalled = ifNullThenNotAvailable(result.devicePBLVersion);
            final String bslSpecified = ifNullThenNotAvailable(result.latestPBLVersion);
            MobileLogger.d("FWDMA", "SoftwareVersionComparison LCP_1BL installed version: " + bslInstalled + ", specified version: " + bslSpecified);
        } else {
            MobileLogger.w("FWDMA", "SoftwareVersionComparison LCP_1BL and LCP_APP not available");
        }
    }

    /**
     * Keeps log lines readable when a version is null, e.g. a null latestPBLVersion prints as Not
     * available.
     */
    private static String ifNullThenNotAvailable(String text) {
        return text == null ? "Not available" : text;
    }
}
