/*
 * Gives a DTC kind its parameter-id value and its size field value.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

public interface DTCType {
    BytesValue getParamId();
    BytesValue getSize();
}
