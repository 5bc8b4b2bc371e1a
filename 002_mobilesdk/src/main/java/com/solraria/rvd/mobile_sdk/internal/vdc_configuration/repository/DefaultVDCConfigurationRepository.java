/*
 * Production repository for binding data. The binding configuration is persisted in the SDK's
 * Paper book under one fixed key. Vehicle info comes from the saved configuration when one exists.
 * Otherwise it is fetched from the device service using the paired dongle's serial number. The
 * binding reference is always fetched from the reports service. The synchronous overload throws
 * SDKException when no dongle is paired. The callback overloads report unmet preconditions through
 * callback.onError and return without a request.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleDetail;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.network.impl.ReportsClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiCallback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VehicleInfoDataMapper;

import java.util.Map;

public class DefaultVDCConfigurationRepository implements VDCConfigurationRepository {

    /**
     * Only one configuration is stored at a time, because every read and write uses this single
     * key.
     */
    private static final String BINDING_CONFIGURATION_ENTITY = "binding_configuration_entity";
    private static Map<String, String> cachedCountryList;
    private Context context;

    public DefaultVDCConfigurationRepository(Context context) {
        this.context = context;
    }

    @Override
    public BindingConfigurationEntity getSavedBindingConfiguration() {
        // Passing null as the default means a missing entry comes back as null rather than
        // failing. Callers treat null as having no saved binding.
        return PaperEx.sdkBook().read(BINDING_CONFIGURATION_ENTITY, null);
    }

    @Override
    public void saveBindingConfiguration(BindingConfigurationEntity bindingData) {
        PaperEx.sdkBook().writeOrDelete(BINDING_CONFIGURATION_ENTITY, bindingData);
    }

    @Override
    public VehicleInfo getVehicleInfo() throws SDKException {
        BindingConfigurationEntity bindingConfigurationEntity = getSavedBindingConfiguration();
        // A saved configuration wins over the network, so a locally bound vehicle needs no
        // connection.
        if (bindingConfigurationEntity != null) {
            return VehicleInfoDataMapper.toVehicleInfo(bindingConfigurationEntity);
        } else {
            // Throws before the paired device info is read, so the .sn access below only runs once
            // the device-paired condition has held.
            SDKExceptionUtils.validateConditionsOrThrowSDKException(SDKExceptionUtils.Condition.DEVICE_PAIRED);
            String serialNumber = SDKApi.INSTANCE
                    .getVehicleDataRepo()
                    .getPairedDeviceInfo()
                    .sn;

            // Blocks the calling thread until the device service answers, unlike the callback
            // overload.
            VehicleDetail vehicleDetail = NetworkFactory.device().getClient()
                    .getVehicleForDevice(serialNumber);
            return VehicleInfoDataMapper.toVehicleInfo(vehicleDetail);
        }
    }

    @Override
    public void getVehicleInfo(TApiCallback<VehicleInfo> callback) {
        BindingConfigurationEntity bindingConfigurationEntity = getSavedBindingConfiguration();
        if (bindingConfigurationEntity != null) {
            callback.onSuccess(VehicleInfoDataMapper.toVehicleInfo(bindingConfigurationEntity));
        } else {
            // Unlike the synchronous version, this path also requires an internet connection. When
            // a condition fails, the helper has already called onError, so the method only
            // returns.
            if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                    SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET,
                    SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
                return;
            }

            new DeviceClientSession(SDKApi.INSTANCE.getContext())
                    .runOnClient(new ApiCallback<>(callback, deviceClient -> {
                        // A null client is turned into an IllegalStateException on the callback
                        // instead of causing a null dereference.
                        if (deviceClient == null) {
                            callback.onError(new IllegalStateException("Empty DeviceClient!"));
                            return;
                        }
                        // The serial number is read when the client becomes available, not when
                        // the request started.
                        String serialNumber = SDKApi.INSTANCE
                                .getVehicleDataRepo()
                                .getPairedDeviceInfo()
                                .sn;
                        deviceClient.getVehicleForDevice(serialNumber, new ApiCallback<>(callback, vehicle -> {
                            callback.onSuccess(VehicleInfoDataMapper.toVehicleInfo(vehicle));
                        }));
                    }));
        }
    }

    @Override
    public void getBindingReference(TApiCallback<String> callback) {
        // There is no shortcut through the saved configuration here; the reference always comes
        // from the reports service.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET,
                SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
            return;
        }

        new ReportsClientSession(SDKApi.INSTANCE.getContext())
                .runOnClient(new ApiCallback<>(callback, reportsClient -> {
                    String serialNumber = SDKApi.INSTANCE
                            .getVehicleDataRepo()
                            .getPairedDeviceInfo()
                            .sn;
                    reportsClient.bindingReference(serialNumber, new ApiCallback<>(callback, bindingReferenceResponse -> {
                        // A null response is reported as success with a null reference, not as an
                        // error, so callers must handle null.
                        callback.onSuccess(bindingReferenceResponse != null ? bindingReferenceResponse.getBindingReference() : null);
                    }));
                }));

    }


}
