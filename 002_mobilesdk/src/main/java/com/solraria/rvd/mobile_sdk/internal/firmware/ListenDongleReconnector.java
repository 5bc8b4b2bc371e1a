/*
 * Waits for the Bluetooth dongle to reconnect by polling the client state on a scheduled executor,
 * within a total time given in seconds. start schedules the first check at once. Each later check
 * runs 10 seconds after the previous one, and the total time is converted into a maximum number of
 * checks. When the dongle is not connected or connecting, the client's start is called so it
 * listens for the dongle instead of dialing it. Success reports the elapsed milliseconds; passing
 * the limit reports an error. The counter is never reset, so one instance serves one run.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;

import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class ListenDongleReconnector implements DongleReconnector {
    private static final MobileLogger logger =
            MobileLogger.forFirmwareUpdateManager().inClass("Listen-Dongle-Reconnector");

    /**
     * Counts checks across the whole run and is not reset by start.
     */
    private int reconnectCounter = 0;
    private int maxReconnects;
    private MODE mode;
    private ScheduledFuture<?> reconnector;
    private Integer reconnectDelay;
    private ScheduledExecutorService executorService;
    private TApiCallback<Long> onConnectedCallback;
    private DongleCommandQueue samplingScheduler;
    private Date startDate;

    /**
     * Creates new reconnector in "LISTEN" mode. Starts the bluetooth client listening and waits for a connection.
     *
     * @param onConnectedCallback On-reconnect callback.
     * @param reconnectionTime Time in seconds of maximum reconnection time before calling onReconnectionFailed process
     * @param scheduler DongleCommandQueue of bluetooth dongle (for reconnecting to dongle).
     * @param executorService Executor used for scheduling the reconnection checks.
     */
    public ListenDongleReconnector(
            TApiCallback<Long> onConnectedCallback,
            Integer reconnectionTime,
            DongleCommandQueue scheduler,
            ScheduledExecutorService executorService) {
        this.samplingScheduler = scheduler;
        this.onConnectedCallback = onConnectedCallback;
        this.mode = MODE.LISTEN;
        this.reconnectDelay = 10;
        this.executorService = executorService;
        // Integer division. Example: 45 gives 4, so checks at 0s, 10s, 20s and 30s may succeed and
        // the fifth, at 40s, fails. Any value under 10 gives 0, so the very first check fails.
        this.maxReconnects = reconnectionTime / reconnectDelay;

        logger
                .atTrace()
                .log(
                        "Initialization of Dongle Reconnector with mode: {}, reconnect counter: {}.",
                        mode.name(),
                        reconnectionTime);
    }

    /**
     * Schedules the reconnection check on the executor. The check repeats after the reconnect delay until the
     * dongle is connected, then calls onConnectedCallback, or until the reconnection time is exceeded, then
     * reports an error.
     */
    @Override
    public void start() {
        startDate = new Date();
        logger.atDebug().log("Starting reconnection process in mode: " + mode.name());
        reconnector = executorService.schedule(new ReconnectorRunnable(), 0, TimeUnit.SECONDS);
    }

    private void tryToReconnect() {
        reconnector = executorService.schedule(new ReconnectorRunnable(), reconnectDelay, TimeUnit.SECONDS);
    }

    private void onReconnectionFailed() {
        logger.atWarning().log("Reconnection process failed in mode: " + mode.name());
        abort();
        // Failure is reported as a SESSION_IS_NULL error through the same callback used for
        // success.
        onConnectedCallback.onError(DongleCommandError.SESSION_IS_NULL.create());
    }

    private void abort() {
        if (reconnector != null) {
            // cancel(false) leaves a running check alone and stops only a pending one.
            reconnector.cancel(false);
        }
    }

    private class ReconnectorRunnable implements Runnable {

        @Override
        public void run() {
            IBTClient.State state = samplingScheduler.getBtClient().getState();
            reconnectCounter++;
            // The limit is tested before the state, so a connection seen on the check that passes
            // the limit is still reported as a failure.
            if (reconnectCounter > maxReconnects) {
                onReconnectionFailed();
                return;
            }

            if (state == IBTClient.State.CONNECTED) {
                // Milliseconds since start, passed to onSuccess.
                Long result = (new Date().getTime() - startDate.getTime());
                logger
                        .atInfo()
                        .log(
                                "Reconnection successful after {} milliseconds with {} mode, with {} retries left",
                                result,
                                mode.name(),
                                maxReconnects - reconnectCounter);
                onConnectedCallback.onSuccess(result);
            } else {
                logger.atInfo().log("Reconnection...");
                if (state != IBTClient.State.CONNECTING) {
                    logger.atDebug().log("Listening for connection...");

                    // Calls start on the client rather than connectToLast, so the client listens
                    // for an incoming connection. It is skipped while the client is already
                    // CONNECTING.
                    samplingScheduler.getBtClient().start();
                }
                // The next check is scheduled only on this branch, so the chain ends after success
                // or failure.
                tryToReconnect();
            }
        }
    }
}
