/*
 * Represents the logging enable/disable command, whose two parameter bytes are a level bit map and
 * a mask over at most six ELevelBitMap bits. create(byte[]) expands each received byte into a list
 * of flags with bitShift. The list factory packs two flag lists back into bytes with getBitMap.
 * create(LogLevel) derives the enabled flags from LogLevel.getLogMask and puts every flag in the
 * mask. The lists and the bytes in params describe the same bits, and toString prints the lists,
 * or NULL when one is empty.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELevelBitMap;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class LoggingEnableDisableRequest extends DongleRequest {
    /**
     * Flags whose bits are set in the first parameter byte.
     */
    public final List<ELevelBitMap> levelBitMap;
    /**
     * Flags whose bits are set in the second parameter byte.
     */
    public final List<ELevelBitMap> levelMask;

    private LoggingEnableDisableRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                                        boolean checksum, List levelBitMap, List levelMask) {
        super(data, cmd, flags, params, checksum);
        this.levelBitMap = levelBitMap;
        this.levelMask = levelMask;
    }

    public static LoggingEnableDisableRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);

        List<ELevelBitMap> levelBitMap = new ArrayList<>();
        List<ELevelBitMap> levelMask = new ArrayList<>();

        // Exactly two bytes are required; one or three bytes throw.
        if (req.params.length == 2) {
            bitShift(req.params[0], levelBitMap);
            bitShift(req.params[1], levelMask);
        } else {
            throw new RuntimeException("Expected 2 parameter byte.");
        }

        return new LoggingEnableDisableRequest(bytes, req.cmd, req.flags, req.params,
                req.checksum, levelBitMap, levelMask);
    }

    public static LoggingEnableDisableRequest create(List<ELevelBitMap> levelBitMap,
                                                     List<ELevelBitMap> levelMask) {
        // Each list should hold each flag once, because getBitMap adds codes instead of OR-ing
        // them.
        byte bitMap = getBitMap(levelBitMap);
        byte mask = getBitMap(levelMask);

        DongleRequest dr = DongleRequest.create(EDongleCommand.LOGGING_ENABLE_DISABLE,
                new byte[]{bitMap, mask});

        return new LoggingEnableDisableRequest(dr.data, dr.cmd, dr.flags, dr.params, true,
                levelBitMap, levelMask);
    }

    public static LoggingEnableDisableRequest create(@NonNull LogLevel logLevel) {
        // Every ELevelBitMap value goes into levelMask, while only values whose code bits overlap
        // the log mask go into levelBitMap. Example: a log mask of 0x03 enables the flags with
        // codes 1 and 2.
        int mask = LogLevel.getLogMask(logLevel);
        List<ELevelBitMap> levelBitMap = new ArrayList<>(6);
        List<ELevelBitMap> levelMask = new ArrayList<>(6);
        for (ELevelBitMap b : ELevelBitMap.values()) {
            // The flag counts as enabled if any of its code bits is also set in mask.
            if ((mask & b.code) > 0) {
                levelBitMap.add(b);
            }
            levelMask.add(b);
        }
        DongleRequest dr = DongleRequest.create(EDongleCommand.LOGGING_ENABLE_DISABLE,
                new byte[]{getBitMap(levelBitMap), getBitMap(levelMask)});
        return new LoggingEnableDisableRequest(dr.data, dr.cmd, dr.flags, dr.params, true,
                levelBitMap, levelMask);
    }

    @Override
    public String toString() {
        String str = super.toString();
        str += ", levelBitMap: ";
        str += Utils.isNotEmpty(levelBitMap) ? levelBitMap : "NULL";
        str += ", levelMask: ";
        str += Utils.isNotEmpty(levelMask) ? levelMask : "NULL";
        return str;
    }

    private static void bitShift(byte levelBitMap, List bitMapList) {
        byte bitCheck;
        // Only the low six bits are read; bits 6 and 7 are ignored. Example: 0x05 sets bits 0 and
        // 2 and adds the flags for codes 1 and 4, in ascending bit order.
        for (int i = 0; i < 6; i++) {
            // The arithmetic shift sign-extends negative bytes, but masking with 1 keeps only bit
            // i, so bits 0-5 come out correctly.
            bitCheck = (byte) ((levelBitMap >> i) & 1);
            if (bitCheck != 0)
                bitMapList.add(ELevelBitMap.fromCode((byte) Math.pow(2, i)));
        }
    }

    private static byte getBitMap(List<ELevelBitMap> levelBitMap) {
        byte bitMap = 0;

        for (int i = 0; i < levelBitMap.size(); i++) {
            // Codes are summed as bytes. With distinct single-bit codes this equals OR-ing them,
            // for example codes 1 and 4 give 0x05, which bitShift expands back into the same two
            // flags.
            bitMap += levelBitMap.get(i).code;
        }
        return bitMap;
    }
}
