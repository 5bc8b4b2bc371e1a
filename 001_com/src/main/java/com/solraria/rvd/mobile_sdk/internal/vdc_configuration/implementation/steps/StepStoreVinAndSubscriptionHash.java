/*
 * Binding step that records the cached application's tag as the subscription id on the in-memory
 * binding configuration, then writes the VIN to the dongle. onStart runs this once. The VIN write
 * is queued ahead of normal traffic on the sampling scheduler, and its callback turns the dongle
 * reply into onSuccess or onError. The dongle request is built only from the VIN.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.request.VinStoreRequest;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;

public class StepStoreVinAndSubscriptionHash extends BaseBindingStep{

	public StepStoreVinAndSubscriptionHash(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfiguration) {
		super(diagnosticsConfigurationManager, bindingConfiguration);
	}

	@Override
	public DiagnosticsConfigurationManager.BindingStep getBindingStep()
	{
		return DiagnosticsConfigurationManager.BindingStep.storeVinAndSubscriptionHash;
	}

	@Override
	protected void onStart()
	{
		storeVehicleVinAndSubscriptionHash();
	}

	// ----------------------------------------------------------------------------------------------------------------------

	private void storeVehicleVinAndSubscriptionHash()
	{
		if (isStopped())
			return;
		
		// Nothing further runs once the step is stopped, so a stopped step neither changes the
		// configuration nor queues a dongle command.
		d("storeVehicleVinAndSubscriptionHash");

		// Also store the subscription hash
		bindingConfiguration.setSubscriptionId(SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache().getTag());

		// queuePriority places this VIN_STORE request ahead of regular sampling requests, so the
		// binding does not wait behind them.
		samplingScheduler.queuePriority(VinStoreRequest.create(bindingConfiguration.getVin()), new IBTClient.WriteCallback()
		{
			@Override public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request)
			{
				// The reply can arrive after the step has been stopped; it is ignored then.
				if (StepStoreVinAndSubscriptionHash.this.isStopped())
					return;

				// Success needs both a usable response and an OK response code; any other
				// combination falls to the error branch.
				if (DongleCommunicationUtils.isValidResponseOk(response, responseCode))
				{
					StepStoreVinAndSubscriptionHash.this.onSuccess();
				} else
				{
					// The error records the VIN_STORE command together with the actual response
					// and code, so the caller can see what the dongle returned.
					StepStoreVinAndSubscriptionHash.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.VIN_STORE, response, responseCode));
				}
			}
		});
	}

	// ----------------------------------------------------------------------------------------------------------------------
}
