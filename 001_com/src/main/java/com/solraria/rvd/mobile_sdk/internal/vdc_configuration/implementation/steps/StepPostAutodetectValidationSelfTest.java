/*
 * Runs the automatic level-2 ECU self test during binding and records which ECUs passed or failed.
 * onStart resets the result sets and posts OBSERVE_DASHBOARD_LIGHTS. The caller then invokes
 * afterObserveDashboardLights, which asks the device for its list of level-2 ECUs.
 * maybeRunEcuCheck walks that list through the shared index currentEcuCheck: each ECU test either
 * posts CHECK_DASHBOARD_LIGHT and waits for onUserInput, or is recorded as failed at once, and
 * gotoNextEcu advances the index. When the index reaches the end, both sets are stored on the
 * binding configuration and the step succeeds.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.AutomaticValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SelfTestFailedResultData;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SelfTestSuccessfullResultData;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ETestOperations;
import com.solraria.rvd.mobile_sdk.internal.logic.request.Level2TestRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.Level2TestResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;

import java.util.Arrays;
import java.util.Set;

public class StepPostAutodetectValidationSelfTest extends BaseBindingStep {
    /**
     * This step's share of the whole binding progress, computed once as its weight over
     * PROGRESS_WEIGHT_SUM. Progress for each ECU is a fraction of this share.
     */
    private final float wholeProcessProgress;
    private byte[] ecuTypes;
    /**
     * Holds the ECU count as a float so the progress division stays fractional. For example, with
     * a share of 0.2 and 4 ECUs, finishing the second ECU (index 1) posts 0.2 * 2 / 4 = 0.1.
     */
    private float maxSubSteps;
    /**
     * Index into ecuTypes of the ECU under test. It is read by maybeRunEcuCheck, the start-test
     * callback and onUserInput, and it is advanced only by gotoNextEcu.
     */
    private int currentEcuCheck;
    private SelfTestSuccessfullResultData successResults;
    private SelfTestFailedResultData failedResults;
    /**
     * Live readings from the latest start-test reply. They are kept until the user answers so that
     * onUserInput can file them under success or failure.
     */
    private int[][] mLastLiveReadingsAndUnits;

    public StepPostAutodetectValidationSelfTest(
            final @NonNull DiagnosticsConfigurationManagerImpl configurationManager,
            final BindingConfigurationEntity bindingConfiguration) {
        super(configurationManager, bindingConfiguration);
        wholeProcessProgress = getBindingStep().progressWeight / DiagnosticsConfigurationManagerImpl.PROGRESS_WEIGHT_SUM;
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.postAutodetectValidationSelfTest;
    }

    @Override
    public void onStart() {
        i("starting automatic self test");
        // Fresh sets are created for each run, so results from an earlier run of this step are not
        // carried over.
        successResults = new SelfTestSuccessfullResultData();
        failedResults = new SelfTestFailedResultData();
        postObserveLightsInfo();
    }

    private void postObserveLightsInfo() {
        if (isStopped()) {
            return;
        }
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.OBSERVE_DASHBOARD_LIGHTS);
    }

    public void afterObserveDashboardLights() {
        if (isStopped()) {
            return;
        }
        t("afterObserveDashboardLights");
        getNumberOfLevel2Ecu();
    }

    private void getNumberOfLevel2Ecu() {
        if (isStopped()) {
            return;
        }
        t("getNumberOfLevel2Ecu");
        // Resetting the index and the list lets a repeated afterObserveDashboardLights call
        // restart the walk from the first ECU.
        currentEcuCheck = 0;
        ecuTypes = null;

        samplingScheduler.queuePriority(
                Level2TestRequest.create(ETestOperations.Get_Number_Of_Level_2_ECUs),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(final DongleResponse response, @NonNull final IBTClient.ResponseCode code, @Nullable final DongleRequest request) {
                        if (isStopped()) {
                            return;
                        }
                        // isValidResponse yields a Level2TestResponse or null. Null is treated as
                        // a device failure and wrapped as AUTOMATIC_SELF_TEST_FAILURE.
                        Level2TestResponse level2TestResponse = DongleCommunicationUtils.isValidResponse(response, code, Level2TestResponse.class);
                        if (null != level2TestResponse) {
                            if (Utils.isNotEmpty(level2TestResponse.level2ECUs)) {
                                ecuTypes = level2TestResponse.level2ECUs;
                                i("Level2Ecu's: " + Arrays.toString(ecuTypes));
                                maxSubSteps = ecuTypes.length;
                                maybeRunEcuCheck();
                            } else {
                                i("Level2Ecu's not found during 'Level 2 Test'");
                                bindingConfiguration.setAutomaticValidationResultData(new AutomaticValidationResultData());
                                onSuccess();
                            }
                        } else {
                            onError(SDKExceptionCategory.DongleBindingErrorType.AUTOMATIC_SELF_TEST_FAILURE.addCauseAndGetSDKException(
                                    SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("Level2TestRequest.Get_Number_Of_Level_2_ECUs", response, code)));
                        }
                    }
                }
        );
    }

    private void maybeRunEcuCheck() {
        if (isStopped()) {
            return;
        }
        d("maybeRunEcuCheck, [" + currentEcuCheck + '/' + ecuTypes.length + ']');
        if (currentEcuCheck < ecuTypes.length) { // run the check for the current ECU
            samplingScheduler.queuePriority(
                    Level2TestRequest.create(ETestOperations.Start_Level_2_ECU_Test_with_ECU, ecuTypes[currentEcuCheck]),
                    new IBTClient.WriteCallback() {
                        @Override
                        public void onResponse(final DongleResponse response, @NonNull final IBTClient.ResponseCode code, @Nullable final DongleRequest request) {
                            if (isStopped()) {
                                return;
                            }
                            final Level2TestResponse level2TestResponse = DongleCommunicationUtils.isValidResponse(response, code, Level2TestResponse.class);
                            // Cleared first so that readings from the previous ECU are never
                            // attributed to this one when the reply is invalid.
                            mLastLiveReadingsAndUnits = null;
                            if (level2TestResponse != null) {
                                mLastLiveReadingsAndUnits = level2TestResponse.liveReadingsAndUnits;
                                EDongleResponse resp = level2TestResponse.response;
                                switch (resp) {
                                    case OK:
                                        // The walk pauses here and resumes only when the caller
                                        // passes the user's answer to onUserInput.
                                        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.CHECK_DASHBOARD_LIGHT);
                                        break;
                                    // These responses count as a failed ECU without asking the
                                    // user. The ECU's readings join failedResults, progress
                                    // advances, and the next ECU is tested directly.
                                    case Failed:
                                    case InvalidParameters:
                                    case NotAvailable:
                                        final String strEcuString = DongleCommunicationUtils.ubyteToHexStr(ecuTypes[currentEcuCheck]);
                                        w("Negative response during 'Start_Level_2_ECU_Test_with_ECU' for ecu: " + strEcuString + ", response: " + resp);
                                        addAll(failedResults, mLastLiveReadingsAndUnits);
                                        bindingConfiguration.addEcusTypeFailed(ecuTypes[currentEcuCheck]);
                                        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * (currentEcuCheck + 1) / maxSubSteps);
                                        gotoNextEcu();
                                        break;
                                    default:
                                        // An unexpected response ends the step through onError.
                                        onError(SDKExceptionCategory.DongleBindingErrorType.AUTOMATIC_SELF_TEST_FAILURE.addCauseAndGetSDKException(
                                                SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("Level2TestRequest.Start_Level_2_ECU_Test_with_ECU", response, code)));
                                        break;
                                }

                            } else {
                                onError(SDKExceptionCategory.DongleBindingErrorType.AUTOMATIC_SELF_TEST_FAILURE.addCauseAndGetSDKException(
                                        SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("Level2TestRequest.Start_Level_2_ECU_Test_with_ECU", response, code)));
                            }
                        }
                    }
            );
        } else { // all ECUs checked, store the collected results
            final AutomaticValidationResultData ret = new AutomaticValidationResultData();
            ret.setSelfTestSuccessfullResultData(successResults);
            ret.setSelfTestFailedResultData(failedResults);
            bindingConfiguration.setAutomaticValidationResultData(ret);
            onSuccess();
        }
    }

    /**
     * Sent only after the user answers yes. A reply that is valid but not OK is only logged, while
     * an invalid reply fails the step.
     */
    private void disableEcu(final byte type) {
        if (isStopped()) {
            return;
        }
        d("disableEcu: " + type);
        samplingScheduler.queuePriority(
                Level2TestRequest.create(ETestOperations.Disable_Level_2_ECU, type),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(final DongleResponse response, @NonNull final IBTClient.ResponseCode code, @Nullable final DongleRequest request) {
                        Level2TestResponse level2TestResponse = DongleCommunicationUtils.isValidResponse(response, code, Level2TestResponse.class);
                        if (null != level2TestResponse) {
                            if (!(level2TestResponse.response == EDongleResponse.OK)) {
                                w("Illegal response: " + level2TestResponse);
                            }
                            gotoNextEcu(); // continue regardless of the disable result
                        } else {
                            onError(SDKExceptionCategory.DongleBindingErrorType.AUTOMATIC_SELF_TEST_FAILURE.addCauseAndGetSDKException(
                                    SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("Level2TestRequest.Disable_Level_2_ECU", response, code)));
                        }
                    }
                });
    }

    /**
     * Must be called only while a CHECK_DASHBOARD_LIGHT question is open, because it reads
     * ecuTypes[currentEcuCheck] and the readings saved for that ECU. Progress is posted before
     * either branch. A true answer records the ECU as failed and disables it before moving on;
     * false records it as successful and moves on at once.
     */
    public void onUserInput(final boolean yesNo) {
        if (isStopped()) {
            return;
        }
        d("onUserInput, answer: " + yesNo);
        diagnosticsConfigurationManager.postProgressChange(wholeProcessProgress * (currentEcuCheck + 1) / maxSubSteps);

        if (yesNo) {
            addAll(failedResults, mLastLiveReadingsAndUnits);
            bindingConfiguration.addEcusTypeFailed(ecuTypes[currentEcuCheck]);
            disableEcu(ecuTypes[currentEcuCheck]);
        } else {
            addAll(successResults, mLastLiveReadingsAndUnits);
            bindingConfiguration.addEcusTypeSuccess(ecuTypes[currentEcuCheck]);
            gotoNextEcu();
        }
    }

    /**
     * Incrementing before maybeRunEcuCheck is what ends the walk: once the index equals
     * ecuTypes.length, maybeRunEcuCheck stores the results instead of sending another test.
     */
    private void gotoNextEcu() {
        currentEcuCheck++;
        maybeRunEcuCheck();
    }


    /**
     * Adds the first value of each reading row as an upper-case hex string, so rows {{255, 1},
     * {16, 2}} add "FF" and "10". The set drops duplicates, and a negative value comes out as
     * eight hex digits, e.g. "FFFFFFFF" for -1. Nothing is added when Utils.isNotEmpty rejects the
     * array.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public static void addAll(final @NonNull Set<String> list, final int[][] array) {
        if (Utils.isNotEmpty(array)) {
            for (final int[] anArray : array) {
                final String hexString = Integer.toHexString(anArray[0]);
                if (hexString != null) {
                    list.add(hexString.toUpperCase());
                }
            }
        }
    }
}
