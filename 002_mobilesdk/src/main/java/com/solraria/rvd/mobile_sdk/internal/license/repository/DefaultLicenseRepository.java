/*
 * Fetches or creates the paired device's license on the backend and keeps the latest one in local
 * Paper storage. Both remote methods first check that a device is paired, then open a device
 * client session, call the client with the paired device's sn, and map the LicenseItem result with
 * LicenseDataMapper. The mapped entity is saved under a single key before it is handed to the
 * callback. Errors from opening the session or from the request reach the caller's onError
 * unchanged.
 */
package com.solraria.rvd.mobile_sdk.internal.license.repository;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;

/**
 * Default implementation for {@link LicenseRepository}
 */
public class DefaultLicenseRepository implements LicenseRepository {

  private static final MobileLogger logger = MobileLogger.forLicenseChecker().inClass("License-Repository");

  private Context mCtx;

  public DefaultLicenseRepository(Context ctx) {
    this.mCtx = ctx;
  }

  /**
   * Builds a new session from the stored context on each call; only getCurrentLicenseFromBE uses
   * it.
   */
  DeviceClientSession getDeviceClientSession() {
    return new DeviceClientSession(mCtx);
  }

  /**
   * Method to fetch license from BE
   *
   * @param callback success / error callback
   */
  @Override
  public void getCurrentLicenseFromBE(@Nullable String bindingReference, @NonNull final TApiCallback<LicenseEntity> callback) {
    logger.atTrace().log("Getting current license from BE.");
    // A false result ends the call here. Reporting the unmet DEVICE_PAIRED condition is left to
    // areSatisfiedOrCallOnError.
    if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
        SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
      return;
    }
    DeviceClientSession session = getDeviceClientSession();
    session.runOnClient(new TApiCallback<DeviceClient>() {
      @Override
      public void onSuccess(DeviceClient client) {
        // The paired device info's sn and bindingReference, which may be null, are passed on
        // unchanged.
        client.getCurrentLicenseForDevice(SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn, bindingReference, new TApiCallback<LicenseItem>() {
          @Override
          public void onSuccess(LicenseItem data) {
            LicenseEntity entity = LicenseDataMapper.toEntity(data);
            // Writing before onSuccess lets a caller that reads getLicenseEntityFromCache inside
            // the callback see this entity. For a null item toEntity returns null, so null is
            // written and passed on.
            saveLicenseEntityToCache(entity);
            callback.onSuccess(entity);
          }

          @Override
          public void onError(Throwable t) {
            callback.onError(t);
          }
        });
      }

      // A failure to get a client and a failure of the request both end in callback.onError with
      // the original Throwable.
      @Override
      public void onError(Throwable t) {
        callback.onError(t);
      }
    });
  }

  /**
   * Method to create license to BE
   *
   * @param callback success / error callback
   */
  @Override
  public void createLicenseForDeviceAndApplication(@NonNull final TApiCallback<LicenseEntity> callback) {
    logger.atDebug().log("Create license for device and application.");
    if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
        SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
      return;
    }
    // Unlike the fetch path, this session comes from NetworkFactory, so overriding
    // getDeviceClientSession does not change license creation.
    DeviceClientSession session = NetworkFactory.createDeviceClientSession(mCtx);
    session.runOnClient(new TApiCallback<DeviceClient>() {
      @Override
      public void onSuccess(DeviceClient client) {
        // Only sn is sent; creation takes no binding reference.
        client.createLicenseForDevice(SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().sn, new TApiCallback<LicenseItem>() {
          @Override
          public void onSuccess(LicenseItem data) {
            LicenseEntity entity = LicenseDataMapper.toEntity(data);
            // Same ordering as the fetch path: the cache is written before the caller is told of
            // success.
            saveLicenseEntityToCache(entity);
            callback.onSuccess(entity);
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
  }

  /**
   * Both remote paths and saveLicenseEntityToCache write here, so each new license replaces the
   * previous one.
   */
  private static String PERSIST_KEY = "license_entity";

  /**
   * <p>Retrieve deserialized object for {@link LicenseEntity} from internal storage.
   *
   * @return cached license, or an empty {@link LicenseEntity} if none is stored
   */
  @Override
  public LicenseEntity getLicenseEntityFromCache() {
    // When nothing is stored under the key, read returns the supplied fresh LicenseEntity, whose
    // fields are all null, so callers must check its fields rather than the object for null.
    return PaperEx.sdkBook().read(PERSIST_KEY, new LicenseEntity());
  }

  /**
   * Method to persist license to local persistence.
   *
   * @param licenseEntity entity object that represents license to save
   */
  @Override
  public void saveLicenseEntityToCache(LicenseEntity licenseEntity) {
    PaperEx.sdkBook().write(PERSIST_KEY, licenseEntity);
  }
}
