package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.Pair;

import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.AutomaticValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SelfTestFailedResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SelfTestSuccessfullResultData;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ETestOperations;
import com.solraria.rvd.mobile_sdk.internal.logic.request.Level2TestRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.Level2TestResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Automatic self test (Level 2).
 * <ol>
 * <li>#1 Get the Level 2 ECUs: Get_Number_Of_Level_2_ECUs</li>
 * <li>#2 Run Start_Level_2_ECU_Test_with_ECU for every ECU; positive ECUs are kept,
 * negative ones are added to the failed results</li>
 * <li>Ask the user to check the dashboard lights</li>
 * <li>If the user answers YES, all passed ECUs are disabled and marked as failed,
 * otherwise they are marked as successful</li>
 * </ol>
 */
public class StepPostAutodetectValidationSelfTest extends BaseBindingStep {

    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("SELF-TEST");
    // step weight
    private final float wholeProcessProgress;
    /**
     * Holds the readings of the most recent ECU response only. It is reset to null before each
     * response is examined.
     */
    private int[][] mLastLiveReadingsAndUnits;
    /**
     * Entries are added in check order. disableAllEcus walks them by index, and the "no" answer
     * marks them all as successful.
     */
    private List<Pair<Byte, int[][]>> passedEcus = new ArrayList<>();

    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static void addAll(@NonNull Set<String> list, int[][] liveValuesUnits) {
        if (Utils.isNotEmpty(liveValuesUnits))
            for (int[] liveParam : liveValuesUnits) {
                // in the protocol comes the PID as int
                String hex = Integer.toHexString(liveParam[0]);
                if (hex != null) list.add(hex.toUpperCase());
            }
    }

    /**
     * The results of live data will be kept there. They can come from #1 or #2.
     * Later they will be saved to {@code bindingConfiguration} depending on the check results
     * and the user answer to the CheckDashboardLights question.
     */
    private SelfTestSuccessfullResultData successResults;

    private SelfTestFailedResultData failedResults;

    public StepPostAutodetectValidationSelfTest(@NonNull DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
                                                BindingConfigurationEntity bindingConfiguration) {
        super(diagnosticsConfigurationManager, bindingConfiguration);

        // This step's share of the total progress weight. Per-ECU progress is reported as a
        // fraction of it.
        wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.postAutodetectValidationSelfTest;
    }

    /**
     * Initialize required information that can be later used in next steps.
     */
    @Override
    public void onStart() {
        logger.atInfo().log("Starting automatic self test.");
        successResults = new SelfTestSuccessfullResultData();
        failedResults = new SelfTestFailedResultData();
        // starting step 1
        // check if we have solved ecu's
        if (bindingConfiguration.getResolvedEcus() == null || bindingConfiguration.getResolvedEcus().isEmpty()) {
            logger.atInfo().log("No resolved ecus found in binding configuration! Skipping " + getBindingStep());
            onSuccess();
        } else
            getNumberOfLevel2Ecu(); // #1
    }

    private int currentEcuCheck;
    private byte[] ecuTypes;
    private float maxSubSteps;

    // method #1
    private void getNumberOfLevel2Ecu() {
        if (isStopped()) return;
        logger.atTrace().log("Getting number of Level2 Ecu.");
        // Resets the loop state so that a restarted step starts again from the first ECU.
        currentEcuCheck = 0;
        ecuTypes = null;
        passedEcus.clear();
        Level2TestRequest request = Level2TestRequest.create(ETestOperations.Get_Number_Of_Level_2_ECUs);
        samplingScheduler.execute(request, (response, instanceId, req) -> {
            if (isStopped()) return;
            Level2TestResponse validResponse = DongleCommunicationUtils.isValidResponse(response,
                    instanceId, Level2TestResponse.class);
            if (validResponse != null) {
                // the step is skipped when no diagnostics configuration is loaded
                if (validResponse.response == EDongleResponse.NoDiagConfigLoaded) {
                    logger.atInfo().log("Received {} response, skippping this step.", response);
                    onSuccess();
                    return;
                }
                if (Utils.isNotEmpty(validResponse.level2ECUs)) {
                    ecuTypes = validResponse.level2ECUs;
                    logger.atInfo().log("Level2Ecu's: ", ecuTypes);
                    // Kept as a float so the progress division is not integer division. For
                    // example, with 4 ECUs the second one reports weight * 2 / 4.
                    maxSubSteps = ecuTypes.length;
                    maybeRunEcuCheck();
                } else {
                    logger.atInfo().log("Level2Ecu's not found during 'Level 2 Test'");
                    // this means that no automatic validation has to be performed
                    // no errors are logged here
                    bindingConfiguration.setAutomaticValidationResultData(new AutomaticValidationResultData());
                    onSuccess();
                }
            } else {
                onError(DongleBindingError.AUTOMATIC_SELF_TEST_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(request.cmd, response, instanceId)));
            }

        });
    }

    // method #2
    private void maybeRunEcuCheck() {
        if (isStopped()) return;
        logger.atDebug().log("Maybe running Ecu check. Current Ecu [{}/{}]", currentEcuCheck, ecuTypes.length);
        // Once every ECU has been checked, the step waits for onUserInput and does not finish by
        // itself.
        if (currentEcuCheck >= ecuTypes.length) {
            // move to next step to ask for user
            diagnosticsConfigurationManager.postQuestion(BindingQuestionType.CHECK_DASHBOARD_LIGHT);
            return;
        }
        Level2TestRequest request = Level2TestRequest.create(ETestOperations.Start_Level_2_ECU_Test_with_ECU, ecuTypes[currentEcuCheck]);
        samplingScheduler.execute(request, (response, instanceId, req) -> {
            if (isStopped()) return;
            Level2TestResponse validResponse = DongleCommunicationUtils.isValidResponse(response,
                    instanceId, Level2TestResponse.class);
            // Cleared first so that an invalid response never leaves the previous ECU's readings
            // behind.
            mLastLiveReadingsAndUnits = null;
            if (validResponse != null) {
                mLastLiveReadingsAndUnits = validResponse.liveReadingsAndUnits;
                switch (validResponse.response) {
                    case OK:
                        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * (currentEcuCheck + 1) / maxSubSteps);
                        passedEcus.add(new Pair<>(ecuTypes[currentEcuCheck], mLastLiveReadingsAndUnits));
                        gotoNextEcu();
                        break;
                    case Failed:
                    case InvalidParameters:
                    case NotAvailable:
                        String strEcuString = DongleCommunicationUtils.ubyteToHexStr(ecuTypes[currentEcuCheck]);
                        logger.atWarning().log("Negative response during 'Start_Level_2_ECU_Test_with_ECU' for ecu: {}, response: {}.", strEcuString,validResponse.response);
                        // the ecu has failed the self check, add it to the failed ecus
                        addAll(failedResults, mLastLiveReadingsAndUnits);
                        bindingConfiguration.addEcusTypeFailed(ecuTypes[currentEcuCheck]);
                        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * (currentEcuCheck + 1) / maxSubSteps);
                        gotoNextEcu();
                        break;
                    // For an unknown response code the loop does not advance and the step
                    // fails with an error.
                    default:
                        // unexpected response, it is logged and reported as an error
                        logger.atWarning().withCause(DongleBindingError.AUTOMATIC_SELF_TEST_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(request.cmd, response, instanceId)) ).log("Unknown level2 response.");
                        onError(DongleBindingError.AUTOMATIC_SELF_TEST_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(request.cmd, response, instanceId)));
                }
            } else {
                onError(DongleBindingError.AUTOMATIC_SELF_TEST_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(request.cmd, response, instanceId)));
            }
        });
    }

    // marks the passed ecus as failed and disables them one after another
    private void disableAllEcus(int startingEcuIndex) {
        if (isStopped()) return;
        if (startingEcuIndex >= passedEcus.size()) {
            logger.atDebug().log("Finished disabling ecus");
            gatherResults();
            return;
        }

        Pair<Byte, int[][]> currentEcu = passedEcus.get(startingEcuIndex);
        // add it to the failed ecus
        addAll(failedResults, currentEcu.second);
        bindingConfiguration.addEcusTypeFailed(currentEcu.first);

        logger.atDebug().log("Disable Ecu: ", currentEcu.first);
        final Level2TestRequest request = Level2TestRequest.create(ETestOperations.Disable_Level_2_ECU, currentEcu.first);
        samplingScheduler.execute(request, (response, instanceId, req) -> {
            Level2TestResponse validResponse = DongleCommunicationUtils.isValidResponse(response,
                    instanceId, Level2TestResponse.class);
            if (validResponse != null) {
                // A non-OK disable response is only logged, and the chain moves on to the next
                // ECU.
                if (validResponse.response != EDongleResponse.OK) logger.atWarning().log("Illegal response: ", validResponse);
                // move to the next ecu
                disableAllEcus(startingEcuIndex+1);
            } else {
                onError(DongleBindingError.AUTOMATIC_SELF_TEST_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(request.cmd, response, instanceId)));
            }
        });
    }


    // answer to the CHECK_DASHBOARD_LIGHT question
    public void onUserInput(boolean yesNo) {
        if (isStopped()) return;
        logger.atDebug().log("User input answer: ", yesNo);
        if (yesNo) {
            // dashboard lights are on: disable all passed ecus
            disableAllEcus(0);
            return;
        } else {
            // Passed ECUs count as successful only when the user confirms that no dashboard lights
            // came on.
            for (Pair<Byte, int[][]> ecu : passedEcus) {
                addAll(successResults, ecu.second);
                bindingConfiguration.addEcusTypeSuccess(ecu.first);
            }
        }

        gatherResults();
    }

    private void gatherResults() {
        // gatherResults
        AutomaticValidationResultData ret = new AutomaticValidationResultData();
        ret.setSelfTestSuccessfullResultData(successResults);
        ret.setSelfTestFailedResultData(failedResults);
        bindingConfiguration.setAutomaticValidationResultData(ret);
        onSuccess();
    }

    /**
     * Moving on here recurses through the callbacks, advancing the index only after a response has
     * been handled.
     */
    private void gotoNextEcu() {
        currentEcuCheck++;
        maybeRunEcuCheck();
    }

}
