/*
 * Runs the autodetect binding step: it resolves a country code from the last known location,
 * fetches an autodetect tree from the backend, streams the tree's base64 lines to the dongle group
 * by group, and runs the dongle's autodetect command after each group. Each command result either
 * records a found ECU or adds a lookup request, and the lookups are sent to the backend in one
 * batch once the current package has no groups left. Lookup answers can append new groups to the
 * current package or queue questions that the user answers through onLookupAnswer. The indices
 * currentAutodetectPackage, currentAutodetectPackage_Group and currentAutodetectPackage_Line are
 * shared by the callbacks and mark the position in that tree, and
 * autoDetect_maybeHandleAutodetectPackage decides what runs next. When every package is done, the
 * found ECUs are stored on the binding configuration and the step succeeds.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.BindingWarningType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingUserInputError;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.AutodetectClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponsePackages;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.LookupResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.LookupStepRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupResponse;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EAutodetectResponseFormat;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.PackageDataType;
import com.solraria.rvd.mobile_sdk.internal.logic.request.DownloadDiagnosticConfigurationDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.RequestDiagnosticConfigurationDataDownloadRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.DiagnosticAutodetectCommandResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.AutodetectClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.BindingTestUtils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticConfigurationDataDownloader;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.InitialAutodetectPackageResponseComparator;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Methods and callbacks that begin with isStopped() drop replies that arrive after the step
 * stopped, leaving every field as it was.
 */
public class StepAutodetect extends BaseBindingStep {

    /**
     * Stores values related to one ECU.
     */
    public static class WakeUpStepAndSSli {
        /**
         * Wake-up step ids from the success bead chain or from the backend; stays null when the
         * device reported a null or empty chain.
         */
        List<Integer> wakeUpSteps;
        /**
         * One hex string per supporting-data byte, built by supportingDataToSslisStra; null when
         * there was no supporting data.
         */
        List<String> ssli;
        /**
         * The same supporting-data bytes as a single base64 string; toString leaves it out.
         */
        String ssliResponseData;

        /**
         * Create instance from return data received from the device.
         * @param ecuFoundData
         */
        WakeUpStepAndSSli(@NonNull DiagnosticAutodetectCommandResponse.ECUfound ecuFoundData) {
            // The primitive int array is copied into a boxed list sized to its length; for a null
            // or empty chain the block is skipped and wakeUpSteps keeps its default null.
            final int[] beadChain = ecuFoundData.successBeadChain;
            if (Utils.isNotEmpty(beadChain)) {
                wakeUpSteps = new ArrayList<>(beadChain.length);
                for (int i: beadChain) wakeUpSteps.add(i);
            }
            // Both ssli forms are derived from the same bytes, so two supporting bytes give a
            // two-element hex list and one base64 string.
            ssli = supportingDataToSslisStra(ecuFoundData.supportingData);
            ssliResponseData = supportingDataToSslisB64(ecuFoundData.supportingData);
        }

        /**
         * Create instance from data received from the backend.
         * @param lookupResponse
         */
        WakeUpStepAndSSli(@NonNull LookupResponse lookupResponse) {
            // Delegates to the field-wise constructor, storing the lookup response's lists and
            // string as returned.
            this(lookupResponse.getWakeupStepIds(), lookupResponse.getSslis(), lookupResponse.getSsliResponseData());
        }

        /**
         * @param wakeUpSteps list of int values
         * @param ssli list of stringified hex values (use e.g. {@link DongleCommunicationUtils#ubyteToHexStr(byte)}
         * @param ssliResponseData do not forget {@link AndroidUtils#base64_encode(byte[])}
         */
        public WakeUpStepAndSSli(List<Integer> wakeUpSteps, List<String> ssli, String ssliResponseData) {
            // Plain reference assignment, so a caller that keeps mutating these lists also changes
            // this instance.
            this.wakeUpSteps = wakeUpSteps;
            this.ssli = ssli;
            this.ssliResponseData = ssliResponseData;
        }

        @Override
        public String toString() {
            // Only step ids and sslis appear in log output; the base64 response data is omitted.
            return "WakeUpStepAndSSli{" +
                "wakeUpSteps=" + Utils.toString(wakeUpSteps) +
                ", ssli=" + Utils.toString(ssli) +
                '}';
        }
    } // ends class WakeUpStepAndSSli

    /**
     * Shared by all instances; messages are tagged AUTODETECT.
     */
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("AUTODETECT");

    /** Counter of failed tries to download the autodetect package to the device. */
    private int numberOfAutodetectRetries = -1;

    /**
     * Position in the key-set order of autodetectPackages, not the order value itself;
     * getCurrentKey turns it into a key, and reaching the map size means every package is done.
     */
    private int currentAutodetectPackage;
    /**
     * Index into the list of groups stored under the current key; it reaches the list size once
     * every group has run its autodetect command, and NEXTSTEP lookups can lengthen that list
     * afterwards.
     */
    private int currentAutodetectPackage_Group;
    /**
     * Index of the next line inside the current group's String[]; it is reset to 0 whenever a
     * group download starts or the hub runs.
     */
    private int currentAutodetectPackage_Line;

    /** Number of initial autodetect packages. Part of progress state changed. */
    private int numberOfInitialAutodetectPackages;

    /** Currently processed initial autodetect package. Part of progress state changed. */
    private int currentInitialAutodetectPackages;

    /** Informs if during last autodetect package sending occurred any error. */
    private boolean errorDuringAutodetectDownloadPart = false;

    /**
     * Created in onStart; the tree-model and lookup calls all run through runOnClient on it, so
     * onStart must come first.
     */
    private AutodetectClientSession autodetectSession;
    /**
     * Maps a package's order value to its groups; packages that share an order land in one list,
     * and each String[] is one group of base64 lines downloaded to the device in one pass.
     */
    private Map<Integer, List<String[]>> autodetectPackages = new HashMap<>(5);
    /**
     * Lookups collected for the current package from autodetect command results and user answers;
     * doMultiLookup sends them together, and the list is cleared once the response is handled.
     */
    private List<LookupStepRequest> groupLookupStepRequests;
    /**
     * FIFO of lookup questions waiting for the user; the head is the question being shown, and
     * only onLookupAnswer removes it.
     */
    private Queue<QuestionLookupResponseAndStepId> questionLookupResponses;
    /**
     * Kept so that a running header download can be cancelled when a new one starts or the step
     * stops.
     */
    private DiagnosticConfigurationDataDownloader headerDownloader;
    /**
     * ECUs found so far, keyed by ECU id; a later hit for the same id replaces the earlier entry.
     * The map is handed to the binding configuration at the end.
     */
    private Map<Long, WakeUpStepAndSSli> foundECUsAndWakeUpsAndSsli;
    /**
     * Base64 header data from the initial response; when it is set, it is downloaded before each
     * autodetect command.
     */
    private String autodetectPackageHeader;

    /**
     * Used only by onStop, to erase diagnostic configuration data that was already loaded.
     */
    private VehicleDataRepository vehicleRepo;

    /**
     * Indicates that this component has physically started loading configuration data.
     */
    private boolean configStartedToLoad;

    /**
     * Turns lookup options into an id-to-text map for a BindingQuestion; null stays null, and when
     * an id appears twice the later text wins.
     */
    @Nullable
    private static Map<String, String> optionsToMap(@Nullable List<LookupResponse.Option> options) {
        if (options == null) {
            return null;
        }
        Map<String, String> ret = new HashMap<>(options.size());
        for (LookupResponse.Option o: options) {
            ret.put(o.getId(), o.getText());
        }
        return ret;
    }

    /**
     * Converts each byte with ubyteToHexStr, so n bytes give n entries; a null or empty array
     * yields null rather than an empty list.
     */
    @Nullable
    private static List<String> supportingDataToSslisStra(@Nullable byte[] bytes) {
        List<String> ret = null;
        if (Utils.isNotEmpty(bytes)) {
            ret = new ArrayList<>(bytes.length);
            for (byte b: bytes) {
                ret.add(DongleCommunicationUtils.ubyteToHexStr(b));
            }
        }
        return ret;
    }

    /**
     * Base64 form of the same bytes; null or empty input gives null.
     */
    @Nullable
    private static String supportingDataToSslisB64(@Nullable byte[] bytes) {
        if (Utils.isNullOrEmpty(bytes)) {
            return null;
        }
        return AndroidUtils.base64_encode(bytes);
    }

    /**
     * Resets all position and retry state and creates the working collections; the vehicle
     * repository is fetched from the SDK singleton once here, for use in onStop.
     */
    public StepAutodetect(DiagnosticsConfigurationManagerImpl dcm, BindingConfigurationEntity bindingConfiguration) {
        super(dcm, bindingConfiguration);
        this.autodetectPackages.clear();
        // Starts at minus one so that the first failed download raises it to 0, which still allows
        // a retry.
        numberOfAutodetectRetries = -1;

        currentAutodetectPackage = 0;
        currentAutodetectPackage_Line = 0;
        currentAutodetectPackage_Group = 0;

        errorDuringAutodetectDownloadPart = false;

        groupLookupStepRequests = new ArrayList<>(2);
        questionLookupResponses = new LinkedList<>();
        foundECUsAndWakeUpsAndSsli = new HashMap<>(5);

        vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();

        this.numberOfInitialAutodetectPackages = 0;
    }

    /**
     * Resumes the step after a location warning. A true continueBinding skips the country code and
     * fetches packages with whatever country code the configuration already holds; continueBinding
     * is unboxed, so it must not be null.
     */
    public void recoverWarningFromUser(BindingWarningType.BindingLocationWarning warning, Boolean continueBinding) {
        switch (warning.getType()) {
            // A failed backend country lookup is retried at once, without refreshing the location.
            case RESOLVING_COUNTRY_CODE_FAILED:
                if (continueBinding) {
                    autoDetect_getAutodetectPackagesFromServer();
                } else {
                    getCountryCode();
                }
                break;
            default:
                if (continueBinding) {
                    autoDetect_getAutodetectPackagesFromServer();
                } else {
                    // For every other warning the location is refreshed first, and the country
                    // code is requested again 15000 ms, that is 15 seconds, later.
                    locationClient.requestLocationUpdate();
                    // new Handler() binds to the Looper of the calling thread, so this method must
                    // run on a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getCountryCode();
                        }
                    }, 15000);
                }
                break;
        }
    }

    /**
     * Needs a connected client, location permission and a last known location; each missing piece
     * posts a location warning and returns, and the step then waits for recoverWarningFromUser.
     */
    private void getCountryCode() {
        if (locationClient.getState() == LocationClient.LocationClientState.DISCONNECTED) {
            logger.atDebug().log("Location client state is DISCONNECTED.");
            diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.LOCATION_IS_UNKNOWN));
            return;
        } else if (locationClient.getState() == LocationClient.LocationClientState.NO_PERMISSION) {
            logger.atWarning().log("Location client state is NO_PERMISSION.");
            diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.LOCATION_DENIED_BY_USER));
            return;
        }
        Location location = locationClient.getLastLocation();
        if (location == null) {
            logger.atWarning().log("Location is null");
            diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.LOCATION_IS_UNKNOWN));
        } else {
            // The backend maps the coordinates to a country code; on success the code is stored
            // and package fetching starts.
            SDKApi.INSTANCE.getSdkConfigurationRepo().getCountryCodeFromBE(bindingConfiguration.getBindingReference(), location.getLatitude(), location.getLongitude(), new TApiCallback<String>() {
                @Override
                public void onSuccess(String cc) {
                    logger.atDebug().log("Country code is: ", cc);
                    bindingConfiguration.setCountryCode(cc);
                    autoDetect_getAutodetectPackagesFromServer();
                }
                @Override
                public void onError(Throwable t) {
                    // A backend 404 posts COUNTRY_NOT_FOUND; any other failure posts
                    // RESOLVING_COUNTRY_CODE_FAILED, which recoverWarningFromUser retries without
                    // a location refresh.
                    if (SDKExceptionUtils.isBackend404(t)) {
                        diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.COUNTRY_NOT_FOUND));
                    } else {
                        diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.RESOLVING_COUNTRY_CODE_FAILED));
                    }
                }
            });
        }
    }

    /**
     * doMultiLookup obtains its request through this method instead of calling the constructor
     * directly.
     */
    public MultiLookupRequest createMultiLookupRequest() {
        return new MultiLookupRequest();
    }

    @Override public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.autodetect;
    }

    @Override public void onStart() {
        if (isStopped()) return;

        // The session has to exist before getCountryCode runs, because the tree and lookup calls
        // that follow it go through this session.
        autodetectSession = NetworkFactory.createAutodetectSession(diagnosticsConfigurationManager.getContext());

        getCountryCode();
    }

    /**
     * Answers the question at the head of questionLookupResponses; it must only be called while a
     * question is queued, since peek() on an empty queue returns null.
     */
    public void onLookupAnswer(String strAnswerId) {
        if (isStopped()) return;

        if (Utils.isNullOrEmpty(strAnswerId)) {
            onError(BindingUserInputError.INVALID_ANSWER.create("Empty lookup answer!"));
            return;
        }

        // The answer reuses the step id and sslis from the backend's question, but the wake-up
        // step ids come from the original request that raised the question.
        LookupStepRequest stepRequest = new LookupStepRequest();
        stepRequest.setType(LookupStepRequest.TypeEnum.USERINPUTSTEPANSWER);
        stepRequest.setSelectedAnswer(strAnswerId);
        stepRequest.setStepId(questionLookupResponses.peek()._lookupResponse.getStepId());
        stepRequest.setWakeupStepIds(questionLookupResponses.peek()._request.getWakeupStepIds());
        stepRequest.setSslis(questionLookupResponses.peek()._lookupResponse.getSslis());
        stepRequest.setSsliResponseData(questionLookupResponses.peek()._lookupResponse.getSsliResponseData());

        // The question leaves the queue only after its data has been copied; the answer then waits
        // in groupLookupStepRequests, so all answers go to the backend in one batch.
        questionLookupResponses.poll();
        groupLookupStepRequests.add(stepRequest);

        // Shows the next queued question, or, when none is left, returns to the hub, which sends
        // the collected answers through doMultiLookup.
        maybeRunLookupQuestion();
    }

    /**
     * Requests the autodetect tree model from the backend.
     */
    private void autoDetect_getAutodetectPackagesFromServer() {
        if (isStopped()) return;

        logger.atTrace().log("Get autodetect package from backend.");

        // The kType is required by both tree requests; without it the step fails before any
        // network call.
        if (Utils.isNullOrEmpty(bindingConfiguration.getCarkType())) {
            logger.atInfo().log("No kType available, stopping binding process");
            onError(BindingUserInputError.INVALID_BINDING_USER_INPUT.create("Empty kType!"));
            return;
        }

        // With no engine code the tree is requested by kType alone; otherwise the engine-code
        // variant of the request is used.
        if (Utils.isNullOrEmpty(bindingConfiguration.getCarEngineCode())) {
            autodetectSession.runOnClient(new TApiCallback<AutodetectClient>() {
                @Override public void onSuccess(AutodetectClient autodetectClient) {
                    if (isStopped()) return;

                    autodetectClient.getAutoDetectTreeModel(
                        bindingConfiguration.getCountryCode(),
                        bindingConfiguration.getBindingReference(),
                        bindingConfiguration.getCarkType(), new TApiCallback<InitialAutodetectPackageResponse>() {
                            @Override public void onSuccess(InitialAutodetectPackageResponse obj) {
                                handleInitialAutodetectPackageResponse(obj);
                            }

                            @Override public void onError(Throwable t) {
                                if (isStopped()) return;

                                logger.atWarning().withCause(t).log("Error during requesting autodetect model.");

                                // An HTTP 429 becomes a too-many-requests binding error; any other
                                // failure becomes a package download failure.
                                if (SDKExceptionUtils.isBackend429(t)) {
                                    StepAutodetect.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                                } else {
                                    StepAutodetect.this.onError(DongleBindingError.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.causedBy(t));
                                }
                            }
                        });
                }

                @Override public void onError(Throwable t) {
                    if (isStopped()) return;

                    logger.atWarning().withCause(t).log("Error during requesting autodetect model");
                    StepAutodetect.this.onError(DongleBindingError.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.causedBy(t));
                }
            });

        } else {
            autodetectSession.runOnClient(new TApiCallback<AutodetectClient>() {
                @Override public void onSuccess(AutodetectClient autodetectClient) {
                    if (isStopped()) return;

                    autodetectClient.getAutoDetectTreeModelWithEngineCode(
                        bindingConfiguration.getCountryCode(),
                        bindingConfiguration.getBindingReference(),
                        bindingConfiguration.getCarkType(),
                        bindingConfiguration.getCarEngineCode(),
                        new TApiCallback<InitialAutodetectPackageResponse>() {
                            @Override public void onSuccess(InitialAutodetectPackageResponse obj) {
                                handleInitialAutodetectPackageResponse(obj);
                            }

                            @Override public void onError(Throwable t) {
                                if (isStopped()) return;

                                logger.atWarning().withCause(t).log("Error during requesting autodetect model.");

                                // In this branch, failures other than 429 are reported as
                                // lookup-sending failures.
                                if (SDKExceptionUtils.isBackend429(t)) {
                                    StepAutodetect.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                                } else {
                                    StepAutodetect.this.onError(DongleBindingError.AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE.causedBy(t));
                                }
                            }
                        });
                }

                @Override public void onError(Throwable t) {
                    logger.atWarning().withCause(t).log("Error during requesting autodetect model.");
                    StepAutodetect.this.onError(DongleBindingError.AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE.causedBy(t));
                }
            });
        }
    }

    /**
     * Chooses one of three paths from the tree response: packages to download, a header with no
     * packages, or neither, which ends the step at once.
     */
    private void handleInitialAutodetectPackageResponse(InitialAutodetectPackageResponse obj) {
        if (isStopped()) return;

        logger.atTrace().log("Initial autodetect package response: ", obj);

        InitialAutodetectPackageResponse response = null;
        // A development flag replaces the backend reply with a stub tree.
        if (DiagnosticsConfigurationManagerImpl.DEV_FORCE_STUB_AUTODETECT_TREE_MODEL) {
            response = BindingTestUtils.DEV_createTestAutodetectPackageResponse();
            logger.atDebug().log("Initial autodetect package response: dev forcing stub autodetect tree model.");
            logger.atDebug().log("Initial autodetect package response: InitialAutodetectPackageResponse: ", response);
        } else {
            response = obj;
        }

        // The coverage release is stored because doMultiLookup sends it with every lookup batch.
        if (response != null && response.getCoverageRelease() != null) {
            logger.atTrace().log("Setting coverage release: {}", response.getCoverageRelease());
            bindingConfiguration.setCoverageRelease(response.getCoverageRelease());
        }

        // The header counts only when its data string is non-empty.
        final boolean isHeaderValid = response != null && response.getHeader() != null && Utils.isNotEmpty(response.getHeader().getData());

        if (isHeaderValid) {
            this.autodetectPackageHeader = response.getHeader().getData();
        }

        if (response != null && response.getPackages() != null && response.getPackages().size() > 0) {
            // the packages need to be sorted before being used in the autodetect procedure
            Collections.sort(response.getPackages(), InitialAutodetectPackageResponseComparator.getInstance());
            // Each response package becomes exactly one group, so this count is also the number of
            // initial groups, and doDiagnosticAutodetectCommand uses it for progress.
            this.numberOfInitialAutodetectPackages = response.getPackages().size();

            for (InitialAutodetectPackageResponsePackages p: response.getPackages()) {
                // For example, packages with orders 1, 1 and 2 give key 1 with two groups and key
                // 2 with one; the sort above decides the order of the groups within each key.
                List<String[]> list = autodetectPackages.get(p.getOrder());
                if (list == null) {
                    list = new ArrayList<>(5);
                    autodetectPackages.put(p.getOrder(), list);
                }
                // packages with the same order are grouped together
                list.add(p.getData());
            }
            autoDetect_afterPackagesReady();

        } else if (isHeaderValid) {
            // header exists but no lines in the initial package
            autoDetect_afterAllDataLinesSentSuccessfully();
        } else {
            // With neither packages nor a header, the step succeeds without any dongle command and
            // without storing resolved ECUs.
            onSuccess();
        }
    }

    /**
     * After construction, this is the only place that resets the retry counter, so one retry
     * budget is shared by every group download in the step.
     */
    private void autoDetect_afterPackagesReady() {
        if (isStopped()) return;
        logger.atTrace().log("Autodetect, cleanup after package is ready.");
        // binding configuration autodetect data cleanup
        numberOfAutodetectRetries = -1;
        currentAutodetectPackage = 0;
        currentAutodetectPackage_Line = 0;
        currentAutodetectPackage_Group = 0;
        // Enters the hub at package 0, group 0.
        autoDetect_maybeHandleAutodetectPackage();
    }

    /**
     * Checks if there is package to send.
     */
    private void autoDetect_maybeHandleAutodetectPackage() {
        if (isStopped()) return;

        logger.atTrace().log("Autode, maybeStartDownloadAutodetect");

        // Each pass through the hub starts a fresh line count, and a group download resets it
        // again.
        currentAutodetectPackage_Line = 0;

        // The checks run in a fixed order: remaining groups first, then pending lookups, then
        // queued questions, and only then the next package, so a package is left only once all
        // three are empty.
        if (currentAutodetectPackage < autodetectPackages.size()) {
            final int key = getCurrentKey();

            if (currentAutodetectPackage_Group < autodetectPackages.get(key).size()) {
                // in current package there are more groups to be downloaded
                autoDetect_maybeStartDownloadAutodetect();
            } else if (groupLookupStepRequests.size() > 0) {
                // we have to process some questions from the group before next sending of the autodetect package to the server
                doMultiLookup();
            } else {
                // this is for synchronization of question waiting

                if (questionLookupResponses.size() == 0) {
                    // only when answer for question from last group nextStep has been come - we can go with next autoDetect package

                    // all package lines already sent
                    // binding configuration update
                    currentAutodetectPackage++;
                    currentAutodetectPackage_Group = 0;

                    // recursive triger of the next package
                    autoDetect_maybeHandleAutodetectPackage();
                } else {
                    // Questions are still waiting, so the head one is shown and the hub is
                    // re-entered only when onLookupAnswer drains the queue.
                    maybeRunLookupQuestion();
                }
            }
        } else {
            // Every package index has been passed, so the results are published.
            buildAndSendEcuPackage();
        }
    }

    /**
     * In {@link #autoDetect_maybeHandleAutodetectPackage} there was check and current package line to be sent exists.
     * Now we request the device to start the autodetect model download.
     */
    private void autoDetect_maybeStartDownloadAutodetect() {
        if (isStopped()) return;

        logger.atDebug().log("Maybe start downloading autodetect.");

        // Each attempt clears the error flag and restarts at the group's first line, which is how
        // a retry resends the whole group.
        errorDuringAutodetectDownloadPart = false;
        currentAutodetectPackage_Line = 0;
        final DongleRequest request = RequestDiagnosticConfigurationDataDownloadRequest.create(PackageDataType.autodetectModel);
        samplingScheduler.execute(request, (response, code, sentRequest) -> {
            if (isStopped()) return;
            // Set on any reply, before the reply is checked, so onStop erases configuration data
            // as soon as the download request got an answer.
            configStartedToLoad = true;
            final DongleResponse dongleResponse = DongleCommunicationUtils.isValidResponse(response, code, DongleResponse.class);
            if (dongleResponse != null) {
                autoDetect_maybeRunNextDataLine();
            } else {
                onError(DongleCommandError.createUnexpectedDeviceResponse(sentRequest.cmd, response, code));
            }
        });
    }

    /**
     * Copies the key set into an array on each call and picks the entry at the package index. Keys
     * are only added while the initial response is grouped, so the order stays the same for the
     * whole step; callers must keep the index below the map size, or the array access throws.
     */
    private int getCurrentKey() {
        Integer[] keys = autodetectPackages.keySet().toArray(new Integer[autodetectPackages.keySet().size()]);
        return keys[this.currentAutodetectPackage];
    }

    /**
     * Returns the current group, the String[] of base64 lines indexed by
     * currentAutodetectPackage_Line.
     */
    private String[] getCurrentLine() {
        final int key = getCurrentKey();
        return autodetectPackages.get(key).get(currentAutodetectPackage_Group);
    }

    /**
     * Sends one line of data to the device.
     */
    private void autoDetect_maybeRunNextDataLine() {
        if (isStopped()) return;

        // Lines are sent one at a time, and each OK reply raises the line index and recurses, so a
        // group of three lines costs three device round trips before the end command.
        if (currentAutodetectPackage_Line < getCurrentLine().length) {
            final String data = getCurrentLine()[currentAutodetectPackage_Line];
            logger.atDebug().log("Maybe run next data line. Sending data: [{},{}] = {}", currentAutodetectPackage, currentAutodetectPackage_Line, data);

            // A line that decodes to nothing counts as a failed attempt: the download is ended
            // with the error flag set, and the end handler decides whether to retry.
            final byte[] b64data = AndroidUtils.base64_decode(data);
            if (b64data == null || b64data.length == 0) {
                logger.atInfo().log("Error during sending autodetect package: Empty array after B64");
                errorDuringAutodetectDownloadPart = true;
                autoDetect_EndDiagnosticDataDownload();
                return;
            }

            errorDuringAutodetectDownloadPart = false;

            final DownloadDiagnosticConfigurationDataRequest _request = DownloadDiagnosticConfigurationDataRequest.createFromParams(b64data);
            samplingScheduler.execute(_request, new IBTClient.WriteCallback() {
                @Override public void onResponse(
                    @Nullable DongleResponse response,
                    @NonNull IBTClient.ResponseCode code,
                    @Nullable DongleRequest sentRequest) {
                    if (isStopped()) return;

                    if (DongleCommunicationUtils.isValidResponse(response, code)) {
                        switch (response.response) {
                        case OK:
                            currentAutodetectPackage_Line++;
                            autoDetect_maybeRunNextDataLine();
                            break;
                        // These three data errors reported by the device can be retried; they end
                        // the download with the error flag set instead of failing the step.
                        case DataDecryptionError:
                        case DiagnosticDataInvalid:
                        case DataFlashWriteError:
                            errorDuringAutodetectDownloadPart = true;
                            autoDetect_EndDiagnosticDataDownload();
                            break;
                        // Any other response code fails the step with no retry.
                        default:
                            onError(DongleBindingError.AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE.create("Unsupported response during 0x41: " + response.response ));
                            break;
                        }
                    } else {
                        onError(DongleCommandError.createUnexpectedDeviceResponse(_request.cmd, response, code));
                    }
                }
            });
        } else {
            // if there is no next line in current autodetect package
            autoDetect_EndDiagnosticDataDownload();
        }
    }

    /**
     * Ends the diagnostic configuration data download.
     */
    private void autoDetect_EndDiagnosticDataDownload() {
        if (isStopped()) return;

        logger.atTrace().log("End diagnostic data download.");

        samplingScheduler.execute(DongleRequest.create(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD),
            new IBTClient.WriteCallback() {
                @Override public void onResponse(
                    @Nullable DongleResponse response,
                    @NonNull IBTClient.ResponseCode code,
                    @Nullable DongleRequest sentRequest) {
                    if (isStopped()) return;

                    if (DongleCommunicationUtils.isValidResponse(response, code)) {
                        switch (response.response) {
                        case OK:
                            // The end command succeeded, but a line failed earlier, so the group
                            // is resent if the budget allows.
                            if (errorDuringAutodetectDownloadPart) {
                                ++numberOfAutodetectRetries;
                                // Because the counter starts at -1, a limit of 3, for example,
                                // lets the failures that raise it to 0, 1 and 2 retry, while the
                                // fourth failure raises it to 3 and fails the step.
                                if (numberOfAutodetectRetries < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
                                    //try again
                                    autoDetect_maybeStartDownloadAutodetect();
                                } else {
                                    logger.atInfo().log("Maximum number of Diagnostic configuration data download was used, canceling binding process.");
                                    onError(DongleBindingError.AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE.create());
                                }
                            } else {
                                // Only a group with no failed line moves on to the header and the
                                // autodetect command.
                                autoDetect_afterAllDataLinesSentSuccessfully();
                            }
                            break;
                        // A non-OK reply to the end command uses the same retry budget, but when
                        // the budget runs out it fails with a download error rather than a
                        // device-sending error.
                        default:
                            //repeat
                            ++numberOfAutodetectRetries;
                            if (numberOfAutodetectRetries < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT) {
                                autoDetect_maybeStartDownloadAutodetect();
                            } else {
                                String msg = "Maximum number of Diagnostic configuration data download was used, canceling binding process";
                                logger.atInfo().log("Maximum number of Diagnostic configuration data download was used, canceling binding process");
                                onError(DongleBindingError.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.create());
                            }
                            break;
                        }
                    } else {
                        onError(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD, response, code));
                    }
                }
            });
    }

    /**
     * Runs after every group whose lines were all accepted, so a non-empty header is downloaded
     * again before each autodetect command.
     */
    private void autoDetect_afterAllDataLinesSentSuccessfully() {
        if (isStopped()) return;

        logger.atDebug().log("After all data lines sent successfuly.");

        if (Utils.isNullOrEmpty(this.autodetectPackageHeader)) {
            doDiagnosticAutodetectCommand();
        } else {
            // The previous downloader is cancelled before the field is overwritten, so onStop only
            // has to cancel the latest one.
            if (headerDownloader != null) { headerDownloader.cancel(); }
            headerDownloader = new DiagnosticConfigurationDataDownloader(samplingScheduler, PackageDataType.header,
                new String[]{this.autodetectPackageHeader},
                new TApiCallback<Boolean>() {
                    @Override public void onSuccess(Boolean success) {
                        if (isStopped()) return;
                        // Only a true result continues to the autodetect command; false fails the
                        // step.
                        if (success) {
                            doDiagnosticAutodetectCommand();
                        } else {
                            StepAutodetect.this.onError(DongleBindingError.AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE.create("Maximum number of Diagnostic configuration data download was used during header phase"));
                        }
                    }
                    @Override public void onError(Throwable t) {
                        StepAutodetect.this.onError(DongleBindingError.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.causedBy(t));
                    }
                });
            headerDownloader.start();
        }
    }

    /**
     * Asks the device to run autodetect on the data just loaded and folds the result into the step
     * state, then moves to the next group for any valid reply.
     */
    private void doDiagnosticAutodetectCommand() {
        if (isStopped()) return;
        samplingScheduler.execute(DongleRequest.create(EDongleCommand.DIAGNOSTIC_AUTODETECT_COMMAND), new IBTClient.WriteCallback() {
            @Override public void onResponse(@Nullable DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest sentRequest) {
                if (isStopped()) return;

                DiagnosticAutodetectCommandResponse autodetectResponse = DongleCommunicationUtils.isValidResponse(response, code, DiagnosticAutodetectCommandResponse.class);

                if (autodetectResponse == null) {
                    onError(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.DIAGNOSTIC_AUTODETECT_COMMAND, response, code));
                    return;
                }

                // all lines has been sent
                ++currentInitialAutodetectPackages;
                // Commands are counted one per group; progress is posted only up to the initial
                // group count, since groups added by NEXTSTEP lookups would push it past this
                // step's share.
                if (currentInitialAutodetectPackages <= numberOfInitialAutodetectPackages) {
                    // For example, a step weight of 10 out of a sum of 50 gives 0.2, and after the
                    // 3rd of 4 commands 0.2 * 3 / 4 = 0.15 is posted. On the header-only path the
                    // count stays 0, so the guard also skips a division by zero.
                    final float wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
                    final float thisProcessProgress = wholeProcessProgress * currentInitialAutodetectPackages / numberOfInitialAutodetectPackages;
                    logger.atDebug().log("This process progress: ", thisProcessProgress);
                    diagnosticsConfigurationManager.postProgressChange(thisProcessProgress);
                }

                switch (autodetectResponse.response) {
                case OK:
                    // Formats not listed here change nothing but still advance the group.
                    switch (autodetectResponse.format) {
                    case ECU_found:
                        logger.atDebug().log("Diagnostic autodetect command, ECU found: ", autodetectResponse.autodetectData.eCUfound);
                        // Keyed by ECU id, so a second hit for the same id replaces the first.
                        foundECUsAndWakeUpsAndSsli.put(autodetectResponse.autodetectData.eCUfound.ecuID, new WakeUpStepAndSSli(autodetectResponse.autodetectData.eCUfound));
                        break;
                    case No_ECU_found:
                        logger.atDebug().log("Diagnostic autodetect command, No ECU_found.");
                        break;
                    // Both lookup kinds become a request in groupLookupStepRequests; nothing is
                    // sent yet, because the batch goes out once the package has no groups left.
                    case Server_Lookup:
                    case User_Input_Step:
                        LookupStepRequest stepRequest = new LookupStepRequest();
                        if (autodetectResponse.format == EAutodetectResponseFormat.Server_Lookup) {
                            logger.atDebug().log("Diagnostic autodetect command, Server lookup: ", autodetectResponse.autodetectData.serverLookup);

                            // A command step carries the device's response data in base64 together
                            // with the command step id.
                            stepRequest.setType(LookupStepRequest.TypeEnum.COMMANDSTEP);
                            stepRequest.setResponseData(AndroidUtils.base64_encode(autodetectResponse.autodetectData.serverLookup.responseData));
                            if (autodetectResponse.autodetectData.serverLookup.successBeadChain != null) {
                                stepRequest.setWakeupStepIds(Utils.toList(autodetectResponse.autodetectData.serverLookup.successBeadChain));
                            }
                            stepRequest.setSslis(supportingDataToSslisStra(autodetectResponse.autodetectData.serverLookup.supportingData));
                            stepRequest.setSsliResponseData(supportingDataToSslisB64(autodetectResponse.autodetectData.serverLookup.supportingData));
                            stepRequest.setStepId(autodetectResponse.autodetectData.serverLookup.commandStepID);
                        } else {
                            logger.atDebug().log("Diagnostic autodetect command, User input step: " + autodetectResponse.autodetectData.userStepID);
                            // A user-input step sets no response data, only its step id, wake-up
                            // ids and sslis.
                            stepRequest.setType(LookupStepRequest.TypeEnum.USERINPUTSTEPQUESTION);
                            if (autodetectResponse.autodetectData.userStepID.successBeadChain != null) {
                                stepRequest.setWakeupStepIds(Utils.toList(autodetectResponse.autodetectData.userStepID.successBeadChain));
                            }
                            stepRequest.setSslis(supportingDataToSslisStra(autodetectResponse.autodetectData.userStepID.supportingData));
                            stepRequest.setSsliResponseData(supportingDataToSslisB64(autodetectResponse.autodetectData.userStepID.supportingData));
                            stepRequest.setStepId(autodetectResponse.autodetectData.userStepID.stepID);
                        }
                        groupLookupStepRequests.add(stepRequest);
                        break;
                    }

                    // The group is finished; the hub then starts the next group or sends the
                    // collected lookups.
                    ++currentAutodetectPackage_Group;
                    autoDetect_maybeHandleAutodetectPackage();
                    break;
                // A non-OK reply skips the group without recording anything.
                default:
                    logger.atDebug().log("Response from diagnostic autodetect command was not OK.");
                    ++currentAutodetectPackage_Group;
                    autoDetect_maybeHandleAutodetectPackage();
                    break;
                }
            }
        });
    }

    /**
     * Sends all collected lookups in one backend request, together with the user locale, country
     * code, binding reference and coverage release.
     */
    private void doMultiLookup() {
        if (isStopped()) return;

        final MultiLookupRequest multiLookupRequest = createMultiLookupRequest();
        multiLookupRequest.setUserLocale(AndroidUtils.getUserLocale(diagnosticsConfigurationManager.getContext()));

        // The hub only calls this while requests are pending, so an empty list means the state is
        // inconsistent, and the method throws instead of sending an empty batch.
        if (groupLookupStepRequests.size() == 0) {
            throw new IllegalStateException("Empty groupLookupStepRequests during lookup");
        }

        for (LookupStepRequest lsr: groupLookupStepRequests) {
            multiLookupRequest.addLookupsItem(lsr);
        }

        autodetectSession.runOnClient(new TApiCallback<AutodetectClient>() {
            @Override public void onSuccess(AutodetectClient autodetectClient) {
                if (isStopped()) return;

                autodetectClient.lookup(
                    bindingConfiguration.getCountryCode(),
                    bindingConfiguration.getBindingReference(),
                    bindingConfiguration.getCoverageRelease(),
                    multiLookupRequest,
                    new TApiCallback<MultiLookupResponse>() {
                        @Override public void onSuccess(MultiLookupResponse obj) {
                            handleLookupResponse(obj);
                        }

                        @Override public void onError(Throwable t) {
                            logger.atWarning().withCause(t).log("Error during lookup request.");
                            StepAutodetect.this.onError(DongleBindingError.AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE.causedBy(t));
                        }
                    });
            }

            @Override public void onError(Throwable t) {
                if (isStopped()) return;

                logger.atWarning().withCause(t).log("Error during lookup request.");
                if (SDKExceptionUtils.isBackend429(t)) {
                    StepAutodetect.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create("Error during lookup request"));
                } else {
                    StepAutodetect.this.onError(DongleBindingError.AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE.causedBy(t));
                }

            }
        });
    }

    /**
     * Applies the lookup results by position: the i-th response is paired with the i-th request
     * that was sent, and QUESTION entries depend on this pairing to keep their wake-up step ids.
     */
    private void handleLookupResponse(MultiLookupResponse multiLookupResponse) {
        if (isStopped()) return;

        // An empty reply drops the pending requests and moves straight to the next package.
        if (multiLookupResponse == null || !Utils.isNotEmpty(multiLookupResponse.getLookups())) {
            logger.atWarning().log("Got empty response form lookup request");
            groupLookupStepRequests.clear();
            ++currentAutodetectPackage;
            currentAutodetectPackage_Group = 0;
            autoDetect_maybeHandleAutodetectPackage();
            return;
        }

        long ecuBe;
        int i = 0;
        for (LookupResponse lookupResponse: multiLookupResponse.getLookups()) {

            // A development setting can force every result to be an ECU hit.
            if (DiagnosticsConfigurationManagerImpl.DEV_FORCE_BE_LOOKUP_RESPONSE != null) {
                switch (DiagnosticsConfigurationManagerImpl.DEV_FORCE_BE_LOOKUP_RESPONSE) {
                case ECU:
                    lookupResponse.setType(LookupResponse.TypeEnum.ECU);
                    lookupResponse.setEcuId(66);
                    break;
                }
            }

            switch (lookupResponse.getType()) {
            case ECU:
                // The id is narrowed to an int and then widened to the long map key.
                ecuBe = lookupResponse.getEcuId().intValue();
                logger.atDebug().log("Found ecu from lookup: ", ecuBe);
                foundECUsAndWakeUpsAndSsli.put(ecuBe, new WakeUpStepAndSSli(lookupResponse));
                break;
            case NEXTSTEP:
                // A next step appends its subtree as a new group of the current package; the group
                // index already equals the old list size, so the hub downloads this group next.
                if (Utils.isNotEmpty(lookupResponse.getSubTree())) {
                    final String[] newSubtree = lookupResponse.getSubTree();
                    final int key = getCurrentKey();
                    autodetectPackages.get(key).add(newSubtree);
                } else {
                    logger.atDebug().log("Couldn't find subtree element during server lookup.");
                }
                break;
            case QUESTION:
                String strMessage = lookupResponse.getQuestion();
                List<LookupResponse.Option> options = lookupResponse.getOptions();
                // A question needs both text and options; the matching request is stored with it
                // so the answer can reuse the request's wake-up step ids.
                if (Utils.isNotEmpty(strMessage) && Utils.isNotEmpty(options) ) {
                    questionLookupResponses.add(new QuestionLookupResponseAndStepId(groupLookupStepRequests.get(i), lookupResponse));
                } else {
                    logger.atWarning().log("Couldn't find 'object' or 'options' element during server lookup");
                }
                break;
            // Failures and unknown types are only logged, and their requests are dropped with the
            // rest.
            case FAILURE:
                logger.atDebug().log("Failure during server lookup step.");
                break;
            default:
                logger.atInfo().log("Unexpected response during server lookup.");
                break;
            }
            ++i;
        }
        // Cleared before the hub is re-entered, since the hub would otherwise send the same batch
        // again.
        groupLookupStepRequests.clear();
        autoDetect_maybeHandleAutodetectPackage();
    }

    /**
     * Posts the head question without removing it, so calling this again reposts the same question
     * until onLookupAnswer takes it off the queue.
     */
    private void maybeRunLookupQuestion() {
        if (isStopped()) return;

        if (questionLookupResponses.size() > 0) {
            final QuestionLookupResponseAndStepId questionLookup = questionLookupResponses.peek();
            logger.atDebug().log("Posting lookup question.");
            // Options become an id-to-text map; onLookupAnswer expects a non-empty answer id in
            // return.
            final BindingQuestion bq = new BindingQuestion(BindingQuestionType.LOOKUP,
                questionLookup._lookupResponse.getQuestion(),
                optionsToMap(questionLookup._lookupResponse.getOptions()),
                null);
            diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, bq);
        } else {
            autoDetect_maybeHandleAutodetectPackage();
        }
    }

    /**
     * Publishes the found ECUs, which may be an empty map, and ends the step with success.
     */
    private void buildAndSendEcuPackage() {
        if (isStopped()) return;
        logger.atTrace().log("Building and sending Ecu package.");
        bindingConfiguration.setResolvedEcus(foundECUsAndWakeUpsAndSsli);
        onSuccess();
    }

    /**
     * Cleanup runs only once the dongle has replied to a download request: the header download is
     * cancelled and all diagnostic configuration data is erased, and an erase failure is only
     * logged.
     */
    @Override protected void onStop() {
        if (configStartedToLoad) {
            logger.atDebug().log("On step stopped. Configuration started to load.");
            if (headerDownloader != null) {
                headerDownloader.cancel();
            }
            vehicleRepo.eraseAllDiagnosticConfigurationData(new TApiCallback<Void>() {
                @Override public void onSuccess(Void obj) { /* nop */ }
                @Override public void onError(Throwable t) { logger.atInfo().withCause(t).log("Error during erasing diagnostic configuration."); }
            });
        }
    }

    /**
     * Pairs a backend question with the lookup request that produced it, so an answer can combine
     * the response's step id and sslis with the request's wake-up step ids.
     */
    private static class QuestionLookupResponseAndStepId {
        private LookupStepRequest _request;
        private LookupResponse _lookupResponse;

        QuestionLookupResponseAndStepId(LookupStepRequest request, LookupResponse lookupResponse) {
            _request = request;
            _lookupResponse = lookupResponse;
        }
    }

} // ends class StepAutodetect
