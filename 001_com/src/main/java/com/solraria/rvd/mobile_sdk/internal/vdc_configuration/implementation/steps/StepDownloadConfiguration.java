/*
 * Requests ECU configuration packages from the backend for the ECUs found by autodetection, and
 * stores the response on the BindingConfigurationEntity. onStart builds one request entry per
 * found ECU, adding the wake-up step ids, SSLI values and SSLI response data when the map holds
 * them. It then sends the request, together with the country code, binding reference and coverage
 * release, through a new AutodetectClientSession. An absent or empty ECU map fails the step before
 * any network call, and an absent or empty backend answer fails it afterwards. Only a non-empty
 * response is saved and reported as success through the base class.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.api.binding.AutodetectClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageRequestEcus;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.EcuConfigPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.AutodetectClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

import java.util.Map;

public class StepDownloadConfiguration extends BaseBindingStep {

	/**
	 * Keyed by ECU id. An entry with a null value is still sent, but carries its id only.
	 */
	private final Map<Long, StepAutodetect.WakeUpStepAndSSli> foundECUs;
	/**
	 * Passed unchanged as a parameter of the backend request.
	 */
	private final int coverageRelease;
	/**
	 * Filled in by buildAndSendEcuPackage and read later inside the async callback, so it must be
	 * built before getEcuConfigPackages runs.
	 */
	private EcuConfigPackageRequest ecuConfigPackageRequest;

	public StepDownloadConfiguration(
			DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager,
			BindingConfigurationEntity bindingConfigurationEntity, Map<Long, StepAutodetect.WakeUpStepAndSSli> foundECUs, int coverageRelease) {
		super(diagnosticsConfigurationManager, bindingConfigurationEntity);
		this.foundECUs = foundECUs;
		this.coverageRelease = coverageRelease;
	}

	@Override
	public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
		return DiagnosticsConfigurationManager.BindingStep.downloadConfiguration;
	}

	@Override
	protected void onStart() {
		buildAndSendEcuPackage();
	}

	private void buildAndSendEcuPackage() {
		if (isStopped())return;
		t("buildAndSendEcuPackage");
		d("Found ECU's: " + (foundECUs == null? "0" : Utils.toString(foundECUs.keySet())));
		// Null and empty maps are treated alike: the step fails with a no-ECUs error and no
		// request is built or sent.
		if (foundECUs == null || foundECUs.size() == 0){
			onError(SDKExceptionCategory.DongleBindingErrorType.AUTODETECT_NO_ECU_FOUND.wrapSDKError(new BindingError(BindingErrorType.NO_ECUS_FOUND_FROM_COVERAGE)));
			return;
		}
		ecuConfigPackageRequest = new EcuConfigPackageRequest();
		// Each key becomes one request entry; for example, found ECUs 17 and 42 yield two entries
		// with ids 17 and 42, in the map's iteration order.
		for(long ecu : foundECUs.keySet()){
			EcuConfigPackageRequestEcus ecuConfigPackageRequestEcus = new EcuConfigPackageRequestEcus();
			// The cast from long to int keeps only the low 32 bits of the key, so the ids have to
			// fit in an int to be sent unchanged.
			ecuConfigPackageRequestEcus.setEcuId((int) ecu);
			StepAutodetect.WakeUpStepAndSSli wakeUpAndSSli = foundECUs.get(ecu);
			if(wakeUpAndSSli != null){
				ecuConfigPackageRequestEcus.setWakeupStepIds(wakeUpAndSSli.wakeUpSteps);
				ecuConfigPackageRequestEcus.setSslis(wakeUpAndSSli.ssli);
				ecuConfigPackageRequestEcus.setSsliResponseData(wakeUpAndSSli.ssliResponseData);
			}
			ecuConfigPackageRequest.addEcusItem(ecuConfigPackageRequestEcus);
		}
		getEcuConfigPackages();
	}

	private void getEcuConfigPackages() {
		if (isStopped())return;
		t("getEcuConfigPackages");
		// A fresh session is created from the manager's context on every call.
		AutodetectClientSession autodetectSession = SessionFactory.createAutodetectSession(diagnosticsConfigurationManager.getContext());
		autodetectSession.runOnClient(new TApiCallback<AutodetectClient>() {
			@Override
			public void onSuccess(AutodetectClient result) {
				if (isStopped())return;
				result.getEcuConfigPackage(bindingConfiguration.getCountryCode(), bindingConfiguration.getBindingReference(), coverageRelease, ecuConfigPackageRequest, new TApiCallback<EcuConfigPackageResponse>() {
					@Override
					public void onSuccess(EcuConfigPackageResponse result) {
						if (isStopped())return;
						d("EcuConfigPackageResponse: " + result);

						// Both a null response and one without ECUs are rejected, and the error
						// text includes the response string to help diagnosis.
						if (result == null || !Utils.isNotEmpty(result.getEcus())){
							StepDownloadConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.EMPTY_ECU_CONFIG_PACKAGES_FROM_BACKEND.wrapSDKError(
									new BindingError(BindingErrorType.EMPTY_ECU_CONFIG_PACKAGES_FROM_BACKEND, "Empty ecuConfigPackage: " + result)));
							return;
						}
						// The response is stored before onSuccess, which writes the entity, so the
						// packages are persisted together with the finished step.
						bindingConfiguration.setEcuConfigPackageResponse(result);
						StepDownloadConfiguration.this.onSuccess();
					}

					@Override
					public void onError(Throwable error) {
						if (isStopped())return;
						w("Error during getting ecu config package: " + error.getMessage(), error);
						// A backend 429 becomes the rebinding-not-allowed error, while any other
						// failure keeps its cause under the ECU config error.
						if(SDKExceptionCategory.NetworkErrorType.isBackend429(error)){
							StepDownloadConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS.wrapSDKError(
									new BindingError(BindingErrorType.LICENSE_POLICY_NOT_ALLOW_REBINDING)));
						} else {
							StepDownloadConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.GET_ECU_CONFIG_ERROR.addCauseAndWrapError(error,
									new BindingError(BindingErrorType.GET_ECU_CONFIG_ERROR)));
						}

					}
				});
			}

			@Override
			public void onError(Throwable error) {
				if (isStopped())return;
				w("Error during getting ecu config package: " + error.getMessage(), error);
				// Failing to obtain the client maps straight to the ECU config error, with no 429
				// check.
				StepDownloadConfiguration.this.onError(SDKExceptionCategory.DongleBindingErrorType.GET_ECU_CONFIG_ERROR.addCauseAndWrapError(error,
						new BindingError(BindingErrorType.GET_ECU_CONFIG_ERROR)));

			}
		});

	}

}
