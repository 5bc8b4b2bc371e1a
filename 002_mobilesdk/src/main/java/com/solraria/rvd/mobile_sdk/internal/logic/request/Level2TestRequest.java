/*
 * Represents the level-2 test command: a first byte picks an ETestOperations value, and every
 * operation except Get_Number_Of_Level_2_ECUs adds a second ECU byte. create(byte[]) decodes a
 * frame and enforces that two-byte rule. The two build factories write the one- or two-byte form.
 * toString prints the operation only when the params length matches the form that operation needs.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ETestOperations;

public class Level2TestRequest extends DongleRequest {
    public final ETestOperations testOperation;
    /**
     * Zero when the operation takes no ECU byte or params are absent.
     */
    public final byte ecu;

    private Level2TestRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                              boolean checksum, ETestOperations testOperation, byte ecu) {
        super(data, cmd, flags, params, checksum);
        this.testOperation = testOperation;
        this.ecu = ecu;
    }

    public static Level2TestRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);
        ETestOperations testOperation = null;
        byte ecu = 0x00;

        // Null or empty params do not throw. The request is then built with a null testOperation
        // and ecu 0.
        if(req.params != null && req.params.length > 0){
            testOperation = ETestOperations.fromCode(req.params[0]);

            // every operation except the ECU count needs an ECU byte
            if(testOperation != ETestOperations.Get_Number_Of_Level_2_ECUs) {
                // Example: an ECU operation with params {op, 0x03} gives ecu 3, and {op} alone
                // throws. For the ECU-count operation, extra bytes are not checked.
                if(req.params.length == 2) {
                    ecu = req.params[1];
                } else
                    throw new RuntimeException("Expected 2 parameter bytes.");
            }

        }
        return new Level2TestRequest(bytes, req.cmd, req.flags, req.params, req.checksum, testOperation, ecu);
    }

    public static Level2TestRequest create(ETestOperations testOperation) {
        // One-byte form for Get_Number_Of_Level_2_ECUs. The ecu field is set to 0 because no ECU
        // byte is sent.
        DongleRequest dr = DongleRequest.create(EDongleCommand.LEVEL_2_TEST, new byte[]{testOperation.code});
        return new Level2TestRequest(dr.data, dr.cmd, dr.flags, dr.params, true, testOperation, (byte) 0x00);
    }

    public static Level2TestRequest create(ETestOperations testOperation, byte ecu) {
        // Two-byte form for operations that target one ECU. The operation is not checked against
        // the ECU-count case here.
        DongleRequest dr = DongleRequest.create(EDongleCommand.LEVEL_2_TEST, new byte[]{testOperation.code, ecu});
        return new Level2TestRequest(dr.data, dr.cmd, dr.flags, dr.params, true, testOperation, ecu);
    }

    @Override
    public String toString() {
        String str = super.toString();
        if (this.params != null && this.params.length > 0) {
            // Prints nothing extra when the length does not fit the operation, for example the
            // ECU-count operation with two bytes.
            if (testOperation == ETestOperations.Get_Number_Of_Level_2_ECUs && params.length == 1) {
                str += ", Test operation: " + testOperation;
            }

            if (testOperation != ETestOperations.Get_Number_Of_Level_2_ECUs && params.length == 2) {
                str += ", Test operation: " + testOperation;
                str += " " + ecu;
            }
        }
        return str;
    }
}
