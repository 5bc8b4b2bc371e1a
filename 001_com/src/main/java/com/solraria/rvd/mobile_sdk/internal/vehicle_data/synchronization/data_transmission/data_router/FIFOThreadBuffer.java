/*
 * Declares a first-in, first-out buffer that adds items with put, takes one or all of them back,
 * and reports its fill state.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterBuffer.BufferedItem;

import java.util.List;

public interface FIFOThreadBuffer<T extends BufferedItem> {

    void put(T t);

    T pool();

    List<T> poolAll();

    float getFillState();
}
