package com.solraria.rvd.mobile_sdk.internal.notifications.notificators;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;

/** Base class for easier implementation. */
abstract class BaseStateNotificator implements StateNotificator {

    private static final MobileLogger logger = MobileLogger.forSdk().inClass("State-Notificator");
    /** Context that we recieved from creator. */
    protected Context mCtx;
    /** Class entry point for calling notifications. */
    private EventDispatcher mController;

    /**
     * controller may be null. Posting then only logs a warning.
     */
    BaseStateNotificator(Context ctx, EventDispatcher controller) {
        super();

        mCtx = ctx;
        mController = controller;
    }

    /**
     * Default no-op, so subclasses override only what they need.
     */
    @Override
    public void onStart() {
        // this is not abstract since some notificators do not need this
    }

    @Override
    public void onStop() {
        // this is not abstract since some notificators do not need this
    }

    /**
     * General function for calling to states.
     * @param event action/event that we will post.
     */
    synchronized protected void postState(IEventsInterface.Event event) {
        postState(event, null);
    }

    /**
     * General function for calling to states.
     * @param event action/event that we will post.
     * @param object additional information
     */
    synchronized protected void postState(IEventsInterface.Event event, Object object) {
        // The synchronized postState methods pass events from receivers and postCurrentState to
        // the dispatcher one at a time.
        if (mController != null) {
            mController.postEvent(event, object);
        } else {
            logger.atWarning().log("Can't post event. Event dispatcher is null.");
        }
    }
}
