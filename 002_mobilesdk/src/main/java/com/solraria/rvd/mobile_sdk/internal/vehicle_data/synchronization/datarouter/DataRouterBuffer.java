/*
 * Binds the generic disk buffer to one fixed file and to the VehicleDataBufferItem type. It also
 * exposes a static way to delete that file without an instance, and declares the marker interface
 * that buffered item types implement.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.lang.reflect.Type;

public class DataRouterBuffer extends BufferQueue<VehicleDataBufferItem> {
    private static final MobileLogger logger = MobileLogger.forVehicleData().inClass("Data-Router-Buffer");
    private static final String BUFFER_FILENAME = "data-router-buffer.qf";

    /**
     * Works without a live buffer instance; an open instance keeps its QueueFile handle.
     */
    public static void deleteBufferFile() {
        deleteBufferFile(BUFFER_FILENAME);
    }

    public DataRouterBuffer(int maxBufferSizeInBytes) {
        super(BUFFER_FILENAME, maxBufferSizeInBytes);
    }

    @Override
    public Type getClassType() {
        return VehicleDataBufferItem.class;
    }

    /**
     * Marker type bounding BufferQueue's element type; it declares no methods.
     */
    public interface BufferedItem {

    }
}
