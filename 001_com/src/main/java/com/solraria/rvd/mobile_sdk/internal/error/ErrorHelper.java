/*
 * Provides static checks that SDK and device state allow an operation, plus classifiers for thrown
 * errors. Each checkIf_ method reads one piece of state from SDKApi.INSTANCE. When the check
 * fails, it reports a matching SDKError to the callback and returns false. check runs a
 * caller-chosen sequence of these checks and stops at the first failure. The classifier methods
 * only inspect the Throwable's type and fields and never call a callback.
 */
package com.solraria.rvd.mobile_sdk.internal.error;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BackEndException;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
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
public final class ErrorHelper {
    public static String TAG = ErrorHelper.class.getSimpleName();

    private ErrorHelper() {
    }

    // Returns whether the callback can be used, logging a warning when it is null so that a failed
    // check without a callback still leaves a trace.
    public static boolean isNotNull(TApiCallback callback) {
        if (callback == null) {
            MobileLogger.w(TAG, "Null callback. onError cannot be called.");
            return false;
        }
        return true;
    }

    /*
     * ============================ Checks state ========================
     * validate and call onError directly
     */
    private static boolean checkIf_SDKInited(@Nullable TApiCallback<?> callback) {
        if (!SDKApi.INSTANCE.isInitialized()) {
            if (isNotNull(callback)) {
                callback.onError(new SDKError(EError.SDK_NOT_INITIALIZED));
            }
            return false;
        }
        return true;
    }
    private static boolean checkIf_ConnectedToDevice(@Nullable TApiCallback<?> callback) {
        if (!SDKApi.INSTANCE.getDongleConnectionStatus()) {
            if (isNotNull(callback)) {
                callback.onError(new SDKError(EError.NOT_CONNECTED_TO_DEVICE));
            }
            return false;
        }
        return true;
    }
    private static boolean checkIf_ConnectedToVehicle(@Nullable TApiCallback<?> callback) {
        if (!SDKApi.INSTANCE.getCarConnectionStatus()) {
            if (isNotNull(callback)) {
                callback.onError(new SDKError(EError.NOT_CONNECTED_TO_VEHICLE));
            }
            return false;
        }
        return true;
    }
    private static boolean checkIf_PairedWithDevice(@Nullable TApiCallback<?> callback) {
        // Pairing counts only when a saved device exists and its sn is neither null nor empty, so
        // a saved device with a blank serial fails the check.
        final DeviceInfo pairedDevice = SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice();
        if (pairedDevice == null || Utils.isNullOrEmpty(pairedDevice.sn)) {
            if (isNotNull(callback)) {
                callback.onError(new SDKError(EError.NOT_PAIRED_WITH_DEVICE));
            }
            return false;
        }
        return true;
    }
    private static boolean checkIf_ConnectedToNetwork(@Nullable TApiCallback<?> callback) {
        if (!SDKApi.INSTANCE.getNetworkStatus()) {
            if (isNotNull(callback)) {
                callback.onError(new SDKError(EError.INTERNET_CONNECTION_REQUIRED));
            }
            return false;
        }
        return true;
    }
    public static boolean checkIf_hasSavedApplication(@Nullable TApiCallback<?> callback) {
        final ApplicationEntity savedApp = SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache();
        // Fails when no application is cached or when Utils.isNotEmpty reports its parameters as
        // empty.
        if (savedApp == null || !Utils.isNotEmpty(savedApp.getParameters())) {
            if (isNotNull(callback)) {
                callback.onError(new SDKError(EError.NO_SAVED_APPLICATION));
            }
            return false;
        }
        return true;
    }

    private static boolean checkIf_NotInBindingStage(@Nullable TApiCallback<?> callback) {
        final boolean bindingInProgress = Boolean.valueOf(SDKApi.INSTANCE.getBindingProcessStatus().inProgress);
        if (bindingInProgress) {
            if (isNotNull(callback)) {
                callback.onError(new SDKError(EError.NOT_ALLOWED_DURING_BINDING));
            }
            return false;
        }
        return true;
    }

    @Deprecated
    public static boolean check(@Nullable TApiCallback<?> callback, @NonNull EError... errors) {
        // An empty list of errors means nothing to check, so the result is true and no callback is
        // made.
        if (!Utils.isNotEmpty(errors)) {
            return true;
        }

        // Checks run in the order given and stop at the first failure, so only that error reaches
        // the callback. For example, check(cb, SDK_NOT_INITIALIZED, NOT_CONNECTED_TO_DEVICE) on an
        // uninitialised SDK reports SDK_NOT_INITIALIZED and never reads the connection status.
        for (EError error : errors) {
            switch (error) {
                case SDK_NOT_INITIALIZED:
                    if (!checkIf_SDKInited(callback)) {
                        return false;
                    }
                    break;
                case NOT_CONNECTED_TO_DEVICE:
                    if (!checkIf_ConnectedToDevice(callback)) {
                        return false;
                    }
                    break;
                case NOT_PAIRED_WITH_DEVICE:
                    if (!checkIf_PairedWithDevice(callback)) {
                        return false;
                    }
                    break;
                case INTERNET_CONNECTION_REQUIRED:
                    if (!checkIf_ConnectedToNetwork(callback)) {
                        return false;
                    }
                    break;
                case NO_SAVED_APPLICATION:
                    if (!checkIf_hasSavedApplication(callback)) {
                        return false;
                    }
                    break;
                case NOT_ALLOWED_DURING_BINDING:
                    if (!checkIf_NotInBindingStage(callback)) {
                        return false;
                    }
                    break;
                case NOT_CONNECTED_TO_VEHICLE:
                    if (!checkIf_ConnectedToVehicle(callback)) {
                        return false;
                    }
                    break;
                default:
                    // Only the seven listed EError values have checks; any other value throws, but
                    // only when the loop reaches it, after the earlier checks have passed.
                    throw new IllegalStateException("Not implemented yet: " + error);
            }
        }

        return true;
    }

    @Deprecated
    public static boolean isNetworkIssue(Throwable th) {
        // Counts as a network issue an SDKError of type INTERNET_CONNECTION_REQUIRED, or any
        // instance (subclasses included) of the four socket and TLS exception types; null gives
        // false.
        return (th instanceof SDKError && ((SDKError) th).errorType == EError.INTERNET_CONNECTION_REQUIRED)
                || (th instanceof ConnectException)
                || (th instanceof SocketTimeoutException)
                || (th instanceof SSLException)
                || (th instanceof UnknownHostException);
    }

    public static boolean is4XX(Throwable th) {
        if (th instanceof BackEndException) {
            BackEndException be = (BackEndException) th;
            // Uses the half-open range 400 to 499: code 404 or 429 gives true, 399 or 500 gives
            // false, and a Throwable that is not a BackEndException gives false.
            return be.code >= 400 && be.code < 500;//404, 429, ...
        }
        return false;
    }

    public static boolean isBackend404(Throwable th) {
        return isBackendErrorWithCode(th, 404);
    }

    public static boolean isBackend429(Throwable th) {
        return isBackendErrorWithCode(th, 429);
    }

    public static boolean isBackend403(Throwable th) {
        return isBackendErrorWithCode(th, 403);
    }

    private static boolean isBackendErrorWithCode(Throwable th, int code) {
        // Requires an exact match on the HTTP code carried by a BackEndException; any other
        // Throwable, or null, gives false.
        return (th instanceof BackEndException) && ((BackEndException) th).code == code;
    }

    public static boolean is(@NonNull EError errorType, Throwable th) {
        // True only for an SDKError whose errorType equals the given value; null and other
        // throwables give false.
        return th != null && th instanceof SDKError && ((SDKError) th).errorType == errorType;
    }
}
