/*
 * Decodes a dongle's reply to a vehicle logon request into the detected protocol type, the Level 1
 * and Level 2 ECU counts and the list of Level 2 ECU bytes. create first runs the generic
 * DongleResponse.parse, then reads these fields from its parameter bytes only when the reply code
 * is OK. Any other reply keeps a null protocol, zero counts and a null array. toString adds the
 * decoded fields after the base text.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ECommsProtocolType;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;

/*
typedef struct
{// The response to request for Logon to the vehicle
  uint8_t nLevel1CommsProtocol; // The type of Level 1 Communications that has been detected
  uint8_t nNumberOfLevel1ECUs;  // The number of ECUs found matching the defined Level1CommsProtocolType parameter.
  uint8_t nNumberOfLevel2ECUs;  // How many valid Level 2 ECUs were found during the Logon
  uint8_t nLevel2ECUs[1];       // An array containing the Level 2 ECUs found
}
RVDT_LOGON_RESPONSE, PRVDT_LOGON_RESPONSE;
 */
public class LogonToVehicleResponse extends DongleResponse {
    public final ECommsProtocolType commsProtocolType;
    public final byte numberOfLvl1EcusFound;
    public final byte numberOfLvl2EcusFound;
    public final byte[] ecuTypeArray;

    public LogonToVehicleResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, ECommsProtocolType commsProtocolType, byte numberOfLvl1EcusFound, byte numberOfLvl2EcusFound, byte[] ecuTypeArray) {
        super(data, cmd, params, checksum, response);
        this.commsProtocolType = commsProtocolType;
        this.numberOfLvl1EcusFound = numberOfLvl1EcusFound;
        this.numberOfLvl2EcusFound = numberOfLvl2EcusFound;
        this.ecuTypeArray = ecuTypeArray;
    }

    public static LogonToVehicleResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);
        ECommsProtocolType commsProtocolType  = null;
        byte numberOfLvl1Ecus = 0;
        byte numberOfLvl2Ecus = 0;
        byte[] ecuTypeArray = null;
        // Only an OK reply carries the logon payload; error replies skip decoding and still build
        // an object with the base fields.
        if (rsp.response == EDongleResponse.OK) {
            if(rsp.params== null || rsp.params.length<3){
                throw new RuntimeException("Expected more than 3 parameter bytes");
            }else {
                commsProtocolType = ECommsProtocolType.fromCode(rsp.params[0]);
                numberOfLvl1Ecus = rsp.params[1];
                numberOfLvl2Ecus = rsp.params[2];
                // The payload layout is protocol, Level 1 count, Level 2 count, then exactly one
                // byte per Level 2 ECU, so any extra or missing trailing byte is rejected. For
                // example, params {p, 4, 2, a, b} has length 5 = 3 + 2 and yields ecuTypeArray {a,
                // b}.
                if(rsp.params.length!=3+numberOfLvl2Ecus){
                    throw new RuntimeException("Number of Level2ECU's doesn't match NumberOfLevel2ECUsFound");
                }else{
                    ecuTypeArray = new byte[numberOfLvl2Ecus];
                    for (int i=0; i<numberOfLvl2Ecus; i++){
                        ecuTypeArray[i]=rsp.params[i+3];
                    }
                }
            }
        }
        return new LogonToVehicleResponse(bytes, rsp.cmd,rsp.params,rsp.checksum,rsp.response,commsProtocolType, numberOfLvl1Ecus, numberOfLvl2Ecus, ecuTypeArray);
    }

    @Override
    public String toString() {
        String ret = super.toString();
        // Without at least three parameter bytes the decoded fields were never set, so only the
        // base text is returned.
        if(params==null || params.length<3){
            //do nothing
        }else {
            ret+=", Level1CommsProtocolType: "+ commsProtocolType;
            ret+=", NumberOfLevel1ECUsFound: "+ numberOfLvl1EcusFound;
            ret+=", NumberOfLevel2ECUsFound: "+ numberOfLvl2EcusFound;
            // The per-ECU entries are listed, numbered from 1, only when the array length agrees
            // with the stored count.
            if(ecuTypeArray != null && ecuTypeArray.length==numberOfLvl2EcusFound){
                for (int i=0; i<numberOfLvl2EcusFound; i++){
                    ret+=", Level2ECU#"+(i+1)+ ": "+ ecuTypeArray[i];
                }
            }

        }
        return ret;
    }
}
