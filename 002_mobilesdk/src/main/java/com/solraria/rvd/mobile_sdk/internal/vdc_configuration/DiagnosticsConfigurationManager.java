/*
 * Declares the contract that drives vehicle binding, spanning the controller and its steps:
 * starting, stopping and resuming binding, taking user answers and warning decisions, posting
 * progress, questions, notifications, warnings and errors, and handing out the context, location
 * client and shared BindingConfigurationEntity. Because it extends IBindingStepListener, the same
 * object also receives step callbacks. The nested BindingStep enum lists the steps in declaration
 * order. Each step carries a progress weight, its BaseBindingStep subclass and a
 * BindingStepRequirement saying whether network and/or Bluetooth must be available. That order
 * drives both the progress sums and getPreviousStep.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.BindingQuestionType;
import com.solraria.rvd.mobile_sdk.BindingStatus;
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
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepInstallSsliConfiguration;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepKType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationEcuLearning;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationManualTest;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepPostAutodetectValidationSelfTest;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepSendValidationResultAddEcusToVehicle;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepSendValidationResultTestResults;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps.StepStoreVinAndSubscriptionHash;

public interface DiagnosticsConfigurationManager extends IBindingStepListener {
    void maybeStartBinding();

    void stopBinding();

    void maybeResumeBinding();

    void onUserAnswerBindingInput(@NonNull BindingQuestionType answerType, @Nullable String answer);

    void recoverWarningFromUser(BindingStatus.BindingWarning type, Boolean shouldResolve);

    Context getContext();

    LocationClient getLocationClient();

    void postNotification(IEventsInterface.Event event, Object parameter);

    void postProgressChange(float progress);

    void postQuestion(BindingQuestionType questionType);

    BindingConfigurationEntity getBindingConfiguration();

    float getProgress();

    void onError(SDKException exception);

    void postWarning(BindingStatus.BindingWarning type);

    /**
     * What a BindingStep declares it needs, tested against the current network and Bluetooth
     * availability flags.
     */
    enum BindingStepRequirement {
        networkAndBluetooth,
        network,
        bluetooth,
        none;


        /**
         * networkAndBluetooth needs both flags true, network and bluetooth each look only at their
         * own flag, and none is always satisfied. For example, (true, false) satisfies network but
         * not networkAndBluetooth or bluetooth.
         */
        public boolean areRequirementsSatisfied(boolean isNetworkAvailable, boolean isBluetoothAvailable) {
            boolean areRequirementsSatisfied = false;
            switch (this) {
                case networkAndBluetooth:
                    areRequirementsSatisfied = isNetworkAvailable && isBluetoothAvailable;
                    break;
                case network:
                    areRequirementsSatisfied = isNetworkAvailable;
                    break;
                case bluetooth:
                    areRequirementsSatisfied = isBluetoothAvailable;
                    break;
                case none:
                    areRequirementsSatisfied = true;
                    break;
            }

            return areRequirementsSatisfied;
        }
    }

    /**
     * Declaration order is the step order: values() and ordinal() are used for both the progress
     * sums and getPreviousStep, so inserting or moving a constant changes the progress figures and
     * the previous step of its neighbours.
     */
    enum BindingStep {
        /**
         * Weight 0 and no step class; it is the default of both step fields in
         * BindingConfigurationEntity and the floor that getPreviousStep clamps to.
         */
        none(0, null, BindingStepRequirement.none),
        initial(2, StepInitial.class, BindingStepRequirement.none),
        kType(2, StepKType.class, BindingStepRequirement.network),
        autodetect(8, StepAutodetect.class, BindingStepRequirement.networkAndBluetooth),
        ssliConfiguration(4, StepInstallSsliConfiguration.class, BindingStepRequirement.networkAndBluetooth),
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

        public final BindingStepRequirement requirements;
        public final int progressWeight;
        public Class<? extends BaseBindingStep> stepClass;

        /**
         * Sum of all weights, filled once in the static block below.
         */
        public static final int progressWeightSum;

        static {
            int sum = 0;

            for (BindingStep bindingStep : BindingStep.values()) {
                sum += bindingStep.progressWeight;
            }

            progressWeightSum = sum;
        }

        BindingStep(int progressWeight, Class<? extends BaseBindingStep> stepClass, BindingStepRequirement requirements) {
            this.requirements = requirements;
            this.stepClass = stepClass;
            this.progressWeight = progressWeight;
        }

        /**
         * Adds the weights of every step declared before the given one, excluding the step itself.
         * For example, autodetect gives none 0 + initial 2 + kType 2 = 4, and feedback gives 29.
         * For null the loop never breaks and returns the full 30.
         */
        public static int getTotalWeightProgresFor(BindingStep bindingStep) {
            int sum = 0;

            for (BindingStep bindingStepEnum : BindingStep.values()) {
                if (bindingStepEnum == bindingStep) {
                    break;
                } else {
                    sum += bindingStepEnum.progressWeight;
                }
            }

            return sum;
        }

        /**
         * Steps one ordinal back, clamped at 0, so initial returns none and none returns none.
         */
        public BindingStep getPreviousStep() {
            return BindingStep.values()[Math.max(ordinal() - 1, 0)];
        }
    }
}
