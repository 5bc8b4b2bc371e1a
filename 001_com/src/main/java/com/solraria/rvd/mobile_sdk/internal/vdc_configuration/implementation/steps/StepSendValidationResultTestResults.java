/*
 * Uploads the manual and automatic diagnostic test results for the bound VIN to a validation
 * service as one step of the binding flow, then ends the step through the base class's onSuccess
 * or onError. onStart builds a DiagnosticsTestResult from the binding configuration's VIN and the
 * two result sets given to the constructor. It then opens a ValidationClientSession and, once a
 * client is delivered, calls putDiagnosticsTestResult with the binding reference and the paired
 * device's serial number. Every callback first checks isStopped, so a step stopped while a request
 * is in flight reports no outcome.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.ValidationClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.AutomaticValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DiagnosticsTestResult;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ParameterValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.ValidationClientSession;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.List;

public class StepSendValidationResultTestResults extends BaseBindingStep{
	
	/**
	 * Manual results supplied by the caller; they are put into the upload unchanged.
	 */
	private List<ParameterValidationResultData> mManualTestResults;
	/**
	 * Automatic results supplied by the caller, also uploaded unchanged.
	 */
	private AutomaticValidationResultData mAutomaticTestResults;

	public StepSendValidationResultTestResults(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfiguration, List<ParameterValidationResultData> manualTestResults, AutomaticValidationResultData automaticTestResults) {
		super(diagnosticsConfigurationManager, bindingConfiguration);
		
		mManualTestResults = manualTestResults;
		mAutomaticTestResults = automaticTestResults;
	}

	@Override
	public DiagnosticsConfigurationManager.BindingStep getBindingStep()
	{
		return DiagnosticsConfigurationManager.BindingStep.sendValidationResultReportTestResults;
	}

	@Override
	protected void onStart()
	{
		reportTestResults();
	}

	// ----------------------------------------------------------------------------------------------------------------------

	private void reportTestResults()
	{
		if (isStopped())
			return;

		t("showBindingFeedbackToUser");
		final DiagnosticsTestResult results = new DiagnosticsTestResult();
		// The paired device is read once, before any network work; its sn field is used later
		// inside the client callback.
		final DeviceInfo pairedDevice = SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice();
		results.setVin(bindingConfiguration.getVin());
		results.setManualResult(mManualTestResults);
		results.setAutomaticResult(mAutomaticTestResults);
		
		// The session is built from the manager's context and delivers a ValidationClient
		// asynchronously through runOnClient.
		ValidationClientSession validationSession = new ValidationClientSession(diagnosticsConfigurationManager.getContext());
		validationSession.runOnClient(new TApiCallback<ValidationClient>() {

			@Override
			public void onSuccess(ValidationClient value) {
				if (isStopped())
					return;

				// The binding reference and device serial number identify the target, and results
				// carries the VIN and both result sets.
				value.putDiagnosticsTestResult(bindingConfiguration.getBindingReference(), pairedDevice.sn, results, new TApiCallback<Void>() {
					@Override public void onSuccess(Void value) {
						if (isStopped())
							return;

						StepSendValidationResultTestResults.this.onSuccess();
					}

					@Override public void onError(Throwable t) {
						if (isStopped())
							return;

						i("Error during putting diagnostic test results", t);
						// A backend 429 maps to the too-many-requests binding error with a
						// rebinding-not-allowed reason, and the original throwable is not attached
						// as the cause.
						if (SDKExceptionCategory.NetworkErrorType.isBackend429(t)) {
							StepSendValidationResultTestResults.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
						}
						else {
							// Any other upload failure becomes the send-diagnostic-results error,
							// with the original throwable kept as its cause.
							StepSendValidationResultTestResults.this.onError(SDKExceptionCategory.DongleBindingErrorType.SEND_DIAGNOSTIC_TEST_RESULTS_ERROR.addCauseAndWrapError(t, new BindingError(BindingErrorType.SEND_DIAGNOSTIC_TEST_RESULTS_ERROR)));
						}
					}
				});
			}

			@Override
			public void onError(Throwable t) 
			{
				// A failure to obtain a client gets no 429 check and always maps to the
				// send-diagnostic-results error.
				if (isStopped())
					return;

				i("Error during putting diagnostic test results", t);
				StepSendValidationResultTestResults.this.onError(SDKExceptionCategory.DongleBindingErrorType.SEND_DIAGNOSTIC_TEST_RESULTS_ERROR.addCauseAndWrapError(t, new BindingError(BindingErrorType.SEND_DIAGNOSTIC_TEST_RESULTS_ERROR)));
			}
			
		});
		
	}

	// ----------------------------------------------------------------------------------------------------------------------
}
