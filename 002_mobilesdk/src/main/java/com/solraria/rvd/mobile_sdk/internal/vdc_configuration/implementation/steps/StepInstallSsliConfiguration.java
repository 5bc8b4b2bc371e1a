/*
 * Installs per-ECU SSLI configuration on the dongle during binding, then stores the dongle's
 * answers in the binding configuration. After a firmware version check, it asks the autodetect
 * service for an SSLIConfig built from the resolved ECUs and their wake-up steps. It then handles
 * one ECU at a time, in a chain of asynchronous dongle calls: start a download session, send each
 * base64 configuration line, end the session, then send each SSLI request payload and collect the
 * replies in a shared result map. Each callback first checks isStopped, and every error is routed
 * through errorCallback, which posts a warning and still completes the step successfully.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.BindingWarningType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.api.binding.VersionHelper;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.Ecu;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequestEcus;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SSLIConfig;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.PackageDataType;
import com.solraria.rvd.mobile_sdk.internal.logic.request.DownloadDiagnosticConfigurationDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.Level2DynamicSSLIRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.RequestDiagnosticConfigurationDataDownloadRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLevel2DynamiSSLIResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.AutodetectClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiLambdaCallback;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.TOnErrorCallback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Install SSLI configuration.
 */
public class StepInstallSsliConfiguration extends BaseBindingStep {
    /**
     * Logger tagged for this step; its messages carry the INSTALL_SSLI class tag.
     */
    private final static MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("INSTALL_SSLI");
    /**
     * Built once per step from the manager's context and used only to fetch the SSLI configuration
     * package from the network.
     */
    private final AutodetectClientSession autodetectSession;

    public StepInstallSsliConfiguration(@NonNull DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
                                        @NonNull BindingConfigurationEntity bindingConfigurationEntity) {
        super(diagnosticsConfigurationManager, bindingConfigurationEntity);
        this.autodetectSession = NetworkFactory.createAutodetectSession(diagnosticsConfigurationManager.getContext());
    }

    /**
     * Also drives updateProgress, which reads progressWeight from the value returned here.
     */
    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.ssliConfiguration;
    }

    @Override
    protected void onStart() {
        // A step stopped before it starts does nothing and reports neither success nor error.
        if (isStopped()){
            return;
        }
        String appFirmwareVersion = SDKApiState.getInstance().getDeviceInfo().appVersion;
        // Firmware versions below 1.4.4 skip the whole SSLI flow and report success straight away;
        // the log texts below name a different version than the one compared here.
        boolean isThisFirmwareSupportingNewSsliConfig = VersionHelper.isVersionAtLeast(appFirmwareVersion, "1.4.4");
        logger.atTrace().log("Is device firmware {} support new SSLI2: {}", appFirmwareVersion, isThisFirmwareSupportingNewSsliConfig);
        if (isThisFirmwareSupportingNewSsliConfig) {
            logger.atTrace().log("Firmware is 1.6.4 or newer. Proceed with SSLI2.");
            getSsliConfigPackage();
        } else {
            logger.atTrace().log("Firmware is older then 1.6.4. Skipping SSLI2.");
            onSuccess();
        }
    }

    /**
     * Builds the request from resolved ECUs and fetches the SSLIConfig; both the session call and
     * the config call send failures to errorCallback, so a network failure becomes a warning
     * rather than a failed binding.
     */
    private void getSsliConfigPackage() {
        logger.atTrace().log("Downloading SSLI configuration.");
        // A missing configuration or an empty ECU map is not an error: the step simply succeeds
        // with no dongle traffic.
        if (bindingConfiguration == null || bindingConfiguration.getResolvedEcus() == null || bindingConfiguration.getResolvedEcus().isEmpty()) {
            logger.atInfo().log("No resolved ecus found in binding configuration! Skipping SSLI!");
            onSuccess();
            return;
        }
        // A coverage release of 0 is treated as unset; onError here goes through errorCallback, so
        // the step still ends with onSuccess after posting a warning.
        if (bindingConfiguration.getCoverageRelease() == 0) {
            logger.atTrace().log(
                    "Precondition id not met! Coverage release isn't set in binding configuration!\n",
                    bindingConfiguration);
            onError(DongleBindingError.GET_SSLI_CONFIG_ERROR.causedBy(new IllegalStateException()));
            return;
        }
        List<EcuConfigPackageRequestEcus> ecus = new ArrayList<>();
        Map<Long, StepAutodetect.WakeUpStepAndSSli> ssliRequests = bindingConfiguration.getResolvedEcus();
        for (Long key : ssliRequests.keySet()) {
            StepAutodetect.WakeUpStepAndSSli wakeUpStepAndSSli = ssliRequests.get(key);
            // ECUs with no wake-up steps are left out of the request; if every ECU is skipped, an
            // empty list is still sent.
            if (wakeUpStepAndSSli == null || (wakeUpStepAndSSli.wakeUpSteps == null || wakeUpStepAndSSli.wakeUpSteps.isEmpty())) {
                continue;
            }
            ecus.add(new EcuConfigPackageRequestEcus(key, wakeUpStepAndSSli.wakeUpSteps));
        }
        EcuConfigPackageRequest ecuConfigPackageRequest = new EcuConfigPackageRequest();
        ecuConfigPackageRequest.setEcus(ecus);
        this.autodetectSession.runOnClient(
                ApiLambdaCallback.onError(errorCallback)
                        .onSuccess(autodetectClient ->
                                autodetectClient.getSSLIConfig(
                                        bindingConfiguration.getCountryCode(),
                                        bindingConfiguration.getBindingReference(),
                                        bindingConfiguration.getCoverageRelease(),
                                        ecuConfigPackageRequest,
                                        ApiLambdaCallback.onError(errorCallback)
                                                .onSuccess(ssliConfig -> {
                                                    // Only a non-empty ECU list starts the dongle chain,
                                                    // with a fresh result map, the first ECU (index 0)
                                                    // and retry count 0.
                                                    if (ssliConfig != null && ssliConfig.getEcus() != null && !ssliConfig.getEcus().isEmpty()) {
                                                        // start download session
                                                        startDownloadSession(ssliConfig, new HashMap<>(), 0, 0);
                                                    } else {
                                                        logger.atWarning()
                                                                .log("Received empty SSLIConfig! ", ssliConfig);
                                                        onError(DongleBindingError.GET_SSLI_CONFIG_ERROR.create());
                                                    }
                                                }))));
    }

    private void startDownloadSession(SSLIConfig ssliConfig, Map<Long, Map<String, List<byte[]>>> resultMap, int ecuIndex, int retryNumber) {
        if (isStopped()){
            return;
        }
        // Only ecuIndex varies in the package type; the second argument is always 0 in this step.
        PackageDataType packageDataType = PackageDataType.ecu(ecuIndex, 0);
        logger.atTrace().log("Starting download session: {}", packageDataType.toString());
        RequestDiagnosticConfigurationDataDownloadRequest request = RequestDiagnosticConfigurationDataDownloadRequest.create(packageDataType);
        this.samplingScheduler.execute(request, (response, nrc, requestCcc) -> {
            if (isStopped()){
                return;
            }
            // A null result means the reply was invalid or carried an NRC, and that aborts the
            // step through onError instead of retrying.
            DongleResponse dongleResponse = DongleCommunicationUtils.isValidResponse(response, nrc, DongleResponse.class);
            if (dongleResponse != null) {
                maybeDownloadLine(ssliConfig, resultMap, ecuIndex, 0, retryNumber);
            } else {
                onError(DongleCommandError.createUnexpectedDeviceResponse(request.cmd, response, nrc));
            }
        });
    }

    /**
     * Sends configuration line configurationDataIndex of the current ECU and recurses on each OK
     * reply. When the index passes the last line, or the ECU index passes the last ECU, it closes
     * the session normally. Example: with 3 lines, indices 0, 1 and 2 are sent, and index 3 calls
     * endDownloadSession with no error flag.
     */
    private void maybeDownloadLine(SSLIConfig ssliConfig, Map<Long, Map<String, List<byte[]>>> resultMap, int ecuIndex, int configurationDataIndex, int retryNumber) {
        if (isStopped()){
            return;
        }
        logger.atTrace().log("Starting download line, ecuIndex: {}, configurationDataIndex: {}, retry: {}", ecuIndex, configurationDataIndex, retryNumber);
        if (ecuIndex >= ssliConfig.getEcus().size()) {
            endDownloadSession(ssliConfig, resultMap, ecuIndex, retryNumber, false);
            return;
        }
        List<String> configurationDatas = ssliConfig.getEcus().get(ecuIndex).getConfigurationData();
        // Running past the last line is the normal way out of this loop.
        if (configurationDataIndex >= configurationDatas.size()) {
            endDownloadSession(ssliConfig, resultMap, ecuIndex, retryNumber, false);
            return;
        }
        String data = configurationDatas.get(configurationDataIndex);
        logger.atTrace().log("Downloading line, sending data: ", data);
        byte[] configPackage = AndroidUtils.base64_decode(data);
        // A line that decodes to nothing is skipped without a dongle call; the next index is tried
        // at once.
        if (Utils.isNullOrEmpty(configPackage)) {
            logger.atWarning().log("Empty configuration package in download line! Skipping!");
            maybeDownloadLine(ssliConfig, resultMap, ecuIndex, configurationDataIndex + 1, retryNumber);
            return;
        }
        DownloadDiagnosticConfigurationDataRequest request = DownloadDiagnosticConfigurationDataRequest.createFromParams(configPackage);
        this.samplingScheduler.execute(request, (response, nrc, requestCcc) -> {
            if (isStopped()){
                return;
            }
            DongleResponse dongleResponse = DongleCommunicationUtils.isValidResponse(response, nrc, DongleResponse.class);
            if (dongleResponse != null) {
                // Any reply other than OK ends the session with the error flag set, so
                // endDownloadSession restarts this ECU from its first line while retries remain.
                switch (response.response) {
                    case OK:
                        maybeDownloadLine(ssliConfig, resultMap, ecuIndex, configurationDataIndex + 1, retryNumber);
                        break;
                    default:
                        logger.atWarning().log("Response is not 'OK'. Response from SSLI install package: ",response.response);
                        endDownloadSession(ssliConfig, resultMap, ecuIndex, retryNumber, true);
                        break;
                }
            } else {
                SDKException ex = DongleCommandError.createUnexpectedDeviceResponse(request.cmd, response, nrc);
                onError(ex);
            }
        });
    }

    /**
     * Always sends END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD, even after a failed line, so the
     * dongle session is closed before any retry. The reply and the error flag together decide
     * whether to install SSLI payloads, retry the ECU, or give up.
     */
    private void endDownloadSession(SSLIConfig ssliConfig, Map<Long, Map<String, List<byte[]>>> resultMap, int ecuIndex, int retryNumber, boolean errorDuringInstallation) {
        if (isStopped()){
            return;
        }
        logger.atTrace().log("Ending download session, ecuIndex: {}, retryNumber: {}, errorDuringInstallation: {}", ecuIndex, retryNumber, errorDuringInstallation);
        DongleRequest request = DongleRequest.create(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD);
        this.samplingScheduler.execute(request, (response, nrc, requestCcc) -> {
            if (isStopped()){
                return;
            }
            DongleResponse dongleResponse = DongleCommunicationUtils.isValidResponse(response, nrc, DongleResponse.class);
            if(dongleResponse == null) {
                SDKException ex = DongleCommandError.createUnexpectedDeviceResponse(request.cmd, response, nrc);
                onError(ex);
                return;
            }

            // Success needs both no earlier line failure and an OK reply to the end command;
            // otherwise the same ECU is downloaded again with retryNumber + 1.
            if (!errorDuringInstallation && response.response == EDongleResponse.OK) {
                sendSsliPackageToDongle(ssliConfig, resultMap, ecuIndex, 0, retryNumber);
            } else if (retryNumber + 1 < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
                startDownloadSession(ssliConfig, resultMap, ecuIndex, retryNumber + 1);
            } else {
                onError(DongleBindingError.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.create());
            }
        });
    }

    /**
     * Sends the encrypted SSLI request payloads of one ECU one at a time and records each reply.
     * When the ECU has no more payloads it opens the download session for the next ECU, and past
     * the last ECU it finishes the step.
     */
    private void sendSsliPackageToDongle(SSLIConfig ssliConfig, Map<Long, Map<String, List<byte[]>>> resultMap, int ecuIndex, int ssliRequestDataIndex, int retryNumber) {
        if (isStopped()){
            return;
        }
        if (ecuIndex >= ssliConfig.getEcus().size()) {
            finishedSendingSsliPackagesToDongle(resultMap);
            return;
        }
        logger.atTrace().log("Send ssli packages to dongle recursively, ecuIndex: {}, ssli request data index: {}", ecuIndex, ssliRequestDataIndex);
        Ecu ecu = ssliConfig.getEcus().get(ecuIndex);
        List<String> ssliRequestDatas = ecu.getSsliRequestData();
        logger.atTrace().log("Send ssli packages to dongle recursively, ssli request datas size: ", ssliRequestDatas==null?null:ssliRequestDatas.size());
        // A null payload list is treated like an empty one: the ECU adds nothing to the result map
        // and the chain moves to the next ECU.
        if (ssliRequestDatas == null || ssliRequestDataIndex >= ssliRequestDatas.size()) {
            startDownloadSession(ssliConfig, resultMap, ecuIndex + 1, retryNumber);
            return;
        }
        String ssliRequestEncryptedPayload = ssliRequestDatas.get(ssliRequestDataIndex);
        logger.atTrace().log("Send ssli packages to dongle recursively, Creating request LEVEL_2_DYNAMIC_SSLI with payload:", ssliRequestEncryptedPayload);
        Level2DynamicSSLIRequest ssliRequest = Level2DynamicSSLIRequest.create(ssliRequestEncryptedPayload);
        this.samplingScheduler.execute(ssliRequest, (response, nrc, requestCcc) ->{
            if (isStopped()) {
                return;
            }
            // Invalid or non-OK replies abort the step through onError; NoDiagConfigLoaded passes
            // this check and is handled just below.
            if(!DongleCommunicationUtils.isValidResponseOk(response, nrc)) {
                logger.atTrace().log("Got invalid SSLI response: {}, with code: ", response, nrc);
                onError(DongleCommandError.createUnexpectedDeviceResponse(ssliRequest.cmd, response, nrc));
                return;
            }

            // This reply ends the step successfully at once, without storing the collected results
            // in the binding configuration.
            if (response.response == EDongleResponse.NoDiagConfigLoaded) {
                logger.atWarning().log("Got {} response, skipping SSLI step!", response);
                onSuccess();
                return;
            }
            // The cast relies on the dongle layer returning this response type for a
            // LEVEL_2_DYNAMIC_SSLI request.
            GetLevel2DynamiSSLIResponse ssliDongleResponse = (GetLevel2DynamiSSLIResponse) response;

            // The key is the ECU id narrowed to int and widened back to Long; a later payload of
            // the same ECU replaces the map stored earlier under that key.
            resultMap.put(Long.valueOf(ecu.getEcuId().intValue()), ssliDongleResponse.requestResponseMap);
            // Progress uses the zero-based ECU index, so the first ECU reports 0; with 4 ECUs,
            // index 2 reports half of this step's share.
            updateProgress(ecuIndex, ssliConfig.getEcus().size());
            // Order of precedence: next payload of the same ECU, then a new download session for
            // the next ECU, then finish.
            if (ssliRequestDataIndex + 1 < ssliRequestDatas.size()) {
                sendSsliPackageToDongle(ssliConfig, resultMap, ecuIndex, ssliRequestDataIndex + 1, retryNumber);
            } else if (ecuIndex + 1 < ssliConfig.getEcus().size()) {
                startDownloadSession(ssliConfig, resultMap, ecuIndex + 1, retryNumber);
            } else {
                finishedSendingSsliPackagesToDongle(resultMap);
            }
        });
    }

    /**
     * Last link of the chain: hands the collected ECU-to-reply map to the binding configuration
     * before reporting success.
     */
    private void finishedSendingSsliPackagesToDongle(Map<Long, Map<String, List<byte[]>>> sliEcuRequestResponses) {
        if (isStopped()){
            return;
        }
        logger.atTrace().log("Finished sending SSLI packages to dongle, got result:", sliEcuRequestResponses);
        bindingConfiguration.setSliEcuRequestResponses(sliEcuRequestResponses);
        onSuccess();
    }

    /**
     * Maps every error to a warning instead of failing the binding. Dongle command errors become
     * SENDING_SSLI_CONFIGURATION_PACKAGES_TO_DONGLE_FAILED, network errors become
     * CANNOT_DOWNLOAD_SSLI_CONFIGURATION_PACKAGES, and anything else becomes GENERAL_SSLI_ERROR.
     */
    private final TOnErrorCallback errorCallback = (error) -> {
        BindingWarningType.BindingSsliWarning warningType;
        final BindingWarningType.BindingSsliWarningType ssliWarningType;
        if (SDKExceptionUtils.isOfCategory(error, SDKExceptionCategory.DONGLE_COMMAND_ERROR)) {
            ssliWarningType = BindingWarningType.BindingSsliWarningType.SENDING_SSLI_CONFIGURATION_PACKAGES_TO_DONGLE_FAILED;
        } else if (SDKExceptionUtils.isOfCategory(error, SDKExceptionCategory.NETWORK_ERROR)) {
            ssliWarningType = BindingWarningType.BindingSsliWarningType.CANNOT_DOWNLOAD_SSLI_CONFIGURATION_PACKAGES;
        } else {
            ssliWarningType = BindingWarningType.BindingSsliWarningType.GENERAL_SSLI_ERROR;
        }
        warningType = new BindingWarningType.BindingSsliWarning(ssliWarningType);

        // The warning is posted before the step stops, so listeners see it even though the step
        // then reports success.
        SDKApi.INSTANCE.postNotification(IEventsInterface.Event.BINDING_WARNING, warningType);

        // Stopping first makes any dongle callbacks still pending return at their isStopped
        // checks, so the chain cannot go on after the step has completed.
        this.stop();
        logger.atWarning()
                .withCause(error)
                .log("Error during SsliPreconfiguration, skipping step.");
        onSuccess();
    };

    /**
     * Every onError call in this class, including the base class's own, ends up in errorCallback,
     * so this step never reports a failure upward.
     */
    @Override
    protected void onError(SDKException error) {
        errorCallback.onError(error);
    }

    /**
     * Reports this step's share of total progress, scaled by how far through the ECU list it is.
     */
    private void updateProgress(int currentEcuNumber, int totalEcusNumber) {
        // The step's share of the whole binding. Example: progressWeight 2 out of a sum of 10
        // gives 0.2.
        float wholeProcessProgress = getBindingStep().progressWeight
                / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
        // Because the left operand is a float, the division stays fractional. Example: 0.2 × 1 / 4
        // = 0.05.
        float thisProcessProgress = wholeProcessProgress * currentEcuNumber / totalEcusNumber;
        logger.atDebug().log("Step 'ssli preconfiguration' .Updating progress: ", thisProcessProgress);
        diagnosticsConfigurationManager.postProgressChange(thisProcessProgress);
    }
}
