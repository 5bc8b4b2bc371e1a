/*
 * Implements the license operations against the backend device client. Each operation first checks
 * that a device is paired, then opens a DeviceClientSession and, once its DeviceClient is ready,
 * calls the backend with the saved paired device's serial number. A returned LicenseItem is
 * converted by LicenseDataMapper into a LicenseEntity for the caller's callback, and session or
 * backend errors are forwarded unchanged to the same callback's onError. The two operations share
 * only the stored Context.
 */
package com.solraria.rvd.mobile_sdk.internal.license.repository.def;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;

public class DefaultLicenseRepository implements LicenseRepository {

    private static final String TAG = "LIC";

    private Context mCtx;

    public DefaultLicenseRepository(Context context) {
        this.mCtx = context;
    }

    /**
     * Creates a fresh session on every call; being package-private and non-final, it can be
     * overridden within the package, but only getCurrentLicenseFromBE uses it.
     */
    DeviceClientSession getDeviceClientSession() {
        return new DeviceClientSession(this.mCtx);
    }

    @Override
    public void getCurrentLicenseFromBE(@Nullable final String licenseBindingReference, @NonNull final TApiCallback<LicenseEntity> callback) {
        MobileLogger.t(TAG, null, "getCurrentLicenseFromBE", "REPO");

        // Returns early when the paired-device condition fails, handing the callback to the helper
        // for reporting; the code below dereferences getSavedPairedDevice(), so this check must
        // stay first.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_PAIRED)) return;

        DeviceClientSession apiSession = getDeviceClientSession();

        apiSession.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient deviceClient) {

                // The serial number is read when the client becomes ready, not when the call
                // starts; a null licenseBindingReference is passed through unchanged.
                deviceClient.getCurrentLicenseForDevice(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn,licenseBindingReference,  new TApiCallback<LicenseItem>() {

                    @Override
                    public void onSuccess(LicenseItem item) {
                        // The mapper returns null for a null item, so onSuccess may receive null.
                        callback.onSuccess(LicenseDataMapper.toEntity(item));
                    }

                    @Override
                    public void onError(Throwable error) {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                // Session failures reach the same onError as backend failures, so the caller
                // cannot tell them apart.
                callback.onError(error);
            }
        });
    }

    @Override
    public void createLicenseForDeviceAndApplication(@NonNull final TApiCallback<LicenseEntity> callback) {
        MobileLogger.d(TAG, null,"createLicenseForDeviceAndApplication", "REPO");

        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_PAIRED)) return;

        // Unlike the fetch path, this session comes from SessionFactory, so overriding
        // getDeviceClientSession does not change license creation.
        DeviceClientSession apiSession = SessionFactory.createDeviceClientSession(mCtx);

        apiSession.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient deviceClient) {

                deviceClient.createLicenseForDevice(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn,new TApiCallback<LicenseItem>() {

                    @Override
                    public void onSuccess(LicenseItem item) {
                        callback.onSuccess(LicenseDataMapper.toEntity(item));
                    }

                    @Override
                    public void onError(Throwable error) {
                        callback.onError(error);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }
}
