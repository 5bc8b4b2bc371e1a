/*
 * Decodes the dongle's reply to a VIN read-and-compare request into a compare state byte and the
 * VIN text. create runs DongleResponse.parse and, for an OK reply, takes the state from the first
 * parameter and the VIN from the rest. toString names the state through ECompareState and masks
 * the VIN.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ECompareState;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.Arrays;

public class VinReadAndCompareResponse extends DongleResponse {

    /**
     * Stays 0 when the reply was not OK or carried no parameters.
     */
    public final byte compareState;
    /**
     * Null unless an OK reply had more than one parameter.
     */
    public final String vin;

    /**
     * Constructor
     *
     * @param data all of the response data
     * @param paramz response parameters
     */
    private VinReadAndCompareResponse(byte[] data, EDongleCommand cmd, byte[] paramz, boolean checkSum, EDongleResponse response, byte compareState, String vin) {
        super(data, cmd, paramz, checkSum, response);

        this.compareState = compareState;
        this.vin = vin;
    }

    /**
     * Creates instance from serial data stream array
     *
     * @param data the response data
     * @return created object
     */
    public static VinReadAndCompareResponse create(byte[] data) {
        DongleResponse response = DongleResponse.parse(data);
        byte compareState = 0;
        String vin = null;

        if (response.response == EDongleResponse.OK) {

            if (response.params != null) {
                // The state byte is read whenever at least one parameter exists.
                if (response.params.length != 0 && response.params.length > 0)
                    compareState = response.params[0];

                // Every byte after the state byte belongs to the VIN, so a reply of 18 parameters
                // passes 17 bytes to the ASCII conversion.
                if (response.params.length > 1)
                    vin = DongleCommunicationUtils.byteaToAsciiString(Arrays.copyOfRange(response.params, 1, response.params.length), true);
            }

        }

        return new VinReadAndCompareResponse(data, response.cmd, response.params, response.checksum, response.response, compareState, vin);
    }

    @Override
    public String toString() {
        String paramsString = super.toString();

        if (params != null && params.length > 0) {
            paramsString += ", LocationClientState: " + ECompareState.toString(compareState);
            // The VIN goes through Utils.mask before printing and is left out when null or empty.
            if (Utils.isNotEmpty(vin))
                paramsString += ", VIN: " + Utils.mask(vin);
        }

        return paramsString;
    }
}
