/*
 * Runs the first binding step by asking the user questions through the manager. The user confirms
 * a driving disclaimer, gives a VIN when the configuration has none, and acknowledges an engine
 * notice. The step then stops dongle communication, stores the VIN in the configuration and
 * reports success. The public onUser methods receive the answers, and each one carries the chain
 * on from the question that was just answered. When DEV_QUICKER_BINDING is set, the disclaimer,
 * the engine notice and the communication stop are skipped, so only the VIN is collected.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingUserInputError;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKConst;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

public class StepInitial extends BaseBindingStep {
	private final static MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("INITIAL");
	/**
	 * Number of fractions this step's progress is split into: one third is posted after the
	 * disclaimer and two thirds after the engine notice.
	 */
	private final static float maxSubSteps = 3;
	/**
	 * This step's share of the whole binding progress, computed once in the constructor from its
	 * weight divided by the sum of all weights.
	 */
	private final float wholeProcessProgress;
	/**
	 * Starts as the configuration's VIN and may be replaced by user input; it is written back to
	 * the configuration only in finish.
	 */
	private String vehicleVin;

	public StepInitial(DiagnosticsConfigurationManager manager, BindingConfigurationEntity bindingConfiguration) {
		super(manager, bindingConfiguration);

		this.vehicleVin = bindingConfiguration.getVin();

		wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
	}

	@Override
	public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
		return DiagnosticsConfigurationManager.BindingStep.initial;
	}

	@Override
	protected void onStart() {
		logger.atInfo().log("SDK Version: ", SDKApi.INSTANCE.getSdkVersion());

		// Quicker path: with a VIN already present the step finishes at once, with no questions
		// and no progress posts.
		if(SDKConst.DEV_QUICKER_BINDING) {
			logger.atDebug().log("DEV, Quicker binding is true.");

			if(Utils.isNullOrEmpty(vehicleVin)) {
				askVin();
			}
			else finish();
		}
		else showDrivingDisclaimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void showDrivingDisclaimer() {
		// Each entry point checks isStopped first, so answers or callbacks that arrive after the
		// step stopped do nothing.
		if(isStopped()) return;
		logger.atTrace().log("Showing driving disclaimer.");
		diagnosticsConfigurationManager.postQuestion(BindingQuestionType.DRIVING_NOT_ALLOWED_CONFIRMATION);
	}

	private void askVin() {
		if(isStopped()) return;

		logger.atTrace().log("Posting: ask for VIN question.");
		diagnosticsConfigurationManager.postQuestion(BindingQuestionType.VIN);
	}

	private void showInfo_EngineMustBeOn() {
		if(isStopped()) return;
		logger.atTrace().log("Show 'engine must be on'.");
		diagnosticsConfigurationManager.postQuestion(BindingQuestionType.INFO_ENGINE_ON_AUTO_ENGINE_OFF);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	// USER INPUT

	public void onUserAcceptDrivingDisclaimer(boolean userAccepted) {
		if(isStopped()) return;
		logger.atTrace().log("On user accepted driving disclaimer, is accepted: ", userAccepted);

		if(userAccepted) {
			// Example: if wholeProcessProgress is 0.3, this posts 0.3 * 1 / 3 = 0.1.
			diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 1f / maxSubSteps);
			// A VIN taken from the configuration skips the VIN question and goes straight to the
			// engine notice.
			if(Utils.isNotEmpty(vehicleVin)) {
				showInfo_EngineMustBeOn();
			}
			else askVin();
		}
		else {
			// Declining the disclaimer ends the step through onError and posts no progress.
			onError(DongleBindingError.REQUEST_NOT_CONFIRMED.create("Driving disclaimer not accepted"));
		}
	}

	public void onUserInputVin(String vin) {
		if(isStopped()) return;

		// An empty or invalid VIN is reported through onError, and the stored VIN is left
		// unchanged.
		if(!Utils.isValidVin(vin)) {
			onError(BindingUserInputError.INVALID_BINDING_USER_INPUT.create("Empty or invalid VIN"));
		}
		else {
			this.vehicleVin = vin;
			if(SDKConst.DEV_QUICKER_BINDING) {
				logger.atDebug().log("DEV, quicker binding is set to true.");
				finish();
			}
			else {
				showInfo_EngineMustBeOn();
			}
		}
	}

	public void onUserInputEngineMustBeOn() {
		if(isStopped()) return;

		logger.atTrace().log("On user input: 'engine must be on'.");
		// Example: if wholeProcessProgress is 0.3, this posts 0.3 * 2 / 3 = 0.2.
		diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 2f / maxSubSteps);

		// The step finishes only after the vehicle data repository reports that communication with
		// the dongle has stopped; a failure is passed on as an SDKException.
		SDKApi.INSTANCE.getVehicleDataRepo().stopCommunication(new TApiCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				logger.atTrace().log("Successfully stopped communication with dongle.");
				finish();
			}

			@Override
			public void onError(Throwable error) {
				// StepInitial.this is needed because the anonymous callback declares its own
				// onError.
				StepInitial.this.onError((SDKException) error);
			}
		});
	}

	private void finish() {
		if(isStopped()) return;

		logger.atTrace().log("Finished initial step.");
		// The VIN is stored in the shared configuration before onSuccess, so it is already set
		// when success is reported.
		bindingConfiguration.setVin(vehicleVin);
		onSuccess();
	}
}
