/*
 * Represents the download-diagnostic-configuration-data command, whose parameter block is a
 * payload of 1 to 178 bytes. create decodes a received frame and takes its params as the payload.
 * createFromParams builds a frame around a payload supplied by the caller. Both factories reject
 * lengths outside 1-178 with a RuntimeException, and the constructor is private, so every instance
 * holds a payload within that range; toString appends it in hex.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

public class DownloadDiagnosticConfigurationDataRequest extends DongleRequest {
    public final byte[] downloadData;

    private DownloadDiagnosticConfigurationDataRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                                                       boolean checksum, byte[]downloadData) {
        super(data, cmd, flags, params, checksum);
        this.downloadData = downloadData;
    }

    public static DownloadDiagnosticConfigurationDataRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);
        byte[] downloadData = null;

        // Bounds example: 1 or 178 bytes pass, while 0, 179 or null params throw.
        if (req.params != null && req.params.length > 0 && req.params.length <= 178) {
            downloadData = req.params;
        } else {
            throw new RuntimeException("Data length must be in range 1-178");
        }

        return new DownloadDiagnosticConfigurationDataRequest(bytes, req.cmd, req.flags, req.params, req.checksum, downloadData);
    }

    public static DownloadDiagnosticConfigurationDataRequest createFromParams(byte[] downloadData) {
        DongleRequest dr = DongleRequest.create(EDongleCommand.DOWNLOAD_DIAGNOSTIC_CONFIGURATION_DATA, downloadData);

        // A null downloadData never reaches this check as a range error, because
        // DongleRequest.create has already received it on the line above.
        if(downloadData.length > 0 && downloadData.length <= 178) {
            return new DownloadDiagnosticConfigurationDataRequest(dr.data, dr.cmd, dr.flags, dr.params, true, downloadData);
        } else{
            throw new RuntimeException("Data length must be in range 1-178");
        }
    }

    @Override
    public String toString() {
        String str = super.toString();
        // Every instance holds 1-178 bytes in params, so for objects built by the factories this
        // check always passes and the payload is printed.
        if (this.params != null && this.params.length <= 178) {
            str += ", Download data: " + DongleCommunicationUtils.ubyteToHexStr(downloadData);
        }
        return str;
    }
}
