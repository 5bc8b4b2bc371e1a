/*
 * Catalogues the dongle command bytes, each carrying supported, unprompted and splitted flags and
 * a minimal firmware version. Constants are built either through the private Command builder or
 * through deprecated boolean constructors, which fix the firmware floor at 1.0.0. fromCode turns a
 * received byte back into a constant. getSupportedPromptedCommands lazily caches the supported,
 * prompted commands, and isSupported compares a device firmware version with a constant's floor.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import android.support.annotation.NonNull;
import android.support.annotation.Size;

import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareUpdateUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import java.util.ArrayList;
import java.util.List;

public enum EDongleCommand implements HasByteCode {
    LOGON_TO_VEHICLE(0x04),
    GET_COMMUNICATION_STATUS(0x05),
    STOP_COMMUNICATION(0x06),
    GET_EMISSIONS_RELATED_STORED_FAULT_CODES(0x07),
    GET_EMISSIONS_RELATED_PENDING_FAULT_CODES(0x08),
    CLEAR_EMISSIONS_RELATED_FAULT_CODES(0x09, false),
    GET_EMISSIONS_RELATED_FREEZE_FRAME_FAULT_CODE(0x0A, false),
    GET_SUPPORTED_LIVE_READINGS(0x0B),
    GET_SUPPORTED_EMISSIONS_RELATED_FREEZE_FRAME_READINGS(0x0C, false),
    GET_LIVE_READING(0x0D),
    GET_EMISSIONS_RELATED_FREEZE_FRAME_READING(0x0E, false),
    STOP_LIVE_READINGS(0x0F, false),
    GET_VIN(0x10),
    GET_LEVEL_1_RAW_PID_DATA(0x14),
    GET_SUPPORTED_ECU_IDENTIFICATION_INFORMATION(0x50, false),
    GET_ECU_IDENTIFICATION_INFORMATION(0x51, false),
    GET_MANUFACTURER_SPECIFIC_FAULT_CODES(0x52, true, false, true),
    CLEAR_MANUFACTURER_SPECIFIC_FAULT_CODES(0x53, false),
    GET_SUPPORTED_ACTUATORS(0x54, false),
    EXECUTE_ACTUATOR(0x55, false),
    PING_DONGLE(0x01),
    GET_AUTHENTICATION_CODE(0x02, false),
    SEND_AUTHENTICATION_RESPONSE(0x03, false),
    GET_BATTERY_VOLTAGE(0x11),
    GET_INTERNAL_BATTERY_TEMPERATURE(0x12, false),
    GET_INTERNAL_POWER_RELATED_EVENTS(0x13, false),
    NAK(0x15, true, true),
    CHALLENGE_RESPONSE_AUTHENTICATION(0x16),
    GET_VERSIONS(0x20),
    UPDATE_FIRMWARE(0x21),
    GET_BLUETOOTH_MAC_ADDRESS(0x30),
    ERASE_BLUETOOTH_PAIRED_DEVICES(0x31),
    SET_POWER_RELATED_PARAMETERS(0x32),
    GET_DONGLE_ERROR_STATE(0x33, false),
    SET_WATCHDOG_PARAMETERS(0x34, false),
    TEST_COMMANDS(0x35, false),
    GET_SERIAL_NUMBER(0x36),
    SET_PRODUCT_ID(0x37, false),
    LEVEL_2_TEST(0x38),
    LEVEL_2_LEARN(0x39),
    /**
     * Shares 0x39 with LEVEL_2_LEARN, and fromCode returns the earlier declared match, so a lookup
     * of 0x39 yields LEVEL_2_LEARN.
     */
    RESERVED(0x39, false),
    GET_POWER_RELATED_PARAMETERS(0x3A),
    VIN_READ_AND_COMPARE(0x3B),
    VIN_STORE(0x3C),
    /**
     * Built through Command, so only the firmware floor changes: supported stays true, while
     * unprompted and splitted stay false.
     */
    GET_STORED_VIN(0x3D, Command.is().withMinimalSupportedFirmware(Firmware.VERSION_1_6_7)),
    STORE_BINDING_RESULT(0x3E, Command.is().withMinimalSupportedFirmware(Firmware.VERSION_1_6_7)),
    GET_BINDING_RESULT(0x3F, Command.is().withMinimalSupportedFirmware(Firmware.VERSION_1_6_7)),
    REQUEST_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD(0x40),
    DOWNLOAD_DIAGNOSTIC_CONFIGURATION_DATA(0x41),
    END_DIAGNOSTIC_CONFIGURATION_DATA_DOWNLOAD(0x42),
    ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA(0x43),
    DIAGNOSTIC_AUTODETECT_COMMAND(0x44),
    LEVEL_2_DYNAMIC_SSLI(0x45, true, false, true),
    GET_DIAGNOSTIC_CONFIGURATION_PACKAGE_SIZE(0x46),

    RAW_CAN_OPEN_CAN_CHANNEL_S(0x60, false),
    RAW_CAN_CLOSE_CAN_CHANNEL_S(0x61, false),
    RAW_CAN_SET_CAN_FILTER(0x62, false),
    RAW_CAN_CLEAR_CAN_FILTERS(0x63, false),
    RAW_CAN_SEND_CAN_FRAME(0x64, false),
    RAW_CAN__CAN_INDICATION(0x65, false),
    RAW_CAN_CONNECT_CAN_CHANNEL_S(0x66, false),
    RAW_CAN_DISCONNECT_CAN_CHANNEL_S(0x67, false),
    ENTER_SLEEP_STATE(0x99, false),
    GET_SLEEP_WAKEUP_TRIGGER(0x9A, false),

    LICENSING_GET_STATUS(0xE0),
    LICENSING_SET_STATUS(0xE1),
    LICENSING_SET_ERROR(0xE2),
    GET_SUBSCRIPTION_ID(0xE3, Command.is().withMinimalSupportedFirmware(Firmware.VERSION_1_6_7)),
    STORE_SUBSCRIPTION_ID(0xE4, Command.is().withMinimalSupportedFirmware(Firmware.VERSION_1_6_7)),

    EVENTS(0xF0),
    EVENTS_CLEAR(0xF1, Command.is().withMinimalSupportedFirmware(Firmware.VERSION_1_4_6)),
    /**
     * The constructor's cast turns -5 into the byte 0xFB, so fromCode matches this constant for a
     * received 0xFB.
     */
    LOGGING_ENABLE_DISABLE(-5),
    /**
     * Both logging message constants are supported but unprompted, so getSupportedPromptedCommands
     * leaves them out.
     */
    LOGGING_MESSAGE_ENCRYPTED(0xFC, true, true),
    LOGGING_MESSAGE_UN_ENCRYPTED(0xFD, true, true),
    GET_DEBUG(0xFE); //don't remove me


    public final byte code;
    public final boolean supported;
    public final boolean unprompted;
    public final boolean splitted;
    /**
     * Firmware floor as a three-element array such as {1, 6, 7}. The constructor stores the
     * reference it is given, so it is the same array object as the Firmware constant.
     */
    public final int [] minimalSupportedFirmware;
    /**
     * Stays null until the first call to getSupportedPromptedCommands.
     */
    private static EDongleCommand[] supportedPromptedCommands; //cache of supported, prompted commands

    /**
     * Mutable builder whose defaults (supported, prompted, not split, firmware 1.0.0) match the
     * single-argument constructor. Each setter returns this, so calls chain after is().
     */
    private static class Command{
        public boolean supported = true;
        public boolean unprompted = false;
        public boolean splitted = false;
        public int [] minimalSupportedFirmware  = Firmware.VERSION_1_0_0;

        public static Command is(){
            return new Command();
        }

        public Command supported(boolean supported){
            this.supported = supported; return this;
        }
        public Command unprompted(boolean unprompted){
            this.unprompted = unprompted; return this;
        }
        public Command splitted(boolean splitted){
            this.splitted = splitted; return this;
        }
        public Command withMinimalSupportedFirmware(int[] minimalSupportedFirmware){
            this.minimalSupportedFirmware = minimalSupportedFirmware;return this;
        }
    }

    /**
     * Version constants written as three-element arrays that match their names; they are public
     * arrays passed by reference into each constant.
     */
    public static final class Firmware{
        public static final int[] VERSION_1_0_0 = {1,0,0};
        public static final int[] VERSION_1_4_6 = {1,4,6};
        public static final int[] VERSION_1_4_9 = {1,4,9};
        public static final int[] VERSION_1_6_7 = {1,6,7};
    }

    /**
     * Delegates with a default Command, so the constant is supported, prompted, not split and
     * needs firmware 1.0.0.
     */
    EDongleCommand(int code) {
        this(code, Command.is());
    }

    EDongleCommand(int code, Command builder) {
        // The narrowing cast keeps only the low eight bits, so 0xE0 becomes -32 and 0xFE becomes
        // -2. This is why lookups compare a byte against a byte.
        this.code = (byte) code;
        this.supported = builder.supported;
        this.unprompted = builder.unprompted;
        this.splitted = builder.splitted;
        this.minimalSupportedFirmware = builder.minimalSupportedFirmware;
    }


    /**
     * These boolean constructors fill the omitted flags with false and the firmware floor with
     * 1.0.0. For example, (0x52, true, false, true) makes a supported, prompted, split command.
     */
    @Deprecated
    EDongleCommand(int code, boolean supported) {
        this(code, supported, false, false, Firmware.VERSION_1_0_0);
    }

    @Deprecated
    EDongleCommand(int code, boolean supported, boolean unprompted) {
        this(code, supported, unprompted, false, Firmware.VERSION_1_0_0);
    }

    @Deprecated
    EDongleCommand(int code, boolean supported, boolean unprompted, boolean splitted) {
        this(code, supported, unprompted, splitted, Firmware.VERSION_1_0_0);
    }

    @Deprecated
    EDongleCommand(int code, boolean supported, boolean unprompted, boolean splitted, int [] minimalSupportedFirmware) {
        this.code = (byte) code;
        this.supported = supported;
        this.unprompted = unprompted;
        this.splitted = splitted;
        this.minimalSupportedFirmware = minimalSupportedFirmware;
    }

    @Override
    public byte getCode() {
        return code;
    }

    /**
     * Linear scan that returns the first match in declaration order. Unlike most lookups beside
     * it, an unknown byte throws IllegalStateException instead of returning null.
     */
    public static EDongleCommand fromCode(byte code) {
        for (EDongleCommand cmd : EDongleCommand.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        throw new IllegalStateException("Couldn't find dongle command with code: " + code);
    }

    /**
     * On the first call, filters values() for supported true and unprompted false and stores the
     * result in the static cache. Every later call returns that same array instance, so writing
     * into it changes the result for every caller.
     */
    public static EDongleCommand[] getSupportedPromptedCommands() {
        if (supportedPromptedCommands == null) {
            List<EDongleCommand> cmds = new ArrayList<>(64);
            for (EDongleCommand cmd : values()) {
                if (cmd.supported && !cmd.unprompted) {
                    cmds.add(cmd);
                }
            }
            supportedPromptedCommands = cmds.toArray(new EDongleCommand[cmds.size()]);
        }
        return supportedPromptedCommands;
    }

    /**
     * Passes the device version and this constant's floor to FirmwareUpdateUtils.compareVersion
     * and treats a result of zero or below as supported. Only the firmware floor is consulted, not
     * the supported flag.
     */
    public boolean isSupported(@NonNull @Size(3) int[] deviceFirmwareVersion){
        return FirmwareUpdateUtils.compareVersion(deviceFirmwareVersion, minimalSupportedFirmware) <= 0;
    }

    @Override
    public String toString() {
        // Renders the code as hex through DongleCommunicationUtils.ubyteToHexStr, followed by a
        // space and the constant name.
        return "0x" + DongleCommunicationUtils.ubyteToHexStr(code) + ' ' + name();
    }
}
