/*
 * Serializes a numeric DTC record in a fixed layout. The id [0x02, 0x00] and size [0x00, 0x0A]
 * come from DTCCuteParamId.NUMERIC. They are followed by ECU number, request id, a four-byte fault
 * code, status, type and a reserved byte. Each field left-pads shorter inputs and rejects longer
 * ones.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * Field order is wire order; the fixed field sizes add up to 14 bytes, 10 of them after SIZE.
 */
public class NumericBytes extends Payload {

    public BytesValue CUTE_PARAM_ID = DTCCuteParamId.NUMERIC.getParamId();
    public BytesValue SIZE = DTCCuteParamId.NUMERIC.getSize();
    public BytesValue ECU_NUMBER = new BytesValue(1);
    public BytesValue REQUEST_ID = new BytesValue(2);
    /**
     * A code given in fewer than 4 bytes is left-padded, so [0x12, 0x34] is stored as [0, 0, 0x12,
     * 0x34].
     */
    public BytesValue FAULT_CODE = new BytesValue(4);
    public BytesValue FAULT_CODE_STATUS = new BytesValue(1);
    public BytesValue FAULT_CODE_TYPE = new BytesValue(1);
    public BytesValue RESERVED = new BytesValue(1);

    @Override
    protected List<Bytes> getValues() {
        List<Bytes> bytes = new ArrayList<>();
        // DTC type identifier
        bytes.add(CUTE_PARAM_ID);
        // parameter length
        bytes.add(SIZE);
        bytes.add(ECU_NUMBER);
        bytes.add(REQUEST_ID);
        bytes.add(FAULT_CODE);
        bytes.add(FAULT_CODE_STATUS);
        bytes.add(FAULT_CODE_TYPE);
        bytes.add(RESERVED);
        return bytes;
    }
}
