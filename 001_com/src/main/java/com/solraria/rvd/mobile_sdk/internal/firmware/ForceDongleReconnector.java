/*
 * Waits for the dongle's Bluetooth link to return by polling the communication service's state on
 * the given executor and asking it to reconnect to the last device between polls. The first poll
 * runs at once and each later one 10 seconds after the previous, and every poll counts toward
 * maxReconnects. On CONNECTED the callback receives the milliseconds since start and polling
 * stops. Once the count passes the limit, the callback receives an error instead, so one callback
 * call ends each run.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ForceDongleReconnector implements DongleReconnector {

    public static String TAG = "FWUMA";

    private ScheduledFuture reconnector;
    private SamplingScheduler samplingScheduler;
    private TApiCallback<Long> onConnectedCallback;
    /**
     * Counts polls for the object's whole life; start does not reset it.
     */
    private int reconnectCounter = 0;
    /**
     * Fixed to FORCE_RECONNECT and used only in log messages.
     */
    private MODE mode;
    private Date startDate;
    private ScheduledExecutorService executorService;
    private int maxReconnects;
    private Integer reconnectDelay;

    public ForceDongleReconnector(TApiCallback<Long> onConnectedCallback,
                                  Integer reconnectCounter, SamplingScheduler scheduler, ScheduledExecutorService executorSerive) {
        this.samplingScheduler = scheduler;
        this.onConnectedCallback = onConnectedCallback;
        this.mode = MODE.FORCE_RECONNECT;
        this.reconnectDelay = 10;
        this.executorService = executorSerive;
        // The reconnectCounter argument is the poll limit. With a limit of 3, polls at 0, 10 and
        // 20 seconds can succeed, and the fourth, at 30 seconds, reports failure.
        this.maxReconnects = reconnectCounter;

        MobileLogger.t(TAG ,"Initialization of Dongle Reconnector with mode: " + mode.name() + ", reconnect counter: " + reconnectCounter);
    }

    @Override
    public void start() {
        startDate = new Date();

        MobileLogger.d(TAG, "Starting reconnection process in mode: " + mode.name());
        reconnector = executorService.schedule(new ReconnectorRunnable(), 0, TimeUnit.SECONDS);
    }

    private class ReconnectorRunnable implements Runnable {
        @Override
        public void run() {

            IBTClient.State state = samplingScheduler.getCommunicationService().getState();

            // The limit is checked before the state, so the poll that passes the limit fails even
            // if the link is up by then.
            reconnectCounter++;
            if(reconnectCounter > maxReconnects) {
                onReconnectionFailed();
                return;
            }

            if(state == IBTClient.State.CONNECTED) {
                Long result = new Date().getTime() - startDate.getTime();
                MobileLogger.i(TAG, "Reconnection successful after " + result + " miliseconds with " +
                        mode.name() + " mode, with " + (maxReconnects - reconnectCounter) + " retries left");
                onConnectedCallback.onSuccess(result);
            } else {
                MobileLogger.i(TAG, "Reconnection...");
                // A CONNECTING state means an attempt is already under way, so only the next poll
                // is scheduled.
                if(state != IBTClient.State.CONNECTING) {
                    MobileLogger.d(TAG, "Forcing connection...");
                    samplingScheduler.getCommunicationService().connectToLast();
                }
                tryToReconnect();
            }
        }
    }

    private void tryToReconnect() {
        reconnector = executorService.schedule(new ReconnectorRunnable(), reconnectDelay, TimeUnit.SECONDS);
    }

    private void onReconnectionFailed() {
        MobileLogger.w(TAG, "Reconnection process failed in mode: " + mode.name());
        abort();
        onConnectedCallback.onError(SDKExceptionCategory.DongleCommandErrorType.SESSION_IS_NULL.getSDKException());
    }

    private void abort() {
        if(reconnector != null) {
            // cancel(false) stops a pending poll without interrupting one already running.
            reconnector.cancel(false);
        }
    }
}
