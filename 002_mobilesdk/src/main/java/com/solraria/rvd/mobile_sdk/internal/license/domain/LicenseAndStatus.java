/*
 * Bundles a license with its current status, a flag for whether binding is needed, and a VIN, all
 * in final fields, so they travel together as one value.
 */
package com.solraria.rvd.mobile_sdk.internal.license.domain;

import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCurrentStatus;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

/**
 * Utility class wrapper that bundles a {@link LicenseEntity} to an {@link ELicenseCurrentStatus} state
 */
public class LicenseAndStatus {

  public final LicenseEntity license;

  public final ELicenseCurrentStatus status;

  public final boolean isBindingNeeded;

  public final String vin;

  public LicenseAndStatus(LicenseEntity license,
                          ELicenseCurrentStatus status,
                          boolean isBindingNeeded,
                          String vin) {
    this.license = license;
    this.status = status;
    this.isBindingNeeded = isBindingNeeded;
    this.vin = vin;
  }

  @Override
  public String toString() {
    // The vin goes through Utils.mask before it is printed, while the license and status print
    // through their own toString.
    return "LicenseAndStatus{" +
        "license=" + license +
        ", status=" + status +
        ", isBindingNeeded=" + isBindingNeeded +
        ", vin=" + Utils.mask(vin) +
        '}';
  }
}
