/*
 * Turns the comma-separated ASCII payload of a version query into named fields. create parses the
 * frame, decodes params to text, splits it on commas and fills fields according to the response
 * code: a normal OK reply carries five fields, and a bootloader reply carries two or three. The
 * hardware version is cut out of the device name. Fields that a reply does not carry stay null,
 * and toString prints only the non-empty ones, leaving hwVersion out.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

/**
 * Response to the command {@link EDongleCommand#GET_VERSIONS}.
 */
public class GetVersionsResponse extends DongleResponse {

    public final String deviceName;
    public final String firmwareVersion;
    public final String bootloaderVersion;
    public final String diagnosticPackageVersion;

    public final String btModuleFirmware;

    // Hardware version taken from the device name, after "HW " and without a trailing " (DBG)"
    public final String hwVersion;


    protected GetVersionsResponse(byte[] data, EDongleCommand cmd, byte[] params, boolean checksum,
                                  EDongleResponse response, String deviceName, String firmwareVersion,
                                  String bootloaderVersion, String diagnosticPackageVersion,
                                  String btModuleFirmware, String hwVersion) {
        super(data, cmd, params, checksum, response);
        this.deviceName = deviceName;
        this.firmwareVersion = firmwareVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.diagnosticPackageVersion = diagnosticPackageVersion;
        this.btModuleFirmware = btModuleFirmware;
        this.hwVersion = hwVersion;
    }

    /**
     * Parse a {@link GetVersionsResponse} from the given raw unencrypted bytes. The expected input is as follows:
     * - Response packet in datapack is - 8 bit ASCII chars representing device name, firmware
     * version, Bootloader version, Diagnostic command package version and BT module firmware
     * version separated by ",".
     *
     * @param bytes the raw {@link GetVersionsResponse} bytes.
     * @return a new instance of the {@link GetVersionsResponse}.
     */
    public static GetVersionsResponse create(byte[] bytes) {
        DongleResponse rsp = DongleResponse.parse(bytes);

        String deviceName = null;
        String firmwareVersion = null;
        String bootloaderVersion = null;
        String diagnosticPackageVersion = null;
        String btModuleFirmware = null;
        String hwVersion = null;

        // Replies that fail this check skip decoding, so every string field stays null.
        if (DongleCommunicationUtils.isOkResponse(rsp)) {
            // An accepted reply with null or empty params is an error rather than a blank result.
            if (!Utils.isNotEmpty(rsp.params)) {
                throw new RuntimeException("Empty parameters.");
            }
            String raw = DongleCommunicationUtils.byteaToAsciiString(rsp.params);
            if (raw != null) {
                // String.split drops trailing empty strings, so "a,b,c,d," yields four fields and
                // fails the five-field check below.
                String[] fields = raw.split(",");
                switch (rsp.response) {
                    case OK:
                        // Only the first five fields are read; any extra ones are ignored.
                        if (fields.length >= 5) {
                            deviceName = fields[0];
                            firmwareVersion = fields[1];
                            bootloaderVersion = fields[2];
                            diagnosticPackageVersion = fields[3];
                            btModuleFirmware = fields[4];
                            if (Utils.isNotEmpty(deviceName)) {
                                // indexOf finds the first "HW ", so hwVersion is everything after
                                // it. Example: "Unit HW 2.1 (DBG)" gives "2.1 (DBG)", and the
                                // suffix check below trims it to "2.1". A name without "HW "
                                // leaves hwVersion null.
                                int hwIndex = deviceName.indexOf("HW ");
                                if (hwIndex != -1) {
                                    String tmpHwVer = deviceName.substring(hwIndex + 3, deviceName.length());
                                    if (deviceName.endsWith(" (DBG)")) {
                                        tmpHwVer = tmpHwVer.substring(0, tmpHwVer.length() - " (DBG)".length());
                                    }
                                    hwVersion = tmpHwVer;
                                }
                            }
                        } else {
                            throw new IllegalArgumentException("Unexpected response value");
                        }
                        break;
                    // Bootloader replies carry only the device name and bootloader version, with
                    // the Bluetooth module version as an optional third field; the firmware and
                    // diagnostic package versions stay null.
                    case Bootloader_P_OK:
                    case BOOTLOADER_S_OK:
                        if (fields.length >= 2) {
                            deviceName = fields[0];
                            bootloaderVersion = fields[1];
                            if (fields.length >= 3) {
                                // in bootloader, dongle does not have firmware version, but provide BT version
                                btModuleFirmware = fields[2];
                            }
                        } else {
                            throw new IllegalArgumentException("Unexpected response value");
                        }
                        break;
                    // Any other response code that passed the check above is rejected.
                    default:
                        throw new IllegalArgumentException("Unexpected response value");
                }
            }
        }

        // The raw bytes and parsed parts are passed on unchanged, so the base class fields match
        // what parse produced.
        return new GetVersionsResponse(bytes, rsp.cmd, rsp.params, rsp.checksum, rsp.response,
                deviceName,
                firmwareVersion,
                bootloaderVersion,
                diagnosticPackageVersion,
                btModuleFirmware,
                hwVersion);
    }

    @Override
    public String toString() {
        String str = super.toString();
        // Null and empty fields are skipped, so a bootloader reply prints no firmware or
        // diagnostic versions.
        if (Utils.isNotEmpty(deviceName)) {
            str += ", deviceName: " + deviceName;
        }
        if (Utils.isNotEmpty(firmwareVersion)) {
            str += ", firmwareVersion: " + firmwareVersion;
        }
        if (Utils.isNotEmpty(bootloaderVersion)) {
            str += ", bootloaderVersion: " + bootloaderVersion;
        }
        if (Utils.isNotEmpty(diagnosticPackageVersion)) {
            str += ", diagnosticPackageVersion: " + diagnosticPackageVersion;
        }
        if (Utils.isNotEmpty(btModuleFirmware)) {
            str += ", btModuleFirmware: " + btModuleFirmware;
        }
        return str;
    }
}
