/*
 * Downloads, one at a time, the firmware images named by the FirmwareCheck that the firmware
 * repository returns from getSavedFirmware. downloadLatestFirmware picks either APP, PBL and SBL
 * together or APP alone, and stores each type's version and URL. maybeStartDownload runs a
 * FirmwareDownloadTask for the image at currentFirmwareDownload. Its success path,
 * onDownloadFinish, records the file, posts progress, advances the index and calls
 * maybeStartDownload again. Past the last image, the caller receives a map from firmware type to
 * filename; the first failed download fails the whole task.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.FirmwareCheckResults;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.FirmwareDownloadError;
import com.solraria.rvd.mobile_sdk.errors.FirmwareInstallError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class FirmwareDownloadManager extends ResultTask<Map<EFirmwareType, String>> {
    private static final MobileLogger logger =
            MobileLogger.forFirmwareDownloadManager().inClass("DOWNLOAD-MANAGER");
    /**
     * Download order. currentFirmwareDownload indexes the image in progress, and reaching the
     * array length means completion.
     */
    private EFirmwareType[] firmwareToDownload;
    private Map<EFirmwareType, String[]> firmwareToDownloadVersions; //k: firmware type, v: {version, url}
    /**
     * Filled by onDownloadFinish, keyed by the type each DownloadedFirmwareInfo reports, and read
     * to build the final filename map.
     */
    private Map<EFirmwareType, DownloadedFirmwareInfo> downloadedFirmwareInfo;
    private int currentFirmwareDownload;
    /**
     * Fraction of images finished, from 0 to 1; it stays 0 until the first image completes.
     */
    private float currentProgress;

    public FirmwareDownloadManager(@NonNull TApiCallback<Map<EFirmwareType, String>> callback) {
        super(callback);
    }

    @Override
    public void start() {
        downloadLatestFirmware();
    }

    private void downloadLatestFirmware() {
        logger.atTrace().log("Starting download latest firmware.");

        // Unlike the check task, no device connection is required here, only an initialized SDK
        // and internet access.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) {
            return;
        }
        FirmwareCheck lastFWCheck =
                SDKApi.INSTANCE.getFirmwareRepo().getSavedFirmware();

        // No saved check means nothing is known to download, so this reports the same error as an
        // empty update set.
        if (lastFWCheck == null) {
            resultCallback.onError(FirmwareDownloadError.NO_NEW_FIRMWARE_AVAILABLE.create());
            return;
        }

        // A PBL update needs the PBL and SBL versions and URLs all present; any empty one rules
        // out the three-image path.
        final boolean isPBLUpdatePossible = Utils.isNotEmpty(lastFWCheck.latestPBLVersion) && Utils.isNotEmpty(lastFWCheck.latestPBLdlUrl) &&
                Utils.isNotEmpty(lastFWCheck.latestSBLVersion) && Utils.isNotEmpty(lastFWCheck.latestSBLdlUrl);

        final boolean isAPPUpdatePossible = Utils.isNotEmpty(lastFWCheck.latestAPPVersion) && Utils.isNotEmpty(lastFWCheck.latestAPPdlUrl);

        boolean hasSomethingToUpdate = false;

        // The full set also needs APP data. When any of it is missing, control moves to the
        // APP-only branch, which needs APP data too, so nothing is downloaded.
        if (lastFWCheck.canPBLUpdateBeMade && isPBLUpdatePossible && isAPPUpdatePossible) {
            firmwareToDownload = new EFirmwareType[] {EFirmwareType.APP, EFirmwareType.PBL, EFirmwareType.SBL};
            firmwareToDownloadVersions = new HashMap<>(3);
            firmwareToDownloadVersions.put(EFirmwareType.APP, new String[] {lastFWCheck.latestAPPVersion, lastFWCheck.latestAPPdlUrl});
            firmwareToDownloadVersions.put(EFirmwareType.PBL, new String[] {lastFWCheck.latestPBLVersion, lastFWCheck.latestPBLdlUrl});
            firmwareToDownloadVersions.put(EFirmwareType.SBL, new String[] {lastFWCheck.latestSBLVersion, lastFWCheck.latestSBLdlUrl});
            hasSomethingToUpdate = true;
        } else if (lastFWCheck.canAPPUpdateBeMade) {
            if (lastFWCheck.canPBLUpdateBeMade)
                logger.atDebug().log("SBL was set to update, but empty data, check: " + lastFWCheck);
            if (!isAPPUpdatePossible) {
                logger.atDebug().log("APP was set to update, but empty data, check: " + lastFWCheck);
            } else {
                firmwareToDownload = new EFirmwareType[] {EFirmwareType.APP};
                firmwareToDownloadVersions = new HashMap<>(1);
                firmwareToDownloadVersions.put(EFirmwareType.APP, new String[] {lastFWCheck.latestAPPVersion, lastFWCheck.latestAPPdlUrl});
                hasSomethingToUpdate = true;
            }
        }

        if (hasSomethingToUpdate) {
            postNotification(IEventsInterface.Event.UPDATE_DOWNLOAD_STARTED);
            // A progress of 0.01 is posted before any image finishes; after that, progress steps
            // by one image's share.
            postNotification(IEventsInterface.Event.UPDATE_DOWNLOAD_PROGRESS_CHANGED, 0.01f);
            // The record map and the index must be ready before maybeStartDownload, which reads
            // both.
            downloadedFirmwareInfo = new HashMap<>(3);
            currentFirmwareDownload = 0;
            maybeStartDownload();
        } else {
            logger.atInfo().log("There is no firmware to download,");
            // Reported through resultCallback directly rather than this task's onError, as are the
            // early returns above.
            resultCallback.onError(FirmwareDownloadError.NO_NEW_FIRMWARE_AVAILABLE.create());
        }
    }

    private void maybeStartDownload() {
        logger.atTrace().log("Trying to start download firmware.");
        // Each download starts only after the previous one succeeds, because only onDownloadFinish
        // advances the index and re-enters this method.
        if (currentFirmwareDownload < firmwareToDownload.length) {
            EFirmwareType fType = firmwareToDownload[currentFirmwareDownload];
            new FirmwareDownloadTask(fType,
                    firmwareToDownloadVersions.get(fType)[0],firmwareToDownloadVersions.get(fType)[1],
                    new TApiCallback<DownloadedFirmwareInfo>() {
                        @Override
                        public void onSuccess(DownloadedFirmwareInfo obj) {
                            onDownloadFinish(obj);
                        }

                        @Override
                        public void onError(Throwable th) {
                            FirmwareDownloadManager.this.onError(th);
                        }
                    }).start();
        } else {
            // All images are done: each type maps to the filename its download produced, delivered
            // through resultCallback directly.
            Map<EFirmwareType, String> ret = new HashMap<>(3);
            for (EFirmwareType type : firmwareToDownload) {
                ret.put(type, downloadedFirmwareInfo.get(type).filename);
            }
            resultCallback.onSuccess(ret);
        }
    }

    private void onDownloadFinish(DownloadedFirmwareInfo info) {
        // Progress counts completed images. With three images, finishing index 0 gives 1/3 (about
        // 0.33) and the last gives 3/3 = 1.0; with APP alone it goes straight to 1.0.
        currentProgress = (float) (currentFirmwareDownload + 1) / firmwareToDownload.length;

        logger.atTrace().log("Info on finished downloading firmware: {}, progress: {}.", info, currentProgress);
        
        postNotification(IEventsInterface.Event.UPDATE_DOWNLOAD_PROGRESS_CHANGED, currentProgress);
        downloadedFirmwareInfo.put(info.type, info);
        currentFirmwareDownload++;
        maybeStartDownload();
    }

    @Override
    protected void afterError(Throwable error) {
        // Only SDKException errors are inspected. A final checksum failure also posts a
        // verification-result event, and any other error posts nothing here.
        if (!(error instanceof SDKException)) return;

        if (((SDKException)error).ofType(FirmwareInstallError.FINAL_CHECKSUM_ERROR)) {
            postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.FIRMWARE_IMAGE_CHECKSUM_ERROR);
        }
    }

    /**
     * Returns the last completed fraction, not the 0.01 posted at start.
     */
    public float getProgress() {
        return currentProgress;
    }

    /**
     * Pairs a firmware type with the filename its download produced; each FirmwareDownloadTask
     * reports one through its callback.
     */
    static class DownloadedFirmwareInfo {
        public EFirmwareType type;
        public String filename;

        public DownloadedFirmwareInfo(EFirmwareType type, String filename) {
            this.type = type;
            this.filename = filename;
        }
    }
}
