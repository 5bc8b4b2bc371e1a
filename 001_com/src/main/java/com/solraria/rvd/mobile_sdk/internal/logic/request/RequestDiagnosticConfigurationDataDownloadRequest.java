/*
 * Builds and parses the dongle request that asks for the diagnostic configuration data of one
 * package data type, carried as a single parameter byte. Parsing maps that byte through
 * EPackageDataType.fromCode, and building writes the type's code as the only parameter.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EPackageDataType;

/**
 * Request for downloading the diagnostic configuration data of one package data type.
 */
public class RequestDiagnosticConfigurationDataDownloadRequest extends DongleRequest {
    public final EPackageDataType packageDataType;

    private RequestDiagnosticConfigurationDataDownloadRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                                         boolean checksum, EPackageDataType packageDataType) {
        super(data, cmd, flags, params, checksum);
        this.packageDataType = packageDataType;
    }

    public static RequestDiagnosticConfigurationDataDownloadRequest create(byte[] bytes) {

        final DongleRequest req = DongleRequest.create(bytes);
        EPackageDataType packageDataType = null;

        // Null or any length other than one throws, so params[0] below is always present.
        if (req.params == null || req.params.length != 1) {
            throw new RuntimeException("Expected 1 parameter byte.");
        }
        packageDataType = EPackageDataType.fromCode(req.params[0]);

        return new RequestDiagnosticConfigurationDataDownloadRequest(bytes, req.cmd, req.flags, req.params, req.checksum, packageDataType);
    }

    public static RequestDiagnosticConfigurationDataDownloadRequest create(EPackageDataType packageDataType) {

        // packageDataType must be non-null because its code is read here. The checksum flag comes
        // from the built frame.
        final DongleRequest dr = DongleRequest.create(EDongleCommand.REQUEST_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD, new byte[]{packageDataType.code});
        return new RequestDiagnosticConfigurationDataDownloadRequest(dr.data, dr.cmd, dr.flags, dr.params, dr.checksum, packageDataType);
    }

    @Override
    public String toString() {
        String str = super.toString();
        // Only a one-byte parameter list prints the type, which matches what both factories
        // produce.
        if (params != null) {
            if (params.length == 1) {
                str += ", Package data type: " + packageDataType;
            }
        }
        return str;
    }
}
