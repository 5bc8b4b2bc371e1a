/*
 * Declares the controls for scheduled data transmission: starting and stopping, setting the buffer
 * size (with a callback for the outcome) and the interval, reading the current URL and
 * transmitter, and reporting ON or OFF.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router;

import com.solraria.rvd.mobile_sdk.TApiCallback;

import java.net.URL;

/**
 * Defines methods to control data transmission for remote app specified on
 * library initialization.
 */
public interface DataRouterTransmissionScheduler {

    void start();

    void configureBufferSizeAndStart(TApiCallback<Void> callback, URL nextTransmissionUrl, Integer bufferSizeInBytes);

    void configureBufferSize(TApiCallback<Void> callback, Integer bufferSizeInBytes);

    URL getCurrentURL();

    void configureInterval(Integer newIntervalInSeconds);

    void stop();

    State getState();

    DataRouterTransmitter getCurrentTransmitter();

    enum State {
        ON,
        OFF;
    }

}
