package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.RvdCallbackGroup;

/**
 * Generic type for callback without onProgress
 *
 * @param <T> type of resulting value
 */
public abstract class Callback<T> implements TApiCallback<T> {
    private final RvdCallbackGroup callbackGroup;
    /**
     * Volatile, so a cancel from one thread is visible to the thread that delivers results.
     */
    private volatile boolean isCanceled = false;

    /**
     * Constructor for {@link RvdCallbackGroup#MAIN}
     */
    public Callback() {
        this.callbackGroup = RvdCallbackGroup.MAIN;
    }

    /**
     * Constructor with custom callbackGroup.
     * If callbackGroup is null {@link RvdCallbackGroup#MAIN} will be used.
     *
     * @param callbackGroup {@link RvdCallbackGroup} this Callback belongs to.
     */
    public Callback(RvdCallbackGroup callbackGroup) {
        // Null falls back to MAIN, so getCallbackGroup never returns null.
        this.callbackGroup = callbackGroup == null ? RvdCallbackGroup.MAIN : callbackGroup;
    }

    public RvdCallbackGroup getCallbackGroup() {
        return callbackGroup;
    }

    /**
     * Cancels delivery of this callback.
     * No result from callback will be delivered to it.
     */
    public void cancel() {
        // Only sets a flag; delivery code must check isCanceled, and the flag is never cleared.
        isCanceled = true;
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
