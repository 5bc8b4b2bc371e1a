/*
 * Mutable holder for one telegram data entry, a header plus an array of payload strings. It is
 * filled through setters and read back through the DataTelegram.Data interface.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import java.util.Arrays;

/**
 * Data object, see: {@link DataTelegram.Data}
 */
public class DataImpl implements DataTelegram.Data {

    private String[] Payload;

    private DataTelegram.Header Header;

    @Override
    public String[] getPayload() {
        return this.Payload;
    }

    public void setPayload(String[] Payload) {
        this.Payload = Payload;
    }

    @Override
    public DataTelegram.Header getHeader() {
        return this.Header;
    }

    public void setHeader(DataTelegram.Header Header) {
        this.Header = Header;
    }

    @Override
    public String toString() {
        // Arrays.toString prints each payload element, and a null array prints as null instead of
        // throwing.
        return "Data{" +
                "Payload=" + Arrays.toString(Payload) +
                ", Header=" + Header +
                '}';
    }
}
