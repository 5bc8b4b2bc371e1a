/*
 * Decodes the reply to a Level 2 test command, whose first param byte picks the test operation and
 * the layout of the rest. create parses the frame, reads the operation code, then fills either the
 * list of Level 2 ECU identifiers or a status plus pairs of live reading ID and unit. Other
 * operations set only the operation. The constructor swaps a null reading table for an empty one.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDTCStatus;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ETestOperations;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Arrays;

public class Level2TestResponse extends DongleResponse {

    private static final MobileLogger logger = MobileLogger.forSdk().inClass("Level2-TEST-RESPONSE");

    public final ETestOperations testOperation;
    public final byte[] level2ECUs;
    public final EDTCStatus dcsStatus;
    public final int[][] liveReadingsAndUnits;

    protected Level2TestResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, ETestOperations testOperation, byte[] level2ECUs, EDTCStatus dcsStatus, int[][] liveReadingsAndUnits) {
        super(data, cmd, params, checksum, response);
        this.level2ECUs = level2ECUs;
        this.dcsStatus = dcsStatus;
        // A null table becomes an empty array, so callers can iterate liveReadingsAndUnits without
        // a null check.
        this.liveReadingsAndUnits = liveReadingsAndUnits == null ? new int[0][0] : liveReadingsAndUnits;
        this.testOperation = testOperation;
    }

    public static Level2TestResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        byte[] level2ECUs = null;
        EDTCStatus dcsStatus = null;
        int[][] liveReadingsAndUnits = null;
        ETestOperations testOperation = null;

        if (rsp.response == EDongleResponse.OK) {
            if (Utils.isNotEmpty(rsp.params)) {
                testOperation = ETestOperations.fromCode(rsp.params[0]);
                short numberOfLevel2ECUs;
                short liveReadingCount;
                switch (testOperation) {
                    case Get_Number_Of_Level_2_ECUs:
                        // Offset 1 - How many Level 2 ECUs are available in the system on success condition
                        numberOfLevel2ECUs = DongleCommunicationUtils.ubyteToShort(rsp.params[1]);
                        // The count is read unsigned, so it ranges from 0 to 255, and the array is
                        // sized to it even when the count is zero.
                        level2ECUs = new byte[numberOfLevel2ECUs];
                        if (numberOfLevel2ECUs > 0) {
                            // params must hold exactly the operation byte, the count byte and one
                            // identifier byte per ECU. Example: a count of 3 needs 5 bytes, with
                            // identifiers at offsets 2 to 4; a count of zero needs exactly 2
                            // bytes.
                            if ((numberOfLevel2ECUs + 2) != rsp.params.length) {
                                throw new RuntimeException("Expected " + (numberOfLevel2ECUs + 2) + " parameters.");
                            }
                            // Offset 2  - Level 2 Identifiers
                            for (int i = 0; i < numberOfLevel2ECUs; i++) {
                                level2ECUs[i] = rsp.params[2 + i];
                            }
                        } else if ((2 + numberOfLevel2ECUs) != rsp.params.length) {
                            throw new RuntimeException("Expected " + numberOfLevel2ECUs + " ECUs.");
                        }
                        break;
                    case Start_Level_2_ECU_Test_with_ECU:
                        // Offset 1 holds the status code, converted by EDTCStatus.fromCode.
                        dcsStatus = EDTCStatus.fromCode(rsp.params[1]);
                        // A reply of only two bytes carries no reading count, and the table stays
                        // null.
                        if (rsp.params.length >= 3) {
                            // Offset 2 - 1 byte: How many live readings (N, n >= 0)
                            liveReadingCount = DongleCommunicationUtils.ubyteToShort(rsp.params[2]);
                            if (liveReadingCount > 0) {
                                // Each reading takes four bytes from offset 3: a 2-byte ID, then a
                                // 2-byte unit. Example: a count of 2 needs at least 11 bytes, with
                                // IDs at offsets 3 and 7 and units at 5 and 9; any extra bytes are
                                // ignored.
                                if (rsp.params.length < 3 + (liveReadingCount * 4)) {
                                    throw new RuntimeException("Expected " + (3 + (liveReadingCount * 4)) + " parameters.");
                                }
                                // N * (2 byte live reading ID, 2 byte unit) from offset 3
                                liveReadingsAndUnits = new int[liveReadingCount][2];
                                for (int i = 0; i < liveReadingCount; i++) {
                                    // byteaToShort returns a short, so the value keeps its sign
                                    // when stored in the int pair.
                                    short liveReadingId = DongleCommunicationUtils.byteaToShort(rsp.params, 3 + (i * 4));
                                    short liveReadingUnit = DongleCommunicationUtils.byteaToShort(rsp.params, 3 + (i * 4) + 2);
                                    liveReadingsAndUnits[i] = new int[]{liveReadingId, liveReadingUnit};
                                }
                            }
                        }
                        break;
                }
            } else {
                logger.atWarning().log("Level2 test response is not OK.");
            }
        }

        return new Level2TestResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, testOperation, level2ECUs, dcsStatus, liveReadingsAndUnits);
    }

    public String toString() {
        String str = super.toString();
        // ECU identifiers, status and readings are printed only when level2ECUs is non-empty.
        if (Utils.isNotEmpty(params)) {
            str += ", Operation: " + testOperation;
            if (Utils.isNotEmpty(level2ECUs)) {
                str += ", ECUs: ";
                for (byte level2ECU : level2ECUs) {
                    str += ", " + level2ECU;
                }
                str += ", DCSStatus: ";
                str += dcsStatus;
                str += ", LiveReadingsAndUnits: ";
                str += Arrays.toString(liveReadingsAndUnits);
            }
        }
        return str;
    }

}
