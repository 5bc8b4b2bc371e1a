/*
 * Parses the dongle's reply to the diagnostic autodetect command into a typed object and renders
 * it as text. Only an OK reply is decoded: params[0] selects one of three layouts, and the
 * matching holder (ECUfound, UserStepID or ServerLookup) is filled and attached to a shared
 * AutodetectData, leaving the other two fields null. Each layout ends with a one-byte bead chain
 * count, that many 24-bit values, and a length-prefixed supporting data block. A length that is
 * negative or disagrees with the buffer throws a RuntimeException. toString reads back whichever
 * holder the format names.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EAutodetectResponseFormat;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.Arrays;

public class DiagnosticAutodetectCommandResponse extends DongleResponse {
    /**
     * Null unless the response is OK; toString uses it to pick which holder to print.
     */
    public final EAutodetectResponseFormat format;
    /**
     * create always supplies a non-null container, but for a non-OK response all three of its
     * fields stay null.
     */
    public final AutodetectData autodetectData;

    protected DiagnosticAutodetectCommandResponse(byte[] data, EDongleCommand cmd, byte[] params,
                                                  boolean checksum, EDongleResponse response,
                                                  EAutodetectResponseFormat format,
                                                  AutodetectData autodetectData) {
        super(data, cmd, params, checksum, response);
        this.format = format;
        this.autodetectData = autodetectData;
        }

    public static DiagnosticAutodetectCommandResponse create(byte[] bytes) {

        // The generic parse supplies cmd, params, checksum and response status; only params is
        // decoded further here.
        final DongleResponse rsp = DongleResponse.parse(bytes);
        EAutodetectResponseFormat format = null;
        final AutodetectData autodetectData = new AutodetectData();

        // Writes the raw frame in hex to standard output before any validation, so frames that
        // later throw are still shown.
        System.out.println("0x44 BYTES: " + DongleCommunicationUtils.ubyteToHexStr(bytes));

        // OK Response
        if (rsp.response == EDongleResponse.OK) {

            // An OK reply must carry at least the format byte.
            if (rsp.params == null || rsp.params.length <= 0) {
                throw new RuntimeException("No parameters.");
            }

            format = EAutodetectResponseFormat.fromCode(rsp.params[0]);
            int i;

            switch (format) {
                // Layout: [0] format, ECU ID from index 1, bead count n at 5, n three-byte beads
                // from 6, supporting length s at 6+3n, data from 7+3n, total exactly 7+3n+s.
                // Example: n=2 and s=1 give beads at 6 and 9, s at 12, data at 13 and length 14.
                case ECU_found:
                    final ECUfound eCUfound = new ECUfound();
                    // More than five bytes guarantees that index 5, the bead count, exists.
                    if (rsp.params.length > 5) {
                        eCUfound.ecuID = DongleCommunicationUtils.byteaToLong(rsp.params, 1);

                        // Stored as a signed byte, so a count of 0x80 or more reads as negative
                        // and is rejected by the check below.
                        eCUfound.successBeadChainLength = rsp.params[5];

                        // The strict greater-than leaves room for the supporting length byte at
                        // 6+3n after the last bead.
                        if (eCUfound.successBeadChainLength >= 0
                                && rsp.params.length > 6 + (eCUfound.successBeadChainLength * 3)) {

                            eCUfound.successBeadChain = new int[eCUfound.successBeadChainLength];
                            for (i = 0; i < eCUfound.successBeadChainLength; i++) {
                                eCUfound.successBeadChain[i] = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, 6 + (i * 3));
                            }

                            eCUfound.supportingDataLength = rsp.params[6 + (eCUfound.successBeadChainLength * 3)];
                        } else {
                            throw new RuntimeException("Expected at least " + (6 + eCUfound.successBeadChainLength) + " parameters");
                        }

                        // The exact-length match means bytes trailing the supporting data are
                        // rejected, not ignored.
                        if (eCUfound.supportingDataLength >= 0
                                && rsp.params.length == (7 + (eCUfound.successBeadChainLength * 3) + eCUfound.supportingDataLength)) {
                            // When s is zero, supportingData stays null; toString checks the
                            // length before reading it.
                            if (eCUfound.supportingDataLength != 0) {
                                eCUfound.supportingData = Arrays.copyOfRange(rsp.params, 7 + (eCUfound.successBeadChainLength * 3),
                                        7 + (eCUfound.successBeadChainLength * 3) + eCUfound.supportingDataLength);
                            }

                        } else {
                            throw new RuntimeException("Expected " + (7 + (eCUfound.successBeadChainLength * 3) + eCUfound.supportingDataLength) + "parameters");
                        }
                        autodetectData.eCUfound = eCUfound;

                    } else {
                        throw new RuntimeException("Not enough parameter bytes.");
                    }
                    break;
                // Layout: [0] format, [1..3] 24-bit step ID, [4] bead count n, beads from 5,
                // supporting length s at 5+3n, data from 6+3n, total exactly 6+3n+s. Example: n=1
                // and s=0 give the bead at 5..7, s at 8 and length 9.
                case User_Input_Step:
                    final UserStepID userStepID = new UserStepID();
                    // More than four bytes guarantees the bead count at index 4 exists.
                    if (rsp.params.length > 4) {
                        userStepID.stepID = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, 1);

                        userStepID.successBeadChainLength = rsp.params[4];

                        if (userStepID.successBeadChainLength >= 0
                                && rsp.params.length > 5 + (userStepID.successBeadChainLength * 3)) {

                            userStepID.successBeadChain = new int[userStepID.successBeadChainLength];
                            for (i = 0; i < userStepID.successBeadChainLength; i++) {
                                userStepID.successBeadChain[i] = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, 5 + (i * 3));
                            }

                            userStepID.supportingDataLength = rsp.params[5 + (userStepID.successBeadChainLength * 3)];
                        } else {
                            throw new RuntimeException("Expected at least " + (5 + (userStepID.successBeadChainLength * 3)) + " parameters");
                        }

                        if (userStepID.supportingDataLength >= 0
                                && rsp.params.length == (6 + (userStepID.successBeadChainLength * 3) + userStepID.supportingDataLength)) {
                            if (userStepID.supportingDataLength != 0) {
                                userStepID.supportingData = Arrays.copyOfRange(rsp.params, 6 + (userStepID.successBeadChainLength * 3),
                                        6 + (userStepID.successBeadChainLength * 3) + userStepID.supportingDataLength);
                            }

                        } else {
                            throw new RuntimeException("Expected " + (6 + (userStepID.successBeadChainLength * 3) + userStepID.supportingDataLength) + "parameters");
                        }
                        autodetectData.userStepID = userStepID;

                    } else {
                        throw new RuntimeException("Not enough parameter bytes.");
                    }
                    break;
                // Layout: [0] format, [1..3] 24-bit command step ID, [4] response length r,
                // response bytes from 5, bead count n at 5+r, beads from 6+r, supporting length s
                // at 6+r+3n, data from 7+r+3n. Example: r=2, n=1 and s=0 give the response at
                // 5..6, n at 7, the bead at 8..10 and s at 11.
                case Server_Lookup:
                    final ServerLookup serverLookup = new ServerLookup();

                    if (rsp.params.length < 6) {
                        throw new RuntimeException("Not enough parameter bytes.");
                    }

                    serverLookup.commandStepID = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, 1);
                    serverLookup.responseDataLength = rsp.params[4];
                    // Ensures that index 5+r, the bead count after the response bytes, exists.
                    if (serverLookup.responseDataLength < 0
                            || rsp.params.length <= 5 + serverLookup.responseDataLength) {
                        throw new RuntimeException("Expected at least " + (6 + serverLookup.responseDataLength) + " parameters");
                    }
                    // When r is zero this yields an empty array, so responseData is never null in
                    // this branch.
                    serverLookup.responseData = Arrays.copyOfRange(rsp.params, 5, (5 + serverLookup.responseDataLength));
                    serverLookup.successBeadChainLength = rsp.params[5 + serverLookup.responseDataLength];
                    // Ensures that index 6+r+3n, the supporting length after the last bead,
                    // exists.
                    if (serverLookup.successBeadChainLength < 0
                            || rsp.params.length <= 6 + serverLookup.responseDataLength + (serverLookup.successBeadChainLength * 3)) {
                        throw new RuntimeException("Expected at least " + (7 + serverLookup.responseDataLength + (serverLookup.successBeadChainLength * 3)) + " parameters");
                    }
                    serverLookup.successBeadChain = new int[serverLookup.successBeadChainLength];

                    for (i = 0; i < serverLookup.successBeadChainLength; i++) {
                        serverLookup.successBeadChain[i] = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, (6 + (serverLookup.responseDataLength)) + (i * 3));
                    }

                    serverLookup.supportingDataLength = rsp.params[6 + serverLookup.responseDataLength + (serverLookup.successBeadChainLength * 3)];
                    // A negative value means the length byte was 0x80 or more, read as signed.
                    if (serverLookup.supportingDataLength < 0) {
                        throw new RuntimeException("Invalid supporting data length.");
                    }

                    if (serverLookup.supportingDataLength != 0) {
                        serverLookup.supportingData = Arrays.copyOfRange(rsp.params, (7 + serverLookup.responseDataLength + serverLookup.successBeadChainLength * 3),
                                (7 + serverLookup.responseDataLength + serverLookup.successBeadChainLength * 3) + serverLookup.supportingDataLength);
                    }
                    autodetectData.serverLookup = serverLookup;

                    break;
            }

        }
        // Returned for any status. A non-OK reply keeps its params but has a null format and an
        // empty AutodetectData.
        return new DiagnosticAutodetectCommandResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, format, autodetectData);
    }

    @Override
    public String toString() {
        String str = super.toString();

        int i;
        // Non-empty params does not imply OK, and only OK sets format; a non-OK response that
        // carries params prints no autodetect details.
        if (params != null && params.length > 0 && format != null) {

            str += ", Autodetect command: " + format;

            switch (format) {

                case ECU_found: {
                    // The cast narrows the long ID to int for printing.
                    str += ", ECUID: " + (int) autodetectData.eCUfound.ecuID;

                    str += ", Bead chain length: " + autodetectData.eCUfound.successBeadChainLength;

                    // Beads print comma-separated after the first; a zero count prints only the
                    // length.
                    if (autodetectData.eCUfound.successBeadChainLength > 0) {
                        str += ", bead chain: " + autodetectData.eCUfound.successBeadChain[0];
                        for (i = 1; i < autodetectData.eCUfound.successBeadChainLength; i++) {
                            str += ", " + autodetectData.eCUfound.successBeadChain[i];
                        }
                    }

                    str += ", SupportingDataLength: " + autodetectData.eCUfound.supportingDataLength;

                    if (autodetectData.eCUfound.supportingDataLength != 0) {
                        str += ", SupportingData: " + DongleCommunicationUtils.ubyteToHexStr(autodetectData.eCUfound.supportingData);
                    }
                    break;
                }
                case Server_Lookup: {
                    str += ", CommandStepID: " + autodetectData.serverLookup.commandStepID;

                    str += ", Response Length: " + autodetectData.serverLookup.responseDataLength;

                    // Skipped when r is zero, although responseData is then an empty array rather
                    // than null.
                    if (autodetectData.serverLookup.responseDataLength != 0) {
                        str += ", Response: " + DongleCommunicationUtils.ubyteToHexStr(autodetectData.serverLookup.responseData);
                    }

                    str += ", Bead chain length: " + autodetectData.serverLookup.successBeadChainLength;

                    if (autodetectData.serverLookup.successBeadChainLength > 0) {
                        str += ", bead chain: " + autodetectData.serverLookup.successBeadChain[0];
                        for (i = 1; i < autodetectData.serverLookup.successBeadChainLength; i++) {
                            str += ", " + autodetectData.serverLookup.successBeadChain[i];
                        }
                    }

                    str += ", SupportingDataLength: " + autodetectData.serverLookup.supportingDataLength;

                    if (autodetectData.serverLookup.supportingDataLength != 0) {
                        str += ", Supporting Data: " + DongleCommunicationUtils.ubyteToHexStr(autodetectData.serverLookup.supportingData);
                    }
                    break;
                }
                case User_Input_Step: {
                    str += ", StepID: " + autodetectData.userStepID.stepID;

                    str += ", Bead chain length: " + autodetectData.userStepID.successBeadChainLength;

                    if (autodetectData.userStepID.successBeadChainLength > 0) {
                        str += ", bead chain: " + autodetectData.userStepID.successBeadChain[0];
                        for (i = 1; i < autodetectData.userStepID.successBeadChainLength; i++) {
                            str += ", " + autodetectData.userStepID.successBeadChain[i];
                        }
                    }

                    str += ", SupportingDataLength: " + autodetectData.userStepID.supportingDataLength;

                    if (autodetectData.userStepID.supportingDataLength != 0) {
                        str += ", Supporting Data: " + DongleCommunicationUtils.ubyteToHexStr(autodetectData.userStepID.supportingData);
                    }
                    break;
                }
            }
        }
        return str;
    }

    /**
     * For an OK reply, create sets only the one field that matches the format; the others stay
     * null.
     */
    public static class AutodetectData {

        public ECUfound eCUfound;
        public ServerLookup serverLookup;
        public UserStepID userStepID;

        @Override
        public String toString() {
            return "AutodetectData{" +
                    "eCUfound=" + eCUfound +
                    ", serverLookup=" + serverLookup +
                    ", userStepID=" + userStepID +
                    '}';
        }
    }

    /**
     * Decoded ECU_found payload. Lengths are kept as the signed bytes read from the frame, and
     * supportingData is null when its length is zero.
     */
    public static class ECUfound {

        public long ecuID;
        public byte successBeadChainLength;
        public int[] successBeadChain;
        public byte supportingDataLength;
        public byte[] supportingData;

        /**
         * Prints only the ID; the chain and supporting data appear in the outer toString.
         */
        @Override
        public String toString() {
            return "ECUfound{" +
                    "ecuID=" + ecuID +
                    "...}";
        }
    }

    /**
     * Decoded User_Input_Step payload, with the same bead chain and supporting data rules as
     * ECUfound.
     */
    public static class UserStepID {

        public int stepID;
        public byte successBeadChainLength;
        public int[] successBeadChain;
        public byte supportingDataLength;
        public byte[] supportingData;

        @Override
        public String toString() {
            return "UserStepID{" +
                    "stepID=" + stepID +

                    "...}";
        }
    }

    /**
     * Decoded Server_Lookup payload. responseData is copied even when empty, while supportingData
     * is null when its length is zero.
     */
    public static class ServerLookup {

        public int commandStepID;
        public byte responseDataLength;
        public byte[] responseData;
        public byte successBeadChainLength;
        public int[] successBeadChain;
        public byte supportingDataLength;
        public byte[] supportingData;

        @Override
        public String toString() {
            return "ServerLookup{" +
                    "commandStepID=" + commandStepID +

                    "...}";
        }
    }
}
