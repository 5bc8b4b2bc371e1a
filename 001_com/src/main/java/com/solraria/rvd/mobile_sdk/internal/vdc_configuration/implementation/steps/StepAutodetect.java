/*
 * Runs the autodetect phase of binding. It resolves a country code from the device location,
 * downloads autodetect packages from the backend, and feeds them group by group to the connected
 * diagnostic device, collecting the ECUs the device reports. Packages are grouped by their order
 * value into autodetectPackages, and three indexes track the position: the package key, the group
 * within that key, and the line within that group. autoDetect_maybeHandleAutodetectPackage is the
 * hub that the success paths return to after each device or backend round. Device answers that
 * need the backend are batched into one multi-lookup per pass; its answers may add ECUs, append
 * new groups under the current key, or queue questions that onLookupAnswer resolves one at a time.
 * When every key is exhausted, the collected ECU map is stored on the binding configuration and
 * the step reports success; most callbacks first check isStopped, so late responses to a stopped
 * step are dropped.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.location.Location;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingWarningType;
import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.AutodetectClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponsePackages;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.LookupResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.LookupStepRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MultiLookupResponse;
import com.solraria.rvd.mobile_sdk.internal.dongle_emulator.DongleResponseGenerator;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorHelper;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EAutodetectResponseFormat;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EPackageDataType;
import com.solraria.rvd.mobile_sdk.internal.logic.request.DownloadDiagnosticConfigurationDataRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.RequestDiagnosticConfigurationDataDownloadRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.DiagnosticAutodetectCommandResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.AutodetectClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.BindingTestUtils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticConfigurationDataDownloader;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.InitialAutodetectPackageResponseComparator;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * The traversal state below is kept in plain fields with no synchronization. The flow advances one
 * callback at a time, because each method issues at most one request and continues only from that
 * request's response.
 */
public class StepAutodetect
    extends BaseBindingStep
{
    /**
     * Result record for one found ECU: the wake-up step ids that reached it, plus its SSLI data in
     * two forms, hex strings per byte and the raw bytes as one base64 string. Instances are the
     * values of foundECUsAndWakeUpsAndSsli and are handed on through setResolvedEcus.
     */
    public static class WakeUpStepAndSSli
    {
        /**
         * Null when the device reported no bead chain; otherwise the chain's step ids in device
         * order.
         */
        List<Integer> wakeUpSteps;
        /**
         * One hex string per supporting-data byte, or null when there was no supporting data.
         */
        List<String> ssli;
        /**
         * The same supporting bytes as ssli, base64-encoded into one string, or null when there
         * were none.
         */
        String ssliResponseData;

        /**
         * Builds the record from the device's ECU_found answer; ECUs found through a backend
         * lookup use the LookupResponse constructor instead.
         */
        WakeUpStepAndSSli(@NonNull final DiagnosticAutodetectCommandResponse.ECUfound ecuFoundData)
        {
            int[] beadChain = ecuFoundData.successBeadChain;
            // An empty or missing chain leaves wakeUpSteps null rather than an empty list.
            if (Utils.isNotEmpty(beadChain))
            {
                wakeUpSteps = new ArrayList<>(beadChain.length);
                for (int stepId : beadChain)
                {
                    wakeUpSteps.add(stepId);
                }
            }

            // Both SSLI views are derived from the same supportingData bytes.
            ssli = supportingDataToSslisStra(ecuFoundData.supportingData);
            ssliResponseData = supportingDataToSslisB64(ecuFoundData.supportingData);
        }

        /**
         * The backend returns wake-up ids, SSLI strings and base64 data in final form, so they are
         * taken over unchanged.
         */
        WakeUpStepAndSSli(@NonNull final LookupResponse lookupResponse)
        {
            this(lookupResponse.getWakeupStepIds(), lookupResponse.getSslis(), lookupResponse.getSsliResponseData());
        }

        /**
         * Stores the given lists by reference, without copying them.
         */
        public WakeUpStepAndSSli(List<Integer> wakeUpSteps, List<String> ssli, String ssliResponseData)
        {
            this.wakeUpSteps = wakeUpSteps;
            this.ssli = ssli;
            this.ssliResponseData = ssliResponseData;
        }

        @Override
        public String toString()
        {
            // ssliResponseData is left out of the text, so logs show only the step ids and the hex
            // SSLIs.
            return "WakeUpStepAndSSli{" +
                    "wakeUpSteps=" + Utils.toString(wakeUpSteps) +
                    ", ssli=" + Utils.toString(ssli) +
                    '}';
        }
    }

    //----------------------------------------------------------------------------------------------------

    private int numberOfAutodetectRetries = -1;
    /**
     * Set when a line fails to decode or the device rejects it.
     * autoDetect_EndDiagnosticDataDownload reads it after the END command to choose between
     * retrying the group and running the autodetect command.
     */
    private boolean errorDuringAutodetectDownloadPart;
    /**
     * A position in the key set of autodetectPackages, not a package order value; getCurrentKey
     * maps this position to the key.
     */
    private int currentAutodetectPackage;
    /**
     * Index of the next base64 line inside the current group's String[]; reset to 0 before each
     * group's download.
     */
    private int currentAutodetectPackage_Line;
    /**
     * Index into the list of groups stored under the current key. Lookups can append to that list,
     * so the upper bound can grow while this index advances.
     */
    private int currentAutodetectPackage_Group;
    /** contains all Diag ECU configuration download data - (packages) - (result of lookup too) */
    private Map<Integer, List<String[]>> autodetectPackages;
    /**
     * Optional header data from the server response. When set, it is downloaded to the device
     * after every group's lines and before each autodetect command.
     */
    private String autodetectPackageHeader;
    /**
     * Count of packages in the first server response, used only as the denominator of the progress
     * value.
     */
    private int numberOfInitialAutodetectPackages;
    /**
     * Count of valid autodetect command answers so far; progress is posted only while this count
     * does not exceed numberOfInitialAutodetectPackages.
     */
    private int currentInitialAutodetectPackages;
    /** hold binding lookup requests for one StepId */
    private List<LookupStepRequest> groupLookupStepRequests;
    /** pair: LookupRequest and response */
    private Queue<QuestionLookupResponseAndStepId> questionLookupResponses;
    /**
     * Created in onStart; every backend call of this step runs through it, so onStart must run
     * before any of them.
     */
    private AutodetectClientSession autodetectSession;
    /**
     * Erased before each group download, and again on stop when loading had started.
     */
    private VehicleDataRepository vehicleRepo;
    /** output of autodetect step */
    private Map<Long, WakeUpStepAndSSli> foundECUsAndWakeUpsAndSsli;
    /**
     * Becomes true on the first device answer to a download request and is never reset, so onStop
     * erases device data once anything may have been written.
     */
    private boolean configStartedToLoad;
    /**
     * Only one header download is kept: an older one is cancelled before a new one replaces it,
     * and onStop cancels the current one.
     */
    private DiagnosticConfigurationDataDownloader headerDownloader;

    //----------------------------------------------------------------------------------------------------

    public StepAutodetect(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
                          BindingConfigurationEntity bindingConfiguration)
    {
        super(diagnosticsConfigurationManager, bindingConfiguration);

        // Keyed by package order value. Each value is the list of groups for that order, and each
        // group is a String[] of base64 lines.
        autodetectPackages = new HashMap<>(5);
        autodetectPackages.clear();
        // -1 means no failed download yet. The counter is incremented before it is compared, so
        // the first failure brings it to 0.
        numberOfAutodetectRetries = -1;
        this.currentAutodetectPackage = 0;
        this.currentAutodetectPackage_Line = 0;
        this.currentAutodetectPackage_Group = 0;
        errorDuringAutodetectDownloadPart = false;
        groupLookupStepRequests = new ArrayList<>(2);
        questionLookupResponses = new LinkedList<>();
        foundECUsAndWakeUpsAndSsli = new HashMap<>(5);
        vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();
        numberOfInitialAutodetectPackages = 0;
    }

    /**
     * Turns lookup answer options into an id-to-text map for the question event. A null list gives
     * null, and a repeated id keeps the text of its last option.
     */
    private static Map<String, String> optionsToMap(List<LookupResponse.Option> options)
    {
        if (options == null)
        {
            return null;
        }

        Map<String, String> ret = new HashMap<>(options.size());
        for (LookupResponse.Option option : options)
        {
            ret.put(option.getId(), option.getText());
        }
        return ret;
    }

    /**
     * Returns one hex string per supporting-data byte, in byte order, or null (not an empty list)
     * for null or empty input. The result is sent as SSLIs in lookup requests and stored for found
     * ECUs.
     */
    private static List<String> supportingDataToSslisStra(byte[] bytes)
    {
        List<String> ret = null;
        if (Utils.isNotEmpty(bytes))
        {
            ret = new ArrayList<>(bytes.length);
            for (byte _byte : bytes)
            {
                ret.add(DongleCommunicationUtils.ubyteToHexStr(_byte));
            }
        }
        return ret;
    }

    /**
     * Returns the whole supporting-data array as one base64 string, or null for null or empty
     * input.
     */
    private static String supportingDataToSslisB64(byte[] bytes)
    {
        if (Utils.isNullOrEmpty(bytes))
        {
            return null;
        }
        return AndroidUtils.base64_encode(bytes);
    }

    /**
     * Called with the user's reply to a location warning; doContinue is unboxed, so it must not be
     * null. Continuing goes straight to the package download with whatever country code the
     * configuration already holds, while declining retries the country lookup.
     */
    public void recoverWarningFromUser(BindingWarningType.BindingLocationWarning locationWarning, Boolean doContinue)
    {
        switch (locationWarning.getType())
        {
            // This warning is only posted after a location was found, so a retry calls
            // getCountryCode again at once without refreshing the location.
            case RESOLVING_COUNTRY_CODE_FAILED:
                if (doContinue)
                {
                    autoDetect_getAutodetectPackagesFromServer();
                }
                else
                {
                    getCountryCode();
                }
                break;
            default:
                if (doContinue)
                {
                    autoDetect_getAutodetectPackagesFromServer();
                }
                else
                {
                    // For the other warnings the location was missing or unusable, so a new fix is
                    // requested first and the country lookup runs 15 seconds later.
                    locationClient.requestLocationUpdate();
                    // A Handler built without a Looper binds to the calling thread's Looper, so
                    // this branch must run on a thread that has one, such as the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            getCountryCode();
                        }
                    }, 15000L);
                }
                break;
        }
    }

    /**
     * Checks the location client before asking the backend. A disconnected client or a missing fix
     * posts LOCATION_IS_UNKNOWN, and a missing permission posts LOCATION_DENIED_BY_USER; after any
     * of these the step does nothing further until recoverWarningFromUser is called.
     */
    private void getCountryCode()
    {
        if (locationClient.getState() == LocationClient.LocationClientState.DISCONNECTED)
        {
            w("locationClient state DISCONNECTED");
            diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.LOCATION_IS_UNKNOWN));
            return;
        }
        else if (locationClient.getState() == LocationClient.LocationClientState.NO_PERMISSION)
        {
            w("locationClient state NO_PERMISSION");
            diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.LOCATION_DENIED_BY_USER));
            return;
        }

        Location location = locationClient.getLastLocation();
        if (location == null)
        {
            w("location is null");
            diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.LOCATION_IS_UNKNOWN));
            return;
        }

        // On success the code is stored on the binding configuration before the package download
        // starts, because the download reads it back for every backend call.
        SDKApi.INSTANCE.getSdkConfigurationRepo().getCountryCodeFromBE(bindingConfiguration.getBindingReference(), location.getLatitude(), location.getLongitude(), new TApiCallback<String>()
        {
            @Override
            public void onSuccess(String countryCode)
            {
                d("Country code is: " + countryCode);
                bindingConfiguration.setCountryCode(countryCode);
                autoDetect_getAutodetectPackagesFromServer();
            }

            @Override
            public void onError(Throwable x)
            {
                // A backend 404 posts COUNTRY_NOT_FOUND. Any other failure posts
                // RESOLVING_COUNTRY_CODE_FAILED, which recoverWarningFromUser retries without a
                // new location.
                if (ErrorHelper.isBackend404(x))
                {
                    diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.COUNTRY_NOT_FOUND));
                }
                else
                {
                    diagnosticsConfigurationManager.postWarning(new BindingWarningType.BindingLocationWarning(BindingWarningType.BindingLocationWarningType.RESOLVING_COUNTRY_CODE_FAILED));
                }
            }
        });
    }

    /**
     * Returns a new, empty request on each call; doMultiLookup fills it with the locale and the
     * pending lookups.
     */
    public MultiLookupRequest createMultiLookupRequest()
    {
        return new MultiLookupRequest();
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep()
    {
        // The progressWeight of this value sets the share of overall binding progress that
        // doDiagnosticAutodetectCommand reports.
        return DiagnosticsConfigurationManager.BindingStep.autodetect;
    }

    @Override
    public void onStart()
    {
        if (isStopped())
        {
            return;
        }

        // The session must exist before getCountryCode runs, because a successful country lookup
        // continues straight into the package download that uses it.
        autodetectSession = SessionFactory.createAutodetectSession(diagnosticsConfigurationManager.getContext());

        getCountryCode();
    }

    /**
     * Receives the user's choice for the question at the head of questionLookupResponses. It must
     * only be called while a question is queued, since peek returns null on an empty queue. The
     * answer becomes a lookup request that is sent to the backend in the next multi-lookup.
     */
    public void onLookupAnswer(String strAnswerId)
    {
        if (isStopped())
        {
            return;
        }

        // An empty id is reported as an error, and the question stays at the head of the queue.
        if (Utils.isNullOrEmpty(strAnswerId))
        {
            onError(SDKExceptionCategory.BindingUserInputErrorType.INVALID_ANSWER.wrapSDKError(new BindingError(BindingErrorType.INPUT_EMPTY_LOOKUP_ANSWER)));
            return;
        }

        LookupStepRequest stepRequest = new LookupStepRequest();
        stepRequest.setType(LookupStepRequest.TypeEnum.USERINPUTSTEPANSWER);
        stepRequest.setSelectedAnswer(strAnswerId);

        // The step id and SSLI data come from the backend's question. The wake-up ids are taken
        // from the device request that the question answered.
        stepRequest.setStepId(questionLookupResponses.peek()._lookupResponse.getStepId());
        stepRequest.setWakeupStepIds(questionLookupResponses.peek()._request.getWakeupStepIds());
        stepRequest.setSslis(questionLookupResponses.peek()._lookupResponse.getSslis());
        stepRequest.setSsliResponseData(questionLookupResponses.peek()._lookupResponse.getSsliResponseData());
        // The question is removed only now, after its data has been copied. maybeRunLookupQuestion
        // only peeks, so the question stays queued while the user is being asked.
        questionLookupResponses.poll();
        groupLookupStepRequests.add(stepRequest);
        // Posts the next queued question. When none is left, control returns to the package loop,
        // which then sends the collected answers in one multi-lookup.
        maybeRunLookupQuestion();
    }

    //----------------------------------------------------------------------------------------------------

    private void autoDetect_getAutodetectPackagesFromServer()
    {
        // Asks the backend for the vehicle's autodetect tree model. A non-empty kType is required,
        // and the engine code is added to the request only when the configuration has one. Both
        // variants hand the response to handleInitialAutodetectPackageResponse.
        if (isStopped())
        {
            return;
        }

        t("autoDetect_before BackEnd");

        // Without a kType no tree model is requested, and the step ends with an input error.
        if (Utils.isNullOrEmpty(bindingConfiguration.getCarkType()))
        {
            i("No kType available, stopping binding process");
            onError(SDKExceptionCategory.BindingUserInputErrorType.INVALID_BINDING_USER_INPUT.wrapSDKError(new BindingError(BindingErrorType.INPUT_EMPTY_KTYPE)));
            return;
        }

        // The engine code only selects which backend call is made; both calls pass the country
        // code, binding reference and kType.
        if (Utils.isNullOrEmpty(bindingConfiguration.getCarEngineCode()))
        {
            autodetectSession.runOnClient(new TApiCallback<AutodetectClient>()
            {
                @Override
                public void onSuccess(AutodetectClient client)
                {
                    if (isStopped())
                    {
                        return;
                    }

                    client.getAutoDetectTreeModel(bindingConfiguration.getCountryCode(),
                                                  bindingConfiguration.getBindingReference(),
                                                  bindingConfiguration.getCarkType(),
                                                  new TApiCallback<InitialAutodetectPackageResponse>()
                    {
                        @Override
                        public void onSuccess(InitialAutodetectPackageResponse serverResponse)
                        {
                            handleInitialAutodetectPackageResponse(serverResponse);
                        }

                        @Override
                        public void onError(Throwable t)
                        {
                            if (isStopped())
                            {
                                return;
                            }

                            w("Error during requesting autodetect model: " + t.getMessage(), t);
                            // HTTP 429 is reported as too many binding requests; any other failure
                            // is reported as a package download failure with the cause attached.
                            if (SDKExceptionCategory.NetworkErrorType.isBackend429(t))
                            {
                                StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                            }
                            else
                            {
                                StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.addCauseAndWrapError(t, new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable e)
                {
                    if (isStopped())
                    {
                        return;
                    }

                    w("Error during requesting autodetect model: " + e.getMessage(), e);
                    StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.addCauseAndWrapError(e, new BindingError(BindingErrorType.AUTODETECT_ERROR)));
                }
            });
        }
        else
        {
            autodetectSession.runOnClient(new TApiCallback<AutodetectClient>()
            {
                @Override
                public void onSuccess(AutodetectClient client)
                {
                    if (isStopped())
                    {
                        return;
                    }

                    client.getAutoDetectTreeModelWithEngineCode(bindingConfiguration.getCountryCode(),
                                                                bindingConfiguration.getBindingReference(),
                                                                bindingConfiguration.getCarkType(),
                                                                bindingConfiguration.getCarEngineCode(),
                                                                new TApiCallback<InitialAutodetectPackageResponse>()
                    {
                        @Override
                        public void onSuccess(InitialAutodetectPackageResponse result)
                        {
                            handleInitialAutodetectPackageResponse(result);
                        }

                        @Override
                        public void onError(Throwable t)
                        {
                            if (isStopped())
                            {
                                return;
                            }

                            w("Error during requesting autodetect model: " + t.getMessage(), t);
                            if (SDKExceptionCategory.NetworkErrorType.isBackend429(t))
                            {
                                StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                            }
                            else
                            {
                                StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE.addCauseAndWrapError(t, new BindingError(BindingErrorType.AUTODETECT_ERROR)));
                            }
                        }
                    });
                }

                @Override
                public void onError(Throwable e)
                {
                    w("Error during requesting autodetect model: " + e.getMessage(), e);
                    StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE.addCauseAndWrapError(e, new BindingError(BindingErrorType.AUTODETECT_ERROR)));
                }
            });
        }
    }

    /**
     * Validates the tree model and builds autodetectPackages. Packages are sorted with
     * InitialAutodetectPackageResponseComparator and then appended under their order value, so
     * groups that share an order keep the sorted order inside their list. For example, packages
     * with orders 1, 1 and 2 give key 1 with two groups and key 2 with one group.
     */
    private void handleInitialAutodetectPackageResponse(InitialAutodetectPackageResponse serverResponse)
    {
        if (isStopped())
        {
            return;
        }

        t("InitialAutodetectPackageResponse: " + serverResponse);
        final InitialAutodetectPackageResponse response;
        // A development flag replaces the server response with a test model; the server response
        // is then only logged.
        if (DiagnosticsConfigurationManagerImpl.DEV_FORCE_STUB_AUTODETECT_TREE_MODEL)
        {
            response = BindingTestUtils.DEV_createTestAutodetectPackageResponse();
            d("InitialAutodetectPackageResponse DEV_FORCE_STUB_AUTODETECT_TREE_MODEL");
            d("InitialAutodetectPackageResponse: " + response);
        }
        else
        {
            response = serverResponse;
        }

        // A missing response, an empty package list or a missing coverage release ends the step
        // with an error. The coverage release is stored here and passed to every later lookup
        // call.
        if (response == null || response.getPackages() == null || response.getPackages().size() <= 0 || response.getCoverageRelease() == null)
        {
            onError(SDKExceptionCategory.DongleBindingErrorType.EMPTY_ECU_CONFIG_PACKAGES_FROM_BACKEND.wrapSDKError(new BindingError(BindingErrorType.AUTODETECT_EMPTY_SERVER_RESPONSE)));
            return;
        }

        Collections.sort(response.getPackages(), InitialAutodetectPackageResponseComparator.getInstance());
        bindingConfiguration.setCoverageRelease(response.getCoverageRelease());

        // Counts packages, not distinct order keys, so two packages with the same order add two to
        // the progress denominator.
        numberOfInitialAutodetectPackages = response.getPackages().size();

        // The header is kept only when it has data; otherwise no header download follows each
        // group.
        if (response.getHeader() != null)
        {
            if (Utils.isNotEmpty(response.getHeader().getData()))
            {
                autodetectPackageHeader = response.getHeader().getData();
            }
        }

        for (InitialAutodetectPackageResponsePackages packageItem : response.getPackages())
        {
            List<String[]> list = autodetectPackages.get(packageItem.getOrder());
            if (list == null)
            {
                list = new ArrayList<>(5);
                autodetectPackages.put(packageItem.getOrder(), list);
            }
            list.add(packageItem.getData());
        }

        autoDetect_afterPackagesReady();
    }

    /**
     * Resets the traversal to the first group of the first key and clears the retry counter, then
     * enters the package loop.
     */
    private void autoDetect_afterPackagesReady()
    {
        if (isStopped())
        {
            return;
        }

        t("autoDetect, afterPackagesReady");
        numberOfAutodetectRetries = -1;
        this.currentAutodetectPackage = 0;
        this.currentAutodetectPackage_Line = 0;
        this.currentAutodetectPackage_Group = 0;
        autoDetect_maybeHandleAutodetectPackage();
    }

    /**
     * Central dispatcher of the step, reached after each device or backend round. For the current
     * key it first downloads any group not yet sent, then sends pending lookups to the backend,
     * then asks queued questions. Only when none of these is left does it move to the next key,
     * and past the last key it publishes the result. Because of this order, groups appended by a
     * NEXTSTEP lookup are downloaded before any question is asked.
     */
    private void autoDetect_maybeHandleAutodetectPackage()
    {
        if (isStopped())
        {
            return;
        }

        t("autoDetect, maybeStartDownloadAutodetect");
        // Every pass starts any group download at its first line.
        currentAutodetectPackage_Line = 0;
        // currentAutodetectPackage counts keys, so the loop ends after autodetectPackages.size()
        // keys. Lookups never add keys, only groups under the current key.
        if (this.currentAutodetectPackage < autodetectPackages.size())
        {
            int currentKey = getCurrentKey();
            if (currentAutodetectPackage_Group < autodetectPackages.get(currentKey).size())
            {
                // Step 1 - we have ready package from BE, so we can send it to device
                autoDetect_maybeStartDownloadAutodetect();
            }
            else if (groupLookupStepRequests.size() > 0)
            {
                // Step 3 - there is some data that should be send to BE
                doMultiLookup();
            }
            else if (questionLookupResponses.size() == 0)
            {
                // Moving to the next key requires both the lookup batch and the question queue to
                // be empty, so the results of one key are settled before the next key begins.
                this.currentAutodetectPackage++;
                this.currentAutodetectPackage_Group = 0;
                autoDetect_maybeHandleAutodetectPackage();
            }
            else
            {
                // send lookup question
                maybeRunLookupQuestion();
            }
        }
        else
        {
            buildAndSendEcuPackage();
        }
    }

    private void autoDetect_maybeStartDownloadAutodetect()
    {
        if (isStopped())
        {
            return;
        }

        d("autoDetect, maybeStartDownloadAutodetect");
        vehicleRepo.eraseAllDiagnosticConfigurationData(new TApiCallback<Void>()
        {
            @Override
            public void onSuccess(Void result)
            {
                if (isStopped())
                {
                    return;
                }

                // Clearing the flag here keeps a failure from an earlier attempt from being
                // counted again.
                errorDuringAutodetectDownloadPart = false;
                currentAutodetectPackage_Line = 0;
                // Download diagnostic configuration data/phase
                samplingScheduler.queuePriority(RequestDiagnosticConfigurationDataDownloadRequest.create(EPackageDataType.Autodetect_model), new IBTClient.WriteCallback()
                {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request)
                    {
                        if (isStopped())
                        {
                            return;
                        }

                        // Set before the answer is checked, so onStop also cleans up after a
                        // download request that the device rejected.
                        configStartedToLoad = true;
                        // The three-argument isValidResponse returns the typed response or null;
                        // only the null check is used here.
                        if (DongleCommunicationUtils.isValidResponse(response, responseCode, DongleResponse.class) != null)
                        {
                            autoDetect_maybeRunNextDataLine();
                        }
                        else
                        {
                            // error: wrong or no response, handle error
                            onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("RequestDiagnosticConfigurationDataDownloadRequest", response, responseCode));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable t)
            {
                if (isStopped())
                {
                    return;
                }

                StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE.addCauseAndWrapError(t, new BindingError(BindingErrorType.AUTODETECT_ERROR)));
            }
        });
    }

    /**
     * Maps the key-set position to the order key by copying the key set into an array on every
     * call, so positions follow the map's iteration order. This relies on the key set staying the
     * same during the traversal, which holds because keys are added only in
     * handleInitialAutodetectPackageResponse.
     */
    private int getCurrentKey()
    {
        return autodetectPackages.keySet().toArray(new Integer[autodetectPackages.keySet().size()])[this.currentAutodetectPackage];
    }

    /**
     * Returns the current group: the String[] of base64 lines stored at the current group index
     * under the current key.
     */
    private String[] getCurrentLine()
    {
        int currentKey = getCurrentKey();
        return autodetectPackages.get(currentKey).get(this.currentAutodetectPackage_Group);
    }

    private void autoDetect_maybeRunNextDataLine()
    {
        if (isStopped())
        {
            return;
        }

        if (currentAutodetectPackage_Line < getCurrentLine().length)
        {
            final String data = getCurrentLine()[currentAutodetectPackage_Line];
            d("autoDetect_maybeRunNextDataLine, sending data: [" +
                     currentAutodetectPackage +
                     ',' +
                     currentAutodetectPackage_Line +
                     "] = " +
                     data);
            // Transfer data
            byte[] b64Data = AndroidUtils.base64_decode(data);

            // A line that decodes to nothing is treated like a device rejection. The transfer is
            // closed with the error flag set, which leads to a retry of the whole group.
            if (b64Data == null || b64Data.length == 0)
            {
                i("Error during sending autodetect package: Empty array after B64");
                //decode error
                errorDuringAutodetectDownloadPart = true;
                autoDetect_EndDiagnosticDataDownload();
                return;
            }

            // Reset for each line, so the flag reflects only the line being sent.
            errorDuringAutodetectDownloadPart = false;
            samplingScheduler.queuePriority(DownloadDiagnosticConfigurationDataRequest.createFromParams(b64Data), new IBTClient.WriteCallback()
            {
                @Override
                public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request)
                {
                    if (isStopped())
                    {
                        return;
                    }

                    if (DongleCommunicationUtils.isValidResponse(response, responseCode))
                    {
                        // The device answer decides the path: OK continues with the next line, the
                        // data errors close the transfer so the group can be retried, and any
                        // other answer ends the step.
                        switch (response.response)
                        {
                            case OK:
                                ++currentAutodetectPackage_Line;
                                // Transfer data
                                autoDetect_maybeRunNextDataLine();
                                break;
                            // For these three answers the transfer is still closed with the END
                            // command, and whether to retry is decided in the answer to that
                            // command.
                            case DataDecryptionError:
                            case DiagnosticDataInvalid:
                            case DataFlashWriteError:
                                // transfer exit
                                // Decryption/Invalid data
                                errorDuringAutodetectDownloadPart = true;
                                autoDetect_EndDiagnosticDataDownload();
                                break;
                            // Any other device answer is not retried and fails the step at once.
                            default:
                                StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.
                                        AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE.wrapSDKError(
                                        new BindingError(BindingErrorType.AUTODETECT_ERROR,
                                                "Unsupported response during 0x41: " + response.response)));
                                break;
                        }

                    }
                    else
                    {
                        StepAutodetect.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("DownloadDiagnosticConfigurationDataRequest", response, responseCode));
                    }
                }
            });
        }
        else
        {
            // transfer exit
            autoDetect_EndDiagnosticDataDownload();
        }
    }

    /**
     * Closes the data transfer with the END command and decides the next move from its answer and
     * from errorDuringAutodetectDownloadPart. A clean transfer goes on to the header and the
     * autodetect command. A failed transfer, or a non-OK answer, restarts the group download while
     * retries remain.
     */
    private void autoDetect_EndDiagnosticDataDownload()
    {
        if (isStopped())
        {
            return;
        }

        t("autoDetect, EndDiagnosticDataDownload");
        samplingScheduler.queuePriority(DongleRequest.create(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD), new IBTClient.WriteCallback()
        {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request)
            {
                if (isStopped())
                {
                    return;
                }

                if (DongleCommunicationUtils.isValidResponse(response, responseCode))
                {
                    switch (response.response)
                    {
                        case OK:
                            // Retries are counted across the whole step, because the counter is
                            // reset only in autoDetect_afterPackagesReady. If
                            // DEFAULT_MAX_RETRY_COUNT were 3, failures would bring the counter to
                            // 0, 1 and 2 and be retried, and the fourth failure, at 3, would end
                            // the step.
                            if (errorDuringAutodetectDownloadPart)
                            {
                                // error transferring data, we should repeat process
                                numberOfAutodetectRetries++;
                                if (numberOfAutodetectRetries < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT)
                                {
                                    autoDetect_maybeStartDownloadAutodetect();
                                }
                                else
                                {
                                    i("Maximum number of Diagnostic configuration data download was used, canceling binding process");
                                    StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE.wrapSDKError(new BindingError(BindingErrorType.AUTODETECT_MAXIMUM_DOWNLOAD_ATTEMPTS_EXHAUSTED)));
                                }
                            }
                            else
                            {
                                // sending autodetect data successfully ended, we can send Autodetect command
                                autoDetect_afterAllDataLinesSentSuccessfully();
                            }
                            break;
                        // A non-OK END answer uses the same shared counter as a failed transfer,
                        // but reports exhaustion as a package download failure rather than a
                        // device sending failure.
                        default:
                            // error, retry the download until the retry limit is reached
                            numberOfAutodetectRetries++;
                            if (numberOfAutodetectRetries < DiagnosticsConfigurationManagerImpl.DEFAULT_MAX_RETRY_COUNT)
                            {
                                autoDetect_maybeStartDownloadAutodetect();
                            }
                            else
                            {
                                String msg = "Maximum number of Diagnostic configuration data download was used, canceling binding process";
                                i(msg);
                                StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.wrapSDKError(new BindingError(BindingErrorType.AUTODETECT_MAXIMUM_DOWNLOAD_ATTEMPTS_EXHAUSTED, msg)));
                            }
                            break;
                    }
                }
                else
                {
                    // error: wrong or no response, handle error
                    StepAutodetect.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD, response, responseCode));

                }
            }
        });

    }

    /**
     * Runs after a group's lines were accepted. When a header is present it is downloaded first
     * through DiagnosticConfigurationDataDownloader, and the autodetect command runs only if that
     * download reports true.
     */
    private void autoDetect_afterAllDataLinesSentSuccessfully()
    {
        if (isStopped())
        {
            return;
        }

        d("autoDetect, afterAllDataLinesSentSuccessfully");
        if (Utils.isNullOrEmpty(autodetectPackageHeader))
        {
            doDiagnosticAutodetectCommand();
        }
        else
        {
            // An earlier header downloader is cancelled before a new one replaces it, so only one
            // is kept at a time.
            if (headerDownloader != null)
            {
                headerDownloader.cancel();
            }
            // The header is passed as a one-element array with the HEADER data type; a false
            // result is reported as exhausted download attempts.
            headerDownloader = new DiagnosticConfigurationDataDownloader(samplingScheduler, EPackageDataType.HEADER, new String[]{autodetectPackageHeader}, new TApiCallback<Boolean>()
            {
                @Override
                public void onSuccess(Boolean success)
                {
                    if (isStopped())
                    {
                        return;
                    }

                    if (success)
                    {
                        doDiagnosticAutodetectCommand();
                    }
                    else
                    {
                        StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE.wrapSDKError(new BindingError(BindingErrorType.AUTODETECT_MAXIMUM_DOWNLOAD_ATTEMPTS_EXHAUSTED, "Maximum number of Diagnostic configuration data download was used during header phase")));
                    }
                }

                @Override
                public void onError(Throwable t)
                {
                    StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_DOWNLOAD_FAILURE.addCauseAndWrapError(t, new BindingError(BindingErrorType.AUTODETECT_ERROR, t.getMessage(), t)));
                }
            });
            headerDownloader.start();
        }
    }

    /**
     * Asks the device to run autodetect over the group just loaded and files the answer. A found
     * ECU goes into the result map, a server lookup or user-input step becomes a pending
     * LookupStepRequest, and a missing ECU or a Failed answer is skipped. Each handled answer
     * moves on to the next group and re-enters the package loop, while unsupported answers end the
     * step.
     */
    private void doDiagnosticAutodetectCommand()
    {
        if (isStopped())
        {
            return;
        }

        // A development setting, when present, sets the dongle emulator's response format before
        // the command is sent.
        if (DiagnosticsConfigurationManagerImpl.DEV_AUTODETECT_RESPONSE_FORMAT != null)
        {
            DongleResponseGenerator.AUTODETECT_RESPONSE_FORMAT = DiagnosticsConfigurationManagerImpl.DEV_AUTODETECT_RESPONSE_FORMAT;
        }

        // Autodetect ECU
        samplingScheduler.queuePriority(DongleRequest.create(EDongleCommand.DIAGNOSTIC_AUTODETECT_COMMAND), new IBTClient.WriteCallback()
        {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request)
            {
                if (isStopped())
                {
                    return;
                }

                // The typed response is null when the answer is missing or invalid, and that ends
                // the step.
                DiagnosticAutodetectCommandResponse autodetectResponse = DongleCommunicationUtils.isValidResponse(response, responseCode, DiagnosticAutodetectCommandResponse.class);
                if (autodetectResponse == null)
                {
                    StepAutodetect.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.DIAGNOSTIC_AUTODETECT_COMMAND, response, responseCode));
                    return;
                }

                // Progress is the step's share times answered commands divided by initial
                // packages; with 4 initial packages, the third answer posts three quarters of the
                // share. Groups added by NEXTSTEP lookups push the count past the total, and from
                // then on no progress is posted.
                StepAutodetect.this.currentInitialAutodetectPackages++;
                if (StepAutodetect.this.currentInitialAutodetectPackages <= numberOfInitialAutodetectPackages)
                {
                    final float wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
                    final float thisProcessProgress = wholeProcessProgress * StepAutodetect.this.currentInitialAutodetectPackages / numberOfInitialAutodetectPackages;
                    d("thisProcessProgress: " + thisProcessProgress);
                    diagnosticsConfigurationManager.postProgressChange(thisProcessProgress);
                }

                switch (autodetectResponse.response)
                {
                    case OK:
                        switch (autodetectResponse.format)
                        {
                            case ECU_found:
                                d("DIAGNOSTIC_AUTODETECT_COMMAND, ECU_found: " + autodetectResponse.autodetectData.eCUfound);
                                // Keyed by ECU id, so a later find of the same ECU, from the
                                // device or from a lookup, replaces the earlier record.
                                foundECUsAndWakeUpsAndSsli.put(autodetectResponse.autodetectData.eCUfound.ecuID, new WakeUpStepAndSSli(autodetectResponse.autodetectData.eCUfound));
                                break;
                            case User_Input_Step:
                            case Server_Lookup:
                                // Both formats produce a lookup request with wake-up ids, SSLIs
                                // and a step id. A server lookup also carries the device's raw
                                // response data as base64 and uses the command step id; a
                                // user-input step uses its own step id.
                                LookupStepRequest stepRequest = new LookupStepRequest();
                                if (autodetectResponse.format == EAutodetectResponseFormat.Server_Lookup)
                                {
                                    d("DIAGNOSTIC_AUTODETECT_COMMAND, Server_Lookup: " + autodetectResponse.autodetectData.serverLookup);
                                    stepRequest.setType(LookupStepRequest.TypeEnum.COMMANDSTEP);
                                    stepRequest.setResponseData(AndroidUtils.base64_encode(autodetectResponse.autodetectData.serverLookup.responseData));
                                    if (autodetectResponse.autodetectData.serverLookup.successBeadChain != null)
                                    {
                                        stepRequest.setWakeupStepIds(Utils.toList(autodetectResponse.autodetectData.serverLookup.successBeadChain));
                                    }
                                    stepRequest.setSslis(supportingDataToSslisStra(autodetectResponse.autodetectData.serverLookup.supportingData));
                                    stepRequest.setSsliResponseData(supportingDataToSslisB64(autodetectResponse.autodetectData.serverLookup.supportingData));
                                    stepRequest.setStepId(autodetectResponse.autodetectData.serverLookup.commandStepID);
                                }
                                else
                                {
                                    d("DIAGNOSTIC_AUTODETECT_COMMAND, User_Input_Step: " + autodetectResponse.autodetectData.userStepID);
                                    stepRequest.setType(LookupStepRequest.TypeEnum.USERINPUTSTEPQUESTION);
                                    if (autodetectResponse.autodetectData.userStepID.successBeadChain != null)
                                    {
                                        stepRequest.setWakeupStepIds(Utils.toList(autodetectResponse.autodetectData.userStepID.successBeadChain));
                                    }
                                    stepRequest.setSslis(supportingDataToSslisStra(autodetectResponse.autodetectData.userStepID.supportingData));
                                    stepRequest.setSsliResponseData(supportingDataToSslisB64(autodetectResponse.autodetectData.userStepID.supportingData));
                                    stepRequest.setStepId(autodetectResponse.autodetectData.userStepID.stepID);
                                }

                                // The request waits in the batch until the current key has no
                                // group left to download; doMultiLookup then sends the whole
                                // batch.
                                groupLookupStepRequests.add(stepRequest);
                                break;
                            case No_ECU_found:
                                d("DIAGNOSTIC_AUTODETECT_COMMAND, No_ECU_found");
                                break;
                            default:
                                break;
                        }
                        // The group index advances for every OK answer, whatever its format, so
                        // the loop goes on to the next group.
                        ++currentAutodetectPackage_Group;
                        autoDetect_maybeHandleAutodetectPackage();
                        break;
                    // A Failed autodetect answer moves on to the next group without a retry.
                    case Failed:
                        d("DIAGNOSTIC_AUTODETECT_COMMAND, Failed");
                        ++currentAutodetectPackage_Group;
                        autoDetect_maybeHandleAutodetectPackage();
                        break;
                    // Any answer other than OK or Failed ends the step with an error.
                    default:
                        StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE.wrapSDKError(new BindingError(BindingErrorType.AUTODETECT_ERROR, "Unsupported response during 0x44 cmd")));
                        break;
                }
            }
        });
    }

    /**
     * Sends all pending lookup requests in one backend call, together with the user's locale, the
     * country code, the binding reference and the coverage release. The batch must not be empty;
     * the package loop calls this only when the batch has entries.
     */
    private void doMultiLookup()
    {
        if (isStopped())
        {
            return;
        }

        MultiLookupRequest multiLookupRequest = createMultiLookupRequest();

        multiLookupRequest.setUserLocale(AndroidUtils.getUserLocale(diagnosticsConfigurationManager.getContext()));

        if (groupLookupStepRequests.size() == 0)
        {
            throw new IllegalStateException("Empty groupLookupStepRequests during lookup");
        }

        for (LookupStepRequest lookupStepRequest : groupLookupStepRequests)
        {
            multiLookupRequest.addLookupsItem(lookupStepRequest);
        }

        autodetectSession.runOnClient(new TApiCallback<AutodetectClient>()
        {
            @Override
            public void onSuccess(AutodetectClient client)
            {
                if (isStopped())
                {
                    return;
                }

                // handleLookupResponse pairs the i-th answer with the i-th entry of
                // groupLookupStepRequests, so the batch must not change until the answer arrives.
                client.lookup(bindingConfiguration.getCountryCode(),
                              bindingConfiguration.getBindingReference(),
                              bindingConfiguration.getCoverageRelease(),
                              multiLookupRequest,
                              new TApiCallback<MultiLookupResponse>()
                {
                    @Override
                    public void onSuccess(MultiLookupResponse result)
                    {
                        handleLookupResponse(result);
                    }

                    @Override
                    public void onError(Throwable t)
                    {
                        w("Error during lookup request: " + t.getMessage(), t);
                        StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE.wrapSDKError(new BindingError(BindingErrorType.AUTODETECT_ERROR, t.getMessage(), t)));
                    }
                });
            }

            @Override
            public void onError(Throwable e)
            {
                if (isStopped())
                {
                    return;
                }

                w("Error during lookup request: " + e.getMessage(), e);
                if (SDKExceptionCategory.NetworkErrorType.isBackend429(e))
                {
                    StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                }
                else
                {
                    StepAutodetect.this.onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE.addCauseAndWrapError(e, new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                }
            }
        });
    }

    /**
     * Applies the backend's lookup answers. ECU answers join the result map, NEXTSTEP answers
     * append a new group under the current key, and QUESTION answers are queued for the user
     * together with the request they answer. Afterwards the batch is cleared and the package loop
     * continues.
     */
    private void handleLookupResponse(MultiLookupResponse multiLookupResponse)
    {
        if (isStopped())
        {
            return;
        }

        if (multiLookupResponse == null || !Utils.isNotEmpty(multiLookupResponse.getLookups()))
        {
            // if someone forgot to change currentAutodetectPackage here CRAZY LOOP appears
            w("Got empty response form lookup request");
            groupLookupStepRequests.clear();
            this.currentAutodetectPackage++;
            this.currentAutodetectPackage_Group = 0;
            autoDetect_maybeHandleAutodetectPackage();
            return;
        }

        // Counts answers in step with groupLookupStepRequests, so the backend must answer in
        // request order and with no more answers than there were requests.
        int lookupIndex = 0;
        for (LookupResponse lookupResponse : multiLookupResponse.getLookups())
        {
            // A development override can force every answer to an ECU result with a fixed id.
            if (DiagnosticsConfigurationManagerImpl.DEV_FORCE_BE_LOOKUP_RESPONSE != null)
            {
                switch (DiagnosticsConfigurationManagerImpl.DEV_FORCE_BE_LOOKUP_RESPONSE)
                {
                    case ECU:
                        lookupResponse.setType(LookupResponse.TypeEnum.ECU);
                        lookupResponse.setEcuId(0x42);
                        break;
                    default:
                        break;
                }
            }

            switch (lookupResponse.getType())
            {
                case ECU:
                    long ecuId = lookupResponse.getEcuId();
                    d("Found ecu from lookup: " + ecuId);
                    foundECUsAndWakeUpsAndSsli.put(ecuId, new WakeUpStepAndSSli(lookupResponse));
                    break;
                case FAILURE:
                    d("Failure during server lookup step");
                    break;
                // The subtree is a new group of base64 lines. Appending it under the current key
                // raises the group bound, so the package loop downloads it next.
                case NEXTSTEP:
                    if (Utils.isNotEmpty(lookupResponse.getSubTree()))
                    {
                        String[] newSubtree = lookupResponse.getSubTree();
                        int currentKey = getCurrentKey();
                        autodetectPackages.get(currentKey).add(newSubtree);
                    }
                    else
                    {
                        d("Couldn't find subtree element during server lookup");
                    }
                    break;
                case QUESTION:
                    String strMessage = lookupResponse.getQuestion();
                    List<LookupResponse.Option> options = lookupResponse.getOptions();
                    if (Utils.isNotEmpty(strMessage) && Utils.isNotEmpty(options))
                    {
                        // Only questions with text and at least one option are queued; the others
                        // are logged and dropped.
                        questionLookupResponses.add(new QuestionLookupResponseAndStepId(groupLookupStepRequests.get(lookupIndex), lookupResponse));
                    }
                    else
                    {
                        w("Couldn't find 'object' or 'options' element during server lookup");
                    }
                    break;
                default:
                    i("Unexpected response during server lookup");
                    break;
            }
            // The index advances for every answer type, so it stays aligned with the request list.
            ++lookupIndex;
        }

        // Queued questions hold their own reference to their request, so clearing the batch does
        // not affect them.
        groupLookupStepRequests.clear();
        autoDetect_maybeHandleAutodetectPackage();
    }

    /**
     * Shows the question at the head of the queue as a LOOKUP user-input event without removing
     * it. With no question left, control returns to the package loop.
     */
    private void maybeRunLookupQuestion()
    {
        if (isStopped())
        {
            return;
        }

        if (questionLookupResponses.size() > 0)
        {
            // peek leaves the question queued, so onLookupAnswer can read its step id and request
            // before polling it.
            QuestionLookupResponseAndStepId questionLookup = questionLookupResponses.peek();
            d("posting lookup question");
            BindingQuestion q = new BindingQuestion(EBindingQuestionType.LOOKUP, questionLookup._lookupResponse.getQuestion(), optionsToMap(questionLookup._lookupResponse.getOptions()), null);
            diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, q);
        }
        else
        {
            autoDetect_maybeHandleAutodetectPackage();
        }
    }

    /**
     * Ends the step once every key is processed. The collected ECU map is handed to the binding
     * configuration, even when it is empty, and success is reported.
     */
    private void buildAndSendEcuPackage()
    {
        if (isStopped())
        {
            return;
        }

        t("buildAndSendEcuPackage");
        bindingConfiguration.setResolvedEcus(foundECUsAndWakeUpsAndSsli);
        onSuccess();
    }

    /**
     * Cleans up only when a download may have written data to the device. In that case the header
     * downloader is cancelled and the device configuration data is erased; an erase failure is
     * only logged.
     */
    @Override
    protected void onStop()
    {
        if (configStartedToLoad)
        {
            d("onStop, configStartedToLoad");

            if (headerDownloader != null)
            {
                headerDownloader.cancel();
            }
            vehicleRepo.eraseAllDiagnosticConfigurationData(new TApiCallback<Void>()
            {
                @Override
                public void onSuccess(Void result)
                {
                }

                @Override
                public void onError(Throwable t)
                {
                    i("Error during erasing diag. conf, " + t.getMessage(), t);
                }
            });
        }
    }

    //----------------------------------------------------------------------------------------------------

    private static class QuestionLookupResponseAndStepId
    {
        /**
         * The device request that led to the question; its wake-up step ids are reused in the
         * answer.
         */
        private LookupStepRequest _request;
        /**
         * The backend's QUESTION answer, which supplies the text, options, step id and SSLI data.
         */
        private LookupResponse _lookupResponse;

        QuestionLookupResponseAndStepId(LookupStepRequest request, LookupResponse lookupResponse)
        {
            _request = request;
            _lookupResponse = lookupResponse;
        }
    }
}
