/*
 * Builds and parses the VIN store request, whose whole parameter payload is the VIN as ASCII
 * bytes. Parsing decodes the parameters with byteaToAsciiString, and building encodes the string
 * with asciiStringToBytea. Both paths keep the base frame fields alongside the decoded text.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

/**
 * VIN_STORE.
 * Request with EDongleCommand.VIN_STORE code from Mobile Application to Dongle.
 */
public class VinStoreRequest extends DongleRequest {

  /**
   * The only request parameter.
   */
  public final String vin;

  private VinStoreRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params, boolean checksum, String vin) {
    super(data, cmd, flags, params, checksum);
    this.vin = vin;
  }

  public static VinStoreRequest create(byte[] bytes) {
    DongleRequest req = DongleRequest.create(bytes);
    String vin = null;
    // A frame with null or empty parameters throws rather than producing an empty VIN.
    if (Utils.isNotEmpty(req.params)) {
      vin = DongleCommunicationUtils.byteaToAsciiString(req.params);
    } else {
      throw new RuntimeException("Empty parameters.");
    }
    return new VinStoreRequest(bytes, req.cmd, req.flags, req.params, req.checksum, vin);
  }

  public static VinStoreRequest create(String vin) {
    byte[] vinBytes = DongleCommunicationUtils.asciiStringToBytea(vin);
    DongleRequest dr  = DongleRequest.create(EDongleCommand.VIN_STORE, vinBytes);
    return new VinStoreRequest(dr.data, dr.cmd, dr.flags, dr.params, true, vin);
  }

  @Override
  public String toString() {
    String str = super.toString();
    // The VIN is passed through Utils.mask instead of being appended as is.
    str += ", VIN: " + Utils.mask(vin);
    return str;
  }
}
