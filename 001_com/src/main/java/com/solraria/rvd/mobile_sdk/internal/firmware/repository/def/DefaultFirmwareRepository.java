/*
 * Fetches the paired device's latest firmware compatibility from the backend through a device
 * client session and flattens it into a six-slot string array. It also keeps the last firmware
 * check result in Realm local storage. Backend data is fetched on each call, and only the check
 * result is written, by saveFirmwareCheckEntity, and read back by getSavedFirmware. Both storage
 * methods queue a TransactionTask on the shared ThreadSafeLocalStorage and report through the
 * caller's callback from the task's success or error hook.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware.repository.def;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.FirmwareCheckEntity;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareCompatibilityList;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.local_storage.ThreadSafeLocalStorage;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;

import io.realm.Realm;

/**
 * The current implementation of the {@link FirmwareRepository} does NOT store the backend firmware entities in the local storage.
 * They are retrieved on demand. The only thing stored in the local storage is the {@link FirmwareCheckEntity}, which is
 * written manually, basing on the data provided by the one of the repository methods.
 */
public class DefaultFirmwareRepository implements FirmwareRepository
{
    /**
     * Log tag passed with every MobileLogger call in this class.
     */
    private static final String TAG = "FIRMW";

    /**
     * Context kept only to build the device client session used for backend lookups.
     */
    private Context mCtx;

	public DefaultFirmwareRepository(Context ctx)
    {
        this.mCtx = ctx;
    }


	@Override
	public void getBackEndFirmwareVersion(@Nullable final String binding, @NonNull final TApiCallback<String[]> callback)
    {
        // Return early unless a device is both connected and paired; the paired device's serial
        // number is read below, so this check must come first.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.DEVICE_PAIRED))
            return;

        MobileLogger.t(TAG, null, "getBackEndFirmwareVersion", "REPO");

        // A new session is created per call, and the lookup runs only once the session hands a
        // DeviceClient to the callback.
        final DeviceClientSession session = SessionFactory.createDeviceClientSession(mCtx);
		session.runOnClient(new TApiCallback<DeviceClient>() {
			@Override
			public void onSuccess(DeviceClient dc) {
				// The binding is passed through unchanged: null requests every firmware, otherwise
				// only that binding's firmware.
				dc.getLatestFirmwareCompatibilityByDevice(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn, binding, new TApiCallback<FirmwareCompatibilityList>() {
					@Override
					public void onSuccess(FirmwareCompatibilityList obj) {
						MobileLogger.d(TAG, null, "FirmwareCompatibilityList: " + obj, "REPO");

						// A null list is reported as success with a null array, so callers must
						// handle both a null array and a partly filled one.
						if (obj == null) {
							callback.onSuccess(null);
						} else {
							// [lastAppVesion, lastBootloaderVersion, [lastSblVersion], APPdlUrl, PBLdlUrl, [SBLdlUrl]]
							String[] ret = new String[6];

							String firmwareType;
							// Each detail fills one version slot (0 to 2) and its matching URL
							// slot (3 to 5). Types that match none of the three, such as MODEM,
							// are skipped, and a later entry of the same type overwrites an
							// earlier one.
							for (FirmwareCompatibilityDetail firmwareDetails : obj) {
								if (firmwareDetails == null || firmwareDetails.getFirmwareType() == null)
									continue;

								firmwareType = firmwareDetails.getFirmwareType();

								// Matching is case-insensitive against either backend name, so
								// "lcp_app" and "App" both land in slots 0 and 3.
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

							callback.onSuccess(ret);
						}
					}

					@Override
					public void onError(Throwable e) {
						// Backend errors are forwarded unchanged to the caller, as are session
						// errors below.
						callback.onError(e);
					}
				});
			}

			@Override
			public void onError(Throwable e) {
				callback.onError(e);
			}
		});
    }


	@Override
	public void saveFirmwareCheckEntity(FirmwareCheckEntity entity, final TApiCallback<Void> callback)
    {
        MobileLogger.d(TAG, null, "saving fw check entity to local storage: " + entity, "REPO");

        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        storage.addTask(storage.new TransactionTask<Void>() {
            @Override
            protected Void run(@NonNull Realm realm) throws Exception
            {
                MobileLogger.i(TAG, null, "Running saveFirmwareCheckEntity");

                // Deleting every stored model first keeps at most one saved result, so passing a
                // null entity just clears the stored check.
                realm.delete(FirmwareCheckEntityLSModel.class);

                if (entity != null) {
                    FirmwareCheckEntityLSModel realmEntity = realm.createObject(FirmwareCheckEntityLSModel.class);
                    FirmwareCheckEntityLSModel.update(realmEntity, entity);
                }

                return null;
            }

            @Override
            protected void onSuccess(Void ret)
            {
				MobileLogger.i(TAG, null, "Success on saveFirmwareCheckEntity");

				// The callback is optional; with null, the save still runs and nothing is
				// notified.
				if (callback != null)
					callback.onSuccess(null);
            }

			@Override
			protected void onError(Throwable ex)
			{
				MobileLogger.i(TAG, null, "Error while saving fw check entity",ex, "REPO");
			}
		});
    }


	@Override
	public void getSavedFirmware(final TApiCallback<FirmwareCheckEntity> callback)
    {
        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        storage.addTask(storage.new TransactionTask<FirmwareCheckEntity>() {
            @Override
            protected FirmwareCheckEntity run(@NonNull Realm realm) throws Exception {

                // If no model is stored, the mapper turns null into null, so the callback receives
                // null when nothing was saved.
                FirmwareCheckEntityLSModel ret = findFirst(FirmwareCheckEntityLSModel.class);
                return FirmwareCheckDataMapper.toEntity(ret);
            }

            @Override
            protected void onSuccess(FirmwareCheckEntity ret) {
                if (callback != null) {
                    callback.onSuccess(ret);
                }
            }

            @Override
			protected void onError(Throwable ex)
			{
				MobileLogger.w(TAG, null, "Error while getting saved fw", ex, "REPO");

				// Read errors are logged as warnings and forwarded when a callback is given.
				if (callback != null)
					callback.onError(ex);
			}
		});
    }
}
