/*
 * Fetches the latest compatible firmware for the paired device and stores one FirmwareCheck
 * locally. Both fetch methods first check that a device is connected and paired. They then obtain
 * a DeviceClient from a new session and request the compatibility list by the device serial number
 * and the optional binding reference. Errors from either the session stage or the request stage go
 * to the caller's callback. One method wraps the list in BackendFirmwareVersions; the deprecated
 * one flattens it into a six-slot array. Saving and reading go through the same storage key.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware.repository;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityList;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.BackendFirmwareVersions;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;

/**
 * The default firmware repository API implementation. Uses the Mobile SDK device client session.
 */
public class DefaultFirmwareRepository implements FirmwareRepository {

    private static final MobileLogger logger =
            MobileLogger.forFirmware().inClass("REPOSITORY");

    /**
     * Storage key shared by saveFirmwareCheckEntity and getSavedFirmware, so only one
     * FirmwareCheck is kept at a time.
     */
    private static final String KEY_FIRMWARE_CHECK = "firmware_check";

    private Context mCtx;

    public DefaultFirmwareRepository(Context ctx) {
        this.mCtx = ctx;
    }

    @Override
    public void getFirmwareVersionsFromBackend(@Nullable final String bindingReference,
                                               @NonNull final TApiCallback<BackendFirmwareVersions> callback) {
        // On a false result this method returns without calling the callback itself, so any error
        // for a missing connection or pairing comes from the helper.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
            return;
        }

        // Checked before the serial number is read so that a missing record becomes an error
        // callback rather than an exception.
        if (SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo() == null) {
            callback.onError(new Exception("Paired device info is null"));
            return;
        }
        // Captured now, so the asynchronous request uses the device that was paired at call time.
        final String deviceSerialNumber = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn;
        DeviceClientSession session = NetworkFactory.createDeviceClientSession(mCtx);
        session.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient apiClient) {
                apiClient.getLatestFirmwareCompatibilityByDevice(deviceSerialNumber, bindingReference, new TApiCallback<FirmwareCompatibilityList>() {
                    @Override
                    public void onSuccess(FirmwareCompatibilityList data) {
                        // Type matching here is prefix-based via isSameType, unlike the exact
                        // matching in the deprecated method.
                        BackendFirmwareVersions versions = new BackendFirmwareVersions(data);
                        callback.onSuccess(versions);
                    }

                    @Override
                    public void onError(Throwable t) {
                        callback.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                callback.onError(t);
            }
        });
        // Logged after the request is handed to the session, so it does not mark completion.
        logger.atTrace().log("Getting firmware version from backend.");
    }


    @Override
    @Deprecated
    public void getBackEndFirmwareVersion(@Nullable final String bindingReference,
                                          @NonNull final TApiCallback<String[]> callback) {
        // Reports the result as a six-slot String array instead of BackendFirmwareVersions.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
            return;
        }
        logger.atTrace().log("Getting firmware version from backend.");
        DeviceClientSession session = NetworkFactory.createDeviceClientSession(mCtx);
        session.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient apiClient) {
                // The serial number is read only when the client becomes available, not when this
                // method is called.
                apiClient.getLatestFirmwareCompatibilityByDevice(SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn, bindingReference, new TApiCallback<FirmwareCompatibilityList>() {

                    @Override
                    public void onSuccess(FirmwareCompatibilityList firmwareCompatibilityList) {
                        logger.atDebug().log("Successfully acquired FirmwareCompatibilityList: {}." + firmwareCompatibilityList);
                        // A null list is reported as success with a null result, not as an error.
                        if (firmwareCompatibilityList == null) {
                            callback.onSuccess(null);
                            return;
                        }
                        // Indexes 0 to 2 hold the APP, PBL and SBL versions, and 3 to 5 hold their
                        // URLs in the same order. For example, a PBL entry with version "1.2"
                        // fills ret[1] and ret[4]. Types without an entry stay null.
                        String[] ret = new String[6];
                        for (FirmwareCompatibilityDetail firmwareDetails : firmwareCompatibilityList) {
                            // Null entries and entries without a type are skipped.
                            if (firmwareDetails != null && firmwareDetails.getFirmwareType() != null) {

                                String firmwareType = firmwareDetails.getFirmwareType();

                                // Matching is exact and case-insensitive against the backend value
                                // or alternate name, so "LCP_APP_V2" is ignored here even though
                                // BackendFirmwareVersions would accept it.
                                if (firmwareType.equalsIgnoreCase(EFirmwareType.APP.getStringForBE()) || firmwareType.equalsIgnoreCase(EFirmwareType.APP.altBackendValue)) {
                                    ret[0] = firmwareDetails.getFirmwareVersion();
                                    ret[3] = firmwareDetails.getDownloadUrl();
                                } else if (firmwareType.equalsIgnoreCase(EFirmwareType.PBL.getStringForBE()) || firmwareType.equalsIgnoreCase(EFirmwareType.PBL.altBackendValue)) {
                                    ret[1] = firmwareDetails.getFirmwareVersion();
                                    ret[4] = firmwareDetails.getDownloadUrl();
                                } else if (firmwareType.equalsIgnoreCase(EFirmwareType.SBL.getStringForBE()) || firmwareType.equalsIgnoreCase(EFirmwareType.SBL.altBackendValue)) {
                                    ret[2] = firmwareDetails.getFirmwareVersion();
                                    ret[5] = firmwareDetails.getDownloadUrl();
                                }
                            }
                        }
                        callback.onSuccess(ret);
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


    @Override
    public void saveFirmwareCheckEntity(FirmwareCheck firmwareCheckEntity) {
        // Writes to the same key that getSavedFirmware reads, replacing whatever was stored there.
        PaperEx.sdkBook().writeOrDelete(KEY_FIRMWARE_CHECK, firmwareCheckEntity);
    }

    @Override
    @Nullable
    public FirmwareCheck getSavedFirmware() {
        // Null is passed as the fallback, so a missing entry yields null.
        return PaperEx.sdkBook().read(KEY_FIRMWARE_CHECK, null);
    }

}
