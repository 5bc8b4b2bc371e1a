/*
 * Uploads an array of base64 package lines of one data type to the connected device through the
 * sampling scheduler's priority queue, and reports a Boolean outcome. A session opens with a
 * request-download command. Each line is then decoded and sent, and each OK reply moves
 * currentLine forward and sends the next line, so only one line is in flight at a time. The
 * session is closed with an end command once every line is sent or a line fails. The end reply
 * decides the outcome: true when no line failed; otherwise the error counter rises and the whole
 * session restarts from line zero until the retry limit is reached, then false. Invalid device
 * replies go to onError instead, and cancel only sets a flag that later steps check before
 * continuing.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EPackageDataType;
import com.solraria.rvd.mobile_sdk.internal.logic.request.DownloadDiagnosticConfigurationDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.RequestDiagnosticConfigurationDataDownloadRequest;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;

/**
 * Sends diagnostic configuration data packages to the dongle line by line,
 * retrying the whole session on failure.
 */
public class DiagnosticConfigurationDataDownloader extends ResultTask<Boolean> {

    private static final String TAG = "DCM";
    private final SamplingScheduler mSamplingScheduler;
    /**
     * Base64-encoded lines, sent strictly in array order and indexed by currentLine.
     */
    private final String[] mPackages;
    private final EPackageDataType mType;
    /**
     * Index of the next line to send; reset to 0 at every session start, so a retried session
     * resends all lines from the first.
     */
    private int currentLine;
    /**
     * Counts failed sessions across all retries of this task; it is never reset, so the retry
     * limit covers the whole task rather than one session.
     */
    private byte numberOfErrors = 0;
    /**
     * Set when a line cannot be decoded or the device rejects a line; the end-session reply reads
     * it to choose between a retry and onSuccess(true).
     */
    private boolean errorDuringInstallation;
    private boolean canceled;

    public DiagnosticConfigurationDataDownloader(@NonNull SamplingScheduler samplingScheduler,
                                                 @NonNull EPackageDataType type,
                                                 @NonNull String[] packages,
                                                 @NonNull TApiCallback<Boolean> callback) {
        super(callback);
        this.mSamplingScheduler = samplingScheduler;
        this.mPackages = packages;
        this.mType = type;
    }

    @Override
    public void start() {
        // Without a connection the task fails at once and no command is queued.
        if (!mSamplingScheduler.isConnectedToDevice()) {
            this.onError(new SDKError(EError.NOT_CONNECTED_TO_DEVICE));
        } else {
            startDownloadSession();
        }
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    /**
     * Unlike the later callbacks, this one does not check the cancel flag itself;
     * maybeDownloadLine does that check as soon as it is called.
     */
    private void startDownloadSession() {
        if (canceled) {
            return;
        }
        MobileLogger.d(componentCode(), "startDownloadSession, currentInstallEcuPackagePart: " + mType);
        // Resetting here is what makes a retry start over instead of resuming at the failed line.
        currentLine = 0;
        mSamplingScheduler.queuePriority(RequestDiagnosticConfigurationDataDownloadRequest.create(mType), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode result, @Nullable DongleRequest request) {
                // A non-null result from isValidResponse means the reply is usable; otherwise the
                // task ends through onError and no end command is sent.
                if (DongleCommunicationUtils.isValidResponse(response, result, DongleResponse.class) != null) {
                    maybeDownloadLine();
                } else {
                    onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("Request Diagnostic Configuration Data Download", response, result));
                }
            }
        });
    }

    /**
     * Sends the line at currentLine, or closes the session once all lines are sent. The OK
     * callback calls this method again, so with three lines the device gets three download
     * requests one after another, and at currentLine 3 the end command follows. An empty array
     * goes straight to the end command.
     */
    private void maybeDownloadLine() {
        if (canceled) {
            return;
        }
        if (currentLine < mPackages.length) {
            String data = mPackages[currentLine];
            MobileLogger.d(componentCode(), "maybeDownloadLine, sending data: " + data);
            byte[] b64Data = AndroidUtils.base64_decode(data);
            // A line whose decoded bytes fail Utils.isNotEmpty is never sent; it marks the attempt
            // as failed and closes the session, so the retry logic in the end reply handles it.
            if (!Utils.isNotEmpty(b64Data)) {
                MobileLogger.i(componentCode(), "Error during sending autodetect package: Empty array after B64");
                errorDuringInstallation = true;
                endDownloadSession();
            } else {
                // Cleared before each send, so a flag left over from an earlier failed session
                // cannot turn a later clean session into a failure.
                errorDuringInstallation = false;
                mSamplingScheduler.queuePriority(DownloadDiagnosticConfigurationDataRequest.createFromParams(b64Data), new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode result, @Nullable DongleRequest request) {
                        if (canceled) {
                            return;
                        }
                        if (DongleCommunicationUtils.isValidResponse(response, result, DongleResponse.class) != null) {
                            // Only OK advances to the next line; any other reply code is treated
                            // as a failed attempt that still gets a proper end command, not as an
                            // error.
                            switch (response.response) {
                                case OK:
                                    currentLine += 1;
                                    maybeDownloadLine();
                                    break;
                                default:
                                    MobileLogger.i(componentCode(), "Response from install package: " + response.response);
                                    errorDuringInstallation = true;
                                    endDownloadSession();
                            }
                        } else {
                            // A malformed reply aborts the task without closing the session on the
                            // device.
                            onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("Download Diagnostic Configuration Data", response, result));
                        }
                    }
                });
            }
        } else {
            endDownloadSession();
        }
    }

    /**
     * Closes the session; the reply to the end command decides whether to report success, retry or
     * give up.
     */
    private void endDownloadSession() {
        if (canceled) {
            return;
        }
        MobileLogger.d(componentCode(), "endDownloadSession");
        mSamplingScheduler.queuePriority(DongleRequest.create(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode result, @Nullable DongleRequest request) {
                if (canceled) {
                    return;
                }
                if (DongleCommunicationUtils.isValidResponse(response, result, DongleResponse.class) != null) {
                    switch (response.response) {
                        case OK:
                            // With a limit of 3, for example, the first two failed sessions
                            // restart (1 < 3, 2 < 3) and the third reports false (3 < 3 fails).
                            if (errorDuringInstallation) {
                                numberOfErrors += 1;
                                if (numberOfErrors < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT)
                                    startDownloadSession();
                                else {
                                    onSuccess(false);
                                    return;
                                }
                            } else {
                                onSuccess(true);
                            }
                            break;
                        // A non-OK end reply counts as a failed attempt even when every line was
                        // accepted.
                        default:
                            numberOfErrors += 1;
                            if (numberOfErrors < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT)
                                startDownloadSession();
                            else {
                                onSuccess(false);
                                return;
                            }
                    }
                } else {
                    // An invalid end reply ends the task through onError instead of counting
                    // toward retries.
                    onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("End Diagnostic Configuration Data Download", response, result));
                }
            }
        });
    }
}
