package com.solraria.rvd.mobile_sdk.internal.logger.backend;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiLambdaCallback;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.TOnErrorCallback;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;
import okio.Okio;

import org.joda.time.DateTime;

/**
 * Periodically uploads the previous log files to the server, one after another,
 * deleting each file after it was uploaded successfully.
 */
class LogUploader {

    private static final MobileLogger logger = MobileLogger.forMobileLoggerUploader().inClass("Log-Uploader");

    /**
     * The default time between logs are send to the server in minutes.
     */
    private final static int DEFAULT_LOG_UPLOAD_SCHEDULE_TIME_IN_MINUTES = 60;

    private final Context context;
    private final FileLogger fileLogger;
    private final ScheduledExecutorService scheduler;
    /**
     * Both fields stay null when context or fileLogger is missing. The uploader then does nothing.
     */
    private final ScheduledFuture<?> scheduledFutureLogsUpload;
    private volatile boolean isCancelled = false;

    /**
     * Constructor of the LogUploader
     *
     * @param context {@link Context} needed for the {@link SharedPreferenceUtils}
     * @param fileLogger {@link FileLogger} needed for the retrieval of the log files
     */
    public LogUploader(
            final Context context,
            final FileLogger fileLogger)
    {
        this.fileLogger = fileLogger;
        this.context = context;

        if (this.context == null || this.fileLogger == null) {
            this.scheduler = null;
            this.scheduledFutureLogsUpload = null;
        } else {
            this.scheduler = Executors.newSingleThreadScheduledExecutor();

            final int scheduleTimeMinutes = SharedPreferenceUtils.getInt(this.context, "pref_LogsSendInterval", DEFAULT_LOG_UPLOAD_SCHEDULE_TIME_IN_MINUTES);
            // Non-positive stored intervals would make scheduleAtFixedRate throw, so the default
            // of 60 is used instead.
            final int scheduleTimeLogsUpload = scheduleTimeMinutes > 0 ? scheduleTimeMinutes : DEFAULT_LOG_UPLOAD_SCHEDULE_TIME_IN_MINUTES;
            // log illegal use of wrong schedule time
            if (scheduleTimeMinutes <= 0) {
                logger.atWarning().log("Illegal upload schedule time. Using default value.");
            }

            // The first run waits one full interval.
            this.scheduledFutureLogsUpload = this.scheduler.scheduleAtFixedRate(
                    this::uploadLogs,
                    scheduleTimeLogsUpload,
                    scheduleTimeLogsUpload,
                    TimeUnit.MINUTES);
        }
    }

    /**
     * The uploading of the logs will be cancelled.
     */
    public void cancelUploadingLogs() {
        if (this.scheduledFutureLogsUpload != null) {
            // Also stops an upload chain already running, via isCancelled, at its next step.
            this.scheduledFutureLogsUpload.cancel(false);
            this.isCancelled = true;
        }
    }

    /**
     * Sends the logs to the server.
     * It does not send logs from the file where the log data is now written to.
     */
    public void uploadLogs() {
        // Skipped silently when unscheduled or when no dongle is connected.
        if (this.scheduler == null || !SDKApi.INSTANCE.isDongleConnected()) {
            logger.atTrace().log("Dongle isn't connected, logs can't be uploaded!");
            return;
        }

        // Read on the caller thread before hand-off, so all files in this pass use one serial
        // number.
        final String dongleSerialNumber = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;

        this.scheduler.execute(() -> {
            //Get all log files
            final File[] logFilesToUpload = fileLogger.getPreviousLogFiles();

            logger.atTrace().log("Trying to upload log files: ", logFilesToUpload);

            //Start upload logs files
            uploadLogsRecursively(dongleSerialNumber, fileLogger.getPreviousLogFiles(), 0);
        });
    }

    /**
     * Uploads one log file after the other.
     *
     * @param logFiles    log files to be uploaded
     * @param indexOfFile the index from the list of files envisaged to resume the uploading
     *                    when a previous log has failed to be send to the server
     */
    private void uploadLogsRecursively(final String dongleSerialNumber,
                                       final File[] logFiles,
                                       final int indexOfFile)
    {
        // Each step re-checks cancellation and connectivity, because callbacks continue the chain
        // asynchronously.
        if (this.isCancelled) {
            logger.atTrace().log("Logging is cancelled, stopping uploading log file(s)!");
            return;
        }

        if (!SDKApi.INSTANCE.isDongleConnected()) {
            logger.atTrace().log("Dongle isn't connected, stopping uploading log file(s)!");
            return;
        }
        // log count of uploaded logs and terminate recursion
        if (indexOfFile >= logFiles.length) {
            logger.atDebug().log("Ending uploading logs - uploaded {} log file(s)", logFiles.length);
            return;
        }

        // check if condition is satisfied and terminate the recursion early
        SDKException sdkConditionsSatisfiedException =
                SDKExceptionUtils.areSatisfiedOrReturnException(
                        SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET,
                        SDKExceptionUtils.Condition.DEVICE_PAIRED
                        );

        if (sdkConditionsSatisfiedException != null) {
            logger.atWarning().withCause(sdkConditionsSatisfiedException).log("Error during uploading logs.");
            return;
        }

        //read log entries from file
        final File logFile = logFiles[indexOfFile];
        final String logEntries;

        try (BufferedSource bufferedSource = Okio.buffer(Okio.source(logFile))) {
            logEntries = bufferedSource.readUtf8();
        } catch (final Throwable exception) {
            logger.atWarning().withCause(exception).log("Can't read log file to string! Skipping uploading file: ", logFile);

            // Unreadable files are skipped, not retried, and stay on disk for the next pass.
            uploadLogsRecursively(dongleSerialNumber, logFiles, indexOfFile + 1);
            return;
        }
        // The whole file is held in memory. Rotation keeps it near the size limit.
        logger.atDebug().log("Uploading log file '{}' of size: ", logFile, logEntries.length());

        // on FAILURE recursively uploads remaining log files
        final TOnErrorCallback onErrorCallback = error -> {
            logger.atWarning().withCause(error).log("Failed uploading log file '{}'.", logFile);

            uploadLogsRecursively(dongleSerialNumber, logFiles, indexOfFile + 1);
        };

        // on SUCCESS deletes uploaded log file and recursively uploads remaining log files
        new DeviceClientSession(this.context).runOnClient(ApiLambdaCallback.onSuccess((DeviceClient deviceClient) -> {
            deviceClient.uploadLogs(dongleSerialNumber, logEntries,
                    ApiLambdaCallback.onSuccess(
                            (Void aVoid) -> {
                                logger.atDebug().log("Uploaded log file: ", logFile);
                               // The upload time is recorded before deleting, so a delete failure
                               // still counts as uploaded. The file may then be sent again.
                               SDKApi.INSTANCE.getSdkConfigurationRepo().setLastLogsUploadTime(DateTime.now().getMillis());

                                // delete (free used storage) uploaded log file
                                final boolean deletedSuccessfully = logFile.delete();

                                if (deletedSuccessfully) {
                                    logger.atDebug().log("Successfully deleted unneeded log file: ", logFile);
                                } else {
                                    logger.atWarning().log("Failed to delete unneeded log file: ", logFile);
                                }

                                uploadLogsRecursively(dongleSerialNumber, logFiles, indexOfFile + 1);
                            }
                    ).onError(onErrorCallback));

        }).onError(onErrorCallback));
    }
}
