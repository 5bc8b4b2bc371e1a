package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetEmissionRelatedFaultCodesResponse extends DongleResponse {

    public final List<ECUs> faultCodesList;

    protected GetEmissionRelatedFaultCodesResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, List faultCodesList) {
        super(data, cmd, params, checksum, response);
        this.faultCodesList = faultCodesList;
    }


    public static GetEmissionRelatedFaultCodesResponse create(byte[] bytes) {

        final DongleResponse rsp = DongleResponse.parse(bytes);
        final List<ECUs> faultCodesList = new ArrayList<>();

        switch (rsp.response) {
            case OK:
                if (rsp.params == null || rsp.params.length <= 1) {
                    throw new RuntimeException("Response needs more parameters");
                }

                if (rsp.response == EDongleResponse.OK) {

                    int eCUpos = 0;
                    ECUs eCUs = new ECUs();
                    byte numOfFaultCodes = rsp.params[eCUpos + 1];
                    eCUs.faultCodes = null;
                    eCUs.numOfFaultCodes = numOfFaultCodes;            //number of fault codes of this ECU
                    eCUs.ecu = rsp.params[eCUpos];

                    for (int i = 0; i < rsp.params.length; i++) {
                        if (numOfFaultCodes == 0x00) {

                            eCUs.faultCodes = new String[]{"None"};
                            eCUs.numOfFaultCodes = 0;
                            eCUs.ecu = rsp.params[eCUpos];
                            faultCodesList.add(eCUs);

                            eCUpos += 2;                        //increase byte position by 2
                            if (eCUpos < rsp.params.length) {

                                // rsp.params[eCU position] contains ECU address
                                // rsp.params[eCU position + 1] contains number of fault codes
                                eCUs = new ECUs();
                                numOfFaultCodes = rsp.params[eCUpos + 1];         //remaining fault codes
                                eCUs.numOfFaultCodes = rsp.params[eCUpos + 1];    //number of fault codes
                                eCUs.ecu = rsp.params[eCUpos];                    //ECU address
                                eCUs.faultCodes = null;
                                i++;
                            } else {
                                i++;
                            }
                            continue;
                        }

                        if (rsp.params[i] == 0x00) {
                            if (numOfFaultCodes < 2) {
                                eCUs.numOfFaultCodes = rsp.params[eCUpos + 1];    //number of fault codes
                                eCUs.ecu = rsp.params[eCUpos];  //ECU address

                                //copy array to substring the ASCII value (eg. P0123) and remove every '0x00' byte which is responded from dongle
                                String faultCode = DongleCommunicationUtils.byteaToAsciiString(Arrays.copyOfRange(rsp.params, eCUpos + 2, i + 1), true);
                                faultCode = faultCode.replaceAll("\u0000", "");

                                //split between the single faultcodes at ','
                                eCUs.faultCodes = faultCode.split("\\,", -1);
                                faultCodesList.add(eCUs);

                                eCUpos = i + 1;    //increase byte position from last read ECU, looking for next ECU address

                                //only increase if array boundaries are not exceeded
                                if (eCUpos < rsp.params.length - 1) {

                                    // rsp.params[eCU position] contains ECU address
                                    // rsp.params[eCU position + 1] contains number of fault codes
                                    numOfFaultCodes = rsp.params[eCUpos + 1];
                                    eCUs = new ECUs();
                                    eCUs.numOfFaultCodes = rsp.params[eCUpos + 1];    //number of fault codes
                                    eCUs.ecu = rsp.params[eCUpos];      //getting ECU address
                                    eCUs.faultCodes = null;
                                }

                            } else {

                                //one fault code less to read, looking for next '0x00' byte
                                numOfFaultCodes--;
                            }
                        }
                    }
                }
                break;
        }

        return new GetEmissionRelatedFaultCodesResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, faultCodesList);
    }

    public static class ECUs {
        public byte ecu;
        public String[] faultCodes;

        private byte numOfFaultCodes;
    }

    @Override
    public String toString() {
        String str = super.toString();

        for (int i = 0; i < faultCodesList.size(); i++) {

            str += ", ECU#: " + faultCodesList.get(i).ecu;
            str += ", FaultCodes: " + faultCodesList.get(i).faultCodes[0];

            if (faultCodesList.get(i).numOfFaultCodes > 0) {
                for (int j = 1; j < faultCodesList.get(i).faultCodes.length; j++) {
                    str += ", " + faultCodesList.get(i).faultCodes[j];
                }
            }
        }

        return str;
    }
}
