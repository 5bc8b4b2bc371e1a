/*
 * Runs the first binding step as a chain of questions posted through the diagnostics configuration
 * manager, where each public callback records an answer and posts the next question. The normal
 * path is: driving disclaimer, VIN (only when none came with the configuration), engine-must-be-on
 * info, ignition off, a ten-second wait after the vehicle data repo stops communication, engine
 * on, then dashboard lights; afterCheckDashboardLights stores the answer and ends the step.
 * Progress is posted as sixths of this step's share of the overall binding progress. With the dev
 * quicker flag the flow jumps to the VIN question or to finish without posting progress. Every
 * entry point returns early once the step is stopped.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKConst;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class StepInitial extends BaseBindingStep {

    public StepInitial(final DiagnosticsConfigurationManager diagnosticsConfigurationManager,
                       BindingConfigurationEntity bindingConfiguration) {
        super(diagnosticsConfigurationManager, bindingConfiguration);

        // May be null or empty; in that case askVin is used before the engine questions.
        this.vehicleVin = bindingConfiguration.getVin();
        // This step's share of overall binding progress; every progress value posted here is a
        // fraction of it.
        this.wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
    }

    /**
     * Number of one-second ticks between the ignition-off answer and the engine-on question.
     */
    private static final int IGNITION_OFF_ON_WAIT_TIME = 10; //[s]
    /**
     * Denominator for sub-step progress; the step posts 1/6, 3/6, 4/6, 5/6 and finally 6/6 of
     * wholeProcessProgress.
     */
    private static final float maxSubSteps = 6f;

    private final float wholeProcessProgress;
    /**
     * Not final because onUserInputVin replaces it; finish copies it back into the binding
     * configuration.
     */
    private String vehicleVin;

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.initial;
    }

    // region progress public methods, launch/steps
    @Override
    protected void onStart() {
        i("SDK Version: " + SDKApi.INSTANCE.getSdkVersion());
        // Shortcut path: no disclaimer or engine questions, only a VIN question when none is
        // known.
        if (SDKConst.DEV_QUICKER_BINDING) {
            d("DEV_QUICKER_BINDING true");
            //continue without updating progress, to finish the whole process as quickly as possible.
            if (Utils.isNullOrEmpty(vehicleVin)) {
                askVin();
            } else {
                finish();
            }
        } else {
            // Normal path; the user's reply comes back through onUserAcceptDrivingDisclaimer.
            showDrivingDisclaimer();
        }
    }
    // endregion progress public methods, launch/steps

    // region onStop
    private ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * Handle of the repeating one-second tick task; stays null until stopCommunication succeeds.
     */
    private ScheduledFuture<?> scheduledFutureEngineOn;

    @Override
    protected void onStop() {
        super.onStop();
        if(scheduledFutureEngineOn != null) {
            // Cancelling with interrupt keeps the tick task from posting progress or the engine-on
            // question after the step has stopped.
            scheduledFutureEngineOn.cancel(true);
        }
    }

    // endregion onStop

    // region ask questions
    private void showDrivingDisclaimer() {
        t("showDrivingDisclaimer");
        if (isStopped()) return;
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.DRIVING_NOT_ALLOWED_CONFIRMATION);
    }

    private void showInfo_EngineMustBeOn() {
        if (isStopped()) return;
        t("show 'engine must be on'");
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.INFO_ENGINE_ON_AUTO_ENGINE_OFF);
    }

    private void showInfo_IgnitionOff() {
        if (isStopped()) return;
        t("show 'ignition Off'");
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.IGNITION_OFF);
    }

    private void showInfo_engineOn() {
        if (isStopped()) return;
        t("show 'engine On'");
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.ENGINE_ON);
    }

    /**
     * Tick counter for the ignition wait; reset to 0 before each schedule and incremented on the
     * executor thread.
     */
    private int ignitionOffOnWaitTime;

    private void autoDetect_watchLights() {
        if (isStopped()) return;
        t("autoDetect_before, watch dashboard lights");
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.OBSERVE_DASHBOARD_LIGHTS);
    }

    public void autoDetect_checkLights() {
        if (isStopped()) return;
        t("autoDetect_before, check dashboard lights");
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.CHECK_DASHBOARD_LIGHT);
    }

    private void askVin() {
        if (isStopped()) return;
        t("post VIN Question");
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.VIN);
    }

    // endregion ask questions

    // region user input
    public void onUserAcceptDrivingDisclaimer(boolean userAccepted) {
        if (isStopped()) return;
        t("onUserAcceptDrivingDisclaimer, userAccepted: " + userAccepted);
        if (userAccepted) {
            // this step countStart = 0% of this method full progress, i.e. countEnd = 1 part from countSteps, which total count = maxSubSteps
            diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 1f / maxSubSteps);
            // Skip the VIN question when the configuration already carried a VIN.
            if (Utils.isNotEmpty(vehicleVin)) {
                showInfo_EngineMustBeOn();
            } else {
                askVin();
            }
        } else {
            // Declining the disclaimer ends the step with an error rather than asking again.
            onError(SDKExceptionCategory.DongleBindingErrorType.REQUEST_NOT_CONFIRMED.wrapSDKError(new BindingError(BindingErrorType.INPUT_DRIVING_DISCLAIMER_NOT_ACCEPTED)));
        }
    }

    public void onUserInputVin(String vin) {
        if (isStopped()) return;

        // An invalid VIN ends the step with an error; the question is not posted again.
        if (!Utils.isValidVin(vin)) {
            onError(SDKExceptionCategory.BindingUserInputErrorType.INVALID_BINDING_USER_INPUT.wrapSDKError(new BindingError(BindingErrorType.INPUT_EMPTY_OR_INVALID_VIN)));
        } else {
            // ok:
            this.vehicleVin = vin;
            if (SDKConst.DEV_QUICKER_BINDING) {
                d("DEV_QUICKER_BINDING true");
                //continue without updating progress, to finish this whole process as quickly as possible.
                finish();
            } else {
                showInfo_EngineMustBeOn();
            }
        }
    }

    public void onUserInputEngineMustBeOn() {
        if (isStopped()) return;
        t("onUserInputEngineMustBeOn");
        // Skips 2/6 and posts 3/6 directly.
        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 3f / maxSubSteps);
        showInfo_IgnitionOff();
    }

    public void onUserInputIgnitionOff() {
        if (isStopped()) return;
        t("onUserInputIgnitionOff");
        // Progress moves to 4/6 before communication stops, and the wait begins only once the repo
        // reports success.
        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 4f / maxSubSteps);
        SDKApi.INSTANCE.getVehicleDataRepo().stopCommunication(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (isStopped()) return;
                // wait, then detect engine on
                ignitionOffOnWaitTime = 0;

                t(String.format(Locale.US, "onUserInputIgnitionOff, scheduling question after %d [s]…", IGNITION_OFF_ON_WAIT_TIME));
                // First tick after 1 s, then every second. Ticks 1 to 9 move progress from 4/6
                // toward 5/6; for example, tick 5 gives 4/6 + (1/6)·5/10 = 4.5/6 of the share.
                // Tick 10 cancels the task and posts the engine-on question.
                scheduledFutureEngineOn = scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        if (isStopped())
                            return;//should NEVER happen, but run just in case…

                        ignitionOffOnWaitTime++;
                        if (ignitionOffOnWaitTime >= IGNITION_OFF_ON_WAIT_TIME) {
                            scheduledFutureEngineOn.cancel(true);
                            showInfo_engineOn();
                        } else {
                            diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 4f / maxSubSteps
                                    + (wholeProcessProgress / maxSubSteps) * ignitionOffOnWaitTime / (float) IGNITION_OFF_ON_WAIT_TIME);
                        }
                    }
                }, 1, 1, TimeUnit.SECONDS);
            }

            @Override
            public void onError(Throwable throwable) {
                if (isStopped()) return;
                // Any failure to stop communication becomes CANNOT_START; the throwable itself is
                // not attached.
                StepInitial.this.onError(SDKExceptionCategory.DongleBindingErrorType.CANNOT_START.wrapSDKError(new BindingError(BindingErrorType.INITIAL_ERROR)));
            }
        });
    }

    public void onUserInputEngineOn() {
        if (isStopped()) return;
        t("onUserInputEngineOn");
        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 5f / maxSubSteps);
        autoDetect_watchLights();
    }

    public void afterCheckDashboardLights(boolean answer) {
        if (isStopped()) return;
        t("afterCheckDashboardLights");
        // Stored so that a later autodetect can compare against the lights observed before it.
        bindingConfiguration.setDashboardLightsOnBeforeAutodetect(answer);
        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * 6f / maxSubSteps);
        finish();
    }

    // endregion user input

    private void finish() {
        if (isStopped()) return;
        t("finish");
        // The VIN is written before onSuccess so that later steps read the entered or supplied
        // value.
        bindingConfiguration.setVin(vehicleVin);
        onSuccess();
    }
}
