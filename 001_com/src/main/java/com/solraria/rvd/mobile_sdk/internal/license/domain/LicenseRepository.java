/*
 * Declares the asynchronous license operations, fetching the paired device's current license and
 * creating one, each delivering a LicenseEntity or an error through a TApiCallback instead of
 * returning a value.
 */
package com.solraria.rvd.mobile_sdk.internal.license.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.TApiCallback;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface LicenseRepository {

    /**
     * Get License information for the paired device
     * @param licenseBindingReference
     */
    void getCurrentLicenseFromBE(@Nullable String licenseBindingReference, @NonNull TApiCallback<LicenseEntity> callback);

    /**
     * Create License
     */
    void createLicenseForDeviceAndApplication(@NonNull TApiCallback<LicenseEntity> callback);

}
