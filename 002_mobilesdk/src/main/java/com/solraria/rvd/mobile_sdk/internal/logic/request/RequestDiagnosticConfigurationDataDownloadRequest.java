/*
 * Builds and parses the diagnostic configuration data download request, whose payload is a single
 * byte wrapped in a PackageDataType. One factory decodes raw bytes through DongleRequest.create
 * and checks the parameter count. The other encodes a PackageDataType through the generic request
 * builder. Both end in the private constructor, which keeps the base frame fields and adds the
 * decoded type.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.PackageDataType;

/**
 * Diagnostic_Configuration_Data_Download
 * Request with EDongleCommand.REQUEST_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD code from Mobile Application to Dongle.
 */
public class RequestDiagnosticConfigurationDataDownloadRequest extends DongleRequest {
  public final PackageDataType packageDataType;

  private RequestDiagnosticConfigurationDataDownloadRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params, boolean checksum,
                                                            PackageDataType packageDataType) {
    super(data, cmd, flags, params, checksum);
    this.packageDataType = packageDataType;
  }

  public static RequestDiagnosticConfigurationDataDownloadRequest create(byte[] bytes) {
    DongleRequest req = DongleRequest.create(bytes);
    PackageDataType packageDataType = null;
    // Exactly one parameter byte is accepted. Null, empty or longer parameters throw before any
    // object is built.
    if (req.params != null && req.params.length == 1) {
      packageDataType = new PackageDataType(req.params[0]);
    } else {
      throw new RuntimeException("Expected 1 parameter byte.");
    }
    return new RequestDiagnosticConfigurationDataDownloadRequest(bytes, req.cmd, req.flags, req.params, req.checksum, packageDataType);
  }

  public static RequestDiagnosticConfigurationDataDownloadRequest create(PackageDataType packageDataType) {
    // The type's code becomes the only parameter byte, so create(byte[]) on this request's data
    // reads that same byte back.
    DongleRequest dr  = DongleRequest.create(EDongleCommand.REQUEST_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD, new byte[] { packageDataType.code });
    return new RequestDiagnosticConfigurationDataDownloadRequest(dr.data, dr.cmd, dr.flags, dr.params, dr.checksum, packageDataType);
  }

  @Override
  public String toString() {
    String str = super.toString();
    // The package type is appended only when the frame carries exactly one parameter byte.
    if (params != null && params.length == 1) {
      str += ", Package data type: " + packageDataType;
    }
    return str;
  }
}
