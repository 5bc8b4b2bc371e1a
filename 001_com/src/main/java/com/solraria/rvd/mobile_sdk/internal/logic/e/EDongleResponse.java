/*
 * Names the status byte a dongle returns with a reply, from OK (0x00) through the error codes to
 * the end-of-line and bootloader values, and converts raw bytes back through fromCode.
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
	ResponsePending(0x0b),
	DataDecryptionError(0x0c),
	DataFlashWriteError(0x0d),
	NoDiagConfigLoaded(0x0e),
	DiagnosticDataInvalid(0x0f),
	NoProductID(0x10),
	BusyRepeatRequest(0x11),
	LicenseRequired(0x14),
	LicensingDecryptionError(0x15),

	EOLOk((byte)0x80),

	BOOTLOADER_S_OK((byte)0xfd),
	Bootloader_P_OK((byte)0xfe),

	// 0xff
	InvalidCommand2((byte) 0xff);


	public final byte code;

	/**
	 * Constants written with a (byte) cast, such as 0xff, arrive here as negative ints, and the
	 * cast back keeps the same byte.
	 */
	private EDongleResponse(int code) {
		this.code = (byte) code;
	}

	@Override
	public byte getCode() { return this.code; }

	@Override
	public String toString() {
		return "0x" + Integer.toHexString(this.code).toUpperCase() + ' ' + name();
	}

	/**
	 * Undeclared codes throw IllegalStateException instead of returning null. These include the
	 * gaps 0x0a, 0x12 and 0x13 and anything from 0x16 to 0x7f.
	 */
	public static EDongleResponse fromCode(byte code) {
		for (EDongleResponse cmd : values()) {
			if (cmd.code == code) {
				return cmd;
			}
		}

		if (code == (byte) 0x80) {
			return EDongleResponse.EOLOk;
		}
		if (code == (byte) 0xff) {
			return EDongleResponse.InvalidCommand2;
		}

		if (code == (byte) 0xfe) {
			return EDongleResponse.Bootloader_P_OK;
		}

		if (code == (byte) 0xfd) {
			return EDongleResponse.BOOTLOADER_S_OK;
		}

		throw new IllegalStateException("Couldn't parse response: " + code);
	}
}
