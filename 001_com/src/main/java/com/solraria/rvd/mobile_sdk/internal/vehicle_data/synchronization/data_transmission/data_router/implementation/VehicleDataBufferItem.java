package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.implementation;

import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.BufferedItem;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.VehicleData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

/**
 * Represents an object contained in a byte buffer storing
 * information which shall be sent to the Data Router
 */

public class VehicleDataBufferItem implements BufferedItem {

    private static final String TAG = VehicleDataBufferItem.class.getSimpleName();
    /**
     * A single SimpleDateFormat is shared by all items. It is not thread-safe, so formatting calls
     * must not run at the same time on different threads.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZZZZ");

    /**
     * The type of the content of this buffer item
     */
    public enum TYPE {

        ENCRYPTED,
        LIVE_READING,
        DTC_STORED,
        DTC_PENDING,
        DTC_NUMERIC,
        DTC_BITMAPPED
    }

    /**
     * The contents of the item represented as a byte buffer,
     * as given to this object constructor
     */
    private byte[] bytes;

    /**
     * The timestamp when this buffer item was generated
     */
    private Long timestamp;
    /**
     * The type of the contents of this buffer item
     */
    private TYPE type;

    /**
     * Creates the buffer item.
     *
     * @param bytes     The raw data of this buffer item
     * @param timestamp The time this item was captured, in milliseconds
     * @param type      The type of the buffer item
     */
    public VehicleDataBufferItem(final byte[] bytes, final Long timestamp, final TYPE type) {

        this.bytes = bytes;
        this.timestamp = timestamp;
        this.type = type;
    }

    /**
     * Prepares the encrypted data for sending: Base64 encodes the bytes and sets the timestamp up.
     *
     * @return The data of this VehicleDataBufferItem or null if the number of bytes is not 48
     */
    public VehicleData.VehicleDataEncryptedPayloadItem getVehicleDataEncyptedItem() {

        VehicleData.VehicleDataEncryptedPayloadItem result = new VehicleData.VehicleDataEncryptedPayloadItem();

        // Encrypted items must be exactly 48 bytes; any other length returns null and the sender
        // skips the item.
        boolean isBase64Encodable = bytes.length == 48;

        if (!isBase64Encodable) {
            return null;
        }

        String base64 = AndroidUtils.base64_encode(bytes);

        result.setCt(base64);
        result.setSt(dateFormat.format(new Date(timestamp)));

        return result;
    }

    /**
     * Prepares the live data for sending: parses key type, value, accuracy and unit type
     * from the bytes and returns the Vehicle data payload item
     *
     * @return The data of this VehicleDataPayloadItem or null if the array stored in the
     * buffer doesn't have 9 bytes
     */
    public VehicleData.VehicleDataPayloadItem getVehicleDataUnencryptedItem() {

        VehicleData.VehicleDataPayloadItem result = new VehicleData.VehicleDataPayloadItem();

        // Layout of the 9 bytes, all big-endian: 2 bytes key type, 4 bytes float value, 1 byte
        // accuracy, 2 bytes unit type. For example, bytes 00 01 | 3F 80 00 00 | 05 | 00 02 give
        // key 1, value "1.0", accuracy 5 and unit 2.
        boolean isParseable = bytes.length == 9;

        if (!isParseable) {
            return null;
        }

        int i = 0;
        byte[] kBytes = new byte[]{bytes[i++], bytes[i++]};
        // The short is widened without sign, so a key of FF FF becomes 65535 rather than -1.
        int k = toUnsignedInt(ByteBuffer.allocate(2).put(kBytes).order(ByteOrder.BIG_ENDIAN).getShort(0));

        byte[] vBytes = new byte[]{bytes[i++], bytes[i++], bytes[i++], bytes[i++]};
        // Only the first 4 bytes are read by getFloat(0); the fifth byte of the buffer is unused.
        float v = ByteBuffer.allocate(5).put(vBytes).order(ByteOrder.BIG_ENDIAN).getFloat(0);

        // Accuracy is passed on as a signed byte, so 0x80 to 0xFF become negative values.
        byte accuracy = bytes[i++];

        byte[] uBytes = new byte[]{bytes[i++], bytes[i++]};
        int u = toUnsignedInt(ByteBuffer.allocate(2).put(uBytes).order(ByteOrder.BIG_ENDIAN).getShort(0));

        // The timestamp must be non-null here, or unboxing it for the Date throws.
        result.setTimestampString(dateFormat.format(new Date(timestamp)));
        result.setKeyType(k);
        result.setValue("" + v);
        result.setUnitType(u);
        result.setAccuracy(accuracy);

        return result;
    }

    /**
     * Converts the signed short to an unsigned int
     * @param x the signed short
     * @return unsigned value of the short
     */
    private int toUnsignedInt(short x) {
        // Masking to 16 bits turns, for example, (short) -2 into 65534.
        return ((int) x) & 0xffff;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleDataBufferItem that = (VehicleDataBufferItem) o;
        // Arrays.equals compares the byte content, so two items with equal bytes, timestamp and
        // type are equal even when they hold different arrays.
        return Objects.equals(timestamp, that.timestamp) && type == that.type && Arrays.equals(bytes, that.bytes);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(timestamp, type);
        result = 31 * result + Arrays.hashCode(bytes);
        return result;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("VehicleDataBufferItem{");
        sb.append("bytes.length='").append(bytes.length).append('\'');
        sb.append(", timestamp=").append(timestamp);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }
}
