/*
 * Base for state notificators that keeps the context and the dispatcher. It offers empty onStart
 * and onStop hooks where subclasses register and unregister receivers, and routes state changes
 * through postState into the dispatcher's postEvent.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.notifications.notificators;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;

abstract class AbstractStateNotificator implements IStateNotificator {

    protected Context mCtx;
    private EventDispatcher mController;

    AbstractStateNotificator(Context ctx, EventDispatcher controller) {
        this.mCtx = ctx;
        this.mController = controller;
    }

    public void onStart() {
        // To override
    }

    public void onStop() {
        // To override
    }

    protected synchronized void postState(IEventsInterface.Event event) {
        postState(event, null);
    }

    /**
     * With no dispatcher, the state is dropped and only a warning is logged. The one-argument form
     * passes a null payload.
     */
    protected synchronized void postState(IEventsInterface.Event event, Object obj) {
        if (mController != null) {
            mController.postEvent(event, obj);
        } else {
            MobileLogger.w(TAG, "Empty Event mController is empty");
        }
    }
}
