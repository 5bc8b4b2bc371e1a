/*
 * Decodes the dongle's reply to a Level 2 test command. The first parameter byte names the test
 * operation, and the remaining bytes depend on that operation. create runs DongleResponse.parse,
 * then for an OK reply it either collects the listed level 2 ECU bytes or reads a DTC status and a
 * table of live reading reference and unit IDs. Fields the operation does not produce stay null,
 * except liveReadingsAndUnits, which the constructor turns into an empty array.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDTCStatus;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ETestOperations;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Arrays;

/**
 * Entity representation of Level 2 test message response.
 */
public class Level2TestResponse extends DongleResponse {
    private final static String TAG = "SDK";

    /**
     * The kind of operation that is being tested
     */
    public final ETestOperations testOperation;
    /**
     * Raw ECU bytes in the order received, filled only by the ECU count operation.
     */
    public final byte[] level2ECUs;
    public final EDTCStatus dcsStatus;
    /**
     * One row per live reading, holding {reference ID, unit ID}.
     */
    public final int[][] liveReadingsAndUnits;

    /**
     * Constructor
     *
     * @param data all of the response data
     * @param paramz response parameters
     */
    protected Level2TestResponse(
            byte[] data,
            EDongleCommand cmd,
            byte[] paramz,
            boolean checkSum,
            EDongleResponse response,

            ETestOperations testOperation,
            byte[] level2ECUs,
            EDTCStatus dcsStatus,
            int[][] liveReadingsAndUnits
    ) {
        super(data, cmd, paramz, checkSum, response);

        this.level2ECUs = level2ECUs;
        this.dcsStatus = dcsStatus;
        if (liveReadingsAndUnits==null) liveReadingsAndUnits=new int[0][0];//empty array instead of null to prevent further failures
        this.liveReadingsAndUnits = liveReadingsAndUnits;
        this.testOperation = testOperation;
    }

    /**
     * Creates instance from serial data stream array
     *
     * @param data the response data
     * @return created object
     */

    public static Level2TestResponse create(byte[] data) {
        DongleResponse response = DongleResponse.parse(data);
        // These stay null unless the matching operation branch fills them, so a non-OK reply
        // yields an instance with only the base fields set.
        ETestOperations curLevel2TestOperation = null;

        byte[] number_Of_Level2_ECUs = null;
        EDTCStatus dtcStatus = null;
        int[][] liveReadingsAndUnits = null;


        if (response.response == EDongleResponse.OK) {

            if (Utils.isNotEmpty(response.params)) {
                // The code decoded from the first byte selects how the remaining bytes are read.
                curLevel2TestOperation = ETestOperations.fromCode(response.params[0]);

                switch (curLevel2TestOperation) {
                    case Get_Number_Of_Level_2_ECUs: {
                        // params[1] is the ECU count and the ECU bytes start at index 2, so the
                        // reply must be exactly 2 + count long; a count of 3 needs 5 parameters,
                        // with ECUs at indexes 2 to 4.
                        short numberOfLevel2ECUs = DongleCommunicationUtils.ubyteToShort(response.params[1]);

                        number_Of_Level2_ECUs = new byte[numberOfLevel2ECUs];

                        if (numberOfLevel2ECUs > 0) {
                            if (2 + numberOfLevel2ECUs != response.params.length) {
                                throw new RuntimeException("Expected " + (2 + numberOfLevel2ECUs) + " parameters.");
                            }
                            for (int i = 0; i < numberOfLevel2ECUs; ++i) {
                                number_Of_Level2_ECUs[i] = response.params[2 + i];
                            }
                        } else {
                            // With a count of 0 the reply must hold only the operation and count
                            // bytes, and level2ECUs becomes an empty array rather than null.
                            if (response.params.length != 2 + numberOfLevel2ECUs) {
                                throw new RuntimeException("Expected " + numberOfLevel2ECUs + " ECUs.");
                            }
                        }
                    }
                    break;
                    case Start_Level_2_ECU_Test_with_ECU: {
                        // params[1] is the DTC status. The live reading table is optional and is
                        // read only when a third byte exists.
                        dtcStatus = EDTCStatus.fromCode(response.params[1]);

                        if (response.params.length >= 3) {
                            short liveReading_refID_count = DongleCommunicationUtils.ubyteToShort(response.params[2]);

                            if (liveReading_refID_count > 0) {
                                // Rows are allocated only for a positive count; with 0 the field
                                // stays null and the constructor replaces it with an empty array.
                                liveReadingsAndUnits = new int[liveReading_refID_count][2];

                                for (int i = 0; i < liveReading_refID_count; ++i) {
                                    // Each entry takes 4 bytes starting at index 3: a reference
                                    // ID, then a unit ID, each read by byteaToShort. With 2
                                    // entries they sit at 3, 5 and 7, 9, so the reply spans 11
                                    // bytes.
                                    short liveReading_refID = DongleCommunicationUtils.byteaToShort(response.params, 3 + i * 4);
                                    short liveReadingUnitID = DongleCommunicationUtils.byteaToShort(response.params, 3 + i * 4 + 2);

                                    liveReadingsAndUnits[i] = new int[]{liveReading_refID, liveReadingUnitID};
                                }

                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            } else {
                // An OK reply with no parameters is only logged, and an instance is still returned
                // with the operation and all decoded fields empty.
                MobileLogger.w(TAG, "Level2TestResponse, Expecting parameters: " + response);
            }
        }

        return new Level2TestResponse(data, response.cmd, response.params, response.checksum, response.response, curLevel2TestOperation, number_Of_Level2_ECUs, dtcStatus, liveReadingsAndUnits);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        String paramsString = super.toString();

        if (Utils.isNotEmpty(params)) {

            // Details appear only when parameters exist, and the DTC status and live readings are
            // printed only together with a non-empty ECU list.
            paramsString += ", Operation: " + testOperation;

            if (Utils.isNotEmpty(level2ECUs)) {
                paramsString += ", ECUs: ";
                for (int ecu : level2ECUs) {
                    paramsString += ", " + ecu;
                }

                paramsString += ", DCSStatus: ";
                paramsString += dcsStatus;

                paramsString += ", LiveReadingsAndUnits: ";
                paramsString += Arrays.toString(liveReadingsAndUnits);
            }
        }

        return paramsString;
    }
}
