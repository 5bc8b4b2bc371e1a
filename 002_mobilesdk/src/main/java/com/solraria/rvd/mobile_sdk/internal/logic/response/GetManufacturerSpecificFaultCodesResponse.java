/*
 * Parses a manufacturer-specific fault-code reply. On an OK status, the first parameter byte gives
 * the end-of-message flag. Only for MessagesToFollow is the full parameter array handed to
 * FaultCodeResponseData.create; any other flag or status leaves the data null. toString prints the
 * decoded numeric or bitmapped fault codes.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.data.FaultCodeResponseData;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEndOfMessageFlag;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

public class GetManufacturerSpecificFaultCodesResponse extends DongleResponse {
    public final EEndOfMessageFlag endOfMessageFlag;

    public final FaultCodeResponseData faultCodeResponseData;



    public GetManufacturerSpecificFaultCodesResponse(byte[] bytes,
                                          EDongleCommand cmd,
                                          byte[] params,
                                          boolean checksum,
                                          EDongleResponse response,
                                          EEndOfMessageFlag endOfMessageFlag,
                                          FaultCodeResponseData faultCodeResponseData
    ) {
        super(bytes, cmd, params, checksum, response);

        this.endOfMessageFlag = endOfMessageFlag;
        this.faultCodeResponseData = faultCodeResponseData;
    }


    public static GetManufacturerSpecificFaultCodesResponse create(byte[] responseBytes) {
        DongleResponse rsp = DongleResponse.parse(responseBytes);
        EEndOfMessageFlag endOfMessageFlag = null;
        FaultCodeResponseData faultCodeResponseData = null;

        if(rsp.response == EDongleResponse.OK) {
            endOfMessageFlag = EEndOfMessageFlag.fromCode(rsp.params[0]);

            // For any other flag, faultCodeResponseData stays null and toString prints only the
            // base fields.
            if (endOfMessageFlag == EEndOfMessageFlag.MessagesToFollow) {
                faultCodeResponseData = FaultCodeResponseData.create(rsp.params);
            }
        }

        return new GetManufacturerSpecificFaultCodesResponse(responseBytes, rsp.cmd, rsp.params,
                rsp.checksum, rsp.response, endOfMessageFlag, faultCodeResponseData);
    }


    @Override public String toString() {
        String result = super.toString();

        // Nothing beyond the base text is printed when no data was decoded or its type is unknown.
        if(faultCodeResponseData != null && faultCodeResponseData.faultCodeResponseType != null) {
            result += ", FaultCodeResponseType: " + faultCodeResponseData.faultCodeResponseType;
            switch (faultCodeResponseData.faultCodeResponseType) {
                case Numeric_Fault_Codes:
                    // Header fields are printed only when at least one fault code was reported.
                    if(faultCodeResponseData.numericFaultCode.numOfFaultCodes != 0) {
                        result += ", ECUId: " + faultCodeResponseData.numericFaultCode.ecuId;
                        result += ", CoverageVersion: " + faultCodeResponseData.numericFaultCode.coverageVersion;
                        // requestID is cast to byte before hex printing, so only its low 8 bits
                        // appear.
                        result += ", RequestID: " + DongleCommunicationUtils.ubyteToHexStr((byte) faultCodeResponseData.numericFaultCode.requestID);
                        for (int i = 0; i < faultCodeResponseData.numericFaultCode.numOfFaultCodes; i++) {
                            // Per-code details are printed only when the array length equals the
                            // declared count. If they differ, only the header fields appear and
                            // every entry is skipped.
                            if (faultCodeResponseData.numericFaultCode.faultCodes.length == faultCodeResponseData.numericFaultCode.numOfFaultCodes) {
                                result += ", #" + (i + 1) + " Fault Code: " + faultCodeResponseData.numericFaultCode.faultCodes[i].faultCode;
                                result += " Status " + DongleCommunicationUtils.ubyteToHexStr(faultCodeResponseData.numericFaultCode.faultCodes[i].faultCodeStatus);
                                result += " Type: " + DongleCommunicationUtils.ubyteToHexStr(faultCodeResponseData.numericFaultCode.faultCodes[i].faultCodeType);
                            }
                        }
                    }
                    break;

                case Bitmapped_Fault_Codes:
                    if(faultCodeResponseData.bitmappedFaultCode.numOfResponses != 0) {
                        result += ", ECUId: " + faultCodeResponseData.bitmappedFaultCode.ecuId;
                        result += ", CoverageVersion: " + faultCodeResponseData.bitmappedFaultCode.coverageVersion;
                        result += ", " + faultCodeResponseData.bitmappedFaultCode.numOfResponses + " Responses";
                        for (int i = 0; i < faultCodeResponseData.bitmappedFaultCode.numOfResponses; i++) {
                            // Each response is printed only when its byte array length matches its
                            // declared responseLength; mismatched entries are silently left out.
                            if (faultCodeResponseData.bitmappedFaultCode.responses[i].response.length == faultCodeResponseData.bitmappedFaultCode.responses[i].responseLength) {
                                result += ", #" + (i + 1) + " RequestID: " + DongleCommunicationUtils.ubyteToHexStr((byte)faultCodeResponseData.bitmappedFaultCode.responses[i].requestID);
                                result += ", ResponseLength = " + DongleCommunicationUtils.ubyteToHexStr(faultCodeResponseData.bitmappedFaultCode.responses[i].responseLength);
                                result += ", Response = " + DongleCommunicationUtils.ubyteToHexStr(faultCodeResponseData.bitmappedFaultCode.responses[i].response);
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        return result;
    }
}
