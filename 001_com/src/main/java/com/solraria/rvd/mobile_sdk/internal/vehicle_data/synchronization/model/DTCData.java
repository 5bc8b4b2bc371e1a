/*
 * Holds one snapshot of trouble-code data read from a dongle: a moving flag, two raw byte arrays
 * for stored and pending emission codes, and a list of raw arrays for manufacturer codes. Callers
 * fill the public fields directly, since only the default constructor exists. toString renders
 * every array as hex through DongleCommunicationUtils.ubyteToHexStr.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model;

import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.List;

public class DTCData {
    public boolean carIsMoving;
    public byte[] storedEmmisionFaultCodes;
    public byte[] pendingEmmisionFaultCodes;
    public List<byte[]> manufacturerFaultCodes;

    public DTCData() {
    }

    @Override
    public String toString() {
        // The manufacturer section starts empty. It stays empty whenever Utils.isNotEmpty rejects
        // the list, so the output then shows nothing after that label.
        String strManufacturerCodes = "";
        if (Utils.isNotEmpty(manufacturerFaultCodes)) {
            for (byte[] ba : manufacturerFaultCodes) {
                // Each array becomes its own hex line. For example, two arrays give two lines,
                // each ending in a newline.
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
