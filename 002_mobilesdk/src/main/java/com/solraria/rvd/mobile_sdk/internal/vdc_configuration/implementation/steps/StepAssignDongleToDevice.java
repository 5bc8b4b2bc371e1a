/*
 * Binding step that registers the paired dongle, identified by its serial number, with the
 * backend. It assigns the device to the current application and creates a vehicle record for it
 * from the VIN and car details held in the binding configuration. Both requests go through a
 * DeviceClientSession, which hands a DeviceClient to a callback. Only the vehicle creation decides
 * the step's outcome, while failures of the application assignment are just logged. Each callback
 * that can move the step forward first checks isStopped(), so a step stopped in the meantime
 * ignores late replies.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleWithApplication;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

public class StepAssignDongleToDevice extends BaseBindingStep {
    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("ASSIGN-DONGLE");
    private DeviceClientSession deviceClientSession;
    private String applicationUUid;
    private String serial;

    public StepAssignDongleToDevice(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfigurationEntity) {
        super(diagnosticsConfigurationManager, bindingConfigurationEntity);
        // The session, application UUID and serial are captured once at construction and shared by
        // both requests.
        this.deviceClientSession = new DeviceClientSession(diagnosticsConfigurationManager.context);
        this.applicationUUid = diagnosticsConfigurationManager.applicationEntity.getUuid();
        this.serial = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.assignDongleToDevice;
    }

    @Override
    protected void onStart() {
        if (isStopped()) {
            return;
        }
        // assignDeviceToVehicleNew is called straight after assignToApplication returns, not from
        // its callback, so the vehicle creation does not wait on or depend on the assignment's
        // result.
        assignToApplication();
        assignDeviceToVehicleNew();
    }

    private void assignDeviceToVehicleNew() {
        if (isStopped()) {
            return;
        }
        logger.atTrace().log("Assign device to vehicle.");
        deviceClientSession.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient result) {
                if (isStopped()) {
                    return;
                }
                logger.atTrace().log("Creating scoped vehicle…");
                VehicleWithApplication vehicle = new VehicleWithApplication();
                vehicle.setVin(bindingConfiguration.getVin());
                vehicle.setApplication(applicationUUid);
                vehicle.setEngineType(bindingConfiguration.getCarEngineType());
                vehicle.setkType(bindingConfiguration.getCarkType());
                vehicle.setEngineCode(bindingConfiguration.getCarEngineCode());
                vehicle.setMake(bindingConfiguration.getCarManufacturer());
                vehicle.setCountryOfInstallation(bindingConfiguration.getCountryCode());
                vehicle.setModel(bindingConfiguration.getCarModel());
                vehicle.setModelYear(bindingConfiguration.getCarModelYear());

                // The binding reference is sent with the request; on success the base onSuccess
                // records the step as finished and notifies the manager.
                result.createVehicleForDevice(serial, vehicle, bindingConfiguration.getBindingReference(), new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void result2) {
                        if (isStopped()) {
                            return;
                        }
                        StepAssignDongleToDevice.this.onSuccess();
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (isStopped()) {
                            return;
                        }
                        logger.atDebug().log("Error during createVehicleForDevice: " + error);
                        // A backend 429 becomes BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS; any other
                        // failure is wrapped as ASSOCIATION_DONGLE_TO_VEHICLE_FAILURE, keeping the
                        // original cause.
                        if (SDKExceptionUtils.isBackend429(error)) {
                            StepAssignDongleToDevice.this.onError(DongleBindingError.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.create());
                        } else {
                            StepAssignDongleToDevice.this.onError(DongleBindingError.ASSOCIATION_DONGLE_TO_VEHICLE_FAILURE.causedBy(error));
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                if (isStopped()) {
                    return;
                }
                // Failing to obtain a client is reported with the same association error as a
                // failed request, without the 429 check.
                StepAssignDongleToDevice.this.onError(DongleBindingError.ASSOCIATION_DONGLE_TO_VEHICLE_FAILURE.causedBy(error));
            }
        });
    }

    private void assignToApplication() {
        if (isStopped()) {
            return;
        }
        logger.atTrace().log("Assign to application.");
        deviceClientSession.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient deviceClient) {
                if (isStopped()) {
                    return;
                }
                logger.atTrace().log("Creating scoped vehicle…");
                // No callback is passed, so nothing in this step learns whether the assignment
                // succeeded.
                deviceClient.assignDeviceToApplication(serial, applicationUUid, bindingConfiguration.getBindingReference(), null);
            }

            @Override
            public void onError(Throwable error) {
                // Errors here are only logged and do not stop the step; the vehicle creation alone
                // decides success or failure.
                logger.atInfo().withCause(error).log("Error during assigning device to application.");
            }
        });
    }

}
