/*
 * Runs the periodic upload of stored logs on a one-thread scheduled executor: it reads an interval
 * in minutes from shared preferences, schedules a runnable at a fixed rate, and on each tick asks
 * MobileLogger for the logs split into files of 2000 entries. The files are then uploaded one at a
 * time through LogUploader, each success or failure callback starting the next, with
 * mCurrentFileToUpload and mGatheredLogsList shared across those callbacks. The volatile
 * isSendingLogs flag marks a run in progress so a manual request does not reschedule over it.
 * startSchedule or maybeStartUploadNow must be called before anything runs, and onDestroy cancels
 * the scheduled task.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.LogConst;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.GatheredLogs;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class LogUploadScheduler {
    private static final String TAG = LogConst.CC_MLOGU;
    /**
     * Entries-per-file count handed to MobileLogger.gatherSplittedLogs on every tick.
     */
    private static final int LOGS_PER_FILE = 2000;
    private Context mCtx;
    /**
     * Index into mGatheredLogsList of the file being uploaded; each tick resets it to -1 so the
     * first increment in maybeSendNextGatheredFile selects index 0.
     */
    private int mCurrentFileToUpload;
    private List<GatheredLogs> mGatheredLogsList;
    private ScheduledExecutorService mScheduler;
    private ScheduledFuture<?> scheduledFutureLogsSend;

    /**
     * Volatile because it is written from the scheduler thread and upload callbacks and read from
     * whatever thread calls maybeStartUploadNow or isSendingLogs.
     */
    private volatile boolean isSendingLogs;

    LogUploadScheduler(@NonNull Context ctx) {
        mCtx = ctx;
        mScheduler = Executors.newScheduledThreadPool(1);
    }

    /**
     * Falls back to the default of 60 minutes when there is no context or the stored value is zero
     * or negative, so scheduleAtFixedRate never gets a non-positive period, which it rejects with
     * IllegalArgumentException.
     */
    private int getLogsSendInterval() {
        if (mCtx != null) {
            int sendIntervalVal = SharedPreferenceUtils.getInt(mCtx, "pref_LogsSendInterval", MobileLogger.DEFAULT_LOG_UPLOAD_SCHEDULE_TIME);
            return sendIntervalVal > 0 ? sendIntervalVal : MobileLogger.DEFAULT_LOG_UPLOAD_SCHEDULE_TIME;
        }
        return MobileLogger.DEFAULT_LOG_UPLOAD_SCHEDULE_TIME;
    }

    void startSchedule() {
        startScheduleSending(false);
    }

    /**
     * Returns early while a run is active, so a manual request never cancels and restarts an
     * upload in progress; otherwise it reschedules with no initial delay.
     */
    void maybeStartUploadNow() {
        if (isSendingLogs) {
            return;
        }
        startScheduleSending(true);
    }

    void onDestroy() {
        maybeCancelScheduleSend();
    }

    boolean isSendingLogs() {
        return isSendingLogs;
    }

    /**
     * Cancels any earlier future first, so one periodic task is active at a time. With an interval
     * of 60, startNow false first runs after 60 minutes; startNow true runs at once and then every
     * 60 minutes.
     */
    private void startScheduleSending(boolean startNow) {
        MobileLogger.d(TAG, "startScheduleSending, startNow: " + startNow);
        maybeCancelScheduleSend();
        int iUploadScheduleTime = getLogsSendInterval();
        // Set before the tick actually runs, so a second maybeStartUploadNow in between returns
        // early.
        if (startNow) {
            isSendingLogs = true;
        }
        scheduledFutureLogsSend = mScheduler.scheduleAtFixedRate(SendLogsToServerRunnable, startNow ? 0 : iUploadScheduleTime, iUploadScheduleTime, TimeUnit.MINUTES);
    }

    private void maybeCancelScheduleSend() {
        MobileLogger.d(TAG, "maybeCancelScheduleSend");
        if (scheduledFutureLogsSend != null) {
            // cancel(false) lets a tick that is already running finish; only later runs are
            // dropped.
            scheduledFutureLogsSend.cancel(false);
        }
    }

    private final Runnable SendLogsToServerRunnable = new Runnable() {

        @Override
        public void run() {
            if (!MobileLogger.INSTANCE.isInited()) {
                return;
            }

            // With no network the tick ends and clears the flag, so a later manual request can
            // start a run again.
            if (!SDKApi.INSTANCE.getNetworkStatus()) {
                isSendingLogs = false;
                return;
            }

            isSendingLogs = true;
            mCurrentFileToUpload = -1;
            mGatheredLogsList = null;
            try {
                MobileLogger.d(TAG, "Sending logs to server...");
                MobileLogger.INSTANCE.gatherSplittedLogs(LOGS_PER_FILE, new TApiCallback<List<GatheredLogs>>() {

                    @Override
                    public void onSuccess(List<GatheredLogs> obj) {
                        mGatheredLogsList = obj;

                        // A null or empty result ends the run here without uploading.
                        if (Utils.isNotEmpty(mGatheredLogsList)) {
                            maybeSendNextGatheredFile();
                        } else {
                            isSendingLogs = false;
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        isSendingLogs = false;
                        // NOT_PAIRED_WITH_DEVICE is logged at debug level; every other gathering
                        // error is logged as a warning.
                        if (t instanceof SDKError && ((SDKError) t).errorType == EError.NOT_PAIRED_WITH_DEVICE) {
                            MobileLogger.d(TAG, "Error while gathering logs file: " + t);
                        } else {
                            MobileLogger.w(TAG, "Error while gathering logs file: " + t);
                        }
                    }
                });
            } catch (Exception e) {
                isSendingLogs = false;
                MobileLogger.w(TAG, "Unexpected error: " + e.getMessage(), e);
            }
        }
    };

    /**
     * Advances the index and uploads that file; both upload callbacks call back into this method,
     * so files go out strictly one after another and a failed file is skipped, not retried. With
     * three files the index goes 0, 1, 2, and the call at 3 clears the list and resets the flag.
     */
    private void maybeSendNextGatheredFile() {
        mCurrentFileToUpload++;
        if (mGatheredLogsList == null) {
            MobileLogger.i(TAG, "mGatheredLogsList is empty, skipping");
            isSendingLogs = false;
        } else {
            // Shows the current index against the last valid index, for example [0/2] when there
            // are three files.
            MobileLogger.t(TAG, "maybeSendNextGatheredFile, [" + mCurrentFileToUpload + '/' + (mGatheredLogsList.size() - 1) + ']');
        }

        if (Utils.isNotEmpty(mGatheredLogsList) && mCurrentFileToUpload < mGatheredLogsList.size()) {
            new LogUploader(mCtx, mGatheredLogsList.get(mCurrentFileToUpload), new TApiCallback<Long>() {

                @Override
                public void onSuccess(Long obj) {
                    MobileLogger.d(TAG, "Successfully sent logs to backend, timestamp: " + obj);
                    // The uploader's result is the upload completion time in milliseconds, stored
                    // as the last upload time.
                    SDKApi.INSTANCE.getSdkConfigurationRepo().setLastLogsUploadTime(obj);
                    if (!SDKApi.INSTANCE.isDebugMode()) {
                        // Passes this file's lastTimeStamp to the repository's deleteLogs; in
                        // debug mode the call is skipped and the stored entries stay.
                        MobileLogger.INSTANCE.getLogRepository().deleteLogs(mGatheredLogsList.get(mCurrentFileToUpload).lastTimeStamp,
                                new TApiCallback<Long>() {
                                    @Override
                                    public void onSuccess(Long obj) {
                                        System.out.println("Successfully deleted logs");
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        System.out.println("Error while deleting logs: " + t);
                                    }
                                });
                    } else {
                        MobileLogger.d(TAG, "DEBUG_MODE, skipping deleting logs");
                    }

                    // Retention-based cleanup runs after every successful upload, in debug mode
                    // too.
                    MobileLogger.INSTANCE.maybeDeleteOldLogs();

                    maybeSendNextGatheredFile();
                }

                @Override
                public void onError(Throwable t) {
                    MobileLogger.w(TAG, "Error while uploading logs file to backend: " + t.getMessage());
                    maybeSendNextGatheredFile();
                }
            }).start();
        } else {
            if (mGatheredLogsList != null) {
                mGatheredLogsList.clear();
                mGatheredLogsList = null;
            }
            isSendingLogs = false;
        }
    }

}
