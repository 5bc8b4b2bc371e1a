/*
 * Parses a raw fault-code response byte array into one of two layouts, picked by the type code at
 * index 1. Both layouts read an ecu id from offset 2 and a coverage version from offset 6. The
 * numeric layout then has a request id at 10, a record count at 12 and fixed six-byte records from
 * 13. The bitmapped layout has a response count at 10 and variable-length records from 11. The
 * result keeps the type and at most one filled payload; for any other type both payloads stay
 * null.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.data;

import com.solraria.rvd.mobile_sdk.internal.logic.e.EFaultCodeResponseType;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.Arrays;

public class FaultCodeResponseData {
    /**
     * The array is sized from the count byte; if the data ends early, the trailing slots of
     * faultCodes stay null.
     */
    public static class NumericFaultCode{
        public long ecuId;
        public long coverageVersion;
        public short requestID;
        public byte numOfFaultCodes;
        public FaultCodeRecord[] faultCodes;
    }

    /**
     * Records from the bitmapped layout; slots after a truncated or malformed record stay null.
     */
    public static class BitmappedFaultCode{
        public long ecuId;
        public long coverageVersion;
        public byte numOfResponses;
        public ResponseRecord[] responses;
    }

    public static class FaultCodeRecord{
        public long faultCode;
        public byte faultCodeStatus;
        public byte faultCodeType;
        /**
         * The whole six-byte record, covering the fault code, status and type bytes.
         */
        public byte[] bytes;
    }

    public static class ResponseRecord{
        public short requestID;
        public byte responseLength;
        public byte[] response;
    }

    public final EFaultCodeResponseType faultCodeResponseType;
    public final NumericFaultCode numericFaultCode;
    public final BitmappedFaultCode bitmappedFaultCode;

    public FaultCodeResponseData(EFaultCodeResponseType faultCodeResponseType, NumericFaultCode numericFaultCode, BitmappedFaultCode bitmappedFaultCode){
        this.faultCodeResponseType = faultCodeResponseType;
        this.bitmappedFaultCode = bitmappedFaultCode;
        this.numericFaultCode = numericFaultCode;
    }

    @SuppressWarnings("incomplete-switch")
    public static FaultCodeResponseData create(byte[] params){
        EFaultCodeResponseType faultCodeResponseType = null;
        NumericFaultCode nFC = null;
        BitmappedFaultCode bFC = null;

        if (params.length > 1) {
            faultCodeResponseType = EFaultCodeResponseType.fromCode(params[1]);
            int idx;
            switch (faultCodeResponseType) {
                case Numeric_Fault_Codes:
                    // At least 12 bytes are needed so the request id at offsets 10 and 11 is
                    // present; the count byte is optional, and without it faultCodes stays null.
                    if (params.length > 11) {
                        nFC = new NumericFaultCode();
                        nFC.ecuId = DongleCommunicationUtils.byteaToLong(params, 2);
                        nFC.coverageVersion = DongleCommunicationUtils.byteaToLong(params, 6);
                        nFC.requestID = DongleCommunicationUtils.byteaToShort(params, 10);

                        if(params.length > 12) {
                            nFC.numOfFaultCodes = params[12];
                            // The count is a signed byte, so stored values from 128 to 255 read as
                            // negative and leave faultCodes null.
                            if(nFC.numOfFaultCodes >= 0){
                                nFC.faultCodes = new FaultCodeRecord[nFC.numOfFaultCodes];

                                idx = 13;
                                // Each record starts six bytes after the previous one and is read
                                // only if it fits. With a count of 2, the first record needs a
                                // length of at least 19 and the second at least 25.
                                for(int i=0; i < nFC.numOfFaultCodes && params.length >= idx + 6; i++) {
                                    FaultCodeRecord fCR = new FaultCodeRecord();
                                    fCR.faultCode = DongleCommunicationUtils.byteaToLong(params, idx);
                                    // Status and type sit at record offsets 4 and 5, after the
                                    // fault code read from the record start.
                                    fCR.faultCodeStatus = params[4 + idx];
                                    fCR.faultCodeType = params[5 + idx];
                                    fCR.bytes = Arrays.copyOfRange(params, idx, idx + 6);
                                    nFC.faultCodes[i] = fCR;
                                    idx = idx + 6;
                                }
                            }
                        }
                    } else {
                        throw new IllegalArgumentException("Not enough parameters");
                    }
                    break;
                case Bitmapped_Fault_Codes:
                    if (params.length > 10) {
                        bFC = new BitmappedFaultCode();
                        bFC.ecuId = DongleCommunicationUtils.byteaToLong(params, 2);
                        bFC.coverageVersion = DongleCommunicationUtils.byteaToLong(params, 6);
                        bFC.numOfResponses = params[10];

                        idx = 11;
                        // Math.max turns a negative signed count into an empty array, and the loop
                        // below then runs zero times.
                        bFC.responses = new ResponseRecord[Math.max(0, (int) bFC.numOfResponses)];
                        ResponseRecord rR;
                        // A record header needs three bytes: a two-byte request id and a one-byte
                        // payload length.
                        for(int i=0; i < bFC.numOfResponses && params.length > idx + 2; i++) {
                            rR = new ResponseRecord();
                            rR.requestID = DongleCommunicationUtils.byteaToShort(params, idx);
                            rR.responseLength = params[idx + 2];
                            // A negative length or a payload past the array end stops parsing. For
                            // example, a record at 11 with length 4 needs the array to be at least
                            // 18 bytes long.
                            if (rR.responseLength < 0 || idx + 3 + rR.responseLength > params.length) {
                                break;
                            }
                            rR.response = Arrays.copyOfRange(params, idx+3, idx + 3 + rR.responseLength);
                            bFC.responses[i] = rR;

                            // Moves past the three header bytes and the payload to the start of
                            // the next record.
                            idx = idx + 3 + rR.responseLength;
                        }
                    } else {
                        throw new IllegalArgumentException("Not enough parameters");
                    }
                    break;
            }
        } else {
            throw new IllegalArgumentException("Not enough parameters");
        }

        return new FaultCodeResponseData(faultCodeResponseType, nFC, bFC);
    }
}
