/*
 * Defines a reconnect strategy with a single start method, plus a MODE enum whose constants double
 * as factories. Callers pick a mode and call getDongleReconnector with a success callback, an
 * Integer, the command queue and a scheduled executor. FORCE_RECONNECT builds a
 * ForceDongleReconnector and LISTEN builds a ListenDongleReconnector.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;

import java.util.concurrent.ScheduledExecutorService;

interface DongleReconnector {

    void start();

    enum MODE implements DongleReconnectorFactory {
        /**
         * Here the shared Integer parameter is passed on as a retry limit, not as seconds of
         * waiting.
         */
        FORCE_RECONNECT {
            @Override
            public DongleReconnector getDongleReconnector(TApiCallback<Long> onConnectedCallback,
                                                          Integer maxRetries,
                                                          DongleCommandQueue scheduler,
                                                          ScheduledExecutorService executorService) {
                return new ForceDongleReconnector(onConnectedCallback,
                    maxRetries,
                    scheduler,
                    executorService);
            }
        },
        /**
         * Here the same Integer is passed on as the number of seconds to wait.
         */
        LISTEN {
            @Override
            public DongleReconnector getDongleReconnector(TApiCallback<Long> onConnectedCallback,
                                                          Integer secondsOfWaiting,
                                                          DongleCommandQueue scheduler,
                                                          ScheduledExecutorService executorService) {
                return new ListenDongleReconnector(onConnectedCallback,
                    secondsOfWaiting,
                    scheduler,
                    executorService);
            }
        }
    }

    /**
     * The second parameter's meaning depends on the implementing mode, whatever its name here
     * says.
     */
    interface DongleReconnectorFactory {
        DongleReconnector getDongleReconnector(TApiCallback<Long> onConnectedCallback,
                                               Integer secondsOfWaiting,
                                               DongleCommandQueue scheduler,
                                               ScheduledExecutorService executorService);
    }
}
