/*
 * Serializes a bitmapped DTC record: a two-byte parameter id, the size field, ECU number, request
 * id, a one-byte count of masked error bytes, those bytes, then zero padding. getValues derives
 * the count and padding from MASKED_ERROR each time it runs, so MASKED_ERROR must be set before
 * the payload is sized or serialized.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BitmappedBytes extends Payload {

    public BytesValue CUTE_PARAM_ID = DTCCuteParamId.BITMAPPED.getParamId();
    public BytesValue SIZE = DTCCuteParamId.BITMAPPED.getSize();
    public BytesValue ECU_NUMBER = new BytesValue(1);
    public BytesValue REQUEST_ID = new BytesValue(2);
    public BytesValue BYTES_LENGTH = new BytesValue(1);
    public BytesValue MASKED_ERROR = new BytesValue(null);
    public BytesValue PADDING = new BytesValue(null);

    @Override
    protected List<Bytes> getValues() {
        List<Bytes> bytes = new ArrayList<>();
        // DTC type identifier
        bytes.add(CUTE_PARAM_ID);
        // parameter length
        bytes.add(SIZE);
        bytes.add(ECU_NUMBER);
        bytes.add(REQUEST_ID);
        // for bitmapped error values, we need to get Bitmapped error payload length
        int lenght = MASKED_ERROR.getBytes().getBytesCount();

        // The padding length comes from the error byte count: 5 bytes give (5 + 7) % 10 = 2 zero
        // bytes, and 3 bytes give 10 % 10 = 0.
        int mod = (lenght + 7) % 10;

        BYTES_LENGTH.setValue(ByteBuffer.allocate(1).put((byte)lenght));
        bytes.add(BYTES_LENGTH);
        bytes.add(MASKED_ERROR);
        // ByteBuffer.allocate zero-fills its buffer, so PADDING receives exactly mod zero bytes.
        PADDING.setValue(mod > 0 ? ByteBuffer.allocate(mod).put((byte)0) : ByteBuffer.allocate(0));
        bytes.add(PADDING);
        return bytes;
    }
}
