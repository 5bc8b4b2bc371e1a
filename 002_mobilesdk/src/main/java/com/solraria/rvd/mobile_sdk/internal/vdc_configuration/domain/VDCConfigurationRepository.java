/*
 * Abstracts saving and reading the BindingConfigurationEntity, with save accepting null. It also
 * supplies vehicle info and a binding reference through TApiCallback, or vehicle info
 * synchronously, where failure throws SDKException.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.errors.SDKException;

public interface VDCConfigurationRepository {

    void saveBindingConfiguration(@Nullable BindingConfigurationEntity configuration);

    BindingConfigurationEntity getSavedBindingConfiguration();

    void getVehicleInfo(TApiCallback<VehicleInfo> callback);

    VehicleInfo getVehicleInfo() throws SDKException;

    void getBindingReference(TApiCallback<String> callback);
}
