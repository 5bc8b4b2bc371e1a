/*
 * Builds and parses the power setting request, whose three parameter bytes carry a setting ID
 * followed by a 16-bit value. Parsing resolves the ID through EPowerSettingID.fromCode and reads
 * the value with byteaToShort from offset 1. Building writes the ID code and the two bytes from
 * shortToBytea into the same positions. toString renders the value according to the setting's
 * unit.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EPowerSettingID;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

/**
 * Set_Power_Related_Parameters
 * Request with EDongleCommand.SET_POWER_RELATED_PARAMETERS code from Mobile Application to Dongle.
 */
public class SetPowerRelatedParametersRequest extends DongleRequest {
  public final EPowerSettingID settingID;
  public final short setting;

  private SetPowerRelatedParametersRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params, boolean checksum,
                                           EPowerSettingID settingID, short setting) {
    super(data, cmd, flags, params, checksum);
    this.settingID = settingID;
    this.setting = setting;
  }

  public static SetPowerRelatedParametersRequest create(byte[] bytes) {
    DongleRequest req = DongleRequest.create(bytes);
    EPowerSettingID settingID = null;
    short setting = 0;
    // Any parameter count other than three throws, so a frame missing a value byte is rejected
    // before decoding.
    if (req.params != null && req.params.length == 3) {
      settingID = EPowerSettingID.fromCode(req.params[0]);
      setting = DongleCommunicationUtils.byteaToShort(req.params, 1);
    } else {
      throw new RuntimeException("Expected 3 parameter bytes.");
    }
    return new SetPowerRelatedParametersRequest(bytes, req.cmd, req.flags, req.params, req.checksum, settingID, setting);
  }

  public static SetPowerRelatedParametersRequest create(EPowerSettingID settingID, short setting) {
    // shortToBytea is called once per byte. Index 0 goes to parameter 1 and index 1 to parameter
    // 2, matching the offset that byteaToShort reads from.
    DongleRequest dr  = DongleRequest.create(EDongleCommand.SET_POWER_RELATED_PARAMETERS, new byte[] { settingID.code,
                                                                                        DongleCommunicationUtils.shortToBytea(setting)[0],
                                                                                        DongleCommunicationUtils.shortToBytea(setting)[1]});
    return new SetPowerRelatedParametersRequest(dr.data, dr.cmd, dr.flags, dr.params, true, settingID, setting);
  }

  @Override
  public String toString() {
    String str = super.toString();
    if (params != null && params.length == 3) {
      str += ", " + settingID;
      // Without a unit, only the setting ID is appended and the value is omitted.
      if (settingID != null && settingID.unit != null) {
        switch (settingID.unit) {
          // Only a value of exactly 1 reads as on. Zero and every other value print as off.
          case "on/off":
            if (setting == 1) {
              str += " to on";
            } else {
              str += " to off";
            }
            break;
          case "Volts":
            // The value is held in tenths of a volt, for example 125 prints as 12.5 Volts.
            str += " to " + (float)setting / 10f + ' ' + settingID.unit;
            break;
          // Percentages print with no space before the sign, e.g. 80%.
          case "%":
            str += " to " + setting + settingID.unit;
            break;
          default:
            str += " to " + setting + ' ' + settingID.unit;
            break;
        }
      }
    }
    return str;
  }
}
