/*
 * Decodes a dongle's reply to a VIN read-and-compare request into a compare-state byte and an
 * optional VIN string. Decoding happens only for an OK reply that has parameters; otherwise
 * compareState stays 0 and vin stays null.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.VinReadAndCompareState;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Arrays;

/*
 Parameters: first byte is the compare state, the remaining bytes (if any) are the VIN in ascii format.
 */
public class VinReadAndCompareResponse extends DongleResponse {
    public final byte compareState;
    public final String vin;

    private VinReadAndCompareResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, byte compareState, String vin) {
        super(data, cmd, params, checksum, response);
        this.compareState = compareState;
        this.vin = vin;
    }

    public static VinReadAndCompareResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);
        byte compareState= 0;
        String vin = null;
        if (rsp.response == EDongleResponse.OK) {
            if(rsp.params!=null){
                // An empty parameter array is accepted but left undecoded, so the object keeps the
                // defaults.
                if(rsp.params.length == 0){
                    //Not a valid response
                }else if (rsp.params.length>0){
                    compareState = rsp.params[0];
                    // Everything after the state byte is the VIN. For params {s, 'A', 'B'},
                    // compareState is s and the two bytes after it are converted to ASCII text. A
                    // reply holding only the state byte leaves vin null.
                    if(rsp.params.length>1) {
                        byte[] stringBytes = Arrays.copyOfRange(rsp.params, 1, rsp.params.length);
                        vin = DongleCommunicationUtils.byteaToAsciiString(stringBytes, true);
                    }
                }
            }
        }
        return new VinReadAndCompareResponse(bytes, rsp.cmd,rsp.params,rsp.checksum,rsp.response,compareState, vin);
    }

    @Override
    public String toString() {
        String ret = super.toString();
        if(params!= null && params.length>0){
            // The state byte is rendered through VinReadAndCompareState, and the VIN is passed
            // through Utils.mask before it is added to the text.
            ret+= ", LocationClientState: "+ new VinReadAndCompareState(compareState).toString();
            if(Utils.isNotEmpty(vin)){
                ret+=", VIN: "+ Utils.mask(vin);
            }
        }
        return ret;
    }
}
