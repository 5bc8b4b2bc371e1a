/*
 * Builds and parses the dongle's logging enable/disable command, whose two parameter bytes are a
 * level bitmap and a level mask. Each byte is kept both as raw params and as a list of
 * ELevelBitMap values. Parsing turns set bits into list entries through bitShift, and building
 * sums the entries' codes back into a byte through getBitMap. A request can be built from explicit
 * lists or from a LogLevel; in the LogLevel case every level goes in the mask and only the levels
 * the log mask selects go in the bitmap.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELevelBitMap;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoggingEnableDisableRequest extends DongleRequest {
    public final List<ELevelBitMap> levelBitMap;
    public final List<ELevelBitMap> levelMask;

    private LoggingEnableDisableRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params, boolean checksum, List levelBitMap, List levelMask) {

        super(data, cmd, flags, params, checksum);
        this.levelBitMap = levelBitMap;
        this.levelMask = levelMask;
    }

    /**
     * Parses a received frame. Any parameter count other than two throws a RuntimeException, so
     * neither list is left partly filled.
     */
    public static LoggingEnableDisableRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);

        final List<ELevelBitMap> levelBitMap = new ArrayList<>();
        final List<ELevelBitMap> levelMask = new ArrayList<>();

        if (req.params.length == 2) {
           bitShift(req.params[0], levelBitMap);
           bitShift(req.params[1], levelMask);
        } else {
            throw new RuntimeException("Expected 2 parameter byte.");
        }
        return new LoggingEnableDisableRequest(bytes, req.cmd, req.flags, req.params, req.checksum, levelBitMap, levelMask);
    }

    /**
     * List order has no effect on the bytes, since the codes are summed. The checksum flag is
     * passed as true rather than taken from the built frame.
     */
    public static LoggingEnableDisableRequest create(List<ELevelBitMap> levelBitMap, List<ELevelBitMap> levelMask) {

        byte bitMap = getBitMap(levelBitMap);
        byte mask = getBitMap(levelMask);

        DongleRequest dr = DongleRequest.create(EDongleCommand.LOGGING_ENABLE_DISABLE, new byte[]{bitMap, mask});

        return new LoggingEnableDisableRequest(dr.data, dr.cmd, dr.flags, dr.params, true, levelBitMap, levelMask);
    }

    public static LoggingEnableDisableRequest create(@NonNull LogLevel logLevel) {
        final int mask = LogLevel.getLogMask(logLevel);
        final List<ELevelBitMap> levelBitMap = new ArrayList<>(6);
        final List<ELevelBitMap> levelMask = new ArrayList<>(6);
        // Every level goes into the mask, so the request covers all levels. A level goes into the
        // bitmap when its code shares any bit with the LogLevel mask.
        for (ELevelBitMap b : ELevelBitMap.values()) {
            if ((mask & b.code) > 0) {
                levelBitMap.add(b);
            }
            levelMask.add(b);
        }

        DongleRequest dr = DongleRequest.create(EDongleCommand.LOGGING_ENABLE_DISABLE, new byte[]{getBitMap(levelBitMap), getBitMap(levelMask)});

        return new LoggingEnableDisableRequest(dr.data, dr.cmd, dr.flags, dr.params, true, levelBitMap, levelMask);
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += ", levelBitMap: ";
        // A list that Utils.isNotEmpty rejects prints as NULL; a zero parameter byte parses to an
        // empty list.
        str += (Utils.isNotEmpty(levelBitMap) ? levelBitMap : "NULL");
        str += ", levelMask: ";
        str += (Utils.isNotEmpty(levelMask) ? levelMask : "NULL");
        return str;
    }

    private static void bitShift(byte levelBitMap, List bitMapList) {
        // Only the lower six bits of the byte are mapped to levels
        for (int i = 0; i < 6; i++) {
            // Example: 0x05 has bits 0 and 2 set, so codes 1 and 4 are added, in that order.
            byte bitCheck = (byte) ((levelBitMap >> i) & 0x01);
            if (bitCheck != 0) {
                bitMapList.add(ELevelBitMap.fromCode((byte) Math.pow(2, i)));
            }
        }
    }

    private static byte getBitMap(List<ELevelBitMap> levelBitMap) {

        byte bitMap = 0x00;

        for(int i = 0; i < levelBitMap.size(); i++) {
            // Codes are added, not ORed, so the result equals the bit union only when every entry
            // has a distinct single-bit code; an entry listed twice adds its code twice.
            bitMap = (byte) (bitMap + levelBitMap.get(i).code);
        }

        return bitMap;
    }
}
