/*
 * Downloads the firmware images named by the last saved firmware check, one after another, and
 * returns a map from firmware type to downloaded filename. downloadLatestFirmware picks the list
 * of types and their version and URL pairs. maybeStartDownload and onDownloadFinish then form a
 * loop: each finished FirmwareDownloadTask stores its result, publishes progress, advances
 * currentFirmwareDownload and starts the next type until all are done. The fields hold that loop's
 * state; the index and results map are reset only when a new sequence begins.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.FirmwareCheckEntity;
import com.solraria.rvd.mobile_sdk.FirmwareCheckResults;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FirmwareDownloadManager extends ResultTask<Map<EFirmwareType, String>> {

    private static final String TAG = "FWDMA";
    /**
     * Download order; index currentFirmwareDownload points at the next entry to fetch.
     */
    private EFirmwareType[] firmwareToDownload;
    /**
     * Per type a two-element array: version at index 0, download URL at index 1.
     */
    private Map<EFirmwareType, String[]> firmwareToDownloadVersions;
    private int currentFirmwareDownload;
    /**
     * Fraction of types finished, from 0 to 1, exposed through getProgress; it is not reset at
     * start.
     */
    private float currentProgress;
    private Map<EFirmwareType, DownloadedFirmwareInfo> downloadedFirmwareInfo;

    public FirmwareDownloadManager(@NonNull TApiCallback<Map<EFirmwareType, String>> callback) {
        super(callback);
    }

    @Override
    public void start() {
        downloadLatestFirmware();
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    private void downloadLatestFirmware() {
        MobileLogger.t(TAG, "start");
        // Needs an initialized SDK and internet; a connected device is not required for
        // downloading.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) {
            return;
        }
        SDKApi.INSTANCE.getFirmwareRepo().getSavedFirmware(new TApiCallback<FirmwareCheckEntity>() {
            @Override
            public void onSuccess(FirmwareCheckEntity lastFWCheck) {
                // Without a saved check the error goes straight to resultCallback rather than
                // through this task's onError.
                if (lastFWCheck == null) {
                    resultCallback.onError(SDKExceptionCategory.FirmwareDownloadErrorType.NO_NEW_FIRMWARE_AVAILABLE.wrapSDKError(new SDKError(EError.NO_SAVED_FIRMWARE_CHECK)));
                    return;
                }
                // The full set needs PBL and SBL versions and URLs as well as the APP ones; e.g. a
                // check with canPBLUpdateBeMade true but an empty SBL URL falls through to the
                // APP-only branch.
                boolean sblFilePresent = Utils.isNotEmpty(lastFWCheck.latestPBLVersion) && Utils.isNotEmpty(lastFWCheck.latestPBLdlUrl)
                        && Utils.isNotEmpty(lastFWCheck.latestSBLVersion) && Utils.isNotEmpty(lastFWCheck.latestSBLdlUrl);
                boolean appFilePresent = Utils.isNotEmpty(lastFWCheck.latestAPPVersion) && Utils.isNotEmpty(lastFWCheck.latestAPPdlUrl);

                boolean isAnyUpdate = false;
                if (lastFWCheck.canPBLUpdateBeMade && sblFilePresent && appFilePresent) {
                    firmwareToDownload = new EFirmwareType[]{EFirmwareType.APP, EFirmwareType.PBL, EFirmwareType.SBL};
                    firmwareToDownloadVersions = new HashMap<>(3);
                    firmwareToDownloadVersions.put(EFirmwareType.APP, new String[]{lastFWCheck.latestAPPVersion, lastFWCheck.latestAPPdlUrl});
                    firmwareToDownloadVersions.put(EFirmwareType.PBL, new String[]{lastFWCheck.latestPBLVersion, lastFWCheck.latestPBLdlUrl});
                    firmwareToDownloadVersions.put(EFirmwareType.SBL, new String[]{lastFWCheck.latestSBLVersion, lastFWCheck.latestSBLdlUrl});
                    isAnyUpdate = true;
                } else if (lastFWCheck.canAPPUpdateBeMade) {
                    if (lastFWCheck.canPBLUpdateBeMade)
                        MobileLogger.d(TAG, "SBL was set to update, but empty data, check: " + lastFWCheck);
                    if (!appFilePresent) {
                        MobileLogger.d(TAG, "APP was set to update, but empty data, check: " + lastFWCheck);
                    } else {
                        firmwareToDownload = new EFirmwareType[]{EFirmwareType.APP};
                        firmwareToDownloadVersions = new HashMap<>(1);
                        firmwareToDownloadVersions.put(EFirmwareType.APP, new String[]{lastFWCheck.latestAPPVersion, lastFWCheck.latestAPPdlUrl});
                        isAnyUpdate = true;
                    }
                }
                if (isAnyUpdate) {
                    postNotification(IEventsInterface.Event.UPDATE_DOWNLOAD_STARTED);
                    // A small non-zero progress is posted right away so listeners see the download
                    // begin before the first file completes.
                    postNotification(IEventsInterface.Event.UPDATE_DOWNLOAD_PROGRESS_CHANGED, 0.01);
                    downloadedFirmwareInfo = new HashMap<>(3);
                    currentFirmwareDownload = 0;
                    maybeStartDownload();
                } else {
                    MobileLogger.i(TAG, "Nothing to download");
                    resultCallback.onError(SDKExceptionCategory.FirmwareDownloadErrorType.NO_NEW_FIRMWARE_AVAILABLE.getSDKException());
                }
            }

            @Override
            public void onError(Throwable th) {
                resultCallback.onError(th);
            }
        });
    }

    private void maybeStartDownload() {
        MobileLogger.t(TAG, "maybeStartDownload");
        // Starts the task for the current index; its success re-enters here through
        // onDownloadFinish, so the downloads run strictly in sequence.
        if (currentFirmwareDownload < firmwareToDownload.length) {
            final EFirmwareType fType = firmwareToDownload[currentFirmwareDownload];
            // Version and URL are taken from the two-element array stored for this type; a failure
            // of any single file fails the whole manager through onError.
            final FirmwareDownloadTask firmwareDownloadTask = new FirmwareDownloadTask(fType, firmwareToDownloadVersions.get(fType)[0], firmwareToDownloadVersions.get(fType)[1], new TApiCallback<DownloadedFirmwareInfo>() {

                @Override
                public void onSuccess(DownloadedFirmwareInfo obj) {
                    onDownloadFinish(obj);
                }

                @Override
                public void onError(Throwable th) {
                    FirmwareDownloadManager.this.onError(th);
                }
            });
            firmwareDownloadTask.start();
        } else {
            // All files done: every listed type must have an entry in downloadedFirmwareInfo,
            // keyed by the type each task reported.
            final Map<EFirmwareType, String> ret = new HashMap<>(3);
            for (EFirmwareType type : firmwareToDownload) {
                ret.put(type, downloadedFirmwareInfo.get(type).filename);
            }
            resultCallback.onSuccess(ret);
        }
    }

    private void onDownloadFinish(DownloadedFirmwareInfo info) {
        // Progress counts finished files: with APP, PBL and SBL, the first finish at index 0 gives
        // 1/3 ≈ 0.33 and the last gives 3/3 = 1.0; an APP-only list jumps straight to 1.0.
        currentProgress = (currentFirmwareDownload + 1)*1f / firmwareToDownload.length;
        MobileLogger.t(TAG, "onDownloadFinish, info: " + info + ", progress: " + currentProgress);
        postNotification(IEventsInterface.Event.UPDATE_DOWNLOAD_PROGRESS_CHANGED, currentProgress);
        downloadedFirmwareInfo.put(info.type, info);
        currentFirmwareDownload++;
        maybeStartDownload();
    }

    @Override
    protected void afterError(Throwable error) {
        // A checksum failure on a downloaded image is additionally reported as a verification
        // result event.
        if (error instanceof SDKError && ((SDKError) error).errorType == EError.FIRMWARE_IMAGE_CHECKSUM_ERROR) {
            postNotification(IEventsInterface.Event.UPDATE_VERIFICATION_RESULT, FirmwareCheckResults.FIRMWARE_IMAGE_CHECKSUM_ERROR);
        }
    }

    public float getProgress() {
        return currentProgress;
    }

    /**
     * Result of one FirmwareDownloadTask: which type was fetched and the filename it was stored
     * under.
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
