/*
 * Contract for notificators: start and stop listening, give their event type, post current state.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.notifications.notificators;

import com.solraria.rvd.mobile_sdk.IEventsInterface;

interface IStateNotificator {

    String TAG = "SDK";

    void onStart();

    void onStop();

    IEventsInterface.EventType getType();

    void postCurrentState();
}
