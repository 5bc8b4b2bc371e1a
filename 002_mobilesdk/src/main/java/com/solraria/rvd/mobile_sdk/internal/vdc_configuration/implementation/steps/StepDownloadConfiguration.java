/*
 * Binding step that asks the backend for the ECU configuration package to load onto the dongle. It
 * first asks the dongle, through the command queue, how many ECUs and how much package flash it
 * can take. It then builds a request that lists each ECU found during autodetection with its
 * wake-up steps and recorded SSLI responses, and sends it along with the country code, binding
 * reference and coverage release. A non-empty response is stored in the binding configuration
 * before the step reports success, while an empty response or any failure ends the step in error.
 * Callbacks drop their results once the step is stopped.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.internal.api.binding.AutodetectClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequestEcus;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequestEcusSsli;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetDiagnosticConfigurationPackageSizeResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.AutodetectClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StepDownloadConfiguration extends BaseBindingStep {
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("DOWNLOAD-CONFIGURATION");
    /**
     * ECU ids mapped to the wake-up steps and SSLI data found by autodetection; when the map is
     * empty the request is still sent, with no ECU items.
     */
    private final Map<Long, StepAutodetect.WakeUpStepAndSSli> foundECUs;
    private final int coverageRelease;
    /**
     * Both limits stay null unless the dongle answers the size query, and in that case they are
     * passed to the backend as null.
     */
    private Short maximumNumberOfEcu = null;
    private Long maxPackageSize = null;
    private EcuConfigPackageRequest ecuConfigPackageRequest;

    public StepDownloadConfiguration(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfigurationEntity, Map<Long, StepAutodetect.WakeUpStepAndSSli> foundECUs, int coverageRelease) {
        super(diagnosticsConfigurationManager, bindingConfigurationEntity);
        this.foundECUs = foundECUs;
        this.coverageRelease = coverageRelease;
    }


    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.downloadConfiguration;
    }

    @Override
    protected void onStart() {
        getDiagnosticConfigurationPackageSize();
    }

    private void getDiagnosticConfigurationPackageSize() {
        logger.atTrace().log("Getting diagnostic configuration package size.");
        // The callback moves on to building the request whether or not the reply is valid, so a
        // dongle without this command still gets a request, with both limits left null.
        samplingScheduler.execute(DongleRequest.create(EDongleCommand.GET_DIAGNOSTIC_CONFIGURATION_PACKAGE_SIZE), (response, code, dongleRequest) -> {
            GetDiagnosticConfigurationPackageSizeResponse commandPackage = DongleCommunicationUtils.isValidResponse(response, code, GetDiagnosticConfigurationPackageSizeResponse.class);
            // A null from isValidResponse is treated as the command being unsupported.
            if (commandPackage != null) {
                maximumNumberOfEcu = commandPackage.maximumNumberOfEcu;
                maxPackageSize = commandPackage.packageFlashAvailable;
                logger.atTrace().log("Max package size: {}, max ecus:", maxPackageSize, maximumNumberOfEcu);
            } else {
                logger.atTrace().log("Get diagnostic package size command is not supported.");
            }
            buildAndSendEcuPackage();
        });
    }

    private void buildAndSendEcuPackage() {
        if (isStopped()) {
            return;
        }
        logger.atTrace().log("Build and send Ecu package.");
        logger.atDebug().log("Found ECU's: ", foundECUs.keySet());
        logger.atDebug().log("Acquired coverage release: ", coverageRelease);
        ecuConfigPackageRequest = new EcuConfigPackageRequest();

        if (foundECUs != null && foundECUs.size() != 0) {
            for (final Long ecu : foundECUs.keySet()) {
                EcuConfigPackageRequestEcus requestEcus = new EcuConfigPackageRequestEcus();
                // The item is added before its details are filled in, so an ECU skipped by a
                // continue below is still sent; for example, an ECU with wake-up steps but no
                // recorded SSLI responses goes out with its id and wake-up steps and no SSLI list.
                ecuConfigPackageRequest.addEcusItem(requestEcus);
                requestEcus.setEcuId(ecu);

                StepAutodetect.WakeUpStepAndSSli wakeUpStepAndSSli = foundECUs.get(ecu);
                if (wakeUpStepAndSSli != null) {
                    requestEcus.setWakeupStepIds(wakeUpStepAndSSli.wakeUpSteps);
                } else {
                    continue;
                }

                // Recorded SSLI exchanges are looked up first by ECU id, then by SSLI key, and
                // each key holds a list of raw responses.
                final Map<Long, Map<String, List<byte[]>>> sliRequestResponsesByEcu = bindingConfiguration.getSliEcuRequestResponses();
                if (sliRequestResponsesByEcu == null) {
                    continue;
                }
                final Map<String, List<byte[]>> stringListMap = sliRequestResponsesByEcu.get(ecu);
                if (stringListMap == null) {
                    continue;
                }
                List<EcuConfigPackageRequestEcusSsli> ssliList = new ArrayList<>();
                for (String ssli : stringListMap.keySet()) {
                    List<String> responses = new ArrayList<>();
                    for (byte[] response : stringListMap.get(ssli)) {
                        // Raw response bytes are Base64-encoded so they can travel as strings; two
                        // responses under one SSLI key give one request entry holding two encoded
                        // strings.
                        responses.add(AndroidUtils.base64_encode(response));
                    }
                    EcuConfigPackageRequestEcusSsli requestEcusSsli = new EcuConfigPackageRequestEcusSsli(ssli, responses);
                    ssliList.add(requestEcusSsli);
                }
                requestEcus.setSsliRequestResponses(ssliList);
            }
            // Both branches send the request, so with no ECUs found it goes out with an empty ECU
            // list.
            getEcuConfigPackages();
        } else {
            getEcuConfigPackages();
        }

    }


    private void getEcuConfigPackages() {
        if (isStopped()) {
            return;
        }
        logger.atTrace().log("Get Ecu configuration package.");
        // A new autodetect session is created from the manager's context on each call.
        AutodetectClientSession autodetectClientSession = NetworkFactory.createAutodetectSession(diagnosticsConfigurationManager.getContext());
        autodetectClientSession.runOnClient(new TApiCallback<AutodetectClient>() {
            public void onSuccess(AutodetectClient result) {
                if (isStopped()) {
                    return;
                }
                // maximumNumberOfEcu and maxPackageSize are whatever the dongle reported, or null
                // if it gave no valid answer.
                result.getEcuConfigPackage(bindingConfiguration.getCountryCode(), bindingConfiguration.getBindingReference(), coverageRelease, maximumNumberOfEcu, maxPackageSize, ecuConfigPackageRequest, new TApiCallback<EcuConfigPackageResponse>() {
                    public void onSuccess(EcuConfigPackageResponse ecuConfigPackageResponse) {
                        if (isStopped()) {
                            return;
                        }
                        logger.atDebug().log("Ecu configuration package response: ", ecuConfigPackageResponse);
                        // The package counts as empty when the response is null, or when it has no
                        // ECUs and also no header data, as judged by Utils.isNotEmpty; for
                        // example, a response with no ECUs but a header holding data still
                        // succeeds.
                        if (ecuConfigPackageResponse == null ||
                                (!Utils.isNotEmpty(ecuConfigPackageResponse.getEcus()) &&
                                        (ecuConfigPackageResponse.getHeader() == null ||
                                                !Utils.isNotEmpty(ecuConfigPackageResponse.getHeader().getData())))) {
                            StepDownloadConfiguration.this.onError(DongleBindingError.EMPTY_ECU_CONFIG_PACKAGES_FROM_BACKEND.create());
                        } else {
                            // The response is set before onSuccess, so it is already in place when
                            // onSuccess writes the configuration.
                            bindingConfiguration.setEcuConfigPackageResponse(ecuConfigPackageResponse);
                            StepDownloadConfiguration.this.onSuccess();
                        }
                    }

                    public void onError(Throwable e) {
                        if (isStopped()) {
                            return;
                        }
                        logger.atWarning().withCause(e).log("Error during getting ecu config package.");
                        // A backend 429 maps to BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS, and any
                        // other failure maps to GET_ECU_CONFIG_ERROR, keeping the cause.
                        if (SDKExceptionUtils.isBackend429(e)) {
                            StepDownloadConfiguration.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                        } else {
                            StepDownloadConfiguration.this.onError(DongleBindingError.GET_ECU_CONFIG_ERROR.causedBy(e));
                        }
                    }
                });
            }

            public void onError(Throwable e) {
                if (isStopped()) {
                    return;
                }
                logger.atWarning().withCause(e).log("Error during getting ecu config package.");
                // Failing to get a client goes straight to GET_ECU_CONFIG_ERROR, without the 429
                // distinction.
                StepDownloadConfiguration.this.onError(DongleBindingError.GET_ECU_CONFIG_ERROR.causedBy(e));
            }
        });
    }
}
