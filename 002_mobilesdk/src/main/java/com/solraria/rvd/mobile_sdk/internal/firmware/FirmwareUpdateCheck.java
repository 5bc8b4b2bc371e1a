/*
 * Keeps a persisted record of firmware update attempts, one entry per firmware type, under a
 * single key in the SDK's Paper book. read loads the saved instance or a new empty one. started
 * records a version as not yet successful, ended marks it successful, and every change writes the
 * whole object back. updateBackendFirmwareVersion sends the recorded versions for a dongle and
 * clears the record only after the backend accepts them, so a failed send keeps the data for a
 * later attempt.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.NetworkFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiLambdaCallback;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.TOnErrorCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Persisted state of firmware update attempts: which firmware versions were started and whether
 * each of them ended successfully. Stored results can be sent to the backend with
 * {@link #updateBackendFirmwareVersion(String)}.
 */
public class FirmwareUpdateCheck {
  private static final MobileLogger logger =
      MobileLogger.forFirmwareUpdateManager().inClass("UPDATE-CHECK");

  /**
   * One fixed key, so every instance read or written shares the same stored record.
   */
  private static final String PERSIST_KEY = "firmware_update_manager_check";

  /**
   * Firmware versions that the update flow tries to set, keyed by firmware type. Each value
   * records whether setting it was successful or not.
   */
  private final Map<EFirmwareType, FirmwareVersion> checkResults = new HashMap<>();

  /**
   * Returns the stored instance, or a new empty one when nothing is stored under the key.
   */
  public static FirmwareUpdateCheck read() {
    return PaperEx.sdkBook()
        .read(PERSIST_KEY, new FirmwareUpdateCheck());
  }

  public void started(@NonNull EFirmwareType firmwareType, @NonNull String firmwareVersion) {
    // Replaces any earlier entry of the same type, so only the latest started version per type is
    // kept, with success set to false.
    checkResults.put(firmwareType, new FirmwareVersion(firmwareType.backendValue, firmwareVersion, false));
    write();
  }

  /**
   * Has no effect for a type that was never started, so ended alone never creates an entry.
   */
  public void ended(@NonNull EFirmwareType firmwareType) {
    if (checkResults.containsKey(firmwareType)) {
      checkResults.get(firmwareType).setSuccess(true);
      write();
    }
  }
  
  public boolean contains(@NonNull EFirmwareType firmwareType) {
    return checkResults.containsKey(firmwareType);
  }

  private void write() {
    // Called after every change so the stored record follows the map.
    PaperEx.sdkBook().writeOrDelete(PERSIST_KEY, this);
  }

  /**
   * @return Firmware versions tried to set on dongle.
   */
  @NonNull
  public FirmwareVersion[] getResults() {
    return checkResults.values().toArray(new FirmwareVersion[0]);
  }

  /**
   * @return True if any of the started firmware versions has not been set successfully.
   */
  @NonNull
  public boolean failed() {
    // Example: type A succeeded and type B did not, so this returns true. An empty map returns
    // false.
    for (FirmwareVersion firmwareVersion : checkResults.values()) {
      if (!firmwareVersion.getSuccess()) {
        return true;
      }
    }

    return false;
  }

  /** Clear check results at any object state (successful or not). */
  public void clear() {
    checkResults.clear();
    write();
  }

  /**
   * Sends the stored firmware versions of the given dongle to the backend and clears them when
   * the request succeeds.
   */
  public void updateBackendFirmwareVersion(String dongleSerialNumber) {
    // Nothing recorded means no session is created and no request is sent.
    if (checkResults.isEmpty()) {
      return;
    }

    // Failures of the session and of the PUT are only logged as warnings; the caller is not told.
    TOnErrorCallback errorCallback =
        throwable -> logger.atWarning().withCause(throwable).log("PUT firmware version failed!");

    DeviceClientSession session =
        NetworkFactory.createDeviceClientSession(SDKApi.INSTANCE.getContext());

    session.runOnClient(
        ApiLambdaCallback.onSuccess(
            (DeviceClient client) -> {
              // Checked again inside the callback, since clear can run before the session delivers
              // the client.
              if (checkResults.isEmpty()) {
                return;
              }

              // The PUT sends a snapshot of the values. The map is cleared only on success, so on
              // error the entries stay stored.
              FirmwareVersion[] versions = checkResults.values().toArray(new FirmwareVersion[0]);
              client.putFirmwareVersion(
                  dongleSerialNumber,
                  versions,
                  ApiLambdaCallback.onSuccess(
                          (Void aVoid) -> {
                            clear();
                            logger.atTrace().log("PUTted firmware versions: ", versions);
                          })
                      .onError(errorCallback));
            })
            .onError(errorCallback));
  }
}
