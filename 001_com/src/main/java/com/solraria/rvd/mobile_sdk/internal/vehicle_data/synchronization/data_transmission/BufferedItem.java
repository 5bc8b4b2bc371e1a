package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission;

/**
 * Markup interface for items that uses {@link BufferQueue}.
 */
public interface BufferedItem {
}
