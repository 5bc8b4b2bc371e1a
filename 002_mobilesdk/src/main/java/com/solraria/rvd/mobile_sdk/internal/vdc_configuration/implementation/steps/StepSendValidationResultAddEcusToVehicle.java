/*
 * Uploads the ECUs learned during binding: when the binding configuration holds level 2 learn
 * data, it gets a DeviceClient through the session, copies that data into a VehicleEcuList, and
 * sends it with the paired device's serial number and the binding reference. A successful upload
 * completes the step. A backend 429 reply becomes a too-many-requests binding error, and any other
 * failure is wrapped as a store-ECUs error. Each callback checks isStopped before reporting, so a
 * stopped step stays silent.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleEcuList;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.response.Level2LearnResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

/**
 * Sends the level 2 learn data of the binding configuration to the backend,
 * adding the ecus to the paired device.
 */
public class StepSendValidationResultAddEcusToVehicle extends BaseBindingStep {
    private final DeviceClientSession deviceClientSession;

    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("ADD-ECUS");

    private Level2LearnResponse level2LearnResponse;

    public StepSendValidationResultAddEcusToVehicle(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
                                                    BindingConfigurationEntity bindingConfiguration) {
        super(diagnosticsConfigurationManager, bindingConfiguration);
        // One session is built per step instance from the manager's context and reused by
        // storeEcuWithVehicle.
        this.deviceClientSession = NetworkFactory.createDeviceClientSession(diagnosticsConfigurationManager.context);
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.sendValidationResultAddEcusToVehicle;
    }

    @Override
    protected void onStart() {
        // without level 2 learn data there is nothing to store, so this step is skipped
        if (isStopped()) return;
        // Null or empty learn data completes the step without any network call.
        if (Utils.isNullOrEmpty(bindingConfiguration.getLevel2LearnData())) {
            // skip it at all
            logger.atInfo().log("There is no SSLI level2 data, so skipping {} step.", getBindingStep());
            onSuccess();
        } else
            storeEcuWithVehicle();
    }

    private void storeEcuWithVehicle() {
        if (isStopped()) return;
        logger.atTrace().log("Store ecu with vehicle.");
        // The DeviceClient arrives asynchronously. If the session cannot provide one, the onError
        // below reports a store-ECUs error without the 429 check.
        deviceClientSession.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient result) {
                logger.atTrace().log("On successfully run device client session.");
                if (isStopped())
                    return;
                VehicleEcuList ecus = new VehicleEcuList();
                // The learn entries are copied into a new VehicleEcuList, the payload type the
                // device client expects.
                ecus.addAll(bindingConfiguration.getLevel2LearnData());
                logger.atDebug().log("Vehicle ecu list: " , ecus);
                // The target device is found by the serial number of the currently paired device.
                result.addEcusToDevice(SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn,
                        ecus,
                        bindingConfiguration.getBindingReference(),
                        new TApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void result) {
                                logger.atTrace().log("On successfully adding client to device.");
                                if (isStopped())
                                    return;
                                // The qualified this is needed here: inside the anonymous
                                // callback, a bare onSuccess would call the callback's own method
                                // rather than the step's.
                                StepSendValidationResultAddEcusToVehicle.this.onSuccess();
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (isStopped()) return;
                                logger.atInfo().withCause(t).log("Error during store ecus with vehicle.");
                                // Only the rate-limit case gets its own error type, and its cause
                                // is not attached. Every other failure keeps the original
                                // throwable as the cause.
                                if (SDKExceptionUtils.isBackend429(t)) {
                                    StepSendValidationResultAddEcusToVehicle.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                                } else {
                                    StepSendValidationResultAddEcusToVehicle.this.onError(DongleBindingError.STORE_ECUS_WITH_VEHICLE_ERROR.causedBy(t));
                                }
                            }
                });
            }

            @Override
            public void onError(Throwable t) {
                if (isStopped()) return;
                StepSendValidationResultAddEcusToVehicle.this.onError(DongleBindingError.STORE_ECUS_WITH_VEHICLE_ERROR.causedBy(t));
            }
        });
    }
}
