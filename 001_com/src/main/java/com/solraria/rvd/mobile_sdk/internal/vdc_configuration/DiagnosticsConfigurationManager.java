package com.solraria.rvd.mobile_sdk.internal.vdc_configuration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.BindingProcessStatus;
import com.solraria.rvd.mobile_sdk.EBindingQuestionType;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.IBindingStepListener;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.BaseBindingStep;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepAssignDongleToDevice;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepAutodetect;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepDownloadConfiguration;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepFeedback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepInitial;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepInstallConfiguration;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepKType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationEcuLearning;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationManualTest;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationSelfTest;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepSendValidationResultAddEcusToVehicle;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepSendValidationResultTestResults;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepStoreVinAndSubscriptionHash;

/*
 * Interface describing the behavior and methods expected from a Diagnostics Configuration Manager.
 *
 */
public interface DiagnosticsConfigurationManager extends IBindingStepListener {

    /**
     * Contains the steps defined for the binding process, so that all classes can use it to refer
     * the configuration process steps.
     */
    enum BindingStep {

        // Important: Consider Binding Step order when adding new steps, since its order matters
        // for progress computation and for getPreviousStep.

        none(0, null, BindingStepRequirement.none),
        /**
         * Weights sum to 26 with none at 0, so finishing initial alone gives 2/26 of the progress.
         */
        initial(2, StepInitial.class, BindingStepRequirement.none),
        kType(2, StepKType.class, BindingStepRequirement.network),
        autodetect(8, StepAutodetect.class, BindingStepRequirement.networkAndBluetooth),
        downloadConfiguration(1, StepDownloadConfiguration.class, BindingStepRequirement.network),
        installConfiguration(4, StepInstallConfiguration.class, BindingStepRequirement.bluetooth),
        assignDongleToDevice(1, StepAssignDongleToDevice.class, BindingStepRequirement.network),
        storeVinAndSubscriptionHash(1, StepStoreVinAndSubscriptionHash.class, BindingStepRequirement.bluetooth),
        postAutodetectValidationEcuLearning(1, StepPostAutodetectValidationEcuLearning.class, BindingStepRequirement.bluetooth),
        postAutodetectValidationSelfTest(2, StepPostAutodetectValidationSelfTest.class, BindingStepRequirement.bluetooth),
        postAutodetectValidationManualTest(1, StepPostAutodetectValidationManualTest.class, BindingStepRequirement.bluetooth),
        sendValidationResultReportTestResults(1, StepSendValidationResultTestResults.class, BindingStepRequirement.network),
        sendValidationResultAddEcusToVehicle(1, StepSendValidationResultAddEcusToVehicle.class, BindingStepRequirement.network),
        feedback(1, StepFeedback.class, BindingStepRequirement.none);

        /**
         * Sum of all step weights, computed once when the enum loads; the base for progress
         * fractions.
         */
        public static final int progressWeightSum;

        static {
            int sum = 0;
            // values() is in declaration order, so the sum changes whenever a step is added or
            // reweighted.
            for (BindingStep bindingStep : BindingStep.values()) {
                sum += bindingStep.progressWeight;
            }
            progressWeightSum = sum;
        }

        public final BindingStepRequirement requirements;
        /**
         * Unlike the other fields this is not final, so any caller can swap the step class at run
         * time.
         */
        public Class<? extends BaseBindingStep> stepClass;
        public final int progressWeight;

        BindingStep(int stepWeight, Class<? extends BaseBindingStep> stepClass, BindingStepRequirement requirements) {
            this.requirements = requirements;
            this.stepClass = stepClass;
            this.progressWeight = stepWeight;
        }


        /**
         * Sum of the weights of all steps declared before the given one, excluding it; kType gives
         * 0 + 2 = 2, feedback gives 25.
         */
        public static int getTotalWeightProgresFor(BindingStep bindingStep) {
            int sum = 0;
            for (BindingStep step : BindingStep.values()) {
                // Stops at the first match; a step absent from values() would add every weight.
                if (step == bindingStep) {
                    break;
                }
                sum += step.progressWeight;
            }
            return sum;
        }

        /**
         * Step declared just before this one; none returns itself, since the ordinal is clamped at
         * 0.
         */
        public BindingStep getPreviousStep() {
            final int prevOrdinal = Math.max(this.ordinal() - 1, 0);
            return BindingStep.values()[prevOrdinal];
        }
    }

    /**
     * Enumerator defining all binding steps requirements
     */
    enum BindingStepRequirement {
        /**
         * Each value states which of network and Bluetooth a step needs before it can run.
         */
        networkAndBluetooth, network, bluetooth, none;


        /**
         * True when the inputs meet this requirement; none is satisfied even with both false.
         */
        public boolean areRequirementsSatisfied(boolean networkAvailable, boolean deviceBluetoothEnabled) {
            // Every constant has a case, so this default is never returned.
            boolean result = false;
            switch (this) {
                case networkAndBluetooth:
                    result = networkAvailable && deviceBluetoothEnabled;
                    break;
                case network:
                    result = networkAvailable;
                    break;
                case bluetooth:
                    result = deviceBluetoothEnabled;
                    break;
                case none:
                    result = true;
                    break;
            }
            return result;
        }
    }

    /**
     * Named "maybe": the call need not start a binding.
     */
    void maybeStartBinding();

    /**
     * This method is to be called when information brought from the Dongle gives suspicious results
     *
     * @param result Boolean result of recover (true, success, false, fail)
     */
    void recoverWarningFromUser(BindingProcessStatus.BindingWarning warning, Boolean result);

    /**
     * Step specific question, used for the post autodetect validation screen
     *
     * @param questionType The type of question to respond
     * @param answer       The result of the question
     */
    void onUserAnswerBindingInput(@NonNull EBindingQuestionType questionType, @Nullable String answer);

    /**
     * Stop counterpart to maybeStartBinding; its effect is defined by the implementation.
     */
    void stopBinding();

    LocationClient getLocationClient();

    void postWarning(BindingProcessStatus.BindingWarning warning);

    void postQuestion(EBindingQuestionType questionType);

    void postProgressChange(float progress);

    float getProgress();

    /**
     * @return The encapsulated Binding configuration entity
     */
    BindingConfigurationEntity getBindingConfiguration();

    /**
     * The context object is passed along with the event unchanged and untyped.
     */
    void postNotification(IEventsInterface.Event event, Object contextObject);

    /**
     * Notify the manager the process has found an error. Can be called by a module or by
     * the manager itself
     *
     * @param e A custom SDK exception describing the encountered situation.
     */
    void onError(SDKException e);

    /**
     * Resume counterpart to maybeStartBinding, under the same "maybe" naming.
     */
    void maybeResumeBinding();

    Context getContext();
}
