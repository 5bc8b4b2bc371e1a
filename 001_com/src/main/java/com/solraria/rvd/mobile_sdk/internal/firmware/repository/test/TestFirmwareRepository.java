/*
 * Fakes the firmware repository in memory: the backend lookup always succeeds with a fixed
 * six-element version array whose last three entries are null, and a saved check entity is kept in
 * one field so a later getSavedFirmware call returns it.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware.repository.test;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.FirmwareCheckEntity;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;

/**
 * Used to fake logic for {@link FirmwareRepository}
 */
public class TestFirmwareRepository implements FirmwareRepository {

    /**
     * Null until saveFirmwareCheckEntity runs, so an earlier getSavedFirmware passes null to
     * onSuccess.
     */
    private FirmwareCheckEntity savedFirmwareCheckEntity;

    @Override
    public void getBackEndFirmwareVersion(@Nullable String bindingReference, @NonNull TApiCallback<String[]> callback) {
        // bindingReference is ignored, so every value, including null, gets the same array.
        callback.onSuccess(new String[]{"9.9.9", "8.8.8", "7.7.7", null, null, null});
    }

    @Override
    public void saveFirmwareCheckEntity(FirmwareCheckEntity entity, TApiCallback<Void> callback) {
        savedFirmwareCheckEntity = entity;
        if (callback != null) {
            callback.onSuccess(null);
        }
    }

    @Override
    public void getSavedFirmware(TApiCallback<FirmwareCheckEntity> callback) {
        if (callback != null) {
            callback.onSuccess(savedFirmwareCheckEntity);
        }
    }

}
