/*
 * Unboxes a list of Byte into a byte array of the same length and order.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import java.util.List;

/**
 * Conversions between the byte lists held by {@link BytesValue} and primitive arrays.
 */
class BytesHelper {

    private BytesHelper() {
    }

    static byte[] getPrimitiveBytesArray(List<Byte> bytes) {
        byte[] array = new byte[bytes.size()];
        for (int i = 0; i < array.length; i++) {
            // A null element throws NullPointerException when it is unboxed; an empty list gives
            // an empty array.
            array[i] = bytes.get(i);
        }
        return array;
    }
}
