/*
 * Compares the odometer value read from the paired device with a value the user types in, and
 * stores both as a manual test result on the binding configuration. onStart attempts a vehicle
 * logon and then queues a live-reading request. An OK reply stores the device value and posts the
 * ODOMETER question, while NotAvailable or NoResponse finishes the step with no result stored. The
 * caller passes the user's answer back through onUserAnswerOdometer, which parses it and records
 * the pair. Each asynchronous hop checks isStopped first, so a stopped step neither posts
 * questions nor reports an outcome.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.ParameterValidationResultData;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetLiveReadingRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;

import java.util.ArrayList;
import java.util.List;

public class StepPostAutodetectValidationManualTest extends BaseBindingStep {
    /**
     * Both readings start at Float.MIN_VALUE, which valueToString writes as an empty string
     * instead of a number.
     */
    private float userOdometer = Float.MIN_VALUE;
    private float vehicleOdometer = Float.MIN_VALUE;

    public StepPostAutodetectValidationManualTest(
            final DiagnosticsConfigurationManagerImpl configurationManager,
            final BindingConfigurationEntity bindingConfiguration,
            boolean professionalModeInstaller) {
        super(configurationManager, bindingConfiguration);
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.postAutodetectValidationManualTest;
    }

    @Override
    protected void onStart() {
        maybeLogonToVehicle();
    }

    private void maybeLogonToVehicle() {
        if (isStopped()) {
            return;
        }
        // Both outcomes continue to the odometer read, so a failed logon does not end the step and
        // the device is queried either way.
        SDKApi.INSTANCE.getVehicleDataRepo().maybeLogon(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                getOdometerFromDevice();
            }

            @Override
            public void onError(Throwable throwable) {
                getOdometerFromDevice();
            }
        });
    }

    private void getOdometerFromDevice() {
        if (isStopped()) {
            return;
        }
        // The request is queued with priority on the sampling scheduler. The reply comes back on
        // the callback, where isStopped is checked again because the step may have been stopped
        // while the request was pending.
        samplingScheduler.queuePriority(GetLiveReadingRequest.create(33), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(final DongleResponse response, @NonNull final IBTClient.ResponseCode code, @Nullable final DongleRequest request) {
                if (isStopped()) {
                    return;
                }
                // A reply of another type, or any response code other than those listed, ends the
                // step through onError with an unexpected-device-response error.
                if (response instanceof GetLiveReadingResponse) {
                    switch (response.response) {
                        case OK:
                            vehicleOdometer = DongleCommunicationUtils.getOdometer((GetLiveReadingResponse) response);
                            postOdometerQuestion();
                            break;
                        // A device that cannot supply the odometer is not treated as an error: the
                        // step succeeds and setManualTestResults is never called.
                        case NotAvailable:
                        case NoResponse:
                            d("Odometer is unavailable on device, skipping manual validation, response: " + response.response);
                            onSuccess();
                            break;
                        default:
                            onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("pool Odometer value", response, code));
                            break;
                    }
                } else {
                    onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse("pool Odometer value", response, code));
                }
            }
        });
    }

    /**
     * This question can be posted more than once, because onUserAnswerOdometer calls it again when
     * the answer cannot be parsed.
     */
    private void postOdometerQuestion() {
        if (isStopped()) {
            return;
        }
        t("postOdometerQuestion");
        diagnosticsConfigurationManager.postQuestion(EBindingQuestionType.ODOMETER);
    }

    /**
     * Entry point for the user's answer to the ODOMETER question. It must follow
     * postOdometerQuestion so that vehicleOdometer already holds the device value. Null or empty
     * input fails the step with INPUT_EMPTY_OR_WRONG_ODOMETER, while non-numeric input such as
     * "12k" only re-posts the question.
     */
    public void onUserAnswerOdometer(final String userOdometer) {
        if (isStopped()) {
            return;
        }
        d("onUserAnswerOdometer, value: " + userOdometer);
        if (Utils.isNullOrEmpty(userOdometer)) {
            onError(SDKExceptionCategory.BindingUserInputErrorType.INVALID_BINDING_USER_INPUT.wrapSDKError(new BindingError(BindingErrorType.INPUT_EMPTY_OR_WRONG_ODOMETER)));
            return;
        }
        try {
            // Float.parseFloat accepts forms like "12345.6" or "1.2e4"; anything it rejects throws
            // and lands in the catch below.
            this.userOdometer = Float.parseFloat(userOdometer);
            gatherResults();
        } catch (Exception e) {
            i("User odometer value is not parsable (" + userOdometer + ") " + e.getMessage());
            postOdometerQuestion();
        }
    }

    private void gatherResults() {
        if (isStopped()) {
            return;
        }
        t("Checking odometer value, user: " + userOdometer + ", vehicle: " + vehicleOdometer);
        // Builds a single-entry list with the user's value as the reference value and the device's
        // as the sampled value, e.g. "12345.0" and "12350.5". No comparison is made here; both are
        // stored only as strings.
        final ParameterValidationResultData odometerValidationResults = new ParameterValidationResultData();
        odometerValidationResults.setParameterName("odometer");
        odometerValidationResults.setReferenceValue(valueToString(userOdometer));
        odometerValidationResults.setSampledValue(valueToString(vehicleOdometer));
        List<ParameterValidationResultData> ret = new ArrayList<>(1);
        ret.add(odometerValidationResults);
        bindingConfiguration.setManualTestResults(ret);
        onSuccess();
    }

    /**
     * Returns "" for the Float.MIN_VALUE marker and String.valueOf otherwise, so 12345.6f becomes
     * "12345.6".
     */
    private static String valueToString(final float value) {
        return value == Float.MIN_VALUE ? "" : String.valueOf(value);
    }
}
