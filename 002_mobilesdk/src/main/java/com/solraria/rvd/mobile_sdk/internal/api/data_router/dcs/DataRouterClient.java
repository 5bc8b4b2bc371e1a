/*
 * Declares the callback-based contract for sending one VehicleData record for a device serial
 * number, which DataRouterRESTClient implements.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_router.dcs;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleData;

public interface DataRouterClient extends IClient {
    void sendVehicleData(VehicleData data,
                         String serialNumber,
                         TApiCallback<Void> callback
                         );
}
