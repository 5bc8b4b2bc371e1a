/*
 * Writes the vehicle VIN to the paired dongle as one binding step. It first sets the cached
 * application's UUID as the subscription id on the binding configuration. It then sends a
 * VinStoreRequest through the inherited samplingScheduler. A valid OK answer completes the step.
 * Any other answer fails it with an unexpected-device-response error for VIN_STORE, carrying the
 * response and its code. The stop check runs both before the send and inside the response
 * callback.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.steps;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.request.VinStoreRequest;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.DiagnosticsConfigurationManager;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation.DiagnosticsConfigurationManagerImpl;

public class StepStoreVinAndSubscriptionHash extends BaseBindingStep {

    private static final MobileLogger logger = MobileLogger.forDiagnosticsConfigurationManager().inClass("STORE_VIN");

    public StepStoreVinAndSubscriptionHash(DiagnosticsConfigurationManagerImpl diagnosticsConfigurationManager, BindingConfigurationEntity bindingConfiguration) {
        super(diagnosticsConfigurationManager, bindingConfiguration);
    }

    @Override
    public DiagnosticsConfigurationManager.BindingStep getBindingStep() {
        return DiagnosticsConfigurationManager.BindingStep.storeVinAndSubscriptionHash;
    }

    @Override
    protected void onStart() {
        storeVehicleVinAndSubscriptionHash();
    }

    private void storeVehicleVinAndSubscriptionHash() {
        if (isStopped()) {
            return;
        }

        logger.atDebug().log("Storing vehicle vin and subscription hash.");
        // This sets the subscription id only on the configuration object; the dongle request below
        // carries just the VIN. It happens before the write, so the id is set even when the dongle
        // rejects the VIN.
        bindingConfiguration.setSubscriptionId(SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache().getUuid());

        samplingScheduler.execute(VinStoreRequest.create(bindingConfiguration.getVin()), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse dongleResponse, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {
                // A response that arrives after the step was stopped is dropped without completing
                // or failing the step.
                if (isStopped()) {
                    return;
                }

                // The helper judges the response and the response code together. Whatever it does
                // not accept becomes an error holding both values, so the failure can be
                // diagnosed.
                if (DongleCommunicationUtils.isValidResponseOk(dongleResponse, responseCode)) {
                    onSuccess();
                } else {
                    StepStoreVinAndSubscriptionHash.this.onError(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.VIN_STORE, dongleResponse, responseCode));
                }
            }
        });
    }
}
