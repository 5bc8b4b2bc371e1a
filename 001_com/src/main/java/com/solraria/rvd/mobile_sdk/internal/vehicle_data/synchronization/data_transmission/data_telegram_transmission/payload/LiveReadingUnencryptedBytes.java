/*
 * Converts a live reading between the internal sample and its unencrypted wire fields. The
 * constructor writes the timestamp, a fixed diagnostic value, the GPS flag and up to 9 param
 * bytes. getValues serializes only the timestamp, the flag and the params, which is 8 + 1 + 9 = 18
 * bytes. getSample reads the timestamp, value and textual fields back into a public
 * LiveReadingSample.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.LiveReadingUnit;
import com.solraria.rvd.mobile_sdk.internal.LiveReadingSampleInternal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class LiveReadingUnencryptedBytes extends Payload {

    public static String TAG = LiveReadingUnencryptedBytes.class.getSimpleName();
    public BytesValue TIMESTAMP = new BytesValue(8);
    public BytesValue GPSSYNCH_FLAG = new BytesValue(1);
    public BytesValue DIAG_DATA = new BytesValue(2);
    public BytesValue VALUE = new BytesValue(4);
    public BytesValue ACCURACY = new BytesValue(1);
    public BytesValue TEXTUAL_INTERPRETED_VALUE = new BytesValue(2);
    public BytesValue PARAMS = new BytesValue(9);


    public LiveReadingUnencryptedBytes() {

    }

    public LiveReadingSample getSample() {

        // ByteBuffer is big-endian by default, so the 8 timestamp bytes are read as a big-endian
        // long. More than 8 bytes in TIMESTAMP would overflow the buffer.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8).put(BytesHelper.getPrimitiveBytesArray(TIMESTAMP.getList()));
        byteBuffer.rewind();
        long time = byteBuffer.getLong();

        // The 4 VALUE bytes are decoded as UTF-8 text to produce the sample's value string.
        String value = new String(BytesHelper.getPrimitiveBytesArray(VALUE.getList()), StandardCharsets.UTF_8);
        byteBuffer = ByteBuffer.allocate(4).put(BytesHelper.getPrimitiveBytesArray(VALUE.getList()));
        byteBuffer.rewind();
        byteBuffer.get();

        byteBuffer = ByteBuffer.allocate(2).put(BytesHelper.getPrimitiveBytesArray(DIAG_DATA.getList()));
        byteBuffer.rewind();
        byteBuffer.getShort();

        byteBuffer = ByteBuffer.allocate(1).put(BytesHelper.getPrimitiveBytesArray(ACCURACY.getList()));
        byteBuffer.rewind();
        byteBuffer.get();

        byteBuffer = ByteBuffer.allocate(2).put(BytesHelper.getPrimitiveBytesArray(TEXTUAL_INTERPRETED_VALUE.getList()));
        byteBuffer.rewind();
        // The two textual bytes are read big-endian, so [0x01, 0x02] becomes 0x0102 = 258.
        short textual = byteBuffer.getShort();


        return new LiveReadingSample(
                new LiveReadingId(1,(byte) 1, "", ""),
                time,
                value,
                new LiveReadingUnit(textual, null, null, null),
                true);
    }


    public LiveReadingUnencryptedBytes(LiveReadingSampleInternal sample) {
        // putLong fills all 8 bytes in big-endian order, so no padding is applied.
        TIMESTAMP.setValue(ByteBuffer.allocate(8).putLong(sample.time));

        // The diagnostic field is stored as [0x00, 0x01].
        DIAG_DATA.setValue(ByteBuffer.allocate(2).putShort((short)1));
        GPSSYNCH_FLAG.setValue(ByteBuffer.allocate(1).put((byte) 1));
        // More than 9 param bytes throws IllegalArgumentException, and fewer are left-padded with
        // zeros.
        PARAMS.setValue(sample.params);
    }


    /**
     * Parses pairs of hex digits: "0aFF" gives [0x0A, (byte) 0xFF]. An odd trailing character is
     * dropped because the length is halved with integer division, and a non-hex pair throws
     * NumberFormatException.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            int index = i * 2;
            int v = Integer.parseInt(s.substring(index, index + 2), 16);
            b[i] = (byte) v;
        }
        return b;
    }

    @Override
    protected List<Bytes> getValues() {
        List<Bytes> bytes = new ArrayList<>();
        bytes.add(TIMESTAMP);
        bytes.add(GPSSYNCH_FLAG);
        bytes.add(PARAMS);
        return bytes;
    }
}
