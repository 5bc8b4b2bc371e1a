/*
 * Runs the dongle binding process as a chain of step objects. maybeStartBinding checks
 * preconditions, fetches a binding reference and asks a DongleConfigurationChecker whether binding
 * is needed. maybeResumeBinding reloads the persisted configuration and goes straight to that
 * check. Each step reports back through onStepSuccess, which adds the finished phase's progress
 * weight and builds the next step, so the phase order lives in that switch. Questions and warnings
 * go out as SDK notifications, and answers come back through onUserAnswerBindingInput and
 * recoverWarningFromUser, which route them to the step that asked. The bindingStopped flag, set by
 * stopBinding and by every error path, turns late callbacks and step starts into no-ops.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.BindingProcessStatus;
import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingWarningType;
import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.AutomaticValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.LookupResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ParameterValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EAutodetectResponseFormat;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.BaseBindingStep;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepAssignDongleToDevice;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepAutodetect;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepDownloadConfiguration;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepFeedback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepInitial;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepInstallConfiguration;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepKType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationEcuLearning;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationManualTest;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationSelfTest;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepSendValidationResultAddEcusToVehicle;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepSendValidationResultTestResults;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepStoreVinAndSubscriptionHash;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Runs the full Binding process using steps (each step is represented as a class).
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DiagnosticsConfigurationManagerImpl implements IBindingStepListener, DiagnosticsConfigurationManager {

    public static byte DEFAULT_MAX_RETRY_COUNT = 3;

    public static final String MANUAL_VALIDATION_ODOMETER = "odometer";
    public static final String KEY_LAST_BINDING_START_DATE = "key_last_binding_start_date";
    /**
     * Denominator that turns the integer sum of finished phase weights into a 0..1 fraction. For
     * example, if the sum were 40 and phases worth 10 had finished, 0.25 would be posted.
     */
    public static final float PROGRESS_WEIGHT_SUM = BindingStep.progressWeightSum;

    public static final String TAG = "DCM";

    /**
     * Context
     */
    public final Context context;
    /**
     * Used to post notifications to the Observers
     */
    public final SDKApi sdkApi;
    /**
     * Read from the configuration repository cache on start and resume, and cleared by
     * stopBinding.
     */
    public ApplicationEntity applicationEntity;
    public SamplingScheduler samplingScheduler;

    /**
     * Shared with every step this class constructs. It starts as an empty entity, is replaced by
     * the persisted one on resume, and becomes null in stopBinding, so the log helpers guard
     * against null.
     */
    public BindingConfigurationEntity bindingConfiguration;

    /**
     * Set by stopBinding and never cleared within this instance. Async callbacks, startStep,
     * postQuestion and postWarning check it so nothing continues after a stop or an error.
     */
    private boolean bindingStopped;
    /**
     * Captured when downloadConfiguration succeeds so the REGIONAL_RESTRICTION answer can start
     * installation with it. It is null after a resume that starts later in the chain, so later
     * phases reload it from bindingConfiguration.
     */
    private EcuConfigPackageResponse ecuConfigPackageResponse;

    /**
     * Whether all warnings should be skipped
     */
    private boolean skipAllWarnings;
    /**
     * Whether binding should be started even if the currently
     * Binding rules analysis doesn't confirm it as necessary
     */
    private final boolean forceBinding;

    // #####
    // Steps
    // #####
    private StepInitial stepInitial;
    /**
     * These step references exist so user answers and warnings can be routed to the step that
     * asked. Each stays null until its phase is constructed in this run, for example stepInitial
     * after a resume that skips the initial phase.
     */
    private StepKType beforeAutodetect;
    private StepAutodetect autodetect;
    private StepFeedback stepFeedback;
    private StepPostAutodetectValidationSelfTest automaticSelfTest;
    private StepPostAutodetectValidationManualTest manualTest;
    /**
     * The step most recently passed to startStep. stopBinding and the SDKException error path call
     * stop() on it.
     */
    private BaseBindingStep currentStep;

    /**
     * Last fraction posted through postProgres, returned by getProgress.
     */
    private float currentProgress;
    /**
     * Running sum of progressWeight for finished phases. It is reset to zero by stopBinding and
     * rebuilt from the step weights on resume.
     */
    private int currentStageProgress;
    /**
     * Self-test results cached when the self-test phase succeeds. They are reloaded from
     * bindingConfiguration in the manual-test case if still null, as happens after a resume.
     */
    private AutomaticValidationResultData automaticTestResults;
    /**
     * Last warning posted to the UI, used to check the warning the user recovers from
     */
    public BindingProcessStatus.BindingWarning mLastBindingWarning;
    /**
     * Last question posted to the UI, used to check the question the user answers
     */
    private EBindingQuestionType mLastBindingQuestion ;


    /**
     * Records which entry point posted the VIN question, so the VIN answer goes to stepInitial
     * (start) or back into resumeBinding (resume). Only checkConfiguration's resume branch changes
     * it from start.
     */
    private Binding binding = Binding.start;
    /**
     * Filled from bindingConfiguration after autodetect succeeds. Its keys become the ECU list
     * passed to download.
     */
    private Map<Long, StepAutodetect.WakeUpStepAndSSli> resolvedEcus;

    /**
     * LocationClient asked for a location update at the start of Binding
     */
    public LocationClient locationClient;

    /**
     * Only stores collaborators; no work starts until maybeStartBinding or maybeResumeBinding is
     * called. The fresh configuration entity is what a new start fills in.
     */
    public DiagnosticsConfigurationManagerImpl(Context context, boolean skipAllWarnings, boolean forceBinding) {
        this.context = context;
        this.sdkApi = SDKApi.INSTANCE;
        this.skipAllWarnings = skipAllWarnings;
        this.samplingScheduler = sdkApi.getSamplingScheduler();
        this.forceBinding = forceBinding;
        bindingConfiguration = new BindingConfigurationEntity();
    }

    /**
     * Requests a location update first, then requires an initialized SDK, a connected device and
     * internet. Any unmet condition is wrapped as CANNOT_START and routed through onError, which
     * ends the binding. On success it records the start date and requests a new binding reference.
     */
    @Override
    public void maybeStartBinding() {
        locationClient = SDKApi.INSTANCE.getLocationClient();
        locationClient.requestLocationUpdate();

        logDebug( "maybeStartBinding, forceDebug: "+forceBinding);
        SDKException sdkException = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET);
        if (sdkException != null) {
            onError(SDKExceptionCategory.DongleBindingErrorType.CANNOT_START.addCauseAndGetSDKException(sdkException));
            return;
        }
        applicationEntity = sdkApi.getSdkConfigurationRepo().getApplicationFromCache();
        SharedPreferenceUtils.setDate(context, KEY_LAST_BINDING_START_DATE, new Date());
        requestBindingReference(Binding.start);
    }

    /**
     * Only requires an initialized SDK; network and dongle requirements are checked later per
     * saved step in resumeBinding. It reuses the persisted binding reference instead of requesting
     * one, so a configuration without a reference cannot be resumed.
     */
    @Override
    public void maybeResumeBinding() {
        locationClient = SDKApi.INSTANCE.getLocationClient();
        locationClient.requestLocationUpdate();

        logDebug("maybeResumeBinding, forceDebug: "+forceBinding);
        SDKException sdkException = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.INITIALIZED_SDK);
        if (sdkException != null) {
            onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_CANT_BE_RESUMED.addCauseAndGetSDKException(sdkException));
            return;
        }
        bindingConfiguration = BindingConfigurationEntity.read();
        applicationEntity = sdkApi.getSdkConfigurationRepo().getApplicationFromCache();
        SharedPreferenceUtils.setDate(context, KEY_LAST_BINDING_START_DATE, new Date());
        if (bindingConfiguration.getBindingReference() == null) {
            onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_CANT_BE_RESUMED.addCauseAndGetSDKException(new IllegalStateException("Binding reference is missing!")));
            return;
        }
        checkConfiguration(Binding.resume);
    }

    /**
     * The returned warning must have the same type as the last one posted, otherwise an
     * InvalidWarning wrapping both is posted. Only GEOLOCATION is forwarded, to the autodetect
     * step; other matching types are ignored here.
     */
    @Override
    public void recoverWarningFromUser(BindingProcessStatus.BindingWarning warning, Boolean skipWarning) {
        if (mLastBindingWarning.getBindingWarningType() == warning.getBindingWarningType()) {
            switch (mLastBindingWarning.getBindingWarningType()) {
                case GEOLOCATION: {
                    BindingWarningType.BindingLocationWarning bindingLocationWarning = (BindingWarningType.BindingLocationWarning) warning;
                    autodetect.recoverWarningFromUser(bindingLocationWarning, skipWarning);
                    break;
                }
                default:
                    break;
            }
        } else {
            postWarning(new BindingWarningType.InvalidWarning(mLastBindingWarning, warning));
        }
    }

    /**
     * The flag is set first so callbacks arriving during teardown return early. Every error path
     * ends here too, so after BINDING_ERROR the listener also sees progress 1 and BINDING_STOPPED.
     */
    @Override
    public void stopBinding() {
        bindingStopped = true;
        logInfo("STOP");
        bindingConfiguration = null;
        MobileLogger.INSTANCE.setProcessReference(null);
        applicationEntity = null;
        if (currentStep != null) {
            currentStep.stop();
        }
        currentStageProgress = 0;
        postProgres(1);
        postNotification(IEventsInterface.Event.BINDING_STOPPED);
    }

    /**
     * Asynchronous. Both callbacks ignore results that arrive after a stop. An empty reference
     * counts as a failure. A backend 429 maps to BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS with a
     * license-policy error, and any other failure wraps the throwable as
     * BINDING_REFERENCE_FAILURE.
     */
    private void requestBindingReference(final Binding binding) {
        logTrace("getBindingReference");
        TApiCallback<String> callback = new TApiCallback<String>() {
            @Override
            public void onSuccess(String bindingReference) {
                if (bindingStopped) {
                    return;
                }
                if (Utils.isNullOrEmpty(bindingReference)) {
                    // The outer class is named explicitly because the callback's own
                    // onError(Throwable) would otherwise shadow the manager's error handling.
                    DiagnosticsConfigurationManagerImpl.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_REFERENCE_FAILURE.getSDKException());
                } else {
                    logInfo("BindingReference: " + bindingReference);
                    // Stored in the configuration and in the logger before the check, so every
                    // later log line and step carries the reference.
                    bindingConfiguration.setBindingReference(bindingReference);
                    MobileLogger.INSTANCE.setProcessReference(bindingReference);
                    checkConfiguration(binding);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (bindingStopped) {
                    return;
                }
                if (SDKExceptionCategory.NetworkErrorType.isBackend429(throwable)) {
                    DiagnosticsConfigurationManagerImpl.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                } else {
                    DiagnosticsConfigurationManagerImpl.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_REFERENCE_FAILURE.wrapSDKError(new BindingError(BindingErrorType.BINDING_REFERENCE_ERROR, throwable.getMessage(), throwable)));
                }
            }
        };
        sdkApi.getVDCConfigurationRepo().getBindingReference(callback);
    }

    private void startStepAutodetect() {
        // Kept in a field because lookup answers and geolocation warning recovery are routed to
        // this instance.
        autodetect = new StepAutodetect(this, bindingConfiguration);
        startStep(autodetect);
    }

    private void startStepDownloadConfiguration() {
        // The ECU list written to the configuration is the key set of the resolved map. A map with
        // no entries ends the binding with NO_ECUS_FOUND_FROM_COVERAGE instead of downloading.
        if (Utils.isNotEmpty(resolvedEcus)) {
            bindingConfiguration.setEcus(new ArrayList<>(resolvedEcus.keySet()));
            startStep(new StepDownloadConfiguration(this, bindingConfiguration, resolvedEcus, bindingConfiguration.getCoverageRelease()));
        } else {
            onError(BindingErrorType.NO_ECUS_FOUND_FROM_COVERAGE);
        }
    }

    /**
     * The checker gets forceBinding and the current binding reference. On success it supplies
     * isBindingNeeded and the VIN it read. When binding is not needed, only BINDING_NOT_NEEDED is
     * posted and the binding is not stopped.
     */
    private void checkConfiguration(final Binding binding) {
        DongleConfigurationChecker dongleConfigurationChecker = new DongleConfigurationChecker(forceBinding, new TApiCallback<DongleConfigurationCheck>() {

            @Override
            public void onSuccess(DongleConfigurationCheck result) {
                if (bindingStopped) {
                    return;
                }
                logDebug( "Binding needed: " + result.isBindingNeeded);
                logDebug("VIN read from DongleConfigurationChecker is " + Utils.mask(result.vinFromReadAndCompare));
                if (result.isBindingNeeded) {
                    switch (binding) {
                        case start:
                            startBinding(result.vinFromReadAndCompare);
                            break;
                        case resume:
                            String vin = result.vinFromReadAndCompare;
                            // On resume, an empty VIN from the checker becomes a VIN question. The
                            // mode is stored so onUserAnswerBindingInput sends the typed VIN back
                            // into resumeBinding.
                            if(TextUtils.isEmpty(vin)){
                                DiagnosticsConfigurationManagerImpl.this.binding = binding;
                                postQuestion(EBindingQuestionType.VIN);
                                return;
                            }
                            resumeBinding(result.vinFromReadAndCompare);
                    }
                } else {
                    postNotification(IEventsInterface.Event.BINDING_NOT_NEEDED);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                logWarning("Error during binding check: " + throwable.getMessage(), throwable);
                // SDKExceptions from the checker pass through unchanged; anything else is wrapped
                // as UNKNOWN.
                if (throwable instanceof SDKException) {
                    DiagnosticsConfigurationManagerImpl.this.onError(throwable);
                } else {
                    DiagnosticsConfigurationManagerImpl.this.onError(SDKExceptionCategory.DongleBindingErrorType.UNKNOWN.addCauseAndGetSDKException(throwable));
                }
            }
        }, context, bindingConfiguration.getBindingReference());
        dongleConfigurationChecker.start();
    }

    /**
     * The paired device serial number and the VIN are written to storage here, so a later resume
     * can compare them with the connected vehicle and dongle. The 0.01 progress signals a started
     * binding before any phase weight is counted.
     */
    private void startBinding(String vehicleVin) {
        bindingConfiguration.setDeviceSerialNumber(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn);
        bindingConfiguration.setVin(vehicleVin);
        bindingConfiguration.write();
        logInfo("START");
        postNotification(IEventsInterface.Event.BINDING_STARTED);
        postProgres(0.01f);
        stepInitial = new StepInitial(this, bindingConfiguration);
        startStep(stepInitial);
    }

    public static final boolean DEV_SKIP_ASSIGN_DEVICE_TO_VEHICLE = false;
    private static final boolean DEV_DO_NOT_SEND_LOGS_AFTER_END = false;
    public static boolean DEV_SKIP_LICENSE_CHECK = false;
    public static boolean DEV_FORCE_STUB_AUTODETECT_TREE_MODEL = false;
    public static boolean DEV_SKIP_STORE_ECUS_WITH_VEHICLE = false;
    public static LookupResponse.TypeEnum DEV_FORCE_BE_LOOKUP_RESPONSE = null;
    public static EAutodetectResponseFormat DEV_AUTODETECT_RESPONSE_FORMAT = null;

    /**
     * Resume is refused unless both saved values exist and equal the current ones. For example, a
     * saved VIN of null fails even when the current VIN is null. The VIN may come from the checker
     * or from the user's answer to the VIN question.
     */
    private void resumeBinding(String vehicleVin) {
        String savedVehicleVin = bindingConfiguration.getVin();
        boolean vehicleVinPresentAndNotChanged = savedVehicleVin != null && TextUtils.equals(savedVehicleVin, vehicleVin);
        String deviceSn = sdkApi.getVehicleDataRepo().getSavedPairedDevice().sn;
        String savedDeviceSn = bindingConfiguration.getDeviceSerialNumber();
        boolean deviceSnPresentAndNotChanged = savedDeviceSn != null && TextUtils.equals(savedDeviceSn, deviceSn);

        // eject if saved vehicle data differs from connected one
        if (!vehicleVinPresentAndNotChanged || !deviceSnPresentAndNotChanged) {
            String debugLog = String.format(" (deviceSn:%s != savedDeviceSn:%s || vehicleVin:%s != savedVehicleVin:%s)", deviceSn, savedDeviceSn, Utils.mask(vehicleVin), Utils.mask(savedVehicleVin));
            MobileLogger.t(TAG, "Binding can't be resumed because vehicle vin or device serial number changed!" + debugLog);
            onError(new SDKExceptionCategory.DongleBindingError(SDKExceptionCategory.DongleBindingErrorType.BINDING_CANT_BE_RESUMED));
            return;
        }
        BindingStep continueStep = bindingConfiguration.getStartedBindingStep();
        // With no saved step, or only the initial one, nothing can be continued. startBinding then
        // overwrites the saved VIN and serial number and runs the whole chain.
        boolean startBindingFromScratch = continueStep == DiagnosticsConfigurationManager.BindingStep.none
                || continueStep == DiagnosticsConfigurationManager.BindingStep.initial;

        if (startBindingFromScratch) {
            MobileLogger.t(TAG, "There is nothing to resume from, starting binding from scratch!");
            startBinding(vehicleVin);
            return;
        }
        boolean isConnectedToDongle = sdkApi.getDongleConnectionStatus();
        boolean isNetworkAvailable = sdkApi.getNetworkStatus();
        // Each BindingStep carries its own network and dongle requirements. The saved step is only
        // re-entered when they hold for the current connection state.
        if (!continueStep.requirements.areRequirementsSatisfied(isNetworkAvailable, isConnectedToDongle)) {
            MobileLogger.t(TAG, String.format("Can't continue binding step '%s', because requirement '%s' is not met!(isNetworkAvailable=%b, isConnectedToDongle=%b)", continueStep.toString(), continueStep.requirements.toString(), isNetworkAvailable, isConnectedToDongle));
            onError(new SDKExceptionCategory.DongleBindingError(SDKExceptionCategory.DongleBindingErrorType.BINDING_CANT_BE_RESUMED));
            return;
        }
        // Progress is rebuilt from step weights up to the step before the saved one. Calling
        // onStepSuccess with that previous step then makes the chain construct and start the saved
        // step again, reloading any cached data from bindingConfiguration.
        currentStageProgress = DiagnosticsConfigurationManager.BindingStep.getTotalWeightProgresFor(continueStep.getPreviousStep());
        currentProgress = ((float) currentStageProgress / PROGRESS_WEIGHT_SUM);
        postProgres(currentProgress);
        onStepSuccess(continueStep.getPreviousStep());
    }

    /**
     * Called from the UI upon User action (i.e. confirm or refuse)
     *
     * @param question - the BindingQuestion, that was answered
     * @param strAnswerId = the answer ID String
     */
    @Override
    public void onUserAnswerBindingInput(@NonNull EBindingQuestionType question, @Nullable String strAnswerId) {
        // Answers arriving after a stop or error are dropped silently.
        if (bindingStopped) {
            return;
        }
        logDebug("onUserAnswerBindingInput, question: " + question + ", answer: " + Utils.mask(strAnswerId));
        // The answer must be for the question most recently posted through postNotification. A
        // mismatch ends the binding with UNEXPECTED_BINDING_ANSWER.
        if (mLastBindingQuestion != question) {
            onError(SDKExceptionCategory.BindingUserInputErrorType.INVALID_BINDING_USER_INPUT.wrapSDKError(new BindingError(BindingErrorType.UNEXPECTED_BINDING_ANSWER)));
            return;
        }
        // the started step decides where dashboard light answers go
        BindingStep bindingStep = bindingConfiguration.getStartedBindingStep();
        switch (question) {
            case VIN:
                switch (binding) {
                    case start:
                        // Assumes stepInitial exists, which holds when the VIN question was posted
                        // during a fresh start.
                        stepInitial.onUserInputVin(strAnswerId);
                        break;
                    case resume:
                        // The typed VIN re-enters resumeBinding, so it must equal the saved VIN or
                        // resuming fails.
                        resumeBinding(strAnswerId);
                        break;
                }
                break;
            case CAR_MANUFACTURER:
                beforeAutodetect.onUserInput_carManufacturer(strAnswerId);
                break;
            case CAR_MODEL:
                beforeAutodetect.onUserInput_carModel(strAnswerId);
                break;
            case CAR_ENGINE:
                beforeAutodetect.onUserInput_carEngine(strAnswerId);
                break;
            case REGIONAL_RESTRICTION: {
                // The answer ID is not inspected; any reply to the regional restriction question
                // proceeds to installation with the package cached after download.
                startStep(new StepInstallConfiguration(this, bindingConfiguration, ecuConfigPackageResponse));
                break;
            }
            case ODOMETER: {
                manualTest.onUserAnswerOdometer(strAnswerId);
                break;
            }
            case CHECK_DASHBOARD_LIGHT: {
                // Only the exact string "yes" counts as confirmation; null or any other ID is
                // treated as no.
                boolean answer = strAnswerId != null && strAnswerId.equals("yes");
                switch (bindingStep) {
                    case initial: {
                        stepInitial.afterCheckDashboardLights(answer);
                        break;
                    }
                    case postAutodetectValidationSelfTest: {
                        automaticSelfTest.onUserInput(answer);
                        break;
                    }
                    default: {
                        logWarning("Unhandled phase during CHECK_DASHBOARD_LIGHT, phase: " + bindingStep);
                        break;
                    }
                }
                break;
            }
            case OBSERVE_DASHBOARD_LIGHTS: {
                // The same question can come from the initial phase or from the self-test phase,
                // so the started step recorded in the configuration picks the receiver. Other
                // phases are only logged.
                switch (bindingStep) {
                    case initial: {
                        stepInitial.autoDetect_checkLights();
                        break;
                    }
                    case postAutodetectValidationSelfTest: {
                        automaticSelfTest.afterObserveDashboardLights();
                        break;
                    }
                    default: {
                        logWarning("Unhandled phase during 'OBSERVE_DASHBOARD_LIGHTS', phase: " + bindingStep);
                        break;
                    }
                }
                break;
            }
            // Lookup answers always go to the autodetect step created for this run.
            case LOOKUP:
                autodetect.onLookupAnswer(strAnswerId);
                break;
            case BINDING_FEEDBACK:
                stepFeedback.onFeedbackInput();
                break;
            case INFO_ENGINE_ON_AUTO_ENGINE_OFF:
                stepInitial.onUserInputEngineMustBeOn();
                break;
            case IGNITION_OFF:
                stepInitial.onUserInputIgnitionOff();
                break;
            case ENGINE_ON:
                stepInitial.onUserInputEngineOn();
                break;
            case DRIVING_NOT_ALLOWED_CONFIRMATION: {
                // Same "yes" rule as the dashboard light confirmation; the boolean result goes to
                // the initial step.
                boolean answer = strAnswerId != null && strAnswerId.equals("yes");
                stepInitial.onUserAcceptDrivingDisclaimer(answer);
                break;
            }
            default: {
                logInfo("Unsupported question: " + question);
                break;
            }
        }
    }

    /**
     * A stop turns step starts into no-ops. currentStep is assigned before start() so that an
     * error raised while the step starts can still stop it.
     */
    private void startStep(BaseBindingStep step) {
        if (bindingStopped) {
            logDebug("Binding already stopped");
            return;
        }
        logDebug("starting binding step: " + step);
        currentStep = step;
        step.start();
    }

    /**
     * Which entry point launched the configuration check; it decides how a VIN answer is handled.
     */
    private enum Binding {
        start, resume
    }

    /**
     * Stamps the success date, then saves the configuration through the repository. Only after the
     * save succeeds are the location client released, progress set to 1 and BINDING_FINISHED
     * posted before DONGLE_CONFIGURED. A save failure becomes an UNKNOWN error, which ends the
     * binding.
     */
    private void onBindingFinish() {
        if (bindingStopped) {
            return;
        }
        logTrace("onBindingFinish");
        bindingConfiguration.setBindingSuccessDate(new Date());
        logDebug("saving BindingConfigurationEntity to local storage...");
        sdkApi.getVDCConfigurationRepo().saveBindingConfiguration(bindingConfiguration, new TApiCallback<Void>() {

            @Override
            public void onSuccess(Void result) {
                SDKApi.INSTANCE.getLocationClient().onDestroy();
                postProgres(1);
                postNotification(IEventsInterface.Event.BINDING_FINISHED);
                postNotification(IEventsInterface.Event.DONGLE_CONFIGURED);
                logInfo("FINISHED");
                // The process reference is cleared before logs are sent, so later log lines are no
                // longer tagged with this binding.
                MobileLogger.INSTANCE.setProcessReference(null);
				MobileLogger.INSTANCE.maybeSendLogsToServer();
            }

            @Override
            public void onError(Throwable throwable) {
                DiagnosticsConfigurationManagerImpl.this.onError(SDKExceptionCategory.DongleBindingErrorType.UNKNOWN.addCauseAndGetSDKException(throwable));
            }
        });
    }

    /**
     * Posts the progress of the finished stages plus the given value
     */
    @Override
    public void postProgressChange(float valueToAdd) {
        // Lets a running step report partial progress within its phase. For example, with finished
        // weights 30, a weight sum of 100 and valueToAdd 0.05, 0.35 is posted. The result is not
        // stored in currentStageProgress, so the next phase completion recomputes from finished
        // weights alone.
        logInfo("postProgressChange, valueToAdd: " + valueToAdd);
        postProgres(((float) currentStageProgress / PROGRESS_WEIGHT_SUM) + valueToAdd);
    }

    /**
     * Callback  for each step when the operation from us in the SDK succeed
     * It will start the next step
     *
     * @param phase enum type for the finished phase
     */
    @Override
    public void onStepSuccess(final BindingStep phase) {
        // Results from a step that finishes after a stop are ignored, so no further step is built.
        if (bindingStopped) {
            return;
        }
        logDebug("onSuccess, Phase: " + phase);
        // The finished phase's weight is added before the next step starts, so posted progress
        // reflects completed phases. The chain runs initial, kType, autodetect,
        // downloadConfiguration, installConfiguration, assignDongleToDevice,
        // storeVinAndSubscriptionHash, ECU learning, self test, manual test, test result report,
        // adding ECUs to the vehicle, feedback, then finish.
        currentStageProgress += phase.progressWeight;
        postProgres((float) currentStageProgress / PROGRESS_WEIGHT_SUM);
        switch (phase) {
            case initial: {
                beforeAutodetect = new StepKType(this, bindingConfiguration);
                startStep(beforeAutodetect);
                break;
            }
            case postAutodetectValidationSelfTest: {
                // Self-test results are read from the configuration now and handed to the
                // results-reporting step after the manual test.
                automaticTestResults = bindingConfiguration.getAutomaticValidationResultData();
                manualTest = new StepPostAutodetectValidationManualTest(this, bindingConfiguration, forceBinding);
                startStep(manualTest);
                break;
            }
            case kType: {
                startStepAutodetect();
                break;
            }
            case autodetect: {
                // The autodetect step leaves its resolved ECUs in the configuration; they are
                // copied into the field before download starts.
                resolvedEcus = bindingConfiguration.getResolvedEcus();
                startStepDownloadConfiguration();
                break;
            }
            case downloadConfiguration: {
                ecuConfigPackageResponse = bindingConfiguration.getEcuConfigPackageResponse();
                try {
                    // The flag is a nullable Boolean, so null counts as no restriction. If the
                    // response or its header is null, the resulting NullPointerException is caught
                    // and installation starts directly, as when no restriction applies.
                    if (ecuConfigPackageResponse.getHeader().getRegionalRestrictionsApply() != null && ecuConfigPackageResponse.getHeader().getRegionalRestrictionsApply()) {
                        postQuestion(EBindingQuestionType.REGIONAL_RESTRICTION);
                    } else {
                        startStep(new StepInstallConfiguration(this, bindingConfiguration, ecuConfigPackageResponse));
                    }
                } catch (NullPointerException e) {
                    startStep(new StepInstallConfiguration(this, bindingConfiguration, ecuConfigPackageResponse));
                }
                break;
            }
            case installConfiguration: {
                startStep(new StepAssignDongleToDevice(this, bindingConfiguration));
                break;
            }
            case assignDongleToDevice: {
                startStep(new StepStoreVinAndSubscriptionHash(this, bindingConfiguration));
                break;
            }
            case storeVinAndSubscriptionHash: {
                startStep(new StepPostAutodetectValidationEcuLearning(this, bindingConfiguration));
                break;
            }
            case postAutodetectValidationEcuLearning: {
                // After a resume that starts past downloadConfiguration the field is still null,
                // so it is reloaded from the stored configuration.
                if (ecuConfigPackageResponse == null) {
                    ecuConfigPackageResponse = bindingConfiguration.getEcuConfigPackageResponse();
                }
                // A package without ECUs leaves nothing to self-test, so binding ends with a
                // self-test failure instead of starting that step.
                if (!Utils.isNotEmpty(ecuConfigPackageResponse.getEcus())) {
                    logInfo("No ecus found, aborting binding");
                    onError(SDKExceptionCategory.DongleBindingErrorType.AUTOMATIC_SELF_TEST_FAILURE.wrapSDKError(new BindingError(BindingErrorType.SELF_TEST_ERROR)));
                    return;
                }
                automaticSelfTest = new StepPostAutodetectValidationSelfTest(this, bindingConfiguration);
                startStep(automaticSelfTest);
                break;
            }
            case postAutodetectValidationManualTest: {
                // As with the package above, these results are reloaded when a resume skipped the
                // self-test phase in this run.
                if (automaticTestResults == null) {
                    automaticTestResults = bindingConfiguration.getAutomaticValidationResultData();
                }
                List<ParameterValidationResultData> manualTestResults = bindingConfiguration.getManualTestResults();
                startStep(new StepSendValidationResultTestResults(this, bindingConfiguration, manualTestResults, automaticTestResults));
                break;
            }
            case sendValidationResultReportTestResults: {
                startStep(new StepSendValidationResultAddEcusToVehicle(this, bindingConfiguration));
                break;
            }
            case sendValidationResultAddEcusToVehicle: {
                stepFeedback = new StepFeedback(this, bindingConfiguration);
                startStep(stepFeedback);
                break;
            }
            // Feedback is the last phase; its success saves the configuration and reports
            // completion.
            case feedback: {
                onBindingFinish();
                break;
            }
            // Phases without a case only log, which leaves the binding waiting with no step
            // running.
            default: {
                logWarning("Ending unhandled phase: " + phase);
                break;
            }
        }
    }

    /**
     * What to do in case of Error
     *
     * @param throwable
     */
    void onError(@NonNull Throwable throwable) {
        // The location client is released on this path whether or not the throwable is an
        // SDKError. SDKErrors keep their own cause, and anything else is wrapped as
        // UNEXPECTED_ERROR. The SDKException overload below does not release the location client.
        LocationClient lc = SDKApi.INSTANCE.getLocationClient();
        if (lc != null)
            lc.onDestroy();
        if (throwable instanceof SDKError) {
            onError((SDKError) throwable, throwable.getCause());
        } else {
            onError(new BindingError(BindingErrorType.UNEXPECTED_ERROR, throwable.getMessage(), throwable));
        }
    }

    /**
     * What to do in case of Error
     *
     * @param sdkError
     * @param cause    - the Throwable that caused this error
     */
    void onError(@NonNull SDKError sdkError, Throwable cause){
        // BINDING_ERROR is posted before stopBinding, so listeners see the error before the
        // BINDING_STOPPED event that stopBinding posts. Logs are sent after teardown.
        logInfo("Error during binding: " + sdkError + ", cause: " + cause);
        postNotification(IEventsInterface.Event.BINDING_ERROR, sdkError);
        logDebug("ERROR");
        stopBinding();
        MobileLogger.INSTANCE.maybeSendLogsToServer();
    }

    void onError(BindingErrorType error) {
        // Convenience path that wraps a bare error type in a BindingError and continues through
        // the Throwable overload.
        onError(new BindingError(error));
    }

    @Override
    public void onError(SDKException error) {
        logInfo("Error during binding: " + error);
        if (currentStep != null) {
            currentStep.stop();
        }
        postNotification(IEventsInterface.Event.BINDING_ERROR, error);
        logDebug("ERROR");
        stopBinding();
        MobileLogger.INSTANCE.maybeSendLogsToServer();
    }

    /**
     * Posts question to the UI, requesting user input
     *
     * @param type - the BindingQuestionType
     */
    @Override
    public void postQuestion(EBindingQuestionType type) {
        // Questions carry only their type. Posting through postNotification records that type as
        // the question the next answer must match.
        if (bindingStopped) {
            return;
        }
        logDebug("posting question: " + type);
        BindingQuestion q = new BindingQuestion(type, null, null, null);
        postNotification(IEventsInterface.Event.BINDING_USER_INPUT, q);
    }

    /**
     * Posts warning to the UI
     *
     * @param warning - the warning
     */
    @Override
    public void postWarning(BindingProcessStatus.BindingWarning warning){
        // The warning is recorded before the auto-skip, so the type comparison in
        // recoverWarningFromUser matches when skipAllWarnings makes it recover immediately with
        // skip set to true.
        if (bindingStopped) {
            return;
        }
        mLastBindingWarning = warning;
        if (skipAllWarnings) {
            recoverWarningFromUser(warning, true);
        } else {
            logDebug("posting warning: " + warning);
            postNotification(IEventsInterface.Event.BINDING_WARNING, warning);
        }
    }

    void postNotification(IEventsInterface.Event event){
        postNotification(event, null);
    }

    @Override
    public void postNotification(IEventsInterface.Event event, Object o){
        logDebug("posting Event: " + event + ", obj: " + o);
        // Every question posted as BINDING_USER_INPUT, including ones built by steps, updates
        // mLastBindingQuestion. onUserAnswerBindingInput checks answers against it.
        if(event == IEventsInterface.Event.BINDING_USER_INPUT && o != null && o instanceof BindingQuestion){
            BindingQuestion question = (BindingQuestion) o;
            mLastBindingQuestion = question.questionType;
        }
        sdkApi.postNotification(event, o);
    }

    /**
     * The event is posted before the value is stored, so getProgress returns the last posted
     * fraction.
     */
    private void postProgres(float progress){
        postNotification(IEventsInterface.Event.BINDING_PROGRESS_CHANGED, progress);
        currentProgress = progress;
    }

    @Override
    public float getProgress() {
        return currentProgress;
    }

    protected void logTrace(String msg){
        // The binding reference tag becomes null once stopBinding clears the configuration, so
        // messages logged during and after teardown carry no reference.
        MobileLogger.t(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, msg, "BINDING");
    }

    protected void logDebug(String msg){
        MobileLogger.d(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, msg, "BINDING");
    }

    protected void logInfo(String msg){
        MobileLogger.i(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, msg, "BINDING");
    }

    protected void logWarning(String msg){
        MobileLogger.w(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, msg, null, "BINDING");
    }

    protected void logWarning(String msg, Throwable t){
        MobileLogger.w(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, msg, t, "BINDING");
    }

    /**
     * Steps reach shared state through these accessors. After a stop the configuration is null.
     */
    @Override
    public BindingConfigurationEntity getBindingConfiguration() {
        return bindingConfiguration;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public LocationClient getLocationClient() {
        return locationClient;
    }
}
