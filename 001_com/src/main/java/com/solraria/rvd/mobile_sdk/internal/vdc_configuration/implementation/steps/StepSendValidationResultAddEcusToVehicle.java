/*
 * Uploads the level-2 learn data gathered during binding to the backend, attaching the ECUs to the
 * paired device under the current binding reference. onStart either succeeds at once when
 * DEV_SKIP_STORE_ECUS_WITH_VEHICLE is set, or calls storeEcuWithVehicle. storeEcuWithVehicle
 * obtains a DeviceClient from the session and then calls addEcusToDevice. Both nested callbacks
 * check isStopped before reporting and turn failures into binding errors.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleEcuList;
import com.solraria.rvd.mobile_sdk.internal.logic.response.Level2LearnResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

public class StepSendValidationResultAddEcusToVehicle extends BaseBindingStep {

    /**
     * Created once per step from the manager's context; it supplies the DeviceClient used for the
     * upload.
     */
    private final DeviceClientSession deviceClientSession;
    private Level2LearnResponse level2LearnResponse;

    public StepSendValidationResultAddEcusToVehicle(
            final DiagnosticsConfigurationManagerImpl configurationManager,
            final BindingConfigurationEntity bindingConfiguration) {
        super(configurationManager, bindingConfiguration);
        deviceClientSession = SessionFactory.createDeviceClientSession(configurationManager.context);
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.sendValidationResultAddEcusToVehicle;
    }

    @Override
    protected void onStart() {
        if (isStopped()) {
            return;
        }
        // This is a static flag on the manager. When it is set, the step reports success without
        // any network call.
        if (DiagnosticsConfigurationManagerImpl.DEV_SKIP_STORE_ECUS_WITH_VEHICLE) {
            d("DEV_SKIP_STORE_ECUS_WITH_VEHICLE");
            onSuccess();
            return;
        }
        storeEcuWithVehicle();
    }

    private void storeEcuWithVehicle() {
        if (isStopped()) {
            return;
        }
        t("storeEcuWithVehicle");
        deviceClientSession.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                t("deviceClientSession.runOnClient onSuccess");
                if (isStopped()) {
                    return;
                }
                VehicleEcuList ecus = new VehicleEcuList();
                // The list is filled from getLevel2LearnData, so it holds whatever earlier steps
                // stored there. The device serial comes from the saved paired device.
                ecus.addAll(bindingConfiguration.getLevel2LearnData());
                d("VehicleEcuList=" + ecus.toString());
                client.addEcusToDevice(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn, ecus, bindingConfiguration.getBindingReference(), new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        t("client.addEcusToDevice onSuccess");
                        if (isStopped()) {
                            return;
                        }
                        // Qualified with the outer class because the anonymous callback has its
                        // own onSuccess; an unqualified call would re-enter the callback instead
                        // of finishing the step.
                        StepSendValidationResultAddEcusToVehicle.this.onSuccess();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isStopped()) {
                            return;
                        }
                        i("Error during store ecus with vehicle: " + throwable.getMessage());
                        // When isBackend429 matches, the error is reported as
                        // BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS with
                        // LICENSE_POLICY_NOT_ALLOW_REBINDING, and the throwable is not attached.
                        // Every other error keeps the throwable as the cause of
                        // STORE_ECUS_WITH_VEHICLE_ERROR.
                        if (SDKExceptionCategory.NetworkErrorType.isBackend429(throwable)) {
                            StepSendValidationResultAddEcusToVehicle.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
                        } else {
                            StepSendValidationResultAddEcusToVehicle.this.onError(SDKExceptionCategory.DongleBindingErrorType.STORE_ECUS_WITH_VEHICLE_ERROR.addCauseAndWrapError(throwable, new BindingError(BindingErrorType.STORE_ECUS_WITH_VEHICLE_ERROR)));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                if (isStopped()) {
                    return;
                }
                StepSendValidationResultAddEcusToVehicle.this.onError(SDKExceptionCategory.DongleBindingErrorType.STORE_ECUS_WITH_VEHICLE_ERROR.addCauseAndWrapError(throwable, new BindingError(BindingErrorType.STORE_ECUS_WITH_VEHICLE_ERROR)));
            }
        });
    }
}
