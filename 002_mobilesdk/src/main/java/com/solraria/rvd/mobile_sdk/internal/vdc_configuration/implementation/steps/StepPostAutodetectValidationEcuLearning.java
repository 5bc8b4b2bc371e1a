/*
 * Asks the device for its level-2 ECU learning data as one binding step and stores the result in
 * the binding configuration. onStart skips straight to success when no resolved ECUs are recorded;
 * otherwise safeEcuLearning sends one LEVEL_2_LEARN request through samplingScheduler. The write
 * callback then picks success, a skip, or a SAFE_ECU_LEARNING_FAILURE error from the response.
 * Each entry point checks isStopped first, so a step that has been stopped reports nothing.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.Level2LearnResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Step for the safe ECU learning process
 * <p>
 * This step is part of the binding process
 * <p>
 * This step sends the LEVEL_2_LEARN command to the device and stores the returned
 * learning container in the binding configuration
 *
 */
public class StepPostAutodetectValidationEcuLearning extends BaseBindingStep {
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("ECU-LEARING");

    public StepPostAutodetectValidationEcuLearning(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfiguration) {
        super(diagnosticsConfigurationManager, bindingConfiguration);
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.postAutodetectValidationEcuLearning;
    }

    @Override
    protected void onStart() {
        // The null check comes first so isEmpty is never called on null. With no resolved ECUs
        // there is nothing to learn, so the step succeeds without contacting the device.
        if (bindingConfiguration.getResolvedEcus() == null || bindingConfiguration.getResolvedEcus().isEmpty()) {
            logger.atInfo().log("No resolved ecus found in binding configuration! Skipping " + getBindingStep());
            onSuccess();
            return;
        }
        safeEcuLearning();
    }

    /**
     * Requests the LEVEL2 ECU-Learning Container from the dongle and stores it.
     */
    private void safeEcuLearning() {
        // The step may already be stopped when this runs; returning here avoids sending a request
        // for it.
        if (isStopped()) {
            return;
        }
        logger.atDebug().log("Safe ecu learning.");

        samplingScheduler.execute(DongleRequest.create(EDongleCommand.LEVEL_2_LEARN), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest req) {
                // The response can arrive after the step was stopped; returning here keeps a
                // stopped step from reporting success or error.
                if (isStopped()) {
                    return;
                }
                // check if the response is OK
                if (!DongleCommunicationUtils.isOkResponse(response)) {
                    // A NoDiagConfigLoaded answer is treated as a skip. The step succeeds and
                    // leaves the stored learn data unchanged.
                    if (response != null && response.response == EDongleResponse.NoDiagConfigLoaded) {
                        logger.atInfo().log("Received {} response, skipping.", response);
                        onSuccess();
                    } else if (response == null || response.response == EDongleResponse.Failed) {
                        // A Failed or missing response is an error only when the configuration
                        // holds no learn data yet. Learn data that is already present is kept, and
                        // the step succeeds with it.
                        if (bindingConfiguration.getLevel2LearnData() == null) {
                            // device does not return a valid LEVEL2 Learn Container
                            onError(DongleBindingError.SAFE_ECU_LEARNING_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(req.cmd, response, code)));
                        } else {
                            // learn data is already stored from an earlier attempt
                            onSuccess();
                        }
                    } else {
                        // Any other non-OK response code always ends the step with an error.
                        onError(DongleBindingError.SAFE_ECU_LEARNING_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(req.cmd, response, code)));
                    }
                } else {
                    // check if the response is valid
                    Level2LearnResponse level2LearnResponse = DongleCommunicationUtils.isValidResponse(response, code, Level2LearnResponse.class);
                    // A null result here means the OK response could not be read as a
                    // Level2LearnResponse, so it is reported like an unexpected device answer.
                    if (level2LearnResponse == null) {
                        onError(DongleBindingError.SAFE_ECU_LEARNING_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(req.cmd, response, code)));
                    } else {
                        // device return a valid LEVEL2 Learn Container, responses are stored as hex strings
                        logger.atInfo().log("Saving Safe-Ecu-Learning results (LEVEL_2_LEARN), data: " + level2LearnResponse);
                        // The list order is fixed: safe ECU, level-2 flags, level-1 suppressed,
                        // then the check-live items flattened byte by byte. Each entry is one hex
                        // string. For example, two check-live items of 3 bytes each give 3 + 6 = 9
                        // entries.
                        List<String> vehicleEcuList = new ArrayList<>();

                        vehicleEcuList.add(DongleCommunicationUtils.ubyteToHexStr(level2LearnResponse.safeEcu));
                        vehicleEcuList.add(DongleCommunicationUtils.ubyteToHexStr(level2LearnResponse.level2ECUFlags));
                        vehicleEcuList.add(DongleCommunicationUtils.ubyteToHexStr(level2LearnResponse.level1Suppressed));
                        for (byte[] checkLiveItem : level2LearnResponse.checkLiveItems) {
                            for (byte b : checkLiveItem) {
                                vehicleEcuList.add(DongleCommunicationUtils.ubyteToHexStr(b));
                            }
                        }

                        // This replaces any list stored before. The Failed branch above relies on
                        // this value on a later attempt.
                        bindingConfiguration.setLevel2LearnData(vehicleEcuList);

                        // Success is reported only after the data is stored, so later steps see it
                        // in the configuration.
                        onSuccess();
                    }
                }
            }
        });
    }

}
