/*
 * Defines how firmware version data is fetched from the backend, delivered asynchronously through
 * callbacks, and how the last FirmwareCheck is stored and read back locally.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.TApiCallback;

public interface FirmwareRepository {
    @Deprecated
    void getBackEndFirmwareVersion(@Nullable String bindingReference, @NonNull TApiCallback<String[]> callback);

    void getFirmwareVersionsFromBackend(@Nullable String bindingReference, @NonNull TApiCallback<BackendFirmwareVersions> callback);

    void saveFirmwareCheckEntity(FirmwareCheck firmwareCheck);

    FirmwareCheck getSavedFirmware();
}
