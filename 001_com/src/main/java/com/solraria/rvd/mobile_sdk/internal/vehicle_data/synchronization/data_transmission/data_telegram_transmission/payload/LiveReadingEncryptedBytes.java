/*
 * Wraps the params bytes of a live reading response as one variable-length field, which is
 * serialized unchanged.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class LiveReadingEncryptedBytes extends Payload {

    public BytesValue VALUE = new BytesValue(null);

    /**
     * VALUE stays empty here, so the payload serializes to zero bytes.
     */
    public LiveReadingEncryptedBytes() {

    }

    public LiveReadingEncryptedBytes(GetLiveReadingResponse liveResponse) {
        // The buffer is allocated at exactly the params length, so its backing array holds those
        // bytes with no padding.
        VALUE.setValue(ByteBuffer.allocate(liveResponse.params.length).put(liveResponse.params));
    }

    @Override
    protected List<Bytes> getValues() {
        List<Bytes> bytes = new ArrayList<>();
        bytes.add(VALUE);
        return bytes;
    }
}
