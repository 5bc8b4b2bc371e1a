/*
 * Provides helpers for the firmware update: parsing and comparing three-part version strings, and
 * reading or deleting files in the app's internal storage. firmwareStringToArray turns a string
 * into int[3], and the string overload of compareVersion only wraps the array overload.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.Size;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.StreamUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.io.IOException;

public class FirmwareUpdateUtils {
  private static MobileLogger logger = MobileLogger.forFirmware().inClass("UPDATE-UTILS");

  /**
   * Compare 2 version strings. Returns 1 if version 2 is higher than version 1, 0 if they are
   * equal and -1 if version 2 is lower than version 1.
   *
   * @param ver1 Firstly compared version. Accepts strings in format "x.x.x"; only the first three
   *     subversions are compared.
   * @param ver2 Secondly compared version.
   * @return 1 if ver2 is higher than ver1, 0 if they are same, -1 if ver2 is lower than ver1.
   */
  public static int compareVersion(@NonNull String ver1, @NonNull String ver2) {
    logger.atDebug().log("Comparing versions 1: {}, 2: {}.", ver1, ver2);
    // Convert string to numbers
    int[] splittedVer1 = firmwareStringToArray(ver1);
    int[] splittedVer2 = firmwareStringToArray(ver2);

    return compareVersion(splittedVer1, splittedVer2);
  }

  /**
   * Compare 2 versions given as three numbers. Returns 1 if version 2 is higher than version 1,
   * 0 if they are equal and -1 if version 2 is lower than version 1.
   *
   * @param ver1 Firstly compared version.
   * @param ver2 Secondly compared version.
   * @return 1 if ver2 is higher than ver1, 0 if they are same, -1 if ver2 is lower than ver1.
   */
  public static int compareVersion(
      @NonNull @Size(3) int[] ver1, @NonNull @Size(3) int[] ver2) {
    // Compares the three positions in order and returns at the first difference. Example: {1,2,3}
    // against {1,3,0} differs at index 1, where 3 > 2, so it returns 1.
    for (int i = 0; i < 3; i++) {
      if (ver1[i] != ver2[i]) {
        return ver2[i] > ver1[i] ? 1 : -1;
      }
    }

    return 0;
  }

  /**
   * Shared array returned for null or empty input, so every such caller gets the same instance.
   */
  private static final int[] DEFAULT_EMPTY_VERSION = {0, 0, 0};

  /**
   * Converting firmware version string to integer array. Firmware version can have n number of
   * identificators, but this SDK recognizes only 3 of these identificators.
   */
  @Size(3)
  public static int[] firmwareStringToArray(@Nullable String version) {
    if (Utils.isNullOrEmpty(version)) {
      return DEFAULT_EMPTY_VERSION;
    }

    version = version.toLowerCase().trim();
    if (version.startsWith("v")) {
      version = version.substring(1, version.length());
    }

    String[] parts = version.split("\\.");
    int[] numbers = new int[3];
    for (int i = 0; i < 3; i++) {
      if (parts.length - 1 >= i) {
        // Integer.parseInt throws NumberFormatException for a non-numeric part such as "2b" in
        // "1.2b", and the exception reaches the caller.
        numbers[i] = Integer.parseInt(parts[i]);
      } else {
        numbers[i] = 0;
      }
    }

    return numbers;
  }

  /**
   * Read file stored in internal memory area.
   *
   * @param context Context to read in.
   * @param fileName File name to read.
   * @return File content converted to byte[].
   * @throws IOException Could not open an input stream or convert input stream to byte[].
   */
  public static byte[] readAndroidFile(Context context, String fileName) throws IOException {
    // Reads the whole file from the context's private file area into memory.
    return StreamUtils.streamToByteArray(context.openFileInput(fileName));
  }

  /**
   * Delete file from provided Context.
   *
   * @param context Context to delete file from.
   * @param filename File name to delete.
   * @return True if file was deleted.
   */
  public static boolean deleteAndroidFile(@NonNull Context context, String filename) {
    // Context.deleteFile returns false when the file does not exist. Exceptions are logged and
    // also give false.
    try {
      return context.deleteFile(filename);
    } catch (Exception ioe) {
      logger.atInfo().withCause(ioe).log("Error during deleting file.");
      return false;
    }
  }
}
