/*
 * Checks SDK preconditions and classifies errors. Each Condition pairs a test on global SDK state
 * with the SDKException to report when that test fails. The helper methods walk the given
 * conditions in order and stop at the first failure, then return, throw or deliver its exception,
 * or report a boolean. The remaining methods decide whether a Throwable is a network problem or a
 * backend network error with a given HTTP status code.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.SubscriptionCollectionMode;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.LiveReadingError;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.errors.SDKStateError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKConst;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.NetworkUtils;

import javax.net.ssl.SSLException;

public final class SDKExceptionUtils {
  private static final MobileLogger logger = MobileLogger.forSdk().inClass("EXCEPTION-UTILS");

  private SDKExceptionUtils() {}

  /**
   * Returns the first failing condition's exception, or null when all pass, so argument order
   * decides which error the caller sees: (INITIALIZED_SDK, DEVICE_CONNECTED) on an uninitialized,
   * disconnected SDK yields the not-initialized error.
   */
  public static SDKException areSatisfiedOrReturnException(@NonNull Condition... conditions) {
    for (Condition con : conditions) {
      if (con.isNotSatisfied())
        return con.getException();
    }

    return null;
  }

  /**
   * Same first-failure rule, but throws the exception; it returns normally only when every
   * condition holds.
   */
  public static void validateConditionsOrThrowSDKException(@NonNull Condition... conditions) throws SDKException {
    for (Condition con : conditions) {
      if (con.isNotSatisfied())
        throw con.getException();
    }
  }

  /**
   * Returns true when Utils.isNotEmpty rejects the array. On the first failure it hands that
   * condition's exception to the callback, or only logs a warning when the callback is null, and
   * returns false without evaluating later conditions.
   */
  public static Boolean areSatisfiedOrCallOnError(TApiCallback callback, @NonNull Condition... conditions) {
    if (!Utils.isNotEmpty(conditions))
      return true;

    for (Condition con : conditions) {
      if (con.isNotSatisfied()) {
        if (callback != null)
          callback.onError(con.getException());
        else
          logger.atWarning().log("Null callback. Cannot call onError");
        return false;
      }
    }

    return true;
  }

  /**
   * Same walk without reporting anything; an array that Utils.isNotEmpty rejects counts as all
   * satisfied.
   */
  public static boolean areSatisfied(@NonNull Condition... conditions) {
    if (Utils.isNotEmpty(conditions)) {
      for (Condition con : conditions) {
        if (con.isNotSatisfied())
          return false;
      }
    }

    return true;
  }

  public static boolean isOfCategory(Throwable error, SDKExceptionCategory category) {
    return (error instanceof SDKException) && ((SDKException) error).ofCategory(category);
  }

  public static boolean isNetworkIssue(Throwable th) {
    // True for an SSL failure, an SDK exception in the network category, or whatever NetworkUtils
    // counts as a connection stability issue; the checks run left to right and stop at the first
    // match.
    return (th instanceof SSLException) || isOfCategory(th, SDKExceptionCategory.NETWORK_ERROR) || NetworkUtils.isNetworkConnectionStabilityIssue(th);
  }

  private static boolean isNetworkErrorWithCode(Throwable th, int code) {
    // Matches only SDKExceptions of the network category whose type error code equals code; other
    // throwables and other categories never match.
    return (th instanceof SDKException) && ((SDKException) th).ofCategory(SDKExceptionCategory.NETWORK_ERROR) && ((SDKException) th).getTypeErrorCode() == code;
  }

  public static boolean isBackend404(Throwable th) {
    return isNetworkErrorWithCode(th, 404);
  }

  public static boolean isBackend403(Throwable th) {
    return isNetworkErrorWithCode(th, SDKConst.HTTP_FORBIDDEN);
  }

  public static boolean isBackend429(Throwable th) {
    return isNetworkErrorWithCode(th, SDKConst.HTTP_TOO_MANY_REQUESTS);
  }

  /**
   * isNotSatisfied returns true when the check fails, and getException builds the error to report
   * for that failure.
   */
  public interface GivesException {
    Boolean isNotSatisfied();
    SDKException getException();
  }

  @Deprecated
  public enum Condition implements GivesException {
    INITIALIZED_SDK {
      @Override
      public SDKException getException() {
        return SDKStateError.SDK_NOT_INITIALIZED.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        return !SDKApi.INSTANCE.isInitialized();
      }
    },
    DEVICE_CONNECTED {
      @Override
      public SDKException getException() {
        // Reports a null session with NO_PAIRED_DEVICE chained through causedBy, so a caller
        // looking at the cause sees the pairing problem.
        return DongleCommandError.SESSION_IS_NULL.causedBy(DongleCommandError.NO_PAIRED_DEVICE.create());
      }

      @Override
      public Boolean isNotSatisfied() {
        return !SDKApi.INSTANCE.isDongleConnected();
      }
    },
    DEVICE_PAIRED {
      @Override
      public SDKException getException() {
        return DongleCommandError.NO_PAIRED_DEVICE.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        DongleInformation pairedDevice = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo();
        // A paired record without a serial number counts as unpaired.
        return pairedDevice == null || Utils.isNullOrEmpty(pairedDevice.sn);
      }
    },
    CONNECTED_TO_INTERNET {
      @Override
      public SDKException getException() {
        return NetworkError.NO_INTERNET_CONNECTION.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        return !SDKApi.INSTANCE.isNetworkAvailable();
      }
    },
    SAVED_APPLICATION {
      @Override
      public SDKException getException() {
        return SDKStateError.NO_SAVED_APPLICATION.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        Subscription savedApp = SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache();
        // A cached application with no parameters counts as no saved application.
        return savedApp == null || !Utils.isNotEmpty(savedApp.getParameters());
      }
    },
    NOT_DURING_BINDING {
      @Override
      public SDKException getException() {
        // Both blocking conditions report the same outer LIVE_PARAMETERS_TEMPORARY_BLOCKED error
        // and differ only in the error passed to causedBy.
        return SDKStateError.LIVE_PARAMETERS_TEMPORARY_BLOCKED.causedBy(SDKStateError.NOT_ALLOWED_DURING_BINDING.create());
      }

      @Override
      public Boolean isNotSatisfied() {
        return SDKApi.INSTANCE.getBindingStatusInternal().inProgress;
      }
    },
    NOT_DURING_FIRMWARE_UPDATE {
      @Override
      public SDKException getException() {
        return SDKStateError.LIVE_PARAMETERS_TEMPORARY_BLOCKED.causedBy(SDKStateError.NOT_ALLOWED_DURING_FIRMWARE_UPDATE.create());
      }

      @Override
      public Boolean isNotSatisfied() {
        return SDKApi.INSTANCE.getFirmwareUpdateStatusInternal().isStarted;
      }
    },

    VEHICLE_CONNECTED {
      @Override
      public SDKException getException() {
        return DongleCommandError.NOT_CONNECTED_TO_VEHICLE.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        return !SDKApi.INSTANCE.isVehicleConnected();
      }
    },

    /**
     * Each NOT_* mode constant fails when the current mode equals the named one;
     * NOT_MANAGED_COLLECTION_MODE fails while the collection mode is MANAGED. All four report the
     * same INVALID_MODE error, so the error alone does not say which mode blocked the call.
     */
    NOT_MANAGED_COLLECTION_MODE {
      @Override
      public SDKException getException() {
        return LiveReadingError.INVALID_MODE.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        return SDKApi.INSTANCE.getCollectionMode() == SubscriptionCollectionMode.MANAGED;
      }
    },

    NOT_DEVICE_CONTROLLED_COLLECTION_MODE {
      @Override
      public SDKException getException() {
        return LiveReadingError.INVALID_MODE.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        return SDKApi.INSTANCE.getCollectionMode() == SubscriptionCollectionMode.DEVICE_CONTROLLED;
      }
    },

    NOT_APPLICATION_CONTROLLED_VDC_MODE {
      @Override
      public SDKException getException() {
        return LiveReadingError.INVALID_MODE.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        return SDKApi.INSTANCE.getVdcMode() == CollectionMode.APPLICATION_CONTROLLED;
      }
    },

    NOT_LOCALLY_SCHEDULED_VDC_MODE {
      @Override
      public SDKException getException() {
        return LiveReadingError.INVALID_MODE.create();
      }

      @Override
      public Boolean isNotSatisfied() {
        return SDKApi.INSTANCE.getVdcMode() == CollectionMode.LOCALLY_SCHEDULED;
      }
    }
  }
}
