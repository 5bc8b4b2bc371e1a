/*
 * Represents the licensing-set-error command, whose single parameter byte is a license-check error
 * code. create builds the frame from an ELicenseCheckError by writing its code as that byte. parse
 * decodes a received frame, requires exactly one parameter byte and maps it through
 * ELicenseCheckError.fromCode. parse is an instance method, so it needs an existing instance, and
 * it returns a new object instead of changing the receiver.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCheckError;

public class LicensingSetErrorRequest extends DongleRequest {
    public final ELicenseCheckError licenseCheckError;

    private LicensingSetErrorRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                                     boolean checksum, ELicenseCheckError licenseCheckError) {
        super(data, cmd, flags, params, checksum);
        this.licenseCheckError = licenseCheckError;
    }

    public final LicensingSetErrorRequest parse(byte[] bytes) {

        DongleRequest req = DongleRequest.create(bytes);
        ELicenseCheckError licenseCheckError = null;

        // Null, empty or longer params throw. An unknown code is left to
        // ELicenseCheckError.fromCode.
        if(req.params != null && req.params.length == 1){
            licenseCheckError = ELicenseCheckError.fromCode(req.params[0]);
        } else
            throw new RuntimeException("Expected 1 parameter byte.");

        return new LicensingSetErrorRequest(bytes, req.cmd, req.flags, req.params, req.checksum, licenseCheckError);
    }

    public static LicensingSetErrorRequest create(ELicenseCheckError licenseCheckError) {
        // A null licenseCheckError fails when its code is read.
        DongleRequest dr = DongleRequest.create(EDongleCommand.LICENSING_SET_ERROR, new byte[]{licenseCheckError.code});

        return new LicensingSetErrorRequest(dr.data, dr.cmd, dr.flags, dr.params, true, licenseCheckError);
    }

    @Override
    public String toString() {
        String str = super.toString();
        if (this.params != null && this.params.length == 1) {
            // Shown only for the one-byte layout that both factories produce.
            str += ", License Check Error Status is: " + licenseCheckError;
        }
        return str;
    }
}
