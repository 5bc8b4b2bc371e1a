package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.BindingQuestion;
import com.solraria.rvd.mobile_sdk.BindingStatus;
import com.solraria.rvd.mobile_sdk.errors.SDKException;

/**
 * These are the callbacks for BINDING events.
 */
public interface OnBindingEvents {

    /**
     * Called when binding started.
     */
    default void onBindingStarted() {
    }

    /**
     * Called when binding process was interrupted (car/dongle disconnected).
     *
     * @param error Error describing reason.
     */
    default void onBindingError(final SDKException error) {
    }

    /**
     * Called when binding process has been finished. DOES NOT indicate error.
     * Use {@code BindingStatusHelper} to verify if binding succeed.
     */
    default void onBindingFinished() {
    }

    /**
     * Called when binding is not needed, e.g. binding process is already finished.
     */
    default void onBindingNotNeeded() {
    }

    /**
     * Called when binding progress has been changed.
     *
     * @param progress Progress from 0.0 to 1.0.
     */
    default void onBindingProcessChanged(final float progress) {
    }

    /**
     * Called when user input is need.
     *
     * @param bindingQuestion Binding question, that fired event.
     */
    default void onBindingUserInput(final BindingQuestion bindingQuestion) {
    }

    /**
     * Called when binding warning occurred, ie. if specific VIN is used.
     *
     * @param warning Binding warning code.
     */
    default void onBindingWarning(final BindingStatus.BindingWarning warning) {
    }

    /**
     * Deprecated.
     * Use onBindingError(final SDKException error), that returns BindingException, instead.
     */
    @Deprecated
    default void onBindingCanBeResumed() {
    }
}
