/*
 * Builds and parses firmware update requests, where the first parameter byte names an
 * EUpdateOperation and the remaining bytes depend on it. For an image block, byte 1 is a sequence
 * number and the rest is image data. For finishing the download, byte 1 is the sequence number and
 * bytes 2 to 5 are a checksum. Decoded fields land in the nested UpdateFirmwareData holder, which
 * the builder reads back to lay out the same bytes.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EUpdateOperation;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.Arrays;

/**
 * Update_Firmware
 * Request with EDongleCommand.UPDATE_FIRMWARE code from Mobile Application to Dongle.
 */
public class UpdateFirmwareRequest extends DongleRequest {

  public final EUpdateOperation updateOperation;
  public final UpdateFirmwareData updateFirmwareData;

  private UpdateFirmwareRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params, boolean checksum,
                                EUpdateOperation updateOperation, UpdateFirmwareData updateFirmwareData) {
    super(data, cmd, flags, params, checksum);
    this.updateOperation = updateOperation;
    this.updateFirmwareData = updateFirmwareData;
  }

  public static UpdateFirmwareRequest create(byte[] bytes) {
    DongleRequest req = DongleRequest.create(bytes);
    EUpdateOperation updateOperation = null;
    UpdateFirmwareData updateFirmwareData = null;
    // Missing or empty parameters throw, and so does an unknown operation code. Other known
    // operations pass with updateFirmwareData left null.
    if (req.params != null && req.params.length > 0) {
      updateOperation = EUpdateOperation.fromCode(req.params[0]);
      if (updateOperation != null) {
        if (updateOperation == EUpdateOperation.Download_Image_Block || updateOperation == EUpdateOperation.Finish_Download_Operation) {
          // Both data-carrying operations need at least three bytes, so a block always has one or
          // more image bytes. Two or fewer bytes throw Not enough parameters.
          if (req.params.length > 2) {
            updateFirmwareData = new UpdateFirmwareData();
            if (updateOperation == EUpdateOperation.Download_Image_Block) {
              updateFirmwareData.sequenceNumber = req.params[1];
              updateFirmwareData.imageData = Arrays.copyOfRange(req.params, 2, req.params.length);
            }
            if (updateOperation == EUpdateOperation.Finish_Download_Operation) {
              // A finish frame must be exactly six bytes, e.g. [op, seq, c0, c1, c2, c3]. Lengths
              // 3 to 5, or above 6, throw.
              if (req.params != null && req.params.length == 6) {
                updateFirmwareData.sequenceNumber = req.params[1];
                updateFirmwareData.checksum = DongleCommunicationUtils.byteaToLong(req.params, 2);
              } else {
                throw new RuntimeException("Expected 6 parameter bytes.");
              }
            }
          } else {
            throw new RuntimeException("Not enough parameters.");
          }
        }
      } else {
        throw new RuntimeException("Wrong update operation");
      }
    } else {
      throw new RuntimeException("No parameters.");
    }
    return new UpdateFirmwareRequest(bytes, req.cmd, req.flags, req.params, req.checksum, updateOperation, updateFirmwareData);
  }

  public static UpdateFirmwareRequest create(EUpdateOperation updateOperation, UpdateFirmwareData updateFirmwareData) {
    byte[] paramData;
    if (updateOperation == EUpdateOperation.Download_Image_Block) {
      // Two header bytes precede the image, so a 16-byte block gives 18 parameter bytes.
      paramData = new byte[updateFirmwareData.imageData.length + 2];
      System.arraycopy(updateFirmwareData.imageData, 0, paramData, 2, updateFirmwareData.imageData.length);
      paramData[0] = updateOperation.code;
      paramData[1] = updateFirmwareData.sequenceNumber;
    } else if (updateOperation == EUpdateOperation.Finish_Download_Operation) {
      paramData = new byte[6];
      // Only the four bytes produced by longToIntBytea are copied, matching the four bytes
      // byteaToLong reads at offset 2 when parsing.
      byte[] cs = DongleCommunicationUtils.longToIntBytea(updateFirmwareData.checksum);
      paramData[0] = updateOperation.code;
      paramData[1] = updateFirmwareData.sequenceNumber;
      System.arraycopy(cs, 0, paramData, 2, 4);
    } else {
      // Building accepts only the two data-carrying operations, while parsing accepts any known
      // operation.
      throw new IllegalArgumentException("Not supported operation: " + updateOperation);
    }
    DongleRequest dr  = DongleRequest.create(EDongleCommand.UPDATE_FIRMWARE, paramData);
    return new UpdateFirmwareRequest(dr.data, dr.cmd, dr.flags, dr.params, true, updateOperation, updateFirmwareData);
  }

  @Override
  public String toString() {
    return super.toString();
  }

  /**
   * Mutable holder whose meaningful fields depend on the operation: imageData for blocks, checksum
   * for finish, and sequenceNumber for both.
   */
  public static class UpdateFirmwareData {
    public byte sequenceNumber;
    public byte[] imageData;
    public long checksum;
  }
}
