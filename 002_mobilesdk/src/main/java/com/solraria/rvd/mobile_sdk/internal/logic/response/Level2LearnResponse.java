/*
 * Decodes a reply holding three single-byte ECU values followed by any number of fixed 12-byte
 * check-live records. create parses the frame, copies the three header bytes, then slices the rest
 * into records; toString prints the header and each record as a byte list.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Level2LearnResponse extends DongleResponse {

    public final List<byte[]> checkLiveItems;
    public final byte safeEcu;
    public final byte level2ECUFlags;
    public final byte level1Suppressed;

    protected Level2LearnResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, byte safeEcu, byte level2ECUFlags, byte level1Suppressed, List<byte[]> checkLiveItems) {
        super(data, cmd, params, checksum, response);
        this.checkLiveItems = checkLiveItems;
        this.safeEcu = safeEcu;
        this.level2ECUFlags = level2ECUFlags;
        this.level1Suppressed = level1Suppressed;
    }

    public static Level2LearnResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        // Record size: the bytes after the three header bytes are read in blocks of this length.
        final int BYTES_PER_CHECK_LIVE_ITEM = 12;

        byte safeEcu = 0;
        byte level2ECUFlags = 0;
        byte level1Suppressed = 0;
        // Non-OK replies keep these defaults: three zero bytes and an empty list.
        List<byte[]> checkLiveItems = new ArrayList<>(1);

        if (rsp.response == EDongleResponse.OK) {
            // An OK reply must carry at least the three header bytes; otherwise create throws.
            if (rsp.params != null && rsp.params.length >= 3) {
                safeEcu = rsp.params[0];
                level2ECUFlags = rsp.params[1];
                level1Suppressed = rsp.params[2];

                if (rsp.params.length > 3) {
                    // Integer division drops a trailing partial record. Example: 28 params leave
                    // 25 bytes, so two records are read from offsets 3–14 and 15–26, and byte 27
                    // is ignored.
                    int numCheckLiveItems = (rsp.params.length - 3) / BYTES_PER_CHECK_LIVE_ITEM;
                    checkLiveItems = new ArrayList<>(numCheckLiveItems);
                    for (int i = 0; i < numCheckLiveItems; i++) {
                        System.out.println(Arrays.toString(Arrays.copyOfRange(rsp.params, 3 + (i * BYTES_PER_CHECK_LIVE_ITEM), 3 + (i * BYTES_PER_CHECK_LIVE_ITEM) + BYTES_PER_CHECK_LIVE_ITEM)));
                        // copyOfRange gives each record its own array, so changing one does not
                        // touch params.
                        checkLiveItems.add(Arrays.copyOfRange(rsp.params, 3 + (i * BYTES_PER_CHECK_LIVE_ITEM), 3 + (i * BYTES_PER_CHECK_LIVE_ITEM) + BYTES_PER_CHECK_LIVE_ITEM));
                    }
                }
            } else {
                throw new RuntimeException("Response needs more parameters");
            }
        }

        return new Level2LearnResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, safeEcu, level2ECUFlags, level1Suppressed, checkLiveItems);
    }

    public String toString() {
        String str = super.toString();
        // Header values and records are printed only when the reply had params.
        if (Utils.isNotEmpty(params)) {
            str += ", safeEcu: " + safeEcu;
            str += ", level2ECUFlags: " + level2ECUFlags;
            str += ", level1Suppressed: " + level1Suppressed;
            if (Utils.isNotEmpty(checkLiveItems)) {
                for (int i = 0; i < checkLiveItems.size(); i++) {
                    str += ", CheckLiveItem#" + (i + 1) + ": " + Arrays.toString(checkLiveItems.get(i));
                }
            }
        }
        return str;
    }

}
