/*
 * Compares the firmware on the connected dongle with the latest versions published by the backend
 * and delivers the result as a FirmwareCheck. start checks preconditions, clears the previously
 * saved check, reads dongle versions from SDKApiState, then asks the firmware repository for
 * backend versions asynchronously. The backend callback builds the FirmwareCheck, saves it, posts
 * an availability event unless a firmware update is already running, and completes the task. The
 * missing-dongle-info and backend-error paths both post UPDATE_ERROR before failing.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.SDKPublicDevConst;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.FirmwareDownloadError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.BackendFirmwareVersions;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class FirmwareCheckTask extends ResultTask<FirmwareCheck> {
    private static MobileLogger logger = MobileLogger.forFirmware().inClass("CHECK");

    /**
     * Placeholder reported as the device's APP and PBL versions when a firmware update is forced
     * by the developer flag.
     */
    private static final String TEST_VERSION = "0.0.0";

    private FirmwareRepository firmwareRepository;
    private String bindingReference;

    /**
     * bindingReference may be null; it is passed unchanged to the backend version lookup.
     */
    public FirmwareCheckTask(@Nullable String bindingReference, @NonNull TApiCallback<FirmwareCheck> callback) {
        super(callback);
        firmwareRepository = SDKApi.INSTANCE.getFirmwareRepo();
        this.bindingReference = bindingReference;
    }

    @Override
    public void start() {
        logger.atTrace().log("Checking device and BE version…");
        // The helper is given resultCallback to report a failed condition. The task then returns
        // without posting any event or touching the saved check.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK, SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) {
            return;
        }

        // remove previous saved check results
        firmwareRepository.saveFirmwareCheckEntity(null);

        // notify
        postNotification(IEventsInterface.Event.UPDATE_CHECK_STARTED);

        // Read once here and captured by the callback below; null means the dongle versions are
        // unknown, so there is nothing to compare.
        DongleInformation deviceVersions = SDKApiState.getInstance().getDeviceInfo();
        if (deviceVersions == null) {
            logger.atError().log("Failed to get firmware version from dongle");
            Throwable error = FirmwareDownloadError.DONGLE.create();
            postNotification(IEventsInterface.Event.UPDATE_ERROR, error);
            onError(error);
            return;
        }

        // This call is asynchronous, so start returns before either callback runs, and the task
        // completes only from inside them.
        firmwareRepository.getFirmwareVersionsFromBackend(bindingReference,
            new TApiCallback<BackendFirmwareVersions>() {
                @Override
                public void onSuccess(BackendFirmwareVersions versions) {
                    postNotification(IEventsInterface.Event.UPDATE_CHECK_FINISHED);
                    // The forced path needs both an APP version and an APP URL from the backend.
                    // Without them, the normal comparison below is used even when the developer
                    // flag is on.
                    boolean canForcingOfFwUpdateBeMade = false;
                    if (SDKPublicDevConst.DEV_FORCE_FIRMWARE_CHECK_UPDATE_AVAILABLE) {
                        logger.atDebug().log("Forcing firmware check.");
                        if (Utils.isNotEmpty(versions.getAppVersion()) && Utils.isNotEmpty(versions.getAppUrl())) {
                            canForcingOfFwUpdateBeMade = true;
                        } else {
                            logger.atDebug().log("Empty App firmware from backend, forced firmware update cannot be made");
                        }
                    }
                    if (SDKPublicDevConst.DEV_FORCE_FIRMWARE_CHECK_UPDATE_AVAILABLE && canForcingOfFwUpdateBeMade) {
                        logger.atDebug().log("Started forced firmware update.");
                        // Device APP and PBL versions are replaced by TEST_VERSION, while all
                        // latest versions and URLs come from the backend response.
                        FirmwareCheck ret = new FirmwareCheck(TEST_VERSION,
                            TEST_VERSION,
                            versions.getAppVersion(),
                            versions.getPblVersion(), versions.getSblVersion(),
                            versions.getAppUrl(),
                            versions.getPblUrl(), versions.getSblUrl()
                        );
                        // Unlike the normal path, UPDATE_AVAILABLE is posted here without checking
                        // canAPPUpdateBeMade or canPBLUpdateBeMade.
                        if (!SDKApi.INSTANCE.getFirmwareUpdateStatusInternal().isStarted)
                            postNotification(IEventsInterface.Event.UPDATE_AVAILABLE, ret);
                        firmwareRepository.saveFirmwareCheckEntity(ret);
                        FirmwareCheckTask.this.onSuccess(ret);
                    } else {

                        // Normal path: the dongle's versions are paired with the backend versions
                        // and download URLs, and the can…UpdateBeMade flags read below come from
                        // this constructed FirmwareCheck.
                        FirmwareCheck ret = new FirmwareCheck(deviceVersions.appVersion,
                            deviceVersions.pblVersion,
                            versions.getAppVersion(),
                            versions.getPblVersion(), versions.getSblVersion(),
                            versions.getAppUrl(),
                            versions.getPblUrl(), versions.getSblUrl());

                        logger.atDebug().log("FirmwareCheckEntity results: {}", ret);

                        // Saved before onSuccess so the stored check is already in place when the
                        // caller is notified.
                        firmwareRepository.saveFirmwareCheckEntity(ret);

                        // No availability event is posted while a firmware update is in progress,
                        // but the result is still saved and delivered.
                        if (!SDKApi.INSTANCE.getFirmwareUpdateStatusInternal().isStarted) {
                            if (ret.canAPPUpdateBeMade || ret.canPBLUpdateBeMade) {
                                postNotification(IEventsInterface.Event.UPDATE_AVAILABLE, ret);
                            } else {
                                postNotification(IEventsInterface.Event.UPDATE_NOT_AVAILABLE, null);
                            }
                        }
                        FirmwareCheckTask.this.onSuccess(ret);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    // On a backend failure the saved check stays null, since it was cleared at the
                    // start.
                    logger.atWarning().withCause(error).log("Error during getting firmware version from device!");
                    postNotification(IEventsInterface.Event.UPDATE_ERROR, error);
                    FirmwareCheckTask.this.onError(error);
                }
            });
    }

    /**
     * Logs installed against specified APP and PBL versions, showing Not available for null
     * fields, or logs a warning when no result was produced.
     */
    @Override
    protected void afterTaskDone(@Nullable FirmwareCheck result) {
        if (result != null) {
            logger.atDebug().log("SoftwareVersionComparison LCP_APP installed version: {}, specified version: {}.",
                ifNullThenNotAvailable(result.deviceAPPVersion),
                ifNullThenNotAvailable(result.latestAPPVersion));
            logger.atDebug().log("SoftwareVersionComparison LCP_1BL installed version: {}, specified version: {}.",
                ifNullThenNotAvailable(result.devicePBLVersion),
                ifNullThenNotAvailable(result.latestPBLVersion));
        } else {
            logger.atWarning().log("SoftwareVersionComparison LCP_1BL and LCP_APP not available");
        }
    }

    private static String ifNullThenNotAvailable(String s) {
        return s == null ? "Not available" : s;
    }
}
