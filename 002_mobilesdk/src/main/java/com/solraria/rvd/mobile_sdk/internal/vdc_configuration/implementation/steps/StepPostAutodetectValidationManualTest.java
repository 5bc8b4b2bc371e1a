/*
 * Checks the odometer by hand during binding: it tries a vehicle logon, reads the odometer from
 * the dongle and asks the user to enter the value shown in the car. The logon result is ignored,
 * so a failed logon still goes on to the dongle read. If the dongle reply is not a live reading,
 * or is not OK, the step succeeds at once and stores no manual result. Otherwise the ODOMETER
 * question is posted and the step waits for onUserAnswerOdometer. That method stores the user and
 * vehicle values as one result on the binding configuration. Each async hop checks isStopped
 * first, so a stopped step never reports back.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingUserInputError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ParameterValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleLiveItemTypeHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetLiveReadingRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Manual validation: asks the user for the odometer value and stores it together
 * with the value read from the vehicle.
 */
public class StepPostAutodetectValidationManualTest extends BaseBindingStep {

    private static final MobileLogger logger =
            MobileLogger.forDiagnosticsConfigurationManager().inClass("MANUAL-TEST");

    // set them to min to indicate that they are not set
    private float userOdometer = Float.MIN_VALUE;

    /**
     * Float.MIN_VALUE marks "not set". valueToString compares against it exactly, so a field that
     * was never assigned becomes an empty string in the result.
     */
    private float vehicleOdometer = Float.MIN_VALUE;

    public StepPostAutodetectValidationManualTest(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
                                                  BindingConfigurationEntity bindingConfiguration,
                                                  boolean isProffesionalInstaller) {
        super(diagnosticsConfigurationManager, bindingConfiguration);
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.postAutodetectValidationManualTest;
    }

    /**
     * Turns a stored reading into result text: the sentinel gives "", and any other value gives
     * String.valueOf, e.g. 12345.0f gives "12345.0".
     */
    private static String valueToString(float value) {
        return value == Float.MIN_VALUE ? "" : String.valueOf(value);
    }

    @Override
    protected void onStart() {
        maybeLogonToVehicle();
    }

    private void maybeLogonToVehicle() {
        if (isStopped()) return;
        // Both callbacks go on to read the odometer, so a failed logon only means the dongle read
        // may fail later.
        SDKApi.INSTANCE.getVehicleDataRepo().maybeLogon( new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                getOdometerFromDevice();
            }

            @Override
            public void onError(Throwable t) {
                getOdometerFromDevice();
            }
        });
    }

    private void getOdometerFromDevice() {
        if (isStopped()) return;
        // request the odometer value from device
        GetLiveReadingRequest request = GetLiveReadingRequest.create(ObdDongleLiveItemTypeHolder.Code_Odometer);
        samplingScheduler.execute(request, (response, instanceId, req) -> {
            if (isStopped()) return;
            // Any other reply type ends the step with success, so the user is never asked and no
            // manual result is written.
            if (response instanceof GetLiveReadingResponse) {
            } else {
                onSuccess();
                return;
            }
            switch (response.response) {
                case OK:
                    // The device reading is stored before the question is posted, because
                    // gatherResults reads it once the user answers.
                    vehicleOdometer = DongleCommunicationUtils.getOdometer((GetLiveReadingResponse) response);
                    postOdometerQuestion();
                    break;
                default:
                    logger.atDebug().log("Odometer is unavailable on device, skipping manual validation,response: ", (Object)response.response);
                    onSuccess();
            }
        });
    }

    private void postOdometerQuestion() {
        if (isStopped()) return;
        logger.atTrace().log("Posting odometer question.");
        diagnosticsConfigurationManager.postQuestion(BindingQuestionType.ODOMETER);
    }

    // called with the user's answer to the odometer question
    public void onUserAnswerOdometer(String userOdometer) {
        if (isStopped()) return;
        logger.atDebug().log("On user answer 'odometer', value: ", (Object)userOdometer);
        // A null or empty answer ends the step with an input error instead of asking again.
        if(Utils.isNullOrEmpty(userOdometer)) {
            onError(BindingUserInputError.INVALID_BINDING_USER_INPUT.create("Empty or wrong odometer!"));
            return ;
        }
        try {
            // parseFloat ignores surrounding whitespace and accepts exponents: " 1e3 " gives
            // 1000.0. A value such as "12a" throws, and the catch below posts the question again
            // so the user can retry.
            this.userOdometer = Float.parseFloat(userOdometer);
            gatherResults();
        } catch (Exception e){
            logger.atInfo().withCause(e).log("User odometer value is not parsable ({})", userOdometer);
            postOdometerQuestion();
        }
    }

    private void gatherResults(){
        if ( isStopped()) return;
        logger.atTrace().log("Checking odometer value, user: {}, vehicle: ", userOdometer, vehicleOdometer);
        // The user's entry goes in as the reference value and the dongle's reading as the sampled
        // value, under the parameter name "odometer".
        ParameterValidationResultData manualTestResult = new ParameterValidationResultData();
        manualTestResult.setParameterName("odometer");
        manualTestResult.setReferenceValue(valueToString(userOdometer));
        manualTestResult.setSampledValue(valueToString(vehicleOdometer));

        List<ParameterValidationResultData> manualResult = new ArrayList<>(1);
        manualResult.add(manualTestResult);
        // A one-element list replaces whatever manual test results the configuration held before.
        bindingConfiguration.setManualTestResults(manualResult);

        // we are done here
        onSuccess();
    }
}
