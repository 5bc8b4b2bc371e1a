package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.PackageDataType;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.logic.request.DownloadDiagnosticConfigurationDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.RequestDiagnosticConfigurationDataDownloadRequest;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class DiagnosticConfigurationDataDownloader extends ResultTask<Boolean> {
    private static final MobileLogger logger =
            MobileLogger.forDiagnosticsConfigurationManager().inClass("DATA-DOWNLOADER");

    private final DongleCommandQueue mSamplingScheduler;
    private final String[] mPackages;
    private final PackageDataType mType;


    /**
     * Counts failed attempts across every session of this task and is never reset, so each
     * failure, whether from a bad line or from a non-OK close, moves it one step closer to
     * DEFAULT_MAX_RETRY_COUNT.
     */
    private byte numberOfErrors = 0;
    private int currentLine;
    /**
     * True only when the current attempt stopped on a bad line; the close callback reads it to
     * tell a finished list from an aborted one.
     */
    private boolean errorDuringInstallation;
    /**
     * Set by cancel and checked before each step and in the line and close callbacks, so once it
     * is set no further command is sent and those callbacks return without reporting.
     */
    private boolean canceled;

    public DiagnosticConfigurationDataDownloader(@NonNull DongleCommandQueue samplingScheduler, @NonNull PackageDataType type, @NonNull String[] packages,
                                          @NonNull TApiCallback<Boolean> callback) {
        super(callback);
        this.mSamplingScheduler = samplingScheduler;
        this.mPackages = packages;
        this.mType = type;
    }

    @Override
    public void start() {
        if (!mSamplingScheduler.isConnectedToDevice()) {
            // Fails at once, without sending anything, when no dongle is connected.
            onError(DongleCommandError.NO_PAIRED_DEVICE.create());
        } else {
            startDownloadSession();
        }
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    private void startDownloadSession() {
        if (canceled) {
            return;
        }

        logger.atDebug().log("Started download session. Current install Ecu package part: ", mType);


        // Each attempt, including a retry, restarts from the first line, so lines that were
        // already accepted are sent again.
        currentLine = 0;
        final RequestDiagnosticConfigurationDataDownloadRequest diagnosticConfigurationDataDownloadRequest =
                RequestDiagnosticConfigurationDataDownloadRequest.create(mType);

        mSamplingScheduler.execute(diagnosticConfigurationDataDownloadRequest, (response, code, request) -> {
            // Any valid reply to the open request is taken as permission to send lines; its
            // response value is not checked here.
            if (DongleCommunicationUtils.isValidResponse(response, code, DongleResponse.class) != null) {
                maybeDownloadLine();
            } else {
                onError(DongleCommandError.createUnexpectedDeviceResponse(
                        diagnosticConfigurationDataDownloadRequest.cmd,
                        response,
                        code));
            }
        });
    }

    private void maybeDownloadLine() {
        if (canceled) {
            return;
        }

        // When every line has been sent, or the array is empty, the session is closed; with no
        // error flagged and an OK close, this ends in onSuccess(true).
        if (currentLine < mPackages.length) {
            String data = mPackages[currentLine];

            logger.atDebug().log("Maybe downloading line. Sending data: ", data);

            byte[] b64Data = AndroidUtils.base64_decode(data);
            // An empty decode result cannot be sent, so the attempt is marked failed and the
            // session is closed instead of skipping the line.
            if (!Utils.isNotEmpty(b64Data)) {
                logger.atInfo().log("Error during sending autodetect package: Empty array after B64");

                errorDuringInstallation = true;
                endDownloadSession();
            } else {
                // Cleared for each line so the flag reflects only the line now in flight.
                errorDuringInstallation = false;

                final DownloadDiagnosticConfigurationDataRequest downloadDiagnosticConfigurationDataRequest =
                        DownloadDiagnosticConfigurationDataRequest.createFromParams(b64Data);

                mSamplingScheduler.execute(downloadDiagnosticConfigurationDataRequest, new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                        if (canceled) {
                            return;
                        }

                        if (DongleCommunicationUtils.isValidResponse(response, code, DongleResponse.class) != null) {
                            switch (response.response) {
                                case OK:
                                    // Advancing inside the OK callback keeps the lines strictly
                                    // sequential: the next line is sent only after the dongle has
                                    // accepted the previous one.
                                    currentLine ++;

                                    maybeDownloadLine();

                                    break;
                                default:
                                    logger.atInfo().log("Response from install package: ", response.response);

                                    // Any reply other than OK aborts the attempt, but the session
                                    // is still closed with the end command before any retry.
                                    errorDuringInstallation = true;

                                    endDownloadSession();
                            }
                        } else {
                            // A malformed or failed reply to a line ends the task with an error
                            // and no retry.
                            DiagnosticConfigurationDataDownloader.this.onError(DongleCommandError.createUnexpectedDeviceResponse(
                                    downloadDiagnosticConfigurationDataRequest.cmd,
                                    response,
                                    code));
                        }
                    }
                });
            }
        } else {
            endDownloadSession();
        }
    }

    private void endDownloadSession() {
        if (canceled) {
            return;
        }

        logger.atDebug().log("Ending download session.");

        final DongleRequest endDiagnosticConfigurationDataDownload =
                DongleRequest.create(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD);

        mSamplingScheduler.execute(endDiagnosticConfigurationDataDownload, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                if (canceled) {
                    return;
                }

                if (DongleCommunicationUtils.isValidResponse(response, code, DongleResponse.class) != null) {
                    switch (response.response) {
                        case OK:
                            // An OK close after a completed list is a success; after an aborted
                            // list it counts as a failure.
                            if (errorDuringInstallation) {
                                numberOfErrors++;

                                // If DEFAULT_MAX_RETRY_COUNT were 3, the first two failures would
                                // start new sessions and the third would report false.
                                if (numberOfErrors < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
                                    startDownloadSession();
                                } else {
                                    DiagnosticConfigurationDataDownloader.this.onSuccess(false);
                                }
                            } else {
                                DiagnosticConfigurationDataDownloader.this.onSuccess(true);
                            }

                            break;
                        default:
                            // A non-OK close counts as a failure even when every line was
                            // accepted.
                            numberOfErrors++;

                            if (numberOfErrors < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
                                startDownloadSession();
                            } else {
                                DiagnosticConfigurationDataDownloader.this.onSuccess(false);
                            }
                    }
                } else {
                    DiagnosticConfigurationDataDownloader.this.onError(DongleCommandError.createUnexpectedDeviceResponse(
                            endDiagnosticConfigurationDataDownload.cmd,
                            response,
                            code));
                }
            }
        });
    }
}
