/*
 * Runs the dongle's LEVEL_2_LEARN command as a binding step and stores the result in the binding
 * configuration. onStart queues the request on samplingScheduler through queuePriority. The
 * callback then does one of three things: it accepts previously stored learn data when the dongle
 * fails, it reports SAFE_ECU_LEARNING_FAILURE, or it turns a Level2LearnResponse into a list of
 * hex strings saved as level2LearnData before reporting success. Responses that arrive after the
 * step is stopped are ignored.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.Level2LearnResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;

import java.util.ArrayList;
import java.util.List;

public class StepPostAutodetectValidationEcuLearning extends BaseBindingStep {

    public StepPostAutodetectValidationEcuLearning(DiagnosticsConfigurationManagerImpl dcm, BindingConfigurationEntity bindingConfigurationEntity) {
        super(dcm, bindingConfigurationEntity);
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.postAutodetectValidationEcuLearning;
    }

    @Override
    protected void onStart() {
        safeEcuLearning();
    }
    private void safeEcuLearning() {
        if (isStopped()) {
            return;
        }

        d("safeEcuLearning");

        samplingScheduler.queuePriority(DongleRequest.create(EDongleCommand.LEVEL_2_LEARN),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse dongleResponse, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest dongleRequest) {
                        // The step can be stopped while the command waits in the queue; a late
                        // response is then dropped without any report.
                        if (isStopped()) {
                            return;
                        }
                        // Only a non-OK response enters this branch; an OK one must still parse as
                        // Level2LearnResponse below.
                        if (!DongleCommunicationUtils.isOkResponse(dongleResponse)) {

                            // A failed (or missing) response is tolerated when learn data is already stored
                            if ((null == dongleResponse || dongleResponse.response == EDongleResponse.Failed) &&
                                    StepPostAutodetectValidationEcuLearning.this.bindingConfiguration.getLevel2LearnData() != null) {
                                onSuccess();
                                return;
                            }

                            // Any other non-OK outcome, such as a different response code or no
                            // stored learn data, fails the step.
                            onError(SDKExceptionCategory.DongleBindingErrorType.SAFE_ECU_LEARNING_FAILURE.wrapSDKError(
                                    new BindingError(BindingErrorType.LEVEL_2_LEARN, "Invalid response during 0x39 cmd")));
                            return;
                        }

                        // A null result here fails the step with the same error as a non-OK
                        // response.
                        Level2LearnResponse level2LearnResponse = DongleCommunicationUtils.isValidResponse(dongleResponse, responseCode, Level2LearnResponse.class);
                        if (null == level2LearnResponse) {
                            onError(SDKExceptionCategory.DongleBindingErrorType.SAFE_ECU_LEARNING_FAILURE.wrapSDKError(
                                    new BindingError(BindingErrorType.LEVEL_2_LEARN, "Invalid response during 0x39 cmd")));
                            return;
                        }

                        i("Saving Safe-Ecu-Learning results (LEVEL_2_LEARN), data: " + level2LearnResponse);
                        // Stored order is fixed: safeEcu, level2ECUFlags, level1Suppressed, then
                        // every byte of each checkLiveItems array in sequence, each as one hex
                        // string. For example, two live-item arrays of 2 bytes give 3 + 4 = 7
                        // entries.
                        List<String> vehicleEcuList = new ArrayList<>();
                        vehicleEcuList.add(DongleCommunicationUtils.ubyteToHexStr(level2LearnResponse.safeEcu));
                        vehicleEcuList.add(DongleCommunicationUtils.ubyteToHexStr(level2LearnResponse.level2ECUFlags));
                        vehicleEcuList.add(DongleCommunicationUtils.ubyteToHexStr(level2LearnResponse.level1Suppressed));
                        for (byte[] bytes : level2LearnResponse.checkLiveItems) {
                            for (byte b : bytes) {
                                vehicleEcuList.add(DongleCommunicationUtils.ubyteToHexStr(b));
                            }
                        }
                        // Replaces any earlier learn data; a stored list is what lets a later
                        // failed response above still count as success.
                        StepPostAutodetectValidationEcuLearning.this.bindingConfiguration.setLevel2LearnData(vehicleEcuList);
                        onSuccess();
                    }
                });
    }
}
