/*
 * Holds one payload field as a list of bytes, with either a fixed length or a variable length.
 * Every setter funnels into setValue(List), which enforces the fixed length and appends to the
 * current contents.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class BytesValue implements Bytes {

    public List<Byte> bytes;
    /**
     * Null means variable length; otherwise this is the exact byte count the field reports.
     */
    final Integer length;

    public BytesValue(Integer length) {
        // a null length means the value has no fixed size
        bytes = length != null ? new ArrayList<>(length) : new ArrayList<>();
        this.length = length;
    }

    public void setValue(byte... byteArray) {
        setValue(getByteList(byteArray));
    }

    public void setValue(ByteBuffer bb) {
        // array() returns the whole backing array, so a buffer from allocate(2).put(0x03) yields
        // [0x03, 0x00], with the unwritten bytes as trailing zeros.
        setValue(bb.array());
    }

    /**
     * With a fixed length, an input of equal size is appended as is, a shorter input is
     * left-padded with zeros (length 4 given [0x12, 0x34] stores [0, 0, 0x12, 0x34]), and a longer
     * input throws IllegalArgumentException. Existing bytes are never cleared.
     */
    public void setValue(List<Byte> bytes) {
        if (length != null) {
            if (bytes.size() == length) {
                this.bytes.addAll(bytes);
            } else if (bytes.size() < length) {
                // left-pad with zeros up to the expected length
                List<Byte> byteList = new ArrayList<>();
                for (int x = 0; x < length - bytes.size(); x++) {
                    byteList.add((byte) 0);
                }
                byteList.addAll(bytes);
                this.bytes.addAll(byteList);
            } else if (bytes.size() > length) {
                throw new IllegalArgumentException("Given param is" + bytes.toString() + ", with size:" + bytes.size() + ", but expected size is" + length);
            }
        } else {
            this.bytes.addAll(bytes);
        }
    }

    public List<Byte> getList() {
        return bytes;
    }

    private static List<Byte> getByteList(byte[] bytearray) {
        List<Byte> arrayList = new ArrayList<>();
        for (byte b : bytearray) {
            arrayList.add(Byte.valueOf(b));
        }
        return arrayList;
    }

    @Override
    public void setValue(BytesValue bytesValue) {
        setValue(bytesValue.getList());
    }

    @Override
    public BytesValue getBytes() {
        return this;
    }

    @Override
    public int getBytesCount() {
        // A fixed-length field reports its declared length even before any bytes are set.
        return length != null ? length : bytes.size();
    }
}
