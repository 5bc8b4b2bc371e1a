package com.solraria.rvd.mobile_sdk.internal.license.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;

/**
 * A repository to handle everything license obtained either from API or storage.
 */
public interface LicenseRepository {

  /**
   * Method to fetch {@link LicenseEntity} from the BE
   * @param bindingReference - <b>nullable</b> parameter
   * @param callback success / error callback
   */
  void getCurrentLicenseFromBE(@Nullable String bindingReference, @NonNull TApiCallback<LicenseEntity> callback);

  /**
   * Method to create {@link LicenseEntity} from the BE
   * @param callback success / error callback
   */
  void createLicenseForDeviceAndApplication(@NonNull TApiCallback<LicenseEntity> callback);

  /**
   * Retrieve deserialized object {@link LicenseEntity} from internal storage
   * @return working copy of {@link LicenseEntity} from cache.
   */
  LicenseEntity getLicenseEntityFromCache();

  /**
   * Method to persist license to local persistence.
   * @param licenseEntity entity object that represents license to save
   */
  void saveLicenseEntityToCache(LicenseEntity licenseEntity);
}
