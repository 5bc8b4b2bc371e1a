/*
 * Runs the feedback step of binding. It first asks the vehicle data repository to clear the reboot
 * event flag, then fetches which live readings are supported and logs them. It then posts a
 * BINDING_FEEDBACK question carrying that map through the manager as a BINDING_USER_INPUT event.
 * The step never finishes on its own; it completes only when onFeedbackInput is called, which
 * routes to the base onSuccess.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.BindingFeedback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.Map;

public class StepFeedback extends BaseBindingStep {

	public StepFeedback(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
						BindingConfigurationEntity bindingConfigurationEntity) {
		super(diagnosticsConfigurationManager, bindingConfigurationEntity);
	}

	@Override
	public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
		return DiagnosticsConfigurationManager.BindingStep.feedback;
	}

	@Override
	protected void onStart() {
		clearEventsRebootFlag();
	}

	private void clearEventsRebootFlag() {
		t("clearEventsRebootFlag");
		// The readings are fetched whether or not clearing the flag succeeds, so this call never
		// affects the step's outcome; no isStopped check is made before it.
		SDKApi.INSTANCE.getVehicleDataRepo().clearEvents_Reboot(new TApiCallback<Boolean>() {
			@Override
			public void onSuccess(Boolean commandWasSend) {
				getAndShowFeedback();
			}

			@Override
			public void onError(Throwable error) {
				w("Error during clearing reboot flag: " + error.getMessage(), error);
				getAndShowFeedback();
			}
		});
	}

	private void getAndShowFeedback() {
		if (isStopped())return;
		SDKApi.INSTANCE.getVehicleDataRepo().getAvailableLiveReadingParsed(new TApiCallback<Map<DonglePID, Boolean>>() {
			@Override
			public void onSuccess(Map<DonglePID, Boolean> result) {
				// A null or empty map only logs a warning, and the question is still posted with
				// that same value.
				if(result == null || result.size() == 0){
					w("Empty supported live readings from application entity");
				} else {
					// Builds text such as "12:1, 13:0, " with 1 for a true value and 0 for false;
					// every entry, the last one included, ends with a separator.
					String ret = "";
					for (DonglePID pid : result.keySet()) {
						ret += pid.id + ":" + (result.get(pid) ? '1' : '0');
						ret += ", ";
					}
					i("Supported live readings: " + ret);
				}

				BindingFeedback feedback = new BindingFeedback(result);
				BindingQuestion q = new BindingQuestion(EBindingQuestionType.BINDING_FEEDBACK, null, null, feedback);
				diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, q);
			}

			@Override
			public void onError(Throwable error) {
				w("Error during getting available LiveReadings: " + error.getMessage(), error);
				// Feedback is asked for with no known readings, as for an empty result.
				onSuccess(null);
			}
		});
	}

	/**
	 * Ignored once the step has stopped or failed. Otherwise it marks the step finished, persists
	 * the entity and notifies the manager.
	 */
	public void onFeedbackInput() {
		if (isStopped())return;
		onSuccess();
	}
}
