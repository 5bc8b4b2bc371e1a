/*
 * One payload field: it can be set from another value, exposes its bytes as a BytesValue, and
 * reports its byte count.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

public interface Bytes {
    void setValue(BytesValue bytesValue);
    BytesValue getBytes();
    int getBytesCount();
}
