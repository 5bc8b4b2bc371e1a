package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;

public interface IBindingStepListener {
    /**
     * Call it when a binding step finishes successfully.
     *
     * @param step Binding step
     */
    void onStepSuccess(DiagnosticsConfigurationManager.BindingStep step);
}
