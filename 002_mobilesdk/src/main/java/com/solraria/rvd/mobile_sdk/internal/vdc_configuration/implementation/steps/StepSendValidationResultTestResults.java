/*
 * Uploads the manual and automatic validation results for the vehicle being bound, as one step of
 * the binding flow. onStart completes the step at once when the configuration has no resolved
 * ECUs. Otherwise it builds a DiagnosticsTestResult from the VIN and both result sets, opens a
 * ValidationClientSession to get a ValidationClient, and puts the result under the binding
 * reference and the paired dongle's serial number. Every callback checks isStopped first, so a
 * stopped step reports neither success nor error.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.ValidationClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.AutomaticValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DiagnosticsTestResult;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ParameterValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.ValidationClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.List;

public class StepSendValidationResultTestResults extends BaseBindingStep {
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("SEND-VALIDATION");

    /**
     * Passed to the payload exactly as the constructor received them; this step neither copies nor
     * checks them.
     */
    private List<ParameterValidationResultData> mManualTestResults;
    private AutomaticValidationResultData mAutomaticTestResults;

    public StepSendValidationResultTestResults(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfiguration, List<ParameterValidationResultData> manualTestResults, AutomaticValidationResultData automaticTestResults) {
        super(diagnosticsConfigurationManager, bindingConfiguration);
        mManualTestResults = manualTestResults;
        mAutomaticTestResults = automaticTestResults;
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.sendValidationResultReportTestResults;
    }

    @Override
    protected void onStart() {
        // A null list and an empty list are treated alike: the step reports success without any
        // network call, so the flow moves on to the next step.
        if (bindingConfiguration.getResolvedEcus() == null || bindingConfiguration.getResolvedEcus().isEmpty()) {
            logger.atInfo().log("No resolved ecus found in binding configuration! Skipping " + getBindingStep());
            onSuccess();
            return;
        }

        reportTestResults();
    }

    private void reportTestResults() {
        if (isStopped()) {
            return;
        }

        // Guards against work after the step was stopped, for example when reportTestResults runs
        // later than onStart.
        logger.atTrace().log("Showing binding feedback to user.");

        final DiagnosticsTestResult diagnosticsTestResult = new DiagnosticsTestResult();
        // Read here, before the session opens, so the serial number sent is the one paired when
        // the payload was built, not when the client arrives.
        final DongleInformation pairedDevice = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo();

        diagnosticsTestResult.setVin(bindingConfiguration.getVin());
        diagnosticsTestResult.setManualResult(mManualTestResults);
        diagnosticsTestResult.setAutomaticResult(mAutomaticTestResults);

        // A new session is made on each call, and runOnClient answers with either a client or an
        // error.
        final ValidationClientSession sessionProvider = new ValidationClientSession(diagnosticsConfigurationManager.getContext());

        sessionProvider.runOnClient(new TApiCallback<ValidationClient>() {
            @Override
            public void onSuccess(ValidationClient obj) {
                if (isStopped()) {
                    return;
                }

                obj.putDiagnosticsTestResult(bindingConfiguration.getBindingReference(), pairedDevice.sn, diagnosticsTestResult, new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        if (isStopped()) {
                            return;
                        }

                        // The qualified call picks the step's onSuccess instead of the callback's
                        // own method of the same name. Without it, the name would resolve to the
                        // inner callback.
                        StepSendValidationResultTestResults.this.onSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isStopped()) {
                            return;
                        }

                        logger.atInfo().withCause(e).log("Error during putting diagnostic test results");
                        // The 429 check comes first, so a throttled backend gets its own error
                        // without the cause attached. Any other failure is wrapped with the
                        // original throwable.
                        if (SDKExceptionUtils.isBackend429(e)) {
                            StepSendValidationResultTestResults.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                        } else {
                            StepSendValidationResultTestResults.this.onError(DongleBindingError.SEND_DIAGNOSTIC_TEST_RESULTS_ERROR.causedBy(e));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                if (isStopped()) {
                    return;
                }

                // Failing to obtain the client is reported with the same error code as a failed
                // upload, so callers cannot tell the two apart by code alone.
                logger.atInfo().withCause(e).log("Error during putting diagnostic test results.");
                StepSendValidationResultTestResults.this.onError(DongleBindingError.SEND_DIAGNOSTIC_TEST_RESULTS_ERROR.causedBy(e));
            }
        });

    }
}
