/*
 * Hands out a DefaultLicenseRepository bound to the given Context behind the LicenseRepository
 * interface.
 */
package com.solraria.rvd.mobile_sdk.internal.license.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;

public class LicenseRepositoryFactory {
  public static LicenseRepository createDefault(Context ctx) {
    return new DefaultLicenseRepository(ctx);
  }
}
