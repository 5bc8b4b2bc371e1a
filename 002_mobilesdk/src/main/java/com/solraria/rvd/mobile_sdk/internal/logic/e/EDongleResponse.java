/*
 * Maps status bytes in dongle replies to named results: OK is 0x00, EOLOk is 0x80, and the
 * bootloader results sit at 0xFD to 0xFF.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EDongleResponse implements HasByteCode {
    OK(0x00),
    NotLoggedOn(0x01),
    NoResponse(0x02),
    NotAvailable(0x03),
    Failed(0x04),
    Reserved(0x05),
    InvalidCommand(0x06),
    InvalidSetting(0x07),
    CommsRunning(0x08),
    InvalidParameters(0x09),
    ResponsePending(0x0B),
    DataDecryptionError(0x0C),
    DataFlashWriteError(0x0D),
    NoDiagConfigLoaded(0x0E),
    DiagnosticDataInvalid(0x0F),
    NoProductID(0x10),
    BusyRepeatRequest(0x11),
    LicenseRequired(0x14),//20
    IgnitionOff(0x15), //21
    CANHoldOff(0x16), //22
    InvalidTargetOrType(0x17), //23
    EOLOk(0x80),
    BOOTLOADER_S_OK(0xFD),
    Bootloader_P_OK(0xFE),
    InvalidBootloaderCommand(0xFF);

    public final byte code;

    EDongleResponse(int code) {
        this.code = (byte) code;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /**
     * Scans the constants for an equal byte. The constructor's cast stores 0x80 as -128 and 0xFF
     * as -1, so raw signed bytes compare directly. Codes with no constant, such as 0x0A or 0x12,
     * end in IllegalArgumentException rather than null.
     */
    public static EDongleResponse fromCode(byte code) {
        for (EDongleResponse cmd : EDongleResponse.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        if(code == -128){
            return EOLOk;
        }
        else if(code == -1){
            return InvalidBootloaderCommand;
        }
        else if(code == -2){
            return Bootloader_P_OK;
        }
        else if(code == -3){
            return BOOTLOADER_S_OK;
        }
        else {
            throw new IllegalArgumentException("Unknown response code: " + code);
        }
    }

    @Override
    public String toString() {
        // Integer.toHexString widens the signed byte, so there is no zero padding and high codes
        // sign-extend. For example, Failed prints as 0x4 Failed, and InvalidBootloaderCommand
        // prints as 0xFFFFFFFF InvalidBootloaderCommand.
        return "0x" + Integer.toHexString(code).toUpperCase() + ' ' + name();
    }
}
