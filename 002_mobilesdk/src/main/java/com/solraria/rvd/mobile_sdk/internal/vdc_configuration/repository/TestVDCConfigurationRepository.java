/*
 * Repository that returns fixed data with no storage or network. The saved configuration is one
 * static entity filled in a static initializer. The callback methods call onSuccess at once, on
 * the calling thread, with constant values. Saving does nothing, so reads always return the same
 * prepared entity.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

public class TestVDCConfigurationRepository implements VDCConfigurationRepository {

    /**
     * Because this is static, every instance returns the same object. Any change a caller makes to
     * it is seen by all later reads, in every instance.
     */
    private static BindingConfigurationEntity testBindingConfigurationEntity = new BindingConfigurationEntity();
    private Map<String, String> cachedCountryList;

    static {
        testBindingConfigurationEntity.setVin("1HGCM82633A004352");
        // The binding success date is fixed at class-load time, not at the moment of each read.
        Date date = new Date();
        testBindingConfigurationEntity.setBindingSuccessDate(date);
        testBindingConfigurationEntity.setLevel2LearnData(Arrays.asList("0F", "0E", "0D"));
        testBindingConfigurationEntity.setSupportedLiveReadings(new int[]{1, 2, 3});
        testBindingConfigurationEntity.setLevel2LearnLiveReadings(new int[]{1, 2, 3});
        // Builds the six ECU ids, 1 through 6, passed to setEcus.
        ArrayList<Long> list = new ArrayList<>();
        list.add(1L);
        list.add(2L);
        list.add(3L);
        list.add(4L);
        list.add(5L);
        list.add(6L);
        testBindingConfigurationEntity.setEcus(list);
        testBindingConfigurationEntity.setCoverageRelease(770);
    }

    @Override
    public BindingConfigurationEntity getSavedBindingConfiguration() {
        return testBindingConfigurationEntity;
    }

    @Override
    public VehicleInfo getVehicleInfo() throws SDKException {
        return null;
    }

    @Override
    public void getVehicleInfo(TApiCallback<VehicleInfo> callback) {
        callback.onSuccess(new VehicleInfo("1234567890123456", "TOYOTA", "AVENSIS", "1997 - 2002", "1CD-FTV", "1234567890", "1234567890", "Diesel"));
    }

    @Override
    public void getBindingReference(TApiCallback<String> callback) {
        callback.onSuccess("ABCDEF1234567890");
    }

    /**
     * Writes are discarded, so getSavedBindingConfiguration keeps returning the static entity
     * whatever is saved.
     */
    @Override
    public void saveBindingConfiguration(@Nullable BindingConfigurationEntity bindingData) {
    }
}
