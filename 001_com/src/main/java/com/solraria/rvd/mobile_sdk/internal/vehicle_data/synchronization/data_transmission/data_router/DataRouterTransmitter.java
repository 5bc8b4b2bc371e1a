package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.implementation.DataRouterBuffer;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.VehicleData;

import java.net.URL;

/**
 * Sends collected vehicle data to the remote app URL and owns the buffer that holds data waiting
 * to be sent.
 */
public interface DataRouterTransmitter {

    /**
     * Gives current URL address to send data for remote app specified in library
     * initialization.
     * @return current URL address to send data for remote app specified in library
     * initialization.
     */
    URL getCurrentURL();

    /**
     * Collect appropriate data, and sends into remote app, if it is available.
     * @param callback
     * @param nextTransmissionUrl
     */
    void tryToSendData(TApiCallback<VehicleData> callback, URL nextTransmissionUrl);

    /**
     * Collect appropriate data, and sends into remote app, if it is available.
     * @param callback
     */
    void tryToSendData(TApiCallback<VehicleData> callback);

    void stop();

    void start();

    /**
     * Exposes the buffer that holds vehicle data waiting for transmission.
     */
    DataRouterBuffer getDataBuffer();
}
