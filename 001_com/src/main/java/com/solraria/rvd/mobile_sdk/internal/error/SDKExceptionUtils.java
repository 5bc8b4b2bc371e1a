/*
 * Lets SDK entry points state their preconditions as Condition values and turn the first unmet one
 * into an SDKException. Each Condition pairs a test of SDKApi.INSTANCE state with a factory that
 * wraps an SDKError in a category type. areSatisfiedOrReturnException hands that exception back,
 * while areSatisfiedOrCallOnError passes it to a callback and returns false. Separate helpers
 * classify a Throwable as a network problem or as a specific SDKError.
 */
package com.solraria.rvd.mobile_sdk.internal.error;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.ISDKApi;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Class with utility methods for handling errors
 */
@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class SDKExceptionUtils {
    public static String TAG = SDKExceptionUtils.class.getSimpleName();

    /**
     * interface which gives you possibility quickly to define condtition
     */
    public static interface GivesException {
        /**
         * Returns true when the condition fails, the inverse of what the constant names; a true
         * result means getException should be reported.
         */
        Boolean isNotSatisfied();
        /**
         * Each implementation creates a new SDKError on every call and wraps it through its
         * category type.
         */
        SDKException getException();
    }

    // Constant names describe the state that is required; isNotSatisfied is true when that state
    // is absent, for example DEVICE_CONNECTED when the dongle connection status is false.
    public enum Condition implements GivesException {
        INITIALIZED_SDK {
            @Override public SDKException getException() {
                return SDKExceptionCategory.SDKInstanceErrorType.SDK_NOT_INITIALIZED.wrapSDKError(new SDKError(EError.SDK_NOT_INITIALIZED));
            }

            @Override public Boolean isNotSatisfied() {
                return !SDKApi.INSTANCE.isInitialized();
            }
        },
        DEVICE_CONNECTED {
            @Override public SDKException getException() {
                return SDKExceptionCategory.DongleCommandErrorType.SESSION_IS_NULL.wrapSDKError(new SDKError(EError.NOT_CONNECTED_TO_DEVICE));
            }

            @Override public Boolean isNotSatisfied() {
                return !SDKApi.INSTANCE.getDongleConnectionStatus();
            }
        },
        /**
         * Same rule as ErrorHelper's pairing check: a saved device with a null or empty sn counts
         * as not paired.
         */
        DEVICE_PAIRED {
            @Override public SDKException getException() {
                return SDKExceptionCategory.DongleCommandErrorType.NO_PAIRED_DEVICE.wrapSDKError(new SDKError(EError.NOT_PAIRED_WITH_DEVICE));
            }

            @Override public Boolean isNotSatisfied() {
                final DeviceInfo pairedDevice = SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice();
                return pairedDevice == null || Utils.isNullOrEmpty(pairedDevice.sn);
            }
        },
        CONNECTED_TO_INTERNET {
            @Override public SDKException getException() {
                return SDKExceptionCategory.NetworkErrorType.NO_INTERNET_CONNECTION.wrapSDKError(new SDKError(EError.INTERNET_CONNECTION_REQUIRED));
            }

            @Override public Boolean isNotSatisfied() {
                return !SDKApi.INSTANCE.getNetworkStatus();
            }
        },
        SAVED_APPLICATION {
            @Override public SDKException getException() {
                return SDKExceptionCategory.SDKInstanceErrorType.NO_SAVED_APPLICATION.wrapSDKError(new SDKError(EError.NO_SAVED_APPLICATION));
            }

            @Override public Boolean isNotSatisfied() {
                final ApplicationEntity savedApp = SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache();
                return savedApp == null || !Utils.isNotEmpty(savedApp.getParameters());
            }
        },
        /**
         * NOT_DURING_BINDING and NOT_DURING_FIRMWARE_UPDATE share the
         * LIVE_PARAMETERS_TEMPORARY_BLOCKED category and differ only in the wrapped EError, which
         * is how a caller tells them apart.
         */
        NOT_DURING_BINDING {
            @Override public SDKException getException() {
                return SDKExceptionCategory.SDKInstanceErrorType.LIVE_PARAMETERS_TEMPORARY_BLOCKED.wrapSDKError(new SDKError(EError.NOT_ALLOWED_DURING_BINDING));
            }

            @Override public Boolean isNotSatisfied() {
                return SDKApi.INSTANCE.getBindingProcessStatus().inProgress;
            }
        },
        NOT_DURING_FIRMWARE_UPDATE {
            @Override public SDKException getException() {
                return SDKExceptionCategory.SDKInstanceErrorType.LIVE_PARAMETERS_TEMPORARY_BLOCKED.wrapSDKError(new SDKError(EError.NOT_ALLOWED_DURING_FIRMWARE_UPDATE));
            }

            @Override public Boolean isNotSatisfied() {
                return SDKApi.INSTANCE.getFirmwareUpdateProcessStatus().isStarted;
            }
        },
        VEHICLE_CONNECTED {
            @Override public SDKException getException() {
                return SDKExceptionCategory.DongleCommandErrorType.NOT_CONNECTED_TO_VEHICLE.wrapSDKError(new SDKError(EError.NOT_CONNECTED_TO_VEHICLE));
            }

            @Override public Boolean isNotSatisfied() {
                return !SDKApi.INSTANCE.getCarConnectionStatus();
            }
        },
        /**
         * Each of the four mode constants fails when the current mode equals the mode it excludes,
         * so NOT_MANAGED_COLLECTION_MODE blocks only MANAGED. All four produce INVALID_MODE with
         * INVALID_VDCMODE, so the exception does not say which mode was rejected.
         */
        NOT_MANAGED_COLLECTION_MODE {
            @Override public SDKException getException() {
                return SDKExceptionCategory.LiveReadingErrorType.INVALID_MODE.wrapSDKError(new SDKError(EError.INVALID_VDCMODE));
            }

            @Override public Boolean isNotSatisfied() {
                return SDKApi.INSTANCE.getCollectionMode() == CollectionMode.MANAGED;
            }
        },
        NOT_DEVICE_CONTROLLED_COLLECTION_MODE {
            @Override public SDKException getException() {
                return SDKExceptionCategory.LiveReadingErrorType.INVALID_MODE.wrapSDKError(new SDKError(EError.INVALID_VDCMODE));
            }

            @Override public Boolean isNotSatisfied() {
                return SDKApi.INSTANCE.getCollectionMode() == CollectionMode.DEVICE_CONTROLLED;
            }
        },
        NOT_APPLICATION_CONTROLLED_VDC_MODE {
            @Override public SDKException getException() {
                return SDKExceptionCategory.LiveReadingErrorType.INVALID_MODE.wrapSDKError(new SDKError(EError.INVALID_VDCMODE));
            }

            @Override public Boolean isNotSatisfied() {
                return SDKApi.INSTANCE.getVdcMode() == ISDKApi.VDCMode.APPLICATION_CONTROLLED;
            }
        },
        NOT_LOCALLY_SCHEDULED_VDC_MODE {
            @Override public SDKException getException() {
                return SDKExceptionCategory.LiveReadingErrorType.INVALID_MODE.wrapSDKError(new SDKError(EError.INVALID_VDCMODE));
            }

            @Override public Boolean isNotSatisfied() {
                return SDKApi.INSTANCE.getVdcMode() == ISDKApi.VDCMode.LOCALLY_SCHEDULED;
            }
        }
        ;
    }

    // Tests the conditions in argument order and returns the first failing one's exception,
    // leaving later conditions unread; null means none failed or none were given. For example,
    // (INITIALIZED_SDK, CONNECTED_TO_INTERNET) with the SDK initialised but offline returns the
    // NO_INTERNET_CONNECTION exception.
    public static SDKException areSatisfiedOrReturnException(@NonNull Condition... toCheck) {
        //go through all and return first not satisfied
        for (Condition con:toCheck) {
            if (con.isNotSatisfied()) {
                return con.getException();
            }
        }
        //empty or all enums satisfied
        return null;
    }

    /**
     * Checks conditions and notifies callback with first not valid condition.
     *
     * @param callback - can be null, then TAG will be logged with message for developer
     * @param toCheck conditions to check, in order
     * @return true if there are no conditions, or all of them are satisfied
     * false when one (first in order defined by params) is not satisfied
     */
    public static Boolean areSatisfiedOrCallOnError(TApiCallback callback, @NonNull Condition... toCheck) {
        // No conditions means nothing to check, so the result is true and the callback is not
        // touched.
        if (!Utils.isNotEmpty(toCheck)) {
            return true;
        }

        //go through all and return first not satisfied
        for (Condition con:toCheck) {
            if (con.isNotSatisfied()) {
                // The result is false whether or not a callback exists; with a null callback only
                // a warning is logged, so callers must stop on false.
                if (callback!=null) {
                    callback.onError(con.getException());
                } else {
                    MobileLogger.w(TAG, "Null callback. Cannot call onError");
                }
                return false;
            }
        }

        //empty or all enums satisfied
        return true;
    }

    /*
     * ============================ NETWORK ERRORS ========================
     */
    /**
     * <p>
     * Verifies if the given {@link Throwable} represents a network connectivity error:
     * <ul>
     * <li>{@link SDKExceptionCategory.NetworkError}</li>
     * <li>{@link java.net.ConnectException}</li>
     * <li>{@link SocketTimeoutException} </li>
     * <li>{@link SSLException} </li>
     * <li>{@link UnknownHostException}
     * </ul>
     *
     * @return if caused by network connectivity error.
     */
    public static boolean isNetworkIssue(Throwable th) {
        // Matching uses instanceof, so subclasses of these types also count, and null gives false.
        return (th instanceof SDKExceptionCategory.NetworkError)
                || (th instanceof ConnectException)
                || (th instanceof SocketTimeoutException)
                || (th instanceof SSLException)
                || (th instanceof UnknownHostException);
    }

    // Only socket timeouts qualify; a timeout wrapped in another exception gives false because the
    // cause is not inspected.
    public static boolean isNetworkTimeout(Throwable th) {
        return (th instanceof SocketTimeoutException);
    }

    private static boolean isNetworkErrorWithCode(Throwable th, SDKExceptionCategory.NetworkErrorType code) {
        // True only for a NetworkError whose type equals the given one.
        return (th instanceof SDKExceptionCategory.NetworkError) && ((SDKExceptionCategory.NetworkError) th).type == code;
    }


    public static boolean is(@NonNull EError errorType, Throwable th) {
        // True only for an SDKError with the given errorType; null and other throwables give
        // false.
        return th != null && th instanceof SDKError && ((SDKError) th).errorType == errorType;
    }

    private SDKExceptionUtils() {
    }
}
