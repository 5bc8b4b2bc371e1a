/*
 * Reads how much diagnostic configuration package space a dongle reports and how many ECUs it can
 * hold. create parses the frame with DongleResponse.parse and decodes whichever fields the
 * parameter length allows, leaving each missing field null. It does not look at the response code
 * before decoding.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

public class GetDiagnosticConfigurationPackageSizeResponse extends DongleResponse {
    /**
     * Null when the reply has fewer than 4 parameter bytes; otherwise read by byteaToLong starting
     * at offset 0.
     */
    @Nullable
    public final Long packageFlashAvailable;
    /**
     * Null when the reply has fewer than 5 parameter bytes.
     */
    @Nullable
    public final Short maximumNumberOfEcu;


    public GetDiagnosticConfigurationPackageSizeResponse(byte[] data,
                                                         EDongleCommand cmd,
                                                         byte[] params,
                                                         boolean checksum,
                                                         EDongleResponse response,
                                                         Long packageFlashAvailable,
                                                         Short maximumNumberOfEcu) {
        super(data, cmd, params, checksum, response);

        this.packageFlashAvailable = packageFlashAvailable;
        this.maximumNumberOfEcu = maximumNumberOfEcu;
    }

    public static GetDiagnosticConfigurationPackageSizeResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        byte[] params = rsp.params;
        Long packageFlashAvailable = null;
        if (params.length >= 4) {
            packageFlashAvailable = DongleCommunicationUtils.byteaToLong(params, 0);
        }
        Short maximumNumberOfEcu = null;
        // Offset 4 follows the 4 bytes of the flash value. A 4-byte reply therefore yields the
        // flash value but a null ECU count.
        if (params.length >= 5) {
            maximumNumberOfEcu = DongleCommunicationUtils.ubyteToShort(params[4]);
        }


        return new GetDiagnosticConfigurationPackageSizeResponse(bytes, rsp.cmd, rsp.params, rsp.checksum,
                rsp.response, packageFlashAvailable, maximumNumberOfEcu);
    }
}
