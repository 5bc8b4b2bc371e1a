/*
 * Defines the callback-based Data Router client: each method starts a request and reports its
 * outcome through the given TApiCallback instead of returning it.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.SystemInfo;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.VehicleData;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.DataTelegram;

/**
 * Interface for Data Router API client.
 */
public interface DataRouterClient extends IClient {

    /**
     * The implementation turns the telegram into the request body; callers get no response body
     * back, only success or an error.
     */
    void put(DataTelegram telegram, TApiCallback<Void> callback);

    void sendVehicleData(VehicleData vehicleData, String serialnumber, TApiCallback<Void> callback);

    void getSystemInfo(TApiCallback<SystemInfo> callback);

}
