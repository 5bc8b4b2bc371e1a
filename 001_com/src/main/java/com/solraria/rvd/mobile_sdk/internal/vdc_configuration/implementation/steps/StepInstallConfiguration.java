/*
 * Loads the ECU configuration packages from a backend response onto the dongle through priority
 * requests on the sampling scheduler. It first erases all diagnostic configuration data. It then
 * walks each ECU through parts 0 to 3: configuration data, request/response data, a skipped part,
 * and live data. Each part is sent as one download session: a start request naming the data type,
 * one request per base64-decoded line, and an end request. A failed session is retried until
 * numberOfErrors reaches the default max retry count. After the last ECU, an optional header is
 * sent by a DiagnosticConfigurationDataDownloader before the step succeeds. Stopping after the
 * initial erase erases the dongle data again.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.dongle_emulator.DongleResponseGenerator;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EPackageDataType;
import com.solraria.rvd.mobile_sdk.internal.logic.request.DownloadDiagnosticConfigurationDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.RequestDiagnosticConfigurationDataDownloadRequest;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticConfigurationDataDownloader;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

public class StepInstallConfiguration extends BaseBindingStep {

    public StepInstallConfiguration(
            @NonNull final DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
            @NonNull BindingConfigurationEntity bindingConfiguration,
            @NonNull EcuConfigPackageResponse installPackage) {

        super(diagnosticsConfigurationManager, bindingConfiguration);

        this.installConfigEcuPackages = installPackage;
        this.vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();

        //DEBUG: Dongle emulator
        DongleResponseGenerator.numberOfPackagesInstalled = installConfigEcuPackages == null || installConfigEcuPackages.getEcus() == null ? 0 : installConfigEcuPackages.getEcus().size();
        d("numberOfPackagesInstalled: " + DongleResponseGenerator.numberOfPackagesInstalled);
    }

    //region protected: onStart(), onStop()
    // region step progress
    private EcuConfigPackageResponse installConfigEcuPackages;
    /**
     * Index into the ECU list; moves forward only in the default branch of
     * maybeRunInstallConfigurationPackage.
     */
    private int currentInstallEcuPackage = 0;
    /**
     * Data type code sent with each start request. Every switch case increments it before use, so
     * the first part uses the code one above Autodetect_model. It is not reset when moving to the
     * next ECU.
     */
    private byte currentInstallEcuPackageDataPart = 0;
    /**
     * Part of the current ECU, 0 to 3; it becomes 4 after the live-data session, which selects the
     * default branch.
     */
    private byte currentInstallEcuPackagePart = 0;
    /**
     * Lines of the part being sent; each line is a base64 string.
     */
    private String[] currentPackage;
    private DiagnosticConfigurationDataDownloader headerDownloader;
    private VehicleDataRepository vehicleRepo;
    /**
     * Failed-session counter shared by all parts and ECUs and never reset, so retries are limited
     * across the whole step.
     */
    private byte numberOfErrors = 0;
    private int currentLine;
    /**
     * Set when a line is empty after decoding or is refused. It is read once the session has been
     * closed and decides between retry and advance.
     */
    private boolean errorDuringInstallation;
    /**
     * configuration installation started to load,
     * we need to clean configuration on dongle when stoping/error occurs
     */
    private boolean configStartedToLoad;
    //endregion

    // region progress public methods, launch/steps
    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.installConfiguration;
    }

    @Override
    protected void onStart() {
        if (isStopped())
            return;

        // Fails before anything is erased, so configStartedToLoad stays false and onStop leaves
        // the dongle alone.
        if (installConfigEcuPackages == null || installConfigEcuPackages.getEcus() == null || !Utils.isNotEmpty(installConfigEcuPackages.getEcus())) {
            onError(SDKExceptionCategory.DongleBindingErrorType.EMPTY_ECU_CONFIG_PACKAGES_FROM_BACKEND.wrapSDKError(new BindingError(BindingErrorType.EMPTY_ECU_CONFIG_PACKAGES)));
            return;
        }
        currentInstallEcuPackage = 0;
        currentInstallEcuPackageDataPart = EPackageDataType.Autodetect_model.code;
        currentInstallEcuPackagePart = 0;

        // The dongle is cleared first, so packages load onto empty storage; installation starts
        // only after the erase succeeds.
        vehicleRepo.eraseAllDiagnosticConfigurationData(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (isStopped())
                    return;
                // From here on, onStop erases whatever was partly loaded.
                configStartedToLoad = true;
                maybeRunInstallConfigurationPackage();
            }

            @Override
            public void onError(Throwable e) {
                if (isStopped())
                    return;
                StepInstallConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.INSTALL_CONFIGURATION_FAILURE.addCauseAndWrapError(e, new BindingError(BindingErrorType.INSTALL_CONFIG_ERROR)));
            }
        });
    }

    private void maybeRunInstallConfigurationPackage() {
        if (isStopped())
            return;
        d("maybeRunInstallConfigurationPackage");
        if (currentInstallEcuPackage < installConfigEcuPackages.getEcus().size()) {
            // Cleared so that a part with no session, or the default branch, cannot reuse the
            // previous part's lines.
            currentPackage = null;
            switch (currentInstallEcuPackagePart) {
                case 0:
                    currentInstallEcuPackageDataPart++;
                    currentPackage = installConfigEcuPackages.getEcus().get(currentInstallEcuPackage).getConfigurationData();
                    installCurrentPackage();
                    break;
                case 1:
                    currentInstallEcuPackageDataPart++;
                    currentPackage = installConfigEcuPackages.getEcus().get(currentInstallEcuPackage).getReqRespData();
                    installCurrentPackage();
                    break;
                // The part with index 2 opens no session but still advances the data type code,
                // then recurses straight to part 3.
                case 2:
                    currentInstallEcuPackageDataPart++;
                    currentInstallEcuPackagePart++;
                    maybeRunInstallConfigurationPackage();
                    break;
                case 3:
                    currentInstallEcuPackageDataPart++;
                    currentPackage = installConfigEcuPackages.getEcus().get(currentInstallEcuPackage).getLiveData();
                    installCurrentPackage();
                    break;
                // Reached after the live-data session, when part is 4. It moves to the next ECU
                // and reports progress; with 3 ECUs, finishing the first posts 1/3 of this step's
                // share.
                default: {
                    currentInstallEcuPackagePart = 0;
                    currentInstallEcuPackage++; // check next whole package
                    updateProgress();
                    //trigger the process of installing the next one
                    maybeRunInstallConfigurationPackage();
                }
            }
        } else if (installConfigEcuPackages.getHeader() != null && !Utils.isNullOrEmpty(installConfigEcuPackages.getHeader().getData())) {
            // Any earlier header downloader is cancelled before a new one replaces it.
            if (headerDownloader != null) {
                headerDownloader.cancel();
            }
            // The header is sent as a single-line package.
            headerDownloader = new DiagnosticConfigurationDataDownloader(samplingScheduler, EPackageDataType.HEADER, new String[]{installConfigEcuPackages.getHeader().getData()}, new TApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    if (isStopped())
                        return;
                    // A false result ends the step with the attempts-exhausted error.
                    if (success) {
                        StepInstallConfiguration.this.onSuccess();
                    } else {
                        StepInstallConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.wrapSDKError(new BindingError(BindingErrorType.DIAGNOSTIC_MAXIMUM_DOWNLOAD_ATTEMPTS_EXHAUSTED)));
                    }
                }

                @Override
                public void onError(Throwable e) {
                    if (isStopped())
                        return;
                    StepInstallConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.INSTALL_CONFIGURATION_FAILURE.addCauseAndWrapError(e, new BindingError(BindingErrorType.INSTALL_CONFIG_ERROR)));
                }
            });
            headerDownloader.start();
        } else {
            // No header: the step succeeds right after the last ECU.
            onSuccess();
        }
    }

    private void installCurrentPackage() {
        if (isStopped())
            return;
        d("installCurrentPackage [" + currentInstallEcuPackage + ',' + currentInstallEcuPackagePart + "] package: " + EPackageDataType.fromCode(currentInstallEcuPackageDataPart));
        startDownloadSession();
    }

    private void startDownloadSession() {
        if (isStopped())
            return;
        d("startDownloadSession, currentInstallEcuPackagePart: " + currentInstallEcuPackagePart);
        currentLine = 0;
        samplingScheduler.queuePriority(
                RequestDiagnosticConfigurationDataDownloadRequest.create(EPackageDataType.fromCode(currentInstallEcuPackageDataPart)),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {
                        if (isStopped())
                            return;
                        // Only a valid response to the start request begins sending lines; an
                        // invalid one ends the step without retry.
                        DongleResponse rsp = DongleCommunicationUtils.isValidResponse(response, responseCode, DongleResponse.class);
                        if (rsp != null) {
                            maybeDownloadLine();
                        } else {
                            StepInstallConfiguration.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("Request Diagnostic Configuration Data Download", response, responseCode));
                        }
                    }
                });

    }

    private void maybeDownloadLine() {
        if (isStopped())
            return;
        if (currentLine < currentPackage.length) {
            final String data = currentPackage[currentLine];
            d("maybeDownloadLine, sending data: " + data);
            byte[] b64Data = AndroidUtils.base64_decode(data);
            // An empty decoded line still closes the session, so the dongle leaves download mode,
            // and endDownloadSession then counts the failure.
            if (!Utils.isNotEmpty(b64Data)) {
                i("Error during sending autodetect package: Empty array after B64");
                errorDuringInstallation = true;
                endDownloadSession();
            } else {
                // Cleared for each line sent, so the flag reflects the line that ended the
                // session.
                errorDuringInstallation = false;
                samplingScheduler.queuePriority(
                        DownloadDiagnosticConfigurationDataRequest.createFromParams(b64Data),
                        new IBTClient.WriteCallback() {
                            @Override
                            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {
                                if (isStopped())
                                    return;
                                DongleResponse rsp = DongleCommunicationUtils.isValidResponse(response, responseCode, DongleResponse.class);
                                if (rsp != null) {
                                    switch (response.response) {
                                        case OK:
                                            // The next line is sent only after the dongle answers
                                            // OK, which keeps lines strictly sequential.
                                            currentLine++;
                                            maybeDownloadLine();
                                            break;
                                        default:
                                            i("Response from install package: " + response.response);
                                            // Any non-OK answer aborts the remaining lines and
                                            // closes the session for a retry.
                                            errorDuringInstallation = true;
                                            endDownloadSession();
                                    }
                                } else {
                                    StepInstallConfiguration.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("Download Diagnostic Configuration Data", response, responseCode));
                                }
                            }
                        });
            }
        } else {
            // All lines are accepted, so the session is closed; errorDuringInstallation is false
            // from the last line.
            endDownloadSession();
        }
    }

    private void updateProgress() {
        d("updateProgress, currentInstallEcuPackage: " + currentInstallEcuPackage);
        // Same share formula as the other steps. With 4 ECUs and currentInstallEcuPackage at 2,
        // half of this share is posted.
        float wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
        float thisProcessProgress = wholeProcessProgress * currentInstallEcuPackage / installConfigEcuPackages.getEcus().size();
        d("thisProcessProgress: " + thisProcessProgress);
        diagnosticsConfigurationManager.postProgressChange(thisProcessProgress);
    }

    private void endDownloadSession() {
        if (isStopped())
            return;
        d("endDownloadSession");
        samplingScheduler.queuePriority(
                DongleRequest.create(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {
                        if (isStopped())
                            return;
                        DongleResponse rsp = DongleCommunicationUtils.isValidResponse(response, responseCode, DongleResponse.class);
                        if (rsp != null) {
                            switch (response.response) {
                                case OK:
                                    // The session closed cleanly but a line failed: count the
                                    // failure and restart the same part. The return keeps the part
                                    // from advancing.
                                    if (errorDuringInstallation) {
                                        numberOfErrors++;
                                        if (numberOfErrors < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
                                            //restart this current package download session
                                            startDownloadSession();
                                        } else {
                                            StepInstallConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.wrapSDKError(new BindingError(BindingErrorType.DIAGNOSTIC_MAXIMUM_DOWNLOAD_ATTEMPTS_EXHAUSTED)));
                                        }
                                        return;
                                    }
                                    // The part loaded without error, so move to the next part of
                                    // the same ECU.
                                    currentInstallEcuPackagePart++;
                                    maybeRunInstallConfigurationPackage();
                                    break;
                                default:
                                    // A non-OK answer to the end request counts as a failure and
                                    // retries the same part.
                                    numberOfErrors++;
                                    if (numberOfErrors < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
                                        //restart this current package download session
                                        startDownloadSession();
                                    } else {
                                        StepInstallConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.wrapSDKError(new BindingError(BindingErrorType.DIAGNOSTIC_MAXIMUM_DOWNLOAD_ATTEMPTS_EXHAUSTED)));
                                    }
                            }
                        } else {
                            // An invalid response to the end request ends the step at once, with
                            // no retry.
                            StepInstallConfiguration.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("End Diagnostic Configuration Data Download", response, responseCode));
                        }
                    }
                });
    }
    //endregion

    @Override
    protected void onStop() {
        // True only if the initial erase succeeded, so data is erased only after loading has
        // begun.
        if (configStartedToLoad) {
            d("onStop, configStartedToLoad");
            if (headerDownloader != null)
                headerDownloader.cancel();

            // The outcome of this cleanup erase is not used: both callbacks are empty.
            vehicleRepo.eraseAllDiagnosticConfigurationData(new TApiCallback<Void>() {
                @Override
                public void onSuccess(Void result) {
                }

                @Override
                public void onError(Throwable e) {
                    //TODO: fail silently ? what should we do in that case ?
                }
            });
        }
    }
    //endregion protected: onStart(), onStop()
}
