/*
 * Splits the reply to an emission-related fault code request into one entry per ECU. The
 * parameters hold a sequence of ECU records: an ECU byte, a count byte and, when the count is
 * non-zero, that many text segments each ending in a zero byte. create walks them with a single
 * index and closes a record once the announced number of zero bytes has been seen. toString lists
 * each record's ECU and codes.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetEmissionRelatedFaultCodesResponse extends DongleResponse {
    /**
     * One ECU record. faultCodes is never null for records that create adds to the list.
     */
    public static class ECUs {

        public byte ecu;
        /**
         * Count byte copied from the reply. toString uses it only to decide whether codes after
         * the first are printed.
         */
        private byte numOfFaultCodes;
        public String[] faultCodes;
    }

    public final List<ECUs> faultCodesList;

    protected GetEmissionRelatedFaultCodesResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response,
                                                   List<ECUs> faultCodesList) {
        super(data, cmd, params, checksum, response);
        this.faultCodesList = faultCodesList;
    }

    public static GetEmissionRelatedFaultCodesResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        List<ECUs> faultCodes = new ArrayList<>();

        byte tempNumofFaultCodes = 0;
        // start index of the current ECU entry (ECU byte followed by its number of fault codes)
        int backup_i = 0;

        // Only an OK reply is decoded. Any other response code returns an empty list without
        // inspecting the parameters.
        switch (rsp.response) {
            case OK:
                // At least the ECU byte and the count byte of the first record must be present.
                if (rsp.params != null && rsp.params.length > 1) {
                    if (rsp.response == EDongleResponse.OK) {
                        ECUs currEcus = new ECUs();

                        currEcus.faultCodes = null;
                        // The first record's header is read up front. The loop then starts at
                        // offset 0 and scans the header bytes along with the rest.
                        currEcus.numOfFaultCodes = rsp.params[1];
                        currEcus.ecu = rsp.params[0];
                        tempNumofFaultCodes = currEcus.numOfFaultCodes;
                        // Example: parameters 01 02 'P' '1' 00 'P' '2' 00 03 00 give ECU 1 with
                        // count 2. The zero at offset 4 lowers the count to 1. The zero at offset
                        // 7 closes the record over offsets 2 to 7 and reads the header 03 00 at
                        // offset 8. At i = 8 the zero count adds ECU 3 with no codes, and the scan
                        // ends. A record whose last zero byte never arrives is not added.
                        for (int i = 0; i < rsp.params.length; i++) {
                            // A zero count means a header with no text. The record is added with
                            // an empty code array, and the next header, if any, is read two bytes
                            // later. The extra i++ plus the loop's own step moves i past both
                            // header bytes.
                            if (tempNumofFaultCodes == 0) {
                                currEcus = new ECUs();
                                currEcus.faultCodes = new String[0];
                                currEcus.numOfFaultCodes = 0;
                                currEcus.ecu = rsp.params[backup_i];
                                faultCodes.add(currEcus);
                                backup_i += 2;
                                if (backup_i < rsp.params.length) {
                                    currEcus = new ECUs();
                                    tempNumofFaultCodes = rsp.params[backup_i + 1]; // num of fault codes
                                    currEcus.numOfFaultCodes = rsp.params[backup_i + 1];
                                    currEcus.ecu = rsp.params[backup_i];
                                    currEcus.faultCodes = null;
                                }
                                i++;

                            } else {
                                // Inside a record only zero bytes matter. Each one ends one text
                                // segment and counts down the segments still expected.
                                if (rsp.params[i] == 0) {
                                    // At the last expected zero byte the record is complete.
                                    if (tempNumofFaultCodes < 2) {
                                        currEcus.numOfFaultCodes = rsp.params[backup_i + 1];
                                        currEcus.ecu = rsp.params[backup_i];
                                        // Takes the bytes after the header through this zero byte,
                                        // turns them into text, drops the NUL characters and
                                        // splits at commas. The zero bytes end segments but do not
                                        // by themselves separate codes.
                                        String faultCodeStr = DongleCommunicationUtils.byteaToAsciiString(Arrays.copyOfRange(rsp.params, backup_i + 2, i + 1), true);
                                        faultCodeStr = faultCodeStr.replaceAll("\0", "");
                                        currEcus.faultCodes = faultCodeStr.split("\\,", -1);
                                        faultCodes.add(currEcus);
                                        backup_i = i + 1;
                                        // The next header needs two bytes, which is why the bound
                                        // here is length - 1.
                                        if (backup_i < (rsp.params.length - 1)) {
                                            tempNumofFaultCodes = rsp.params[backup_i + 1];
                                            currEcus = new ECUs();
                                            currEcus.numOfFaultCodes = rsp.params[backup_i + 1];
                                            currEcus.ecu = rsp.params[backup_i];
                                            currEcus.faultCodes = null;
                                        }
                                    } else {
                                        tempNumofFaultCodes--;
                                    }
                                }
                            }
                        }
                    }

                } else {
                    throw new RuntimeException("Response needs more parameters");
                }
        }

        return new GetEmissionRelatedFaultCodesResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, faultCodes);
    }

    @Override
    public String toString() {
        String str = super.toString();
        for (int i = 0; i < faultCodesList.size(); i++) {
            str += ", ECU#: " + faultCodesList.get(i).ecu;
            str += ", FaultCodes: ";
            // Records with a zero count hold an empty array and print "none".
            if (faultCodesList.get(i).faultCodes.length == 0) {
                str += "none";
            } else {
                str += (faultCodesList.get(i).faultCodes[0]);
            }
            if (faultCodesList.get(i).numOfFaultCodes > 0) {
                for (int j = 1; j < faultCodesList.get(i).faultCodes.length; j++) {
                    str += ", " + (faultCodesList.get(i).faultCodes[j]);
                }
            }
        }
        return str;
    }
}
