/*
 * Runs the shared lifecycle of one binding step: a subclass names its step and does its work in
 * onStart, then reports through onSuccess or onError, which pass the result to the
 * DiagnosticsConfigurationManager. start records the step as started on the
 * BindingConfigurationEntity before onStart runs. onSuccess records it as finished and persists
 * the entity with write, then notifies the manager. A single isStopped flag, set by stop and by
 * onError, is what subclasses check in their async callbacks so that late replies after a stop or
 * failure are dropped. The logging helpers tag each message with the binding reference and the
 * step name.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;

public abstract class  BaseBindingStep {

    private static final String TAG = "DCM";

    protected final DiagnosticsConfigurationManager diagnosticsConfigurationManager;
    protected final SamplingScheduler samplingScheduler;
    protected final BindingConfigurationEntity bindingConfiguration;
    protected final LocationClient locationClient;

    /**
     * Set by stop and onError and never cleared here, so a step instance cannot resume after it
     * has stopped or failed.
     */
    private boolean isStopped;

    /**
     * A fixed pair made of a constant label and the step's name, attached to every log call so
     * messages can be filtered per step.
     */
    protected final String[] TAGS;

    public BaseBindingStep(@NonNull DiagnosticsConfigurationManager diagnosticsConfigurationManager, @NonNull BindingConfigurationEntity bindingConfiguration) {
        this.diagnosticsConfigurationManager = diagnosticsConfigurationManager;
        this.samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
        this.bindingConfiguration = bindingConfiguration;
        locationClient = this.diagnosticsConfigurationManager.getLocationClient();

        // getBindingStep runs from this constructor, before subclass fields are assigned, so
        // implementations must return a value that does not depend on those fields.
        TAGS = new String[] { "BINDING", getBindingStep().toString() };

        // A missing or disconnected scheduler reports the offline error at once and marks the step
        // stopped. A later start still records the step as started, but subclass work guarded by
        // isStopped then does nothing.
        if (samplingScheduler == null || !samplingScheduler.isConnectedToDevice()) {
            onError(SDKExceptionCategory.DongleBindingErrorType.VDC_OFFLINE.wrapSDKError(new SDKError(EError.NOT_CONNECTED_TO_DEVICE)));
        }
    }

    protected abstract DiagnosticsConfigurationManager.BindingStep getBindingStep();

    protected abstract void onStart();

    public void start(){
        bindingConfiguration.setStartedBindingStep(getBindingStep());
        onStart();
    }

    public void stop(){
        // The flag is set before onStop runs, so an override already sees isStopped() as true.
        isStopped =  true;
        onStop();
    }

    protected void onStop() {
        // to override
    }

    protected boolean isStopped() {
        return isStopped;
    }

    protected void onSuccess(){
        d("onSuccess");
        bindingConfiguration.setFinishedBindingStep(getBindingStep());
        // The entity is persisted before the manager is notified, so the finished step is saved
        // first.
        bindingConfiguration.write();
        diagnosticsConfigurationManager.onStepSuccess(getBindingStep());
    }

    protected void onError(SDKException error){
        // Marking the step stopped first makes any callback that arrives later return early, so no
        // further result can be reported.
        isStopped =  true;
        diagnosticsConfigurationManager.onError(error);
    }

    protected void t(String message){
        MobileLogger.t(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, message, TAGS);
    }

    protected void d(String message){
        MobileLogger.d(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, message, TAGS);
    }

    protected void i(String message){
        i(message, null);
    }

    protected void i(String message, Throwable e){
        MobileLogger.i(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, message, e, TAGS);
    }

    protected void w(String message){
        w(message, null);
    }

    protected void w(String message, Throwable e){
        MobileLogger.w(TAG, bindingConfiguration != null ? bindingConfiguration.getBindingReference() : null, message, e, TAGS);
    }


}
