/*
 * Abstract base for one step of binding a dongle: it records the step's progress in the shared
 * BindingConfigurationEntity and reports each outcome to the DiagnosticsConfigurationManager.
 * start() marks the step as started, persists it, then hands over to the subclass's onStart(), and
 * the subclass later calls onSuccess() or onError(). A stopped flag, set by stop() or by an error,
 * is what subclasses check in their asynchronous callbacks so that late results are ignored.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;

public abstract class BaseBindingStep {
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("BASE");

    protected final DiagnosticsConfigurationManager diagnosticsConfigurationManager;
    protected final DongleCommandQueue samplingScheduler;
    protected final BindingConfigurationEntity bindingConfiguration;
    protected final LocationClient locationClient;

    /**
     * Never reset to false, so after stop() or an error every subclass check of isStopped() stays
     * true for the life of this instance.
     */
    private boolean isStopped;

    public BaseBindingStep(@NonNull DiagnosticsConfigurationManager diagnosticsConfigurationManager, @NonNull BindingConfigurationEntity bindingConfigurationEntity) {
        this.diagnosticsConfigurationManager = diagnosticsConfigurationManager;
        samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
        this.bindingConfiguration = bindingConfigurationEntity;
        this.locationClient = this.diagnosticsConfigurationManager.getLocationClient();
        // A missing scheduler or one with no device connection reports VDC_OFFLINE at once;
        // because onError also sets the stopped flag, a later start() still records the step, but
        // subclass checks of isStopped() then skip their work.
        if(samplingScheduler == null || !samplingScheduler.isConnectedToDevice()) {
            onError(DongleBindingError.VDC_OFFLINE.create());
        }
    }

    public abstract DiagnosticsConfigurationManager.BindingStep getBindingStep();

    /**
     * Start current step, saves information about the step to the BindingConfigurationEntity, and starts executing custom logic
     */
    public void start() {
        bindingConfiguration.setStartedBindingStep(getBindingStep());
        // The started step is written before onStart runs, so it is persisted even if the step
        // later fails or never finishes.
        bindingConfiguration.write();
        onStart();
    }

    protected abstract void onStart();

    public void stop() {
        isStopped = true;
        onStop();
    }

    protected void onStop() {
    }

    protected boolean isStopped() {
        return isStopped;
    }

    protected void onSuccess() {
        logger.atDebug().log("On successful binding step.");
        // The finished step is persisted before the manager is told, so whatever the manager does
        // next finds it already recorded.
        bindingConfiguration.setFinishedBindingStep(getBindingStep());
        bindingConfiguration.write();
        diagnosticsConfigurationManager.onStepSuccess(getBindingStep());
    }

    protected void onError(SDKException e) {
        isStopped = true;
        diagnosticsConfigurationManager.onError(e);
    }
}
