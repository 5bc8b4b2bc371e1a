/*
 * Runs the dongle binding process as a chain of asynchronous steps, either from a fresh start or
 * resumed from a saved configuration. maybeStartBinding fetches a binding reference from the
 * backend, while maybeResumeBinding reads the saved one. Both then run a dongle configuration
 * check that decides whether binding is needed and reports the VIN read from the vehicle. Each
 * step reports back through onStepSuccess, which adds the step's weight to the progress and starts
 * the next step; after the feedback step, onBindingFinish stores the results. Questions and
 * warnings go out through postQuestion and postWarning, and answers come back through
 * onUserAnswerBindingInput. Every error ends the run through onError and stopBinding, and the
 * bindingStopped flag keeps late callbacks from acting after a stop.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.BindingStatus;
import com.solraria.rvd.mobile_sdk.BindingWarningType;
import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingUserInputError;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.AutomaticValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.LookupResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ParameterValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.backend.LoggerBackend;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.logic.request.StoreBindingResultRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.StoreSubscriptionIdRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.VinStoreRequest;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.BaseBindingStep;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepAssignDongleToDevice;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepAutodetect;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepDownloadConfiguration;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepFeedback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepInitial;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepInstallConfiguration;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepInstallSsliConfiguration;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepKType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationEcuLearning;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationManualTest;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationSelfTest;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepSendValidationResultAddEcusToVehicle;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepSendValidationResultTestResults;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepStoreVinAndSubscriptionHash;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for every binding step and holds the state they share: the configuration
 * entity, the current step, the cached ECUs and test results, and the progress counters. One
 * instance serves one binding run, because stopBinding nulls the configuration and nothing clears
 * bindingStopped.
 */
public class DiagnosticsConfigurationManagerImpl implements IBindingStepListener, DiagnosticsConfigurationManager {

    public static final String TAG = "DCMImpl";
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("MANAGER");
    public static final String MANUAL_VALIDATION_ODOMETER = "odometer";
    /**
     * Shared preference key that records when a binding was last started or resumed; both entry
     * points overwrite it before any step runs.
     */
    public static final String KEY_LAST_BINDING_START_DATE = "key_last_binding_start_date";
    /**
     * Divisor that turns the summed integer step weights into a 0–1 progress value. For example,
     * if the sum were 100 and the finished weights totalled 25, the posted progress would be 0.25.
     */
    public static final float PROGRESS_WEIGHT_SUM = BindingStep.progressWeightSum;
    public static final boolean DEV_SKIP_ASSIGN_DEVICE_TO_VEHICLE = false;//use it only for test purpose.
    public static byte DEFAULT_MAX_RETRY_COUNT = 3;
    // disable license check
    public static boolean DEV_SKIP_LICENSE_CHECK = false;
    public static boolean DEV_FORCE_STUB_AUTODETECT_TREE_MODEL = false;
    // force BE return a specific type of lookup response
    public static LookupResponse.TypeEnum DEV_FORCE_BE_LOOKUP_RESPONSE = null;
    public final Context context;
    public final SDKApi sdkApi;
    /**
     * Application subscription read from the SDK configuration cache at start or resume, and reset
     * to null by stopBinding.
     */
    public Subscription applicationEntity;
    /**
     * Starts as an empty entity, is replaced by the persisted one on resume, and is set to null by
     * stopBinding, so any code that runs after a stop must check bindingStopped first.
     */
    public BindingConfigurationEntity bindingConfiguration;
    public DongleCommandQueue samplingScheduler;
    public BindingStatus.BindingWarning lastBindingWarning;
    public LocationClient locationClient;
    /**
     * Remembers whether the run was started or resumed, so that an answer to the VIN question goes
     * to the initial step or back into resumeBinding. It is only changed when a resumed run has to
     * ask for the VIN.
     */
    private Binding binding = Binding.start;
    /**
     * Set once by stopBinding and never reset. Callbacks and startStep test it to drop work that
     * arrives after a stop or an error.
     */
    private boolean bindingStopped;
    /**
     * When set, each warning is answered as done without being shown to the user.
     */
    private boolean skipAllWarnings;
    private final boolean forceBinding;
    /**
     * ECUs resolved by autodetect, keyed by id. Its key set becomes the configuration's ECU list
     * before the configuration download.
     */
    private Map<Long, StepAutodetect.WakeUpStepAndSSli> resolvedEcus;
    private EcuConfigPackageResponse ecuConfigPackageResponse;
    private StepPostAutodetectValidationSelfTest automaticSelfTest;
    private StepPostAutodetectValidationManualTest manualTest;
    private StepInitial stepInitial;
    private StepKType beforeAutodetect;
    private StepAutodetect autodetect;
    private StepFeedback stepFeedback;
    /**
     * Self-test results kept in memory after the self-test step, so the step that sends the
     * results can report them together with the manual test results.
     */
    private AutomaticValidationResultData automaticTestResults;
    /**
     * The last step handed to startStep; stopBinding and onError call stop on it.
     */
    private BaseBindingStep currentStep;
    /**
     * Last value posted as progress, on the 0–1 scale; getProgress returns it.
     */
    private float currentProgress;
    /**
     * Sum of the progress weights of the finished steps. It is seeded on resume and set back to 0
     * by stopBinding.
     */
    private int currentStageProgress;
    /**
     * The question the user is expected to answer next; any other answer is rejected and ends the
     * binding.
     */
    private BindingQuestionType lastBindingQuestion;

    /**
     * skipWarnings makes postWarning answer every warning itself. forceBinding is passed to the
     * configuration checker and to the manual test step.
     */
    public DiagnosticsConfigurationManagerImpl(Context context, boolean skipWarnings, boolean forceBinding) {
        this.context = context;
        this.sdkApi = SDKApi.INSTANCE;
        this.skipAllWarnings = skipWarnings;
        samplingScheduler = sdkApi.getSamplingScheduler();
        this.forceBinding = forceBinding;
        bindingConfiguration = new BindingConfigurationEntity();
    }

    @Override
    public void maybeStartBinding() {
        // Location updates are requested before the preconditions are checked, so they are already
        // running when the autodetect step may need the location.
        locationClient = SDKApi.INSTANCE.getLocationClient();
        locationClient.requestLocationUpdate();

        logger.atDebug().log("Maybe starting binding. Is forcing debug: ", forceBinding);

        // A fresh start needs an initialised SDK, a connected device and internet access. The
        // first unmet condition is reported as the error, and no step is started.
        SDKException exception = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET);
        if (exception != null) {
            onError(exception);
            return;
        }

        applicationEntity = sdkApi.getSdkConfigurationRepo().getApplicationFromCache();

        SharedPreferenceUtils.setDate(context, KEY_LAST_BINDING_START_DATE, new Date());
        // The binding reference arrives asynchronously; its callback goes on to the configuration
        // check with the start mode.
        requestBindingReference(Binding.start);
    }

    @Override
    public void maybeResumeBinding() {
        locationClient = SDKApi.INSTANCE.getLocationClient();
        locationClient.requestLocationUpdate();

        logger.atDebug().log("Maybe resuming binding. Is forcing debug: ", forceBinding);

        // Resuming checks only that the SDK is initialised; network and dongle requirements are
        // checked later per step in resumeBinding. A failure is wrapped as
        // BINDING_CANT_BE_RESUMED.
        SDKException exception = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.INITIALIZED_SDK);
        if (exception != null) {
            onError(DongleBindingError.BINDING_CANT_BE_RESUMED.causedBy(exception));
            return;
        }

        // Loads the configuration persisted by an earlier run, including its binding reference,
        // VIN, device serial and the step it had reached.
        bindingConfiguration = BindingConfigurationEntity.read();
        applicationEntity = sdkApi.getSdkConfigurationRepo().getApplicationFromCache();

        SharedPreferenceUtils.setDate(context, KEY_LAST_BINDING_START_DATE, new Date());

        // Without a saved reference there is nothing to resume, so the run ends with an error
        // instead of requesting a new reference.
        if (bindingConfiguration.getBindingReference() == null) {
            onError(DongleBindingError.BINDING_CANT_BE_RESUMED.causedBy(new IllegalStateException("Binding reference is missing!")));
            return;
        }

        checkConfiguration(Binding.resume);

    }

    /**
     * Accepts the user's reply only when it is for the same warning type as the last posted
     * warning; otherwise an InvalidWarning holding both warnings is posted. Only geolocation
     * warnings are forwarded, to the autodetect step; other matching types are accepted and
     * ignored.
     */
    @Override
    public void recoverWarningFromUser(BindingStatus.BindingWarning warning, Boolean isDone) {
        if (lastBindingWarning.getBindingWarningType() == warning.getBindingWarningType()) {
            switch (lastBindingWarning.getBindingWarningType()) {
                case GEOLOCATION: {
                    BindingWarningType.BindingLocationWarning bindingLocationWarning = (BindingWarningType.BindingLocationWarning) warning;
                    autodetect.recoverWarningFromUser(bindingLocationWarning, isDone);
                    break;
                }
                default:
                    break;
            }
        } else {
            postWarning(new BindingWarningType.InvalidWarning(lastBindingWarning, warning));
        }
    }

    /**
     * Sets the stop flag before anything else so that callbacks already in flight return early. It
     * then drops the configuration and the logger's process reference, stops the current step and
     * posts BINDING_STOPPED. onError relies on this before posting its own error event.
     */
    @Override
    public void stopBinding() {
        bindingStopped = true;
        logger.atInfo().log("Stopped binding.");
        bindingConfiguration = null;
        LoggerBackend.instance().clearBindingProcessReference();
        applicationEntity = null;
        if (currentStep != null) {
            currentStep.stop();
        }

        currentStageProgress = 0;
        postNotification(IEventsInterface.Event.BINDING_STOPPED);
    }

    /**
     * Asks the backend for a new binding reference. On success the reference is stored in the
     * configuration and in the logger backend, and the configuration check runs with the given
     * mode.
     */
    private void requestBindingReference(final Binding binding) {
        logger.atTrace().log("Getting binding reference.");

        sdkApi.getVDCConfigurationRepo().getBindingReference(new TApiCallback<String>() {

            @Override
            public void onSuccess(String bindingReference) {
                if (bindingStopped) return;
                // A null or empty reference is treated as a failure, even though the call itself
                // succeeded.
                if (Utils.isNullOrEmpty(bindingReference)) {
                    DiagnosticsConfigurationManagerImpl.this.onError(DongleBindingError.BINDING_REFERENCE_FAILURE.create());
                    return;
                }
                logger.atInfo().log("BindingReference: " + bindingReference);
                bindingConfiguration.setBindingReference(bindingReference);
                LoggerBackend.instance().setBindingProcessReference(bindingReference);
                checkConfiguration(binding);
            }

            @Override
            public void onError(Throwable error) {
                if (bindingStopped) return;
                // backend answered with HTTP 429 (too many requests)
                if (SDKExceptionUtils.isBackend429(error)) {
                    DiagnosticsConfigurationManagerImpl.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                } else {
                    DiagnosticsConfigurationManagerImpl.this.onError(DongleBindingError.BINDING_REFERENCE_FAILURE.causedBy(error));
                }
            }
        });
    }

    /**
     * The autodetect step is kept in a field because lookup answers and geolocation warning
     * replies are routed to it later.
     */
    private void startStepAutodetect() {
        autodetect = new StepAutodetect(this, bindingConfiguration);
        startStep(autodetect);
    }

    private void startStepDownloadConfiguration() {
        // The ECU list is rebuilt from the cached resolved ECUs, set by the autodetect branch of
        // onStepSuccess or, on a resume, by resumeBinding from the saved configuration.
        bindingConfiguration.setEcus(new ArrayList<>(resolvedEcus.keySet()));
        // The download step receives the resolved ECU map and the coverage release from the
        // configuration.
        startStep(new StepDownloadConfiguration(this, bindingConfiguration, resolvedEcus, bindingConfiguration.getCoverageRelease()));
    }

    /**
     * Runs the dongle configuration check asynchronously with the binding reference. Its result
     * decides whether binding is needed and, if so, whether to start, resume or first ask for the
     * VIN.
     */
    private void checkConfiguration(final Binding binding) {
        new DongleConfigurationChecker(forceBinding, new TApiCallback<DongleConfigurationCheck>() {

            @Override
            public void onSuccess(DongleConfigurationCheck dongleConfigurationCheck) {
                if (bindingStopped) return;
                logger.atDebug().log("Binding needed: ", dongleConfigurationCheck.isBindingNeeded);
                logger.atDebug().log("VIN read from DongleConfigurationChecker is: ", Utils.mask(dongleConfigurationCheck.vinFromReadAndCompare));
                // The VIN is published to the SDK state on every successful check, including when
                // it is null or binding turns out not to be needed.
                SDKApiState.getInstance().setVehicleVin(dongleConfigurationCheck.vinFromReadAndCompare);
                if (dongleConfigurationCheck.isBindingNeeded) {
                    switch (binding) {
                        case start:
                            // A fresh start goes ahead even with no VIN read; startBinding stores
                            // whatever value came back.
                            startBinding(dongleConfigurationCheck.vinFromReadAndCompare);
                            break;
                        case resume:
                            String vin = dongleConfigurationCheck.vinFromReadAndCompare;
                            // On resume the VIN is needed to compare with the saved one. If none
                            // was read, the user is asked, and the answer re-enters resumeBinding
                            // through onUserAnswerBindingInput.
                            if (TextUtils.isEmpty(vin)) {
                                // ask user for input vin
                                DiagnosticsConfigurationManagerImpl.this.binding = binding;
                                postQuestion(BindingQuestionType.VIN);
                            } else {
                                resumeBinding(dongleConfigurationCheck.vinFromReadAndCompare);
                            }
                            break;
                    }
                } else {
                    // Only an event is posted here; the run is not stopped and no step is started.
                    postNotification(IEventsInterface.Event.BINDING_NOT_NEEDED);
                }
            }

            @Override
            public void onError(Throwable error) {
                logger.atWarning().withCause(error).log("Error during binding check.");
                // SDK exceptions are passed on as they are, and any other error is wrapped as
                // UNKNOWN.
                if (error instanceof SDKException) {
                    DiagnosticsConfigurationManagerImpl.this.onError((SDKException) error);
                } else {
                    DiagnosticsConfigurationManagerImpl.this.onError(DongleBindingError.UNKNOWN.causedBy(error));
                }
            }
        }, context, bindingConfiguration.getBindingReference()).start();
    }

    /**
     * Records the paired dongle serial and the VIN, then writes the configuration to storage so a
     * later resume can compare them. It then posts BINDING_STARTED, shows a small initial progress
     * of 0.01 and starts the initial step.
     */
    private void startBinding(String vehicleVin) {
        bindingConfiguration.setDeviceSerialNumber(SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn);
        bindingConfiguration.setVin(vehicleVin); // also null is set, if vin received is null
        bindingConfiguration.write();

        logger.atInfo().log("Started binding.");
        postNotification(IEventsInterface.Event.BINDING_STARTED);

        postProgres(.01f);
        stepInitial = new StepInitial(this, bindingConfiguration);
        startStep(stepInitial);
    }

    private void resumeBinding(String vehicleVin) {
        // resume only with the same vehicle and the same dongle
        String savedVehicleVin = bindingConfiguration.getVin();
        // Both the saved and the current values must be non-null and equal. For example, a saved
        // serial "A" and a paired serial "A" with a saved VIN of null still cannot resume.
        boolean sameVehicle = savedVehicleVin != null && TextUtils.equals(savedVehicleVin, vehicleVin);

        String deviceSn = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;
        String savedDeviceSn = bindingConfiguration.getDeviceSerialNumber();
        boolean sameDevice = savedDeviceSn != null && TextUtils.equals(savedDeviceSn, deviceSn);

        boolean canResumeBinding = sameVehicle && sameDevice;

        if (!canResumeBinding) {
            String debugLog = String.format(" (deviceSn:%s != savedDeviceSn:%s || vehicleVin:%s != savedVehicleVin:%s)", deviceSn, savedDeviceSn, Utils.mask(vehicleVin), Utils.mask(savedVehicleVin));
            logger.atTrace().log("Binding can't be resumed because vehicle vin or device serial number changed!", debugLog);
            onError(DongleBindingError.BINDING_CANT_BE_RESUMED.create());
            return;
        }

        BindingStep continueStep = bindingConfiguration.getStartedBindingStep();
        // A run that never got past the initial step is restarted from scratch rather than
        // resumed, which rewrites the saved VIN and serial.
        boolean shouldStartBinding = (continueStep == BindingStep.none || continueStep == BindingStep.initial);
        if (shouldStartBinding) {
            logger.atTrace().log("There is nothing to resume from, starting binding from scratch!");
            startBinding(vehicleVin);
            return;
        }

        boolean isConnectedToDongle = SDKApi.INSTANCE.isDongleConnected();
        boolean isNetworkAvailable = SDKApi.INSTANCE.isNetworkAvailable();
        // Each step declares whether it needs the network and/or the dongle; resuming stops with
        // an error if the current connectivity does not meet them.
        boolean areRequirementsSatisfied = continueStep.requirements.areRequirementsSatisfied(isNetworkAvailable, isConnectedToDongle);
        if (!areRequirementsSatisfied) {
            logger.atTrace().log("Can't continue binding step '{}', because requirement '{}' is not met!(is network available: {}, is connected to dongle: {})", continueStep.toString(), continueStep.requirements.toString(), isNetworkAvailable, isConnectedToDongle);
            onError(DongleBindingError.BINDING_CANT_BE_RESUMED.create());
        } else {
            // Progress is rebuilt from the total weight up to the step before the saved one.
            currentStageProgress = BindingStep.getTotalWeightProgresFor(continueStep.getPreviousStep());
            currentProgress = currentStageProgress / PROGRESS_WEIGHT_SUM;
            postProgres(currentProgress);
            // Restores the ECUs resolved before the interruption, so the download step can rebuild
            // its ECU list even when autodetect is not rerun.
            resolvedEcus = bindingConfiguration.getResolvedEcus();
            // Reports the previous step as finished, so the onStepSuccess chain starts the saved
            // step again.
            onStepSuccess(continueStep.getPreviousStep());
        }
    }

    @Override
    public void onUserAnswerBindingInput(@NonNull BindingQuestionType bindingQuestion, @Nullable String answer) {
        if (bindingStopped) return;

        logger.atDebug().log("On user answer binding input, question: {}, answer: {}", bindingQuestion, Utils.mask(answer));

        if (lastBindingQuestion != bindingQuestion) {
            onError(BindingUserInputError.INVALID_BINDING_USER_INPUT.create("Invalid answer " + bindingQuestion + " for question: " + lastBindingQuestion));
            return;
        }
        // Clears the expected question before dispatching, so a second answer to the same question
        // is rejected.
        lastBindingQuestion = null;

        BindingStep bindingStep = bindingConfiguration.getStartedBindingStep();

        switch (bindingQuestion) {
            case VIN:
                switch (binding) {
                    case start:
                        // The VIN answer goes to the initial step on a fresh start, or is checked
                        // against the saved VIN on resume.
                        stepInitial.onUserInputVin(answer);
                        break;
                    case resume:
                        resumeBinding(answer);
                        break;
                }
                break;
            case CAR_MANUFACTURER:
                beforeAutodetect.onUserInput_carManufacturer(answer);
                break;
            case CAR_MODEL:
                beforeAutodetect.onUserInput_carModel(answer);
                break;
            case CAR_ENGINE:
                beforeAutodetect.onUserInput_carEngine(answer);
                break;
            case REGIONAL_RESTRICTION:
                // Answering the regional restriction question, with any answer, starts the install
                // step with the package response cached when the download finished.
                startStep(new StepInstallConfiguration(this, bindingConfiguration, ecuConfigPackageResponse));
                break;
            case ODOMETER:
                manualTest.onUserAnswerOdometer(answer);
                break;
            case CHECK_DASHBOARD_LIGHT:
                // Only the exact string "yes" counts as yes; null or any other text, including
                // "Yes", counts as no.
                boolean answered_yes = answer != null && answer.equals("yes");
                // The dashboard light answer is only acted on while the self-test step is the
                // started step recorded in the configuration; otherwise it is logged and dropped.
                switch (bindingStep) {
                    case postAutodetectValidationSelfTest:
                        automaticSelfTest.onUserInput(answered_yes);
                        break;
                    default:
                        logger.atWarning().log("Unhandled phase during checking dashboard light, phase: ", bindingStep);
                        break;
                }
                break;
            case LOOKUP:
                autodetect.onLookupAnswer(answer);
                break;
            case BINDING_FEEDBACK:
                stepFeedback.onFeedbackInput();
                break;
            case INFO_ENGINE_ON_AUTO_ENGINE_OFF:
                stepInitial.onUserInputEngineMustBeOn();
                break;
            case DRIVING_NOT_ALLOWED_CONFIRMATION:
                // As with the dashboard light, only an exact "yes" accepts the driving disclaimer.
                boolean isAcceptedDrivingRestriction = answer != null && answer.equals("yes");
                stepInitial.onUserAcceptDrivingDisclaimer(isAcceptedDrivingRestriction);
                break;
            default:
                logger.atInfo().log("Unsupported question: ", bindingQuestion);
                break;
        }
    }

    /**
     * The single place where steps are started. It records the step as current, so that a stop can
     * halt it, and silently skips starting once binding has stopped.
     */
    private void startStep(BaseBindingStep bindingStep) {
        if (!bindingStopped) {
            logger.atDebug().log("Starting binding step: ", bindingStep.getBindingStep());
            currentStep = bindingStep;
            bindingStep.start();
        } else {
            logger.atDebug().log("Can't start step. Binding already stopped.");
        }
    }

    /**
     * Completes a successful run: stamps the success date, saves the configuration, and queues
     * three dongle requests that store the binding result, the subscription id and the VIN. Their
     * callbacks only log. It then stops location updates, posts full progress with the finished
     * and configured events, and uploads the logs.
     */
    private void onBindingFinish() {
        if (!bindingStopped) {
            logger.atTrace().log("On binding finishing.");
            //Update the binding configuration entity
            bindingConfiguration.setBindingSuccessDate(new Date());

            logger.atDebug().log("Saving binding configuration entity to local storage...", bindingConfiguration);
            sdkApi.getVDCConfigurationRepo().saveBindingConfiguration(bindingConfiguration);

            StoreBindingResultRequest storeBindingResultRequest = new StoreBindingResultRequest(true);
            sdkApi.getSamplingScheduler().execute(storeBindingResultRequest, (response, code, request) -> {
                logger.atTrace().log("Stored binding result: (response: {}, code : {}, request: {}).", response, code, request);
            });

            StoreSubscriptionIdRequest storeSubscriptionIdRequest = new StoreSubscriptionIdRequest(bindingConfiguration.getSubscriptionId());
            sdkApi.getSamplingScheduler().execute(storeSubscriptionIdRequest, (response, code, request) -> {
                logger.atTrace().log("Stored subscription id: (response: {}, code : {}, request: {}).", response, code, request);
            });

            VinStoreRequest vinRequest = VinStoreRequest.create(bindingConfiguration.getVin());
            sdkApi.getSamplingScheduler().execute(vinRequest, (response, code, request) -> {
                logger.atTrace().log("Vin stored: (response: {}, code : {}, request: {})/", response, code, request);
            });

            SDKApi.INSTANCE.getLocationClient().onDestroy();

            DongleInformation oldDongleInformation = sdkApi.getVehicleDataRepo().getPairedDeviceInfo();
            // Copies each field of the paired device info unchanged, except that the seventh
            // constructor argument is replaced by the coverage release converted to a string.
            DongleInformation dongleInformation = new DongleInformation(oldDongleInformation.name, oldDongleInformation.mac, oldDongleInformation.sn, oldDongleInformation.appVersion, oldDongleInformation.pblVersion, oldDongleInformation.btModuleVersion, bindingConfiguration.getCoverageRelease() + "", oldDongleInformation.hardwareVersion);
            // register dongle information received after binding
            sdkApi.getVehicleDataRepo().savePairedDeviceInfo(dongleInformation);

            // Set the progress bar
            postProgres(1.f);

            postNotification(IEventsInterface.Event.BINDING_FINISHED);
            postNotification(IEventsInterface.Event.DONGLE_CONFIGURED);

            logger.atInfo().log("Binding finished.");

            LoggerBackend.instance().clearBindingProcessReference();

            // upload all logs at end of binding
            LoggerBackend.instance().uploadLogs();
        }
    }

    /**
     * value is added directly on the 0–1 scale to the progress of the finished steps; it is not
     * divided by the weight sum.
     */
    @Override
    public void postProgressChange(float value) {
        logger.atInfo().log("Posting progress change, value too add: ", value);
        postProgres(currentStageProgress / PROGRESS_WEIGHT_SUM + value);
    }

    /**
     * Advances the fixed step order: initial, kType, autodetect, SSLI configuration, download,
     * install (after the regional restriction question if needed), assign dongle, store VIN and
     * subscription hash, ECU learning, self test, manual test, send test results, add ECUs to
     * vehicle, feedback, and finally onBindingFinish. Each finished step adds its weight to the
     * progress first.
     */
    @Override
    public void onStepSuccess(BindingStep finishedBindingConfigurationStep) {
        if (bindingStopped) return;
        logger.atDebug().log("Step successful, phase: ", finishedBindingConfigurationStep);
        currentStageProgress += finishedBindingConfigurationStep.progressWeight;
        postProgres(currentStageProgress / PROGRESS_WEIGHT_SUM);
        switch (finishedBindingConfigurationStep) {
            case feedback: {
                onBindingFinish();
                break;
            }
            case autodetect:
                // cache resolvedEcus
                resolvedEcus = bindingConfiguration.getResolvedEcus();
                // An empty or missing autodetect result leaves the configuration's existing ECU
                // list as it was.
                if (Utils.isNotEmpty(resolvedEcus)) {
                    bindingConfiguration.setEcus(new ArrayList<>(resolvedEcus.keySet()));
                }
                startStep(new StepInstallSsliConfiguration(this, bindingConfiguration));
                break;
            case ssliConfiguration:
                startStepDownloadConfiguration();
                break;
            case downloadConfiguration:
                // Handle restrictions (ask user to allow)
                ecuConfigPackageResponse = bindingConfiguration.getEcuConfigPackageResponse();
                try { // check if we have a restriction to handle
                    // The question is asked only when the header explicitly says regional
                    // restrictions apply. A null header or null flag goes straight to
                    // installation.
                    if (ecuConfigPackageResponse.getHeader() != null && ecuConfigPackageResponse.getHeader().getRegionalRestrictionsApply() != null && ecuConfigPackageResponse.getHeader().getRegionalRestrictionsApply()) {
                        postQuestion(BindingQuestionType.REGIONAL_RESTRICTION);
                    } else { // there is no restriction to be handled
                        startStep(new StepInstallConfiguration(this, bindingConfiguration, ecuConfigPackageResponse));
                    }
                } catch (NullPointerException npe) {
                    startStep(new StepInstallConfiguration(this, bindingConfiguration, ecuConfigPackageResponse));
                }
                break;
            case kType:
                startStepAutodetect();
                break;
            case initial:
                beforeAutodetect = new StepKType(this, bindingConfiguration);
                startStep(beforeAutodetect);
                break;
            case storeVinAndSubscriptionHash: {
                startStep(new StepPostAutodetectValidationEcuLearning(this, bindingConfiguration));
                break;
            }
            case assignDongleToDevice: {
                startStep(new StepStoreVinAndSubscriptionHash(this, bindingConfiguration));
                break;
            }
            case installConfiguration:
                startStep(new StepAssignDongleToDevice(this, bindingConfiguration));
                break;
            case postAutodetectValidationEcuLearning:
                automaticSelfTest = new StepPostAutodetectValidationSelfTest(this, bindingConfiguration);
                startStep(automaticSelfTest);
                break;
            case postAutodetectValidationSelfTest:
                // This is needed for further sending to cloud.
                automaticTestResults = bindingConfiguration.getAutomaticValidationResultData();
                manualTest = new StepPostAutodetectValidationManualTest(this, bindingConfiguration, forceBinding);
                startStep(manualTest);
                break;
            case postAutodetectValidationManualTest:
                // On a resumed run the self-test step may not have run in this session, so its
                // results are read back from the configuration.
                if (automaticTestResults == null) {
                    automaticTestResults = bindingConfiguration.getAutomaticValidationResultData();
                }
                List<ParameterValidationResultData> manualTestResults = bindingConfiguration.getManualTestResults();
                startStep(new StepSendValidationResultTestResults(this, bindingConfiguration, manualTestResults, automaticTestResults));
                break;
            case sendValidationResultReportTestResults:
                startStep(new StepSendValidationResultAddEcusToVehicle(this, bindingConfiguration));
                break;
            case sendValidationResultAddEcusToVehicle:
                stepFeedback = new StepFeedback(this, bindingConfiguration);
                startStep(stepFeedback);
                break;
            default:
                logger.atWarning().log("Ending unhandled phase: ", finishedBindingConfigurationStep);
                break;
        }
    }

    /**
     * Stops the current step and the binding, then queues a failed binding result on the dongle
     * with no callback and uploads the logs. BINDING_ERROR, carrying the error, is posted after
     * the BINDING_STOPPED event from stopBinding.
     */
    @Override
    public void onError(SDKException bindingError) {
        logger.atWarning().withCause(bindingError).log("Error during binding.");
        if (currentStep != null) {
            currentStep.stop();
        }

        stopBinding();
        sdkApi.getSamplingScheduler().execute(new StoreBindingResultRequest(false), null);

        // upload all logs at end of binding
        LoggerBackend.instance().uploadLogs();
        postNotification(IEventsInterface.Event.BINDING_ERROR, bindingError);
    }

    @Override
    public void postQuestion(BindingQuestionType type) {
        if (bindingStopped) return;

        logger.atDebug().log("Posting question: ", type);
        BindingQuestion q = new BindingQuestion(type, null, null, null);

        lastBindingQuestion = type;
        postNotification(IEventsInterface.Event.BINDING_USER_INPUT, q);
    }

    @Override
    public void postWarning(BindingStatus.BindingWarning warning) {
        if (bindingStopped) return;
        lastBindingWarning = warning;

        // With warnings skipped, the warning is answered as done at once and no event is posted.
        if (skipAllWarnings) {
            recoverWarningFromUser(warning, true);
            return;
        }

        logger.atDebug().log("Posting warning: ", warning);
        postNotification(IEventsInterface.Event.BINDING_WARNING, warning);
    }

    void postNotification(IEventsInterface.Event notification) {
        postNotification(notification, null);
    }

    @Override
    public void postNotification(IEventsInterface.Event notification, Object payload) {
        logger.atDebug().log("Posting event: {}, obj: {}.", notification, payload);

        // Extract LastBindingQuestion to check for wrong answers
        if (notification == IEventsInterface.Event.BINDING_USER_INPUT && payload != null && payload instanceof BindingQuestion) {
            BindingQuestion question = (BindingQuestion) payload;
            lastBindingQuestion = question.questionType;

        }

        SDKApi.INSTANCE.postNotification(notification, payload);
    }

    /**
     * The event is posted before the field is updated, so a listener that reads getProgress during
     * the event still sees the previous value.
     */
    private void postProgres(float progress) {
        postNotification(IEventsInterface.Event.BINDING_PROGRESS_CHANGED, progress);
        currentProgress = progress;
    }

    @Override
    public float getProgress() {
        return currentProgress;
    }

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

    /**
     * Whether binding is started or resumed.
     */
    private enum Binding {
        start, resume
    }
}
