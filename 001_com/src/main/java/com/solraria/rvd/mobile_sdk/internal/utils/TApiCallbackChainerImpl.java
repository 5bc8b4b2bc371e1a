/*
 * Builds composite callbacks that pass each onSuccess or onError to two callbacks, either to both
 * every time or to the second only for the first event. Both chain methods call check() first, so
 * each instance builds just one chain. The called flag, guarded by calledLock, is shared with the
 * callback returned by chainOnce.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import com.solraria.rvd.mobile_sdk.TApiCallback;

public class TApiCallbackChainerImpl implements TApiCallbackChainer {

    /**
     * Set by check() when the first chain is built, so a second chain call on this instance throws
     * IllegalStateException.
     */
    private volatile Boolean used = false;
    private volatile Boolean called = false;
    private final Object calledLock = new Object();

    private void check() throws IllegalStateException {
        synchronized (used) {
            if (used) {
                throw new IllegalStateException("Chainer can used by only once per instance.");
            }
            used = true;
        }
    }

    @Override
    public TApiCallback chainEverytime(final TApiCallback before, final TApiCallback after) {
        check();
        return new TApiCallback() {

            @Override
            public void onSuccess(Object result) {
                before.onSuccess(result);
                after.onSuccess(result);
            }

            @Override
            public void onError(Throwable throwable) {
                before.onError(throwable);
                after.onError(throwable);
            }
        };
    }

    @Override
    public TApiCallback chainOnce(final TApiCallback before, final TApiCallback calledOnce) {
        check();
        return new TApiCallback() {

            @Override
            public void onSuccess(Object result) {
                synchronized (calledLock) {
                    if (!called) {
                        // Set before forwarding, so every later success or error skips calledOnce
                        // while before still receives each one.
                        called = true;
                        if (calledOnce != null) {
                            calledOnce.onSuccess(result);
                        }
                    }
                    before.onSuccess(result);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                synchronized (calledLock) {
                    // Here before runs ahead of calledOnce, the reverse of the order in onSuccess.
                    before.onError(throwable);
                    if (!called) {
                        called = true;
                        if (calledOnce != null) {
                            calledOnce.onError(throwable);
                        }
                    }
                }
            }
        };
    }
}
