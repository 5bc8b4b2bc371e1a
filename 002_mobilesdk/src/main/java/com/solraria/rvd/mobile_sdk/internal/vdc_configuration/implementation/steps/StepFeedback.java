/*
 * Binding step that clears events and the reboot flag through the vehicle data repository, reads
 * which live readings are available, and puts them to the user as a BINDING_FEEDBACK question
 * posted through the manager. The step does not finish on its own: it succeeds only when
 * onFeedbackInput() is called. Failures along the way are logged and the flow carries on, rather
 * than ending the step in error.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.BindingFeedback;
import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.Map;

public class StepFeedback extends BaseBindingStep {
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("FEEDBACK");

    public StepFeedback(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfigurationEntity) {
        super(diagnosticsConfigurationManager, bindingConfigurationEntity);

    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.feedback;
    }

    @Override
    protected void onStart() {
        clearEventsRebootFlag();
    }

    private void clearEventsRebootFlag() {
        logger.atTrace().log("Clear events and reboot flag.");
        // Both outcomes lead on to getAndShowFeedback, so a failed clear does not hold back the
        // feedback question.
        SDKApi.INSTANCE.getVehicleDataRepo().clearEvents_Reboot(new TApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean commandWasSend) {
                getAndShowFeedback();
            }

            @Override
            public void onError(Throwable error) {
                logger.atWarning().withCause(error).log("Error during clearing reboot flag.");
                getAndShowFeedback();
            }
        });
    }

    private void getAndShowFeedback() {
        if (isStopped()) {
            return;
        }
        SDKApi.INSTANCE.getVehicleDataRepo().getAvailableLiveReadingParsed(new TApiCallback<Map<LiveReadingId, Boolean>>() {
            @Override
            public void onSuccess(Map<LiveReadingId, Boolean> result) {
                if (result == null || result.size() == 0) {
                    logger.atWarning().log("Empty supported live readings from application entity.");
                } else {
                    // Builds a log line such as "3:1, 7:0, ", where 1 marks a reading flagged true
                    // and 0 one flagged false.
                    String ret = "";
                    for (LiveReadingId id : result.keySet()) {
                        ret += String.valueOf(id.id) + ':' + (result.get(id) ? '1' : '0');
                        ret += ", ";
                    }
                    logger.atInfo().log("Supported live readings: " + ret);
                }

                // The question is posted whether the readings map is filled, empty or null, so the
                // feedback can still be asked for.
                BindingFeedback feedback = new BindingFeedback(result);
                BindingQuestion q = new BindingQuestion(BindingQuestionType.BINDING_FEEDBACK, null, null, feedback);
                diagnosticsConfigurationManager.postNotification(IEventsInterface.Event.BINDING_USER_INPUT, q);
            }

            @Override
            public void onError(Throwable error) {
                logger.atWarning().withCause(error).log("Error during getting available LiveReadings.");
                // Feedback is asked for with no known readings, as for an empty result.
                onSuccess(null);
            }
        });
    }


    /**
     * Completes the step once feedback input comes in, unless the step was stopped in the
     * meantime.
     */
    public void onFeedbackInput() {
        if (isStopped()) {
            return;
        }
        onSuccess();
    }
}
