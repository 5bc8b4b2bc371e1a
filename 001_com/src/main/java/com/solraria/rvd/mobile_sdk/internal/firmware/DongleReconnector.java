/*
 * Declares a reconnection strategy with a single start() entry point and an enum of modes that
 * doubles as its factory, so a caller picks a MODE constant and asks it for a configured
 * reconnector. FORCE_RECONNECT builds a ForceDongleReconnector and LISTEN a
 * ListenDongleReconnector, each given the same callback, scheduler and executor.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;

import java.util.concurrent.ScheduledExecutorService;

interface DongleReconnector {
    void start();

    enum MODE implements DongleReconnectorFactory {
        FORCE_RECONNECT {
            @Override
            public DongleReconnector getDongleReconnector(TApiCallback<Long> onDongleConnectedCallback, Integer maxNumberOfRetries, final SamplingScheduler samplingScheduler, ScheduledExecutorService executorService) {
                return new ForceDongleReconnector(
                        onDongleConnectedCallback,
                        maxNumberOfRetries,
                        samplingScheduler,
                        executorService
                );
            }
        },
        LISTEN {
            @Override
            public DongleReconnector getDongleReconnector(TApiCallback<Long> onDongleConnectedCallback, Integer secondsOfWaiting, final SamplingScheduler samplingScheduler, ScheduledExecutorService exe) {
                return new ListenDongleReconnector(
                        onDongleConnectedCallback,
                        secondsOfWaiting,
                        samplingScheduler,
                        exe
                );
            }
        }
    }

    interface DongleReconnectorFactory {
        DongleReconnector getDongleReconnector(TApiCallback<Long> onDongleConnectedCallback, Integer maxNumberOfRetries, SamplingScheduler vehicleDataGatherer, ScheduledExecutorService executorService);
    }
}
