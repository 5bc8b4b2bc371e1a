package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

/**
 * Response listing the keys of the live readings the dongle supports.
 */
public class GetSupportedLiveReadingsResponse extends DongleResponse {

    public final byte count;
    public final int[] liveReadings;

    protected GetSupportedLiveReadingsResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, byte count, int[] liveReadings) {
        super(data, cmd, params, checksum, response);
        this.count = count;
        this.liveReadings = liveReadings;
    }

    /**
     * Pack Structure.
     * <pre>
     *  Offset 0: 1 byte: Number of Supported Live Readings (N).
     *  Offset 1: 2 bytes (N * 2) : Keys of the supported live readings.
     * </pre>
     *
     * @param bytes response
     * @return a new instance of the {@link GetSupportedLiveReadingsResponse}
     */
    public static GetSupportedLiveReadingsResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        // Stay 0 and null when the response is not OK.
        byte count = 0;
        int[] liveReadings = null;
        if (rsp.response == EDongleResponse.OK) {
            if (rsp.params != null && rsp.params.length > 0) {
                // count is a signed byte, so a value of 0x80 or above reads as negative and
                // new int[count] throws: such a frame, which could not hold that many keys, is
                // treated as malformed like an OK response without params.
                count = rsp.params[0];
                // Keys are read only if the whole list fits, e.g. count 3 needs at least 7 bytes;
                // otherwise liveReadings stays null while count keeps its value.
                if (rsp.params.length >= (count * 2) + 1) {
                    liveReadings = new int[count];
                    for (int i = 0; i < count; i++) {
                        liveReadings[i] = DongleCommunicationUtils.byteaToShort(rsp.params, 1 + (i * 2));
                    }
                }
            } else {
                // An OK response with no params is treated as malformed.
                throw new RuntimeException("Response needs more parameters");
            }
        }

        return new GetSupportedLiveReadingsResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, count, liveReadings);
    }

    public String toString() {
        String str = super.toString();
        if (Utils.isNotEmpty(params)) {
            str += " Count: " + count;
            str += ", Available: ";
            // Same length check as in create, so liveReadings is non-null whenever this loop runs.
            if (params != null && params.length >= ((count * 2) + 1)) {
                for (int i = 0; i < count; i++) {
                    if (i > 0) {
                        str += ",";
                    }
                    str += String.valueOf(liveReadings[i]);
                }
            }
        }
        return str;
    }
}
