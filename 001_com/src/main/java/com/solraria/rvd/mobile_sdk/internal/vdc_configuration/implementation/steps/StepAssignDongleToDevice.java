/*
 * Registers the paired dongle with the backend during binding. The dongle serial and the
 * application UUID are read at construction, and onStart then fires two independent backend calls
 * through a DeviceClientSession. The first call assigns the device to the application and only
 * logs a failure to obtain a client. The second creates a vehicle record for the device from the
 * VIN and car data on the BindingConfigurationEntity, and only its outcome decides whether the
 * step succeeds or fails. The two calls are started back to back, and the second does not wait for
 * the first to complete.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleWithApplication;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

public class StepAssignDongleToDevice extends BaseBindingStep {

	private DeviceClientSession deviceClientSession;
	private String applicationUUid;
	private String serial;

	public StepAssignDongleToDevice(
			DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
			BindingConfigurationEntity bindingConfigurationEntity) {
		super(diagnosticsConfigurationManager, bindingConfigurationEntity);
		deviceClientSession = new DeviceClientSession(diagnosticsConfigurationManager.context);
		applicationUUid = diagnosticsConfigurationManager.applicationEntity.getUuid();
		// A paired device must already be saved when the step is created, because its serial is
		// read once here and reused by both calls.
		serial = SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn;
	}

	@Override
	public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
		return DiagnosticsConfigurationManager.BindingStep.assignDongleToDevice;
	}

	@Override
	protected void onStart() {
		// Returns early if the step was stopped or has already failed, for example when the base
		// constructor found the dongle offline.
		if (isStopped())return;
		assignToApplication();
		assignDeviceToVehicleNew();
	}

	private void assignDeviceToVehicleNew() {
		if (isStopped())return;
		t("assignDeviceToVehicleNew");
		// The client arrives asynchronously, so every nested callback rechecks isStopped in case
		// the step was stopped while the request was in flight.
		deviceClientSession.runOnClient(new TApiCallback<DeviceClient>() {
			@Override
			public void onSuccess(DeviceClient result) {
				if (isStopped())return;
				t("Creating scoped vehicle…");
				VehicleWithApplication vehicleWithApplication = new VehicleWithApplication();
				vehicleWithApplication.setVin(bindingConfiguration.getVin());
				vehicleWithApplication.setApplication(applicationUUid);
				vehicleWithApplication.setEngineType(bindingConfiguration.getCarEngineType());
				vehicleWithApplication.setkType(bindingConfiguration.getCarkType());
				vehicleWithApplication.setEngineCode(bindingConfiguration.getCarEngineCode());
				vehicleWithApplication.setMake(bindingConfiguration.getCarManufacturer());
				vehicleWithApplication.setCountryOfInstallation(bindingConfiguration.getCountryCode());
				vehicleWithApplication.setModel(bindingConfiguration.getCarModel());
				vehicleWithApplication.setModelYear(bindingConfiguration.getCarModelYear());
				result.createVehicleForDevice(serial, vehicleWithApplication,
						bindingConfiguration.getBindingReference(),
						new TApiCallback<Void>() {
					@Override
					public void onSuccess(Void result) {
						if (isStopped())return;
						// The qualified call reaches the step's onSuccess rather than this
						// callback's own method of the same name; the same applies to the onError
						// calls below.
						StepAssignDongleToDevice.this.onSuccess();
					}

					@Override
					public void onError(Throwable error) {
						if (isStopped())return;
						d("Error during createVehicleForDevice: " + error);
						// A backend 429 (too many requests) is reported as a rebinding-not-allowed
						// error without the original cause. Any other failure keeps its cause and
						// is wrapped as an association failure.
						if (SDKExceptionCategory.NetworkErrorType.isBackend429(error)) {
							StepAssignDongleToDevice.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
						} else {
							StepAssignDongleToDevice.this.onError(SDKExceptionCategory.DongleBindingErrorType.ASSOCIATION_DONGLE_TO_VEHICLE_FAILURE.addCauseAndWrapError(error, new BindingError(BindingErrorType.ASSIGN_DEVICE_ERROR)));
						}
					}
				});
			}

			@Override
			public void onError(Throwable error) {
				if (isStopped())return;
				// Failing to obtain the client maps to the same association error as a failed
				// vehicle creation, with no 429 check.
				StepAssignDongleToDevice.this.onError(SDKExceptionCategory.DongleBindingErrorType.ASSOCIATION_DONGLE_TO_VEHICLE_FAILURE.addCauseAndWrapError(error, new BindingError(BindingErrorType.ASSIGN_DEVICE_ERROR)));
			}
		});

	}

	private void assignToApplication() {
		if (isStopped())return;
		t("assignToApplication");
		deviceClientSession.runOnClient(new TApiCallback<DeviceClient>() {
			@Override
			public void onSuccess(DeviceClient result) {
				if (isStopped())return;
				t("Creating scoped vehicle…");
				// The callback is null, so the outcome of the assignment is not observed here and
				// has no bearing on whether the step succeeds.
				result.assignDeviceToApplication(serial, applicationUUid, bindingConfiguration.getBindingReference(), null);
			}

			@Override
			public void onError(Throwable error) {
				// Only logged at info level; a failure here neither stops the step nor reports an
				// error.
				i("Error during 'assignDeviceToApplication'", error);
			}
		});

	}

}
