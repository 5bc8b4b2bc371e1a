package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.payload;

import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses list their fields in getValues; serialization and size follow that list order.
 */
public class Payload {

    public Integer DEFINED_LENGTH;

    /**
     * In every computable valid structure, length should match number of added bytes together
     */
    boolean isValid() {
        // Payloads for bitmasked errors can have local lengths and some error
        // are dynamic only
        if (DEFINED_LENGTH == null) {
            return true;
        }
        return DEFINED_LENGTH.equals(size());
    }

    protected List<Bytes> getValues() {
        return new ArrayList<>();
    }

    public String toHexString() {
        // toHexString throws when the summed field counts differ from the defined length.
        if (!isValid()) {
            throw new IllegalStateException();
        } else {
            List<Byte> result = new ArrayList<>();
            for (Bytes b : getValues()) {
                // Raw field contents are joined, so a fixed field that was never set contributes
                // no bytes although size counts it.
                result.addAll(b.getBytes().bytes);
            }
            return DongleCommunicationUtils.ubyteToHexStr(result, (char) 0);
        }
    }

    /**
     * Gets data type size (payload size) in bytes
     *
     * @return int
     */
    public int size() {
        int size = 0;
        for (Bytes b : getValues()) {
            size += b.getBytesCount();
        }

        return size;
    }
}
