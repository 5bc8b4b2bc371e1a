/*
 * Tracks which callback groups are canceled and wraps client callbacks so their results and errors
 * are dropped once canceled. Each new group takes the next id from a counter. Canceling a group
 * stores its id in a concurrent map. Before each delivery, a ManagedApiCallback checks both its
 * own callback's flag and that map. Nothing removes an id, so a canceled group stays canceled.
 */
package com.solraria.rvd.mobile_sdk.internal;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.Callback;
import com.solraria.rvd.mobile_sdk.CallbackGroup;
import com.solraria.rvd.mobile_sdk.TApiCallback;

import java.util.concurrent.ConcurrentHashMap;

public class ApiCallbackManager {
    /**
     * Thread-safe map, which store all canceled callback ids.
     */
    private final ConcurrentHashMap<Long, Boolean> callbackGroupCancellationStatus = new ConcurrentHashMap<>();
    /** Id, which will be assigned to next callback group. */
    private volatile long latestCallbackGroupId = 0;

    ApiCallbackManager() {
    }

    @NonNull
    RvdCallbackGroup getNewCallbackGroup() {
        // The pre-increment makes the first group id 1. Issued ids therefore start above the
        // starting value 0.
        return new RvdCallbackGroup(++latestCallbackGroupId);
    }

    /**
     * Cancels all current and future callbacks associated with a callback group.
     */
    void cancelCallbacks(@NonNull CallbackGroup callbackGroup) {
        if (callbackGroup == null) {
            return;
        }
        // The entry is never removed. Callbacks of this group that fire later are also suppressed.
        callbackGroupCancellationStatus.put(callbackGroup.getGroupId(), true);
    }

    /**
     * Returns if callback group was canceled or not.
     */
    boolean isCanceled(@NonNull RvdCallbackGroup callbackGroup) {
        if (callbackGroup == null) {
            return false;
        }
        // Ids missing from the map were never canceled and report false.
        if (callbackGroupCancellationStatus.containsKey(callbackGroup.getGroupId())) {
            return callbackGroupCancellationStatus.get(callbackGroup.getGroupId());
        }
        return false;
    }

    @NonNull
    <T> ManagedApiCallback<T> getManagedCallback(@Nullable Callback<T> apiCallback) {

        // An already managed callback is returned as is, so cancel checks are not nested in a
        // second wrapper.
        if (apiCallback instanceof ManagedApiCallback) {
            return (ManagedApiCallback)apiCallback;
        }

        return new ManagedApiCallback<T>(apiCallback, this);

    }

    public static class ManagedApiCallback<T> extends Callback<T> {

        private final TApiCallback<T> callback;
        private final ApiCallbackManager manager;

        ManagedApiCallback(@Nullable TApiCallback<T> callback, @NonNull ApiCallbackManager manager) {

            this.callback = callback;
            this.manager = manager;

        }

        @Override
        public void onSuccess(T result) {
            if (isCanceled()) {
                return;
            }
            this.callback.onSuccess(result);
        }

        @Override
        public void onError(Throwable error) {
            if (isCanceled()) {
                return;
            }
            this.callback.onError(error);
        }

        @Override
        public boolean isCanceled() {
            // A null wrapped callback counts as canceled. This keeps onSuccess and onError from
            // calling through null.
            if (this.callback == null) {
                return true;
            }
            // A plain TApiCallback has no cancel flag or group, so it always receives results.
            if (!(this.callback instanceof Callback)) {
                return false;
            }
            Callback apiCallback = (Callback)this.callback;
            return apiCallback.isCanceled() || manager.isCanceled(apiCallback.getCallbackGroup());
        }
    }
}
