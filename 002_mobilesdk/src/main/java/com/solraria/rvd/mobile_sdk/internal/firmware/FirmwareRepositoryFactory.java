/*
 * Gives callers a FirmwareRepository backed by DefaultFirmwareRepository built from an Android
 * Context; the private constructor prevents instances.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.firmware.repository.DefaultFirmwareRepository;

public class FirmwareRepositoryFactory {
  private FirmwareRepositoryFactory() {}

  /**
   * Create default Firmware repository object.
   *
   * @param ctx Context to create underlying android specific persistence operations.
   * @return FirmwareRepository instance.
   */
  public static FirmwareRepository createDefault(Context ctx) {
    return new DefaultFirmwareRepository(ctx);
  }
}
