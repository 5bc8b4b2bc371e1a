/*
 * Keeps VehicleDataBufferItem objects as JSON in a file queue named after this class, capped at
 * the byte size divided by 100, so 10000 bytes hold 100 items.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.implementation;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.BufferQueue;

import java.lang.reflect.Type;

public class DataRouterBuffer extends BufferQueue<VehicleDataBufferItem> {

    public DataRouterBuffer(int bufferSizeInBytes) {
        super(DataRouterBuffer.class.getSimpleName(),bufferSizeInBytes);
    }

    @Override
    public Type getClassType() {
        return VehicleDataBufferItem.class;
    }
}
