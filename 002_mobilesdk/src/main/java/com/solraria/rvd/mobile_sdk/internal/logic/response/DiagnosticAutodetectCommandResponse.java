/*
 * Decodes the reply to a diagnostic autodetect command into one of three record shapes, chosen by
 * the first parameter byte. create parses the frame with DongleResponse.parse. On an OK reply it
 * reads the format code and fills exactly one of the ECUfound, UserStepID or ServerLookup records
 * inside a fresh AutodetectData. It throws a RuntimeException when a length byte is negative or
 * the parameter count does not fit the lengths it announces. Non-OK replies keep a null format and
 * an AutodetectData whose three slots are all null, and toString reads back whichever record
 * matches format.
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
     * Result when an ECU was identified: a 4-byte ID at parameter offsets 1 to 4, a count of
     * 3-byte bead entries at offset 5, the entries, then a supporting-data length byte and that
     * many bytes. The lengths are Java signed bytes, so a count of 0x80 or above reads as negative
     * and create rejects it.
     */
    public static class ECUfound {
        public long ecuID;
        public byte successBeadChainLength;
        /**
         * Each entry is a 24-bit value read from three consecutive parameter bytes, and the array
         * length equals successBeadChainLength.
         */
        public int[] successBeadChain;
        public byte supportingDataLength;
        /**
         * Stays null when supportingDataLength is zero, in all three record shapes.
         */
        public byte[] supportingData;

        @Override
        public String toString() {
            return "ECUfound{" +
                    "ecuID=" + ecuID + // 4 bytes
                    "...}";
        }
    }

    /**
     * Result that needs a server lookup: a 3-byte command step ID at offsets 1 to 3 and a response
     * length at 4, followed by that many response bytes. After them come the bead chain and the
     * supporting data, laid out as in ECUfound but shifted by the response bytes.
     */
    public static class ServerLookup {
        public int commandStepID; // 3 bytes
        public byte responseDataLength;
        /**
         * create always assigns this, as an empty array when responseDataLength is zero.
         * supportingData, by contrast, stays null in that case.
         */
        public byte[] responseData;
        public byte successBeadChainLength;
        public int[] successBeadChain;
        public byte supportingDataLength;
        public byte[] supportingData;

        @Override
        public String toString() {
            return "ServerLookup{" +
                    "commandStepID=" + commandStepID + // 3 bytes
                    "...}";
        }
    }

    /**
     * Result that asks for a user input step: a 3-byte step ID at offsets 1 to 3, the bead count
     * at offset 4, then the bead entries and the supporting data. Everything after the ID sits one
     * byte earlier than in ECUfound because the ID is one byte shorter.
     */
    public static class UserStepID {
        public int stepID; // 3 bytes
        public byte successBeadChainLength;
        public int[] successBeadChain;
        public byte supportingDataLength;
        public byte[] supportingData;

        @Override
        public String toString() {
            return "UserStepID{" +
                    "stepID=" + stepID + // 3 bytes
                    "...}";
        }
    }

    /**
     * Holder with one slot per format. create sets at most one of them, the one matching format,
     * and leaves the others null.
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
     * Null unless the reply was OK, in which case it holds the code decoded from the first
     * parameter byte.
     */
    public final EAutodetectResponseFormat format;
    public final AutodetectData autodetectData;


    protected DiagnosticAutodetectCommandResponse(byte[] data,
                                                  EDongleCommand cmd,
                                                  byte[] params,
                                                  boolean checksum,
                                                  EDongleResponse response,
                                                  EAutodetectResponseFormat format,
                                                  AutodetectData autodetectData) {
        super(data, cmd, params, checksum, response);
        this.format = format;
        this.autodetectData = autodetectData;
    }

    public static DiagnosticAutodetectCommandResponse create(byte[] bytes) {
        DongleResponse rsp = parse(bytes);
        EAutodetectResponseFormat format = null;
        // Created even for non-OK replies, so callers get an object with null slots rather than a
        // null reference.
        AutodetectData autodetectData = new AutodetectData();

        if (rsp.response == EDongleResponse.OK) {
            // An OK reply with null or empty parameters throws, because the format byte is
            // required.
            if (rsp.params != null && rsp.params.length > 0) {
                // fromCode maps the first parameter byte to the record shape. All later offsets in
                // each branch are counted from this byte at offset 0.
                format = EAutodetectResponseFormat.fromCode(rsp.params[0]);
                switch (format) {
                    case ECU_found:
                        ECUfound eCUfound = new ECUfound();

                        // Offsets 1 to 5 must exist before the ID and the bead count are read. A
                        // 5-byte parameter array ends at offset 4 and throws.
                        if (rsp.params.length > 5) {
                            eCUfound.ecuID = DongleCommunicationUtils.byteaToLong(rsp.params, 1); //ecuID
                            eCUfound.successBeadChainLength = rsp.params[5];
                            // check success bead chain length
                            if (eCUfound.successBeadChainLength >= 0 && rsp.params.length > (6 + (eCUfound.successBeadChainLength * 3))) {
                                eCUfound.successBeadChain = new int[eCUfound.successBeadChainLength];
                                for (int i = 0; i < eCUfound.successBeadChainLength; i++) {
                                    eCUfound.successBeadChain[i] = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, 6 + (i * 3));
                                }
                                eCUfound.supportingDataLength = rsp.params[6 + (eCUfound.successBeadChainLength * 3)];
                                // CHeck supporting length
                                if (eCUfound.supportingDataLength >= 0 && (rsp.params.length) == (7 + (eCUfound.successBeadChainLength * 3) + (eCUfound.supportingDataLength))) {
                                    if (eCUfound.supportingDataLength != 0) {
                                        eCUfound.supportingData = Arrays.copyOfRange(rsp.params, (7 + (eCUfound.successBeadChainLength * 3)),
                                                (7 + (eCUfound.successBeadChainLength * 3) + (eCUfound.supportingDataLength)));
                                    }
                                } else {
                                    throw new RuntimeException("Expected " + (7 + (eCUfound.successBeadChainLength * 3) + (eCUfound.supportingDataLength)) + "parameters");
                                }
                            } else {
                                throw new RuntimeException("Expected at least " + (6 + (eCUfound.successBeadChainLength * 3)) + " parameters");
                            }
                        } else {
                            throw new RuntimeException("Not enough parameter bytes.");
                        }
                        autodetectData.eCUfound = eCUfound;
                        break;
                    case User_Input_Step:
                        UserStepID userStepID = new UserStepID();
                        // Offsets 1 to 4 must exist for the 3-byte step ID and the bead count.
                        if (rsp.params.length > 4) {
                            userStepID.stepID = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, 1);
                            userStepID.successBeadChainLength = rsp.params[4];
                            // check success bead chain length
                            if (userStepID.successBeadChainLength >= 0 && rsp.params.length > (5 + (userStepID.successBeadChainLength * 3))) {
                                userStepID.successBeadChain = new int[userStepID.successBeadChainLength];
                                for (int i = 0; i < userStepID.successBeadChainLength; i++) {
                                    userStepID.successBeadChain[i] = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, 5 + (i * 3));
                                }
                                userStepID.supportingDataLength = rsp.params[5 + (userStepID.successBeadChainLength * 3)];
                                //CHeck supporting length
                                if (userStepID.supportingDataLength >= 0 && (rsp.params.length) == (6 + (userStepID.successBeadChainLength * 3) + (userStepID.supportingDataLength))) {
                                    if (userStepID.supportingDataLength != 0) {
                                        userStepID.supportingData = Arrays.copyOfRange(rsp.params, 6 + (userStepID.successBeadChainLength * 3),
                                                (6 + (userStepID.successBeadChainLength * 3) + (userStepID.supportingDataLength)));
                                    }
                                } else {
                                    throw new RuntimeException("Expected " + (6 + (userStepID.successBeadChainLength * 3) + (userStepID.supportingDataLength)) + "parameters");
                                }
                            } else {
                                throw new RuntimeException("Expected at least " + (5 + (userStepID.successBeadChainLength * 3)) + " parameters");
                            }
                        } else {
                            throw new RuntimeException("Not enough parameter bytes.");
                        }
                        autodetectData.userStepID = userStepID;
                        break;
                    case Server_Lookup:
                        ServerLookup serverLookup = new ServerLookup();
                        // This shape checks each step with at-least comparisons, so bytes beyond
                        // the announced lengths are accepted and ignored.
                        if (rsp.params.length < 5) {
                            throw new RuntimeException("Not enough parameter bytes.");
                        }
                        serverLookup.commandStepID = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, 1);
                        serverLookup.responseDataLength = rsp.params[4];
                        // Requires the response bytes plus the bead count byte that follows them.
                        // With responseDataLength 2 the response occupies offsets 5 and 6 and the
                        // count sits at 7, so at least 8 bytes are needed.
                        if (serverLookup.responseDataLength < 0 || rsp.params.length < (6 + (serverLookup.responseDataLength))) {
                            throw new RuntimeException("Expected at least " + (6 + (serverLookup.responseDataLength)) + " parameters");
                        }
                        // Arrays.copyOfRange copies, so responseData does not share storage with
                        // the reply array.
                        serverLookup.responseData = Arrays.copyOfRange(rsp.params, 5, (5 + (serverLookup.responseDataLength)));
                        serverLookup.successBeadChainLength = rsp.params[5 + (serverLookup.responseDataLength)];
                        // The bead entries start at 6 + responseDataLength and the supporting-data
                        // length byte follows them, which is why the bound adds one more byte.
                        // With r = 2 and 1 bead, the entries fill offsets 8 to 10 and the length
                        // byte is at 11, so 12 bytes are needed.
                        if (serverLookup.successBeadChainLength < 0
                                || rsp.params.length < (7 + (serverLookup.responseDataLength) + (serverLookup.successBeadChainLength * 3))) {
                            throw new RuntimeException("Expected at least " + (7 + (serverLookup.responseDataLength) + (serverLookup.successBeadChainLength * 3)) + " parameters");
                        }
                        serverLookup.successBeadChain = new int[serverLookup.successBeadChainLength];
                        for (int i = 0; i < serverLookup.successBeadChainLength; i++) {
                            // Entry i is read at 6 + responseDataLength + 3i, for example offsets
                            // 8, 11 and 14 for r = 2 and three beads.
                            serverLookup.successBeadChain[i] = DongleCommunicationUtils.byteaTo24bitInteger(rsp.params, (6 + (serverLookup.responseDataLength)) + (i * 3));
                        }
                        serverLookup.supportingDataLength = rsp.params[6 + (serverLookup.responseDataLength) + (serverLookup.successBeadChainLength * 3)];
                        // This final bound covers the supporting bytes themselves. Continuing the
                        // example with 0 supporting bytes, 12 parameters are enough and
                        // supportingData stays null.
                        if (serverLookup.supportingDataLength < 0
                                || rsp.params.length < (7 + (serverLookup.responseDataLength) + (serverLookup.successBeadChainLength * 3) + (serverLookup.supportingDataLength))) {
                            throw new RuntimeException("Expected at least " + (7 + (serverLookup.responseDataLength) + (serverLookup.successBeadChainLength * 3) + (serverLookup.supportingDataLength)) + " parameters");
                        }
                        if (serverLookup.supportingDataLength != 0) {
                            serverLookup.supportingData = Arrays.copyOfRange(rsp.params, (7 + (serverLookup.responseDataLength) + (serverLookup.successBeadChainLength * 3)),
                                    (7 + (serverLookup.responseDataLength) + (serverLookup.successBeadChainLength * 3) + (serverLookup.supportingDataLength)));
                        }
                        autodetectData.serverLookup = serverLookup;
                        break;
                }
            } else {
                throw new RuntimeException("No parameters.");
            }
        }
        return new DiagnosticAutodetectCommandResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, format, autodetectData);
    }

    @Override
    public String toString() {
        String str = super.toString();

        // Assumes the layout decoded in create; a non-OK reply that carries parameters leaves
        // format null and prints no autodetect details.
        if (params != null && params.length > 0 && format != null) {
            // The format constant's own string form names the shape.
            str += ", Autodetect command: " + format;
            switch (format) {
                case ECU_found:
                    // The ID is narrowed to int before printing, so values above Integer.MAX_VALUE
                    // appear as negative numbers.
                    str += ", ECUID: " + (int) autodetectData.eCUfound.ecuID;
                    str += ", Bead chain length: " + autodetectData.eCUfound.successBeadChainLength;
                    // The first entry follows the label and the rest are comma-separated, so a
                    // chain of 5 and 9 prints ", bead chain: 5, 9".
                    if (autodetectData.eCUfound.successBeadChainLength > 0) {
                        str += ", bead chain: " + autodetectData.eCUfound.successBeadChain[0];
                        for (int i = 1; i < autodetectData.eCUfound.successBeadChainLength; i++) {
                            str += (", " + autodetectData.eCUfound.successBeadChain[i]);
                        }
                    }
                    str += ", SupportingDataLength: " + autodetectData.eCUfound.supportingDataLength;
                    // supportingData is read only when its length is non-zero, because create
                    // leaves it null otherwise.
                    if (autodetectData.eCUfound.supportingDataLength != 0) {
                        str += ", SupportingData: " + DongleCommunicationUtils.ubyteToHexStr(autodetectData.eCUfound.supportingData);
                    }
                    break;

                case User_Input_Step:
                    str += ", StepID: " + autodetectData.userStepID.stepID;
                    str += ", Bead chain length: " + autodetectData.userStepID.successBeadChainLength;
                    if (autodetectData.userStepID.successBeadChainLength > 0) {
                        str += ", bead chain: " + autodetectData.userStepID.successBeadChain[0];
                        for (int i = 1; i < autodetectData.userStepID.successBeadChainLength; i++) {
                            str += (", " + autodetectData.userStepID.successBeadChain[i]);
                        }
                    }
                    str += ", SupportingDataLength: " + autodetectData.userStepID.supportingDataLength;
                    if (autodetectData.userStepID.supportingDataLength != 0) {
                        str += ", Supporting Data: " + DongleCommunicationUtils.ubyteToHexStr(autodetectData.userStepID.supportingData);
                    }

                    break;

                case Server_Lookup:
                    str += ", CommandStepID: " + autodetectData.serverLookup.commandStepID;
                    str += ", Response Length: " + autodetectData.serverLookup.responseDataLength;
                    // An empty response prints only its length.
                    if (autodetectData.serverLookup.responseDataLength != 0) {
                        str += ", Response: " + DongleCommunicationUtils.ubyteToHexStr(autodetectData.serverLookup.responseData);
                    }
                    str += ", Bead chain length: " + autodetectData.serverLookup.successBeadChainLength;
                    if (autodetectData.serverLookup.successBeadChainLength > 0) {
                        str += ", bead chain: " + autodetectData.serverLookup.successBeadChain[0];
                        for (int i = 1; i < autodetectData.serverLookup.successBeadChainLength; i++) {
                            str += (", " + autodetectData.serverLookup.successBeadChain[i]);
                        }
                    }
                    str += ", SupportingDataLength: " + autodetectData.serverLookup.supportingDataLength;
                    if (autodetectData.serverLookup.supportingDataLength != 0) {
                        str += ", Supporting Data: " + DongleCommunicationUtils.ubyteToHexStr(autodetectData.serverLookup.supportingData);
                    }
                    break;
            }
        }
        return str;
    }
}
