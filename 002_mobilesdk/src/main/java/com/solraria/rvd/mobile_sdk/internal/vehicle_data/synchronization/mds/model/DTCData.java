/*
 * Plain holder for the raw fault-code bytes read from the dongle, one data and params pair per
 * command, with a toString that prints the codes in hex for logging.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.model;

import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.List;

public class DTCData {

    public boolean carIsMoving;
    public byte[] storedEmmisionFaultCodes;
    public byte[] storedEmmisionFaultCodesParams;
    public byte[] pendingEmmisionFaultCodes;
    public byte[] pendingEmmisionFaultCodesParams;
    /**
     * One byte array per manufacturer reply, unlike the single arrays of the emission fields.
     */
    public List<byte[]> manufacturerFaultCodes;
    public byte[] manufacturerFaultCodesParams;

    @Override
    public String toString() {
        // Each manufacturer code array is printed in hex on its own line; the params arrays are
        // not printed at all.
        String strManufacturerCodes = "";
        if (Utils.isNotEmpty(manufacturerFaultCodes)) {
            for (byte[] ba : manufacturerFaultCodes) {
                strManufacturerCodes += DongleCommunicationUtils.ubyteToHexStr(ba);
                strManufacturerCodes += "\n";
            }
        }

        return "DTCData{" +
                "carIsMoving=" + carIsMoving + '\n' +
                ", storedFaultCodes=" + DongleCommunicationUtils.ubyteToHexStr(storedEmmisionFaultCodes) + '\n' +
                ", pendingFaultCodes=" + DongleCommunicationUtils.ubyteToHexStr(pendingEmmisionFaultCodes) + '\n' +
                ", manufacturerFaultCodesInterpreted=" + strManufacturerCodes +
                '}';
    }
}
