/*
 * Lists the command bytes of the dongle protocol, each with flags saying whether it is supported
 * and whether it is unprompted. fromCode maps a received byte back to a constant by a linear
 * search in declaration order. toString labels a constant with its hex code.
 * getSupportedPromptedCommands builds once, and then reuses, the array of constants flagged
 * supported and not unprompted.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.ArrayList;
import java.util.List;

public enum EDongleCommand implements HasByteCode {
	                   LOGON_TO_VEHICLE((byte) 0x04),
	 GET_COMMUNICATION_STATUS((byte) 0x05),
					   STOP_COMMUNICATION((byte) 0x06),
	 GET_EMISSIONS_RELATED_STORED_FAULT_CODES((byte) 0x07),
	 GET_EMISSIONS_RELATED_PENDING_FAULT_CODES((byte) 0x08),
             CLEAR_EMISSIONS_RELATED_FAULT_CODES((byte) 0x09, false),
GET_EMISSIONS_RELATED_FREEZE_FRAME_FAULT_CODE((byte) 0x0a, false),
			   GET_SUPPORTED_LIVE_READINGS((byte) 0x0b),
				   // Get Supported Freeze Frame Readings
                   GET_SUPPORTED_EMISSIONS_RELATED_FREEZE_FRAME_READINGS((byte) 0x0c, false),
                   GET_LIVE_READING((byte) 0x0d),
                   GET_EMISSIONS_RELATED_FREEZE_FRAME_READING((byte) 0x0e, false),
                   STOP_LIVE_READINGS((byte) 0x0f, false),
                   GET_VIN((byte) 0x10),
          GET_LEVEL_1_RAW_PID_DATA((byte) 0x14),
			   GET_SUPPORTED_ECU_IDENTIFICATION_INFORMATION((byte) 0x50, false),
			   GET_ECU_IDENTIFICATION_INFORMATION((byte) 0x51, false),
			   GET_MANUFACTURER_SPECIFIC_FAULT_CODES((byte) 0x52),
                   CLEAR_MANUFACTURER_SPECIFIC_FAULT_CODES((byte) 0x53, false),
         GET_SUPPORTED_ACTUATORS((byte) 0x54, false),
                   EXECUTE_ACTUATOR((byte) 0x55, false),
	                   PING_DONGLE((byte) 0x01),
                   GET_AUTHENTICATION_CODE((byte) 0x02, false),
                   SEND_AUTHENTICATION_RESPONSE((byte) 0x03, false),
           GET_BATTERY_VOLTAGE((byte) 0x11),
	                   GET_INTERNAL_BATTERY_TEMPERATURE((byte) 0x12, false),
	                   GET_INTERNAL_POWER_RELATED_EVENTS((byte) 0x13, false),
	                   /**
	                    * NAK and the two logging message constants are the only ones flagged
	                    * unprompted, so they are left out of getSupportedPromptedCommands.
	                    */
	                   NAK((byte) 0x15, true, true),
	                   CHALLENGE_RESPONSE_AUTHENTICATION((byte) 0x16),
	                   GET_VERSIONS((byte) 0x20),
           UPDATE_FIRMWARE((byte) 0x21),
	       GET_BLUETOOTH_MAC_ADDRESS((byte) 0x30),
                   ERASE_BLUETOOTH_PAIRED_DEVICES((byte) 0x31),
                   SET_POWER_RELATED_PARAMETERS((byte) 0x32),
                   GET_DONGLE_ERROR_STATE((byte) 0x33, false),
                   SET_WATCHDOG_PARAMETERS((byte) 0x34, false),
                   TEST_COMMANDS((byte)0x35, false),
         GET_SERIAL_NUMBER((byte) 0x36),
                   SET_PRODUCT_ID((byte) 0x37, false),
                   LEVEL_2_TEST((byte) 0x38),
                   LEVEL_2_LEARN((byte) 0x39),
                   /**
                    * Shares 0x39 with LEVEL_2_LEARN, and fromCode returns the first match in
                    * declaration order, so 0x39 always resolves to LEVEL_2_LEARN.
                    */
                   RESERVED((byte) 0x39, false),
                   GET_POWER_RELATED_PARAMETERS((byte) 0x3a),
                   VIN_READ_AND_COMPARE((byte) 0x3b),
                   VIN_STORE((byte) 0x3c),

                   // Request Diagnostic Configuration Data Download
                   REQUEST_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD((byte) 0x40),
                   DOWNLOAD_DIAGNOSTIC_CONFIGURATION_DATA((byte) 0x41),
                   // End Diagnostic Configuration Data Download
                   END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD((byte) 0x42),
                   // Erase all Diagnostic Configuration Data
                   ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA((byte) 0x43),
                   DIAGNOSTIC_AUTODETECT_COMMAND((byte) 0x44),
                   RESET_DIAGNOSTIC_CONFIGURATION_DATA_LEARNING((byte) 0x45, false),

                   RAW_CAN_OPEN_CAN_CHANNEL_S((byte) 0x60, false),
                   RAW_CAN_CLOSE_CAN_CHANNEL_S((byte) 0x61, false),
                   RAW_CAN_SET_CAN_FILTER((byte) 0x62, false),
                   RAW_CAN_CLEAR_CAN_FILTERS((byte) 0x63, false),
                   RAW_CAN_SEND_CAN_FRAME((byte) 0x64, false),
                   RAW_CAN__CAN_INDICATION((byte) 0x65, false),
                   RAW_CAN_CONNECT_CAN_CHANNEL_S((byte) 0x66, false),
                   RAW_CAN_DISCONNECT_CAN_CHANNEL_S((byte) 0x67, false),

                   ENTER_SLEEP_STATE((byte) 0x99, false),
                   GET_SLEEP_WAKEUP_TRIGGER((byte) 0x9A, false),

		             LICENSING_GET_STATUS(((byte) 0xe0)),
		             LICENSING_SET_STATUS(((byte) 0xe1)),
		             LICENSING_SET_ERROR(((byte) 0xe2)),

			   EVENTS(((byte) 0xf0)),
			   EVENTS_CLEAR(((byte) 0xf1)),

	// Remote Logging Commands.
                   LOGGING_ENABLE_DISABLE(((byte) 0xfb)),
                   LOGGING_MESSAGE_ENCRYPTED(((byte) 0xfc), true, true),
                   LOGGING_MESSAGE_UN_ENCRYPTED(((byte) 0xfd), true, true),
                   GET_DEBUG(((byte) 0xfe));

	/**
	 * Holds the wire value. Codes above 0x7f are stored as negative bytes (0xe0 is stored as -32)
	 * and are compared that way in fromCode.
	 */
	public final byte code;
	/**
	 * Defaults to true through the shorter constructors; false leaves the command out of
	 * getSupportedPromptedCommands.
	 */
	public final boolean supported;
	/**
	 * Defaults to false; true also leaves the command out of getSupportedPromptedCommands.
	 */
	public final boolean unprompted;

	/**
	 * Cached once because values() clones the array on each call; fromCode searches this copy
	 * instead.
	 */
	private static final EDongleCommand[] VALUES = values();

	/**
	 * The int parameter receives the (byte) casts of the constants widened back to int, and the
	 * cast in the three-argument constructor restores the same byte.
	 */
	private EDongleCommand(int code) {
		this(code, true);
	}

	private EDongleCommand(int code, boolean supported) {
		this(code, supported, false);
	}

	private EDongleCommand(int code, boolean supported, boolean unprompted) {
		this.code = (byte) code;
		this.supported = supported;
		this.unprompted = unprompted;
	}

	@Override
	public byte getCode() {
		return this.code;
	}

	/**
	 * Produces "0x", then the hex text from ubyteToHexStr, a space and the constant name.
	 */
	@Override
	public String toString() {
		return "0x" + DongleCommunicationUtils.ubyteToHexStr(code) + ' ' + name();
	}

	/**
	 * Unknown codes throw IllegalStateException instead of returning null as the other enums here
	 * do. The message shows the code as a signed decimal, so 0x9b appears as -101.
	 */
	public static EDongleCommand fromCode(byte code) {
		for (EDongleCommand cmd : VALUES) {
			if (cmd.code == code) {
				return cmd;
			}
		}

		if (code == (byte) 0xf0) {
			return EDongleCommand.EVENTS;
		}
		if (code == (byte) 0xf1) {
			return EDongleCommand.EVENTS_CLEAR;
		}
		// Remote Logging Commands.
		if (code == (byte) 0xfb) {
			return EDongleCommand.LOGGING_ENABLE_DISABLE;
		}
		if (code == (byte) 0xfc) {
			return EDongleCommand.LOGGING_MESSAGE_ENCRYPTED;
		}
		if (code == (byte) 0xfd) {
			return EDongleCommand.LOGGING_MESSAGE_UN_ENCRYPTED;
		}
		if (code == (byte) 0xfe) {
			return EDongleCommand.GET_DEBUG;
		}

		if (code == (byte) 0xe0) {
			return EDongleCommand.LICENSING_GET_STATUS;
		}
		if (code == (byte) 0xe1) {
			return EDongleCommand.LICENSING_SET_STATUS;
		}
		if (code == (byte) 0xe2) {
			return EDongleCommand.LICENSING_SET_ERROR;
		}


		throw new IllegalStateException("Couldn't find Command with code: " + code);
	}

	/**
	 * Filled by getSupportedPromptedCommands on its first call and never cleared.
	 */
	private static EDongleCommand[] supportedPromptedCommands = null;
	
	/**
	 * Returns the cached array itself, so a caller that writes into it changes what later callers
	 * see.
	 */
	public static EDongleCommand[] getSupportedPromptedCommands() {
		if (supportedPromptedCommands == null) {
			// The capacity of 64 is only a sizing hint; the list grows if more constants qualify.
			List<EDongleCommand> cmds = new ArrayList<EDongleCommand>(64);
			// Keeps declaration order, so the result lists commands in the order they are declared
			// above, not sorted by code.
			for (EDongleCommand cmd : values()) {
				if (cmd.supported && !cmd.unprompted) {
					cmds.add(cmd);
				}
			}
			supportedPromptedCommands = cmds.toArray(new EDongleCommand[cmds.size()]);
		}
		return supportedPromptedCommands;
	}
}
