/*
 * Byte-limited buffer queue of live-reading telegram items, named after this class.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.BufferQueue;

import java.lang.reflect.Type;

/**
 * Buffer for Emission Data Telegram transmissions
 */
public class DataTelegramBuffer  extends BufferQueue<DataTelegramBufferLiveReadingDataItem> {

    public DataTelegramBuffer(int maxBufferSizeInBytes) {
        super(DataTelegramBuffer.class.getSimpleName(), maxBufferSizeInBytes);
    }

    /**
     * Returns the element class as a reflection Type; this buffer is typed to live-reading items
     * only, not DTC items.
     */
    @Override
    public Type getClassType(){
        return DataTelegramBufferLiveReadingDataItem.class;
    }

}
