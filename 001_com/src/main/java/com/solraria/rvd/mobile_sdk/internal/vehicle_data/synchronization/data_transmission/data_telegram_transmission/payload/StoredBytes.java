/*
 * Serializes a stored DTC record: id [0x00, 0x00], size [0x00, 0x06], a one-byte ECU number and a
 * five-character ASCII fault code. The size of 6 covers the ECU byte plus the 5 code bytes, giving
 * 10 bytes in total.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StoredBytes extends Payload {

    public BytesValue CUTE_PARAM_ID = DTCCuteParamId.STORED.getParamId();
    public BytesValue SIZE = DTCCuteParamId.STORED.getSize();
    public BytesValue ECU_NUMBER = new BytesValue(1);
    public BytesValue ASCII_FAULT_CODE = new BytesValue(5);

    @Override
    protected List<Bytes> getValues() {
        List<Bytes> bytes = new ArrayList<>();
        // DTC type identifier
        bytes.add(CUTE_PARAM_ID);
        // parameter length
        bytes.add(SIZE);
        bytes.add(ECU_NUMBER);
        bytes.add(ASCII_FAULT_CODE);
        return bytes;
    }

    public void setAsciiFaultCode(String code) {
        // Characters outside US-ASCII are replaced during encoding. A code longer than 5
        // characters throws IllegalArgumentException, and a shorter one is left-padded with zero
        // bytes, so "P01" stores [0, 0, 'P', '0', '1'].
        ASCII_FAULT_CODE.getBytes().setValue(code.getBytes(StandardCharsets.US_ASCII));
    }
}
