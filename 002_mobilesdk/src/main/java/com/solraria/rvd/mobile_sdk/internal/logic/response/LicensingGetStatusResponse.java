/*
 * Decodes a licensing status reply, whose single param byte is a status code mapped through
 * ELicenseCurrentStatus.fromCode. Non-OK replies leave the status null.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCurrentStatus;

public class LicensingGetStatusResponse extends DongleResponse {

    public final ELicenseCurrentStatus licenseCurrentStatus;


    protected LicensingGetStatusResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum, EDongleResponse response, ELicenseCurrentStatus licenseCurrentStatus) {
        super(data, cmd, params, checksum, response);
        this.licenseCurrentStatus = licenseCurrentStatus;
    }

    public static LicensingGetStatusResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        ELicenseCurrentStatus licenseCurrentStatus = null;
        if (rsp.response == EDongleResponse.OK) {
            // An OK reply must carry exactly one param byte; zero bytes or several bytes make
            // create throw.
            if (rsp.params != null && rsp.params.length == 1) {
                licenseCurrentStatus = ELicenseCurrentStatus.fromCode(rsp.params[0]);
            } else {
                throw new RuntimeException("Wrong number of parameters");
            }
        }

        return new LicensingGetStatusResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response, licenseCurrentStatus);
    }

    public String toString() {
        String str = super.toString();
        // When params is not exactly one byte, as in a non-OK reply without params, the message is
        // appended directly after the base text with no separator.
        if (params != null && params.length == 1) {
            str += ", Current License Status is: " + licenseCurrentStatus;
        } else {
            str += "Wrong number of parameters";
        }
        return str;
    }

}
