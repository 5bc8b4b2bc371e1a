/*
 * Identifies dongle power and LED settings by byte ID and pairs each with the unit text of its
 * value. The unit is null for the reserved IDs.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EPowerSettingID implements HasByteCode {
    Bluetooth_pairing_timeout_at_startup(0x01, "seconds"),
    Timeout_to_Sleep_when_engine_off_detected(0x02, "seconds"),
    Engine_off_on_threshold_voltage(0x03, "Volts"),
    Voltage_read_frequency_during_sleep(0x04, "%"),
    RED_LED_PWM_adjustment_value(0x05, "%"),
    BLUE_LED_PWM_adjustment_value(0x06, "%"),
    /**
     * IDs jump from 0x06 to 0x08, so fromCode(0x07) returns null.
     */
    Reserved(0x08, null),
    Reserved2(0x09, null),
    _12V_24V_detection_Threshold_voltage(0x0A, "Volts"),
    External_Battery_Low_Threshold(0x0B, "Volts"),
    Internal_Battery_Low_Threshold(0x0C, "Volts"),
    External_Battery_Low_Detection_On_Off(0x0D, "on/off"),
    Internal_Battery_Low_Detection_On_Off(0x0E, "on/off"),
    External_Battery_Low_Detection_Time(0x0F, "seconds"),
    Internal_Battery_Low_Detection_Time(0x10, "seconds"),
    ; //don't remove me;


    public final byte code;
    /**
     * Unit text such as seconds, Volts, % or on/off. It is null for Reserved and Reserved2, so
     * code that formats it needs a null check.
     */
    public final String unit;

    EPowerSettingID(int code, String unit) {
        this.code = (byte)code;
        this.unit = unit;
    }

    @Override
    public byte getCode() {
        return code;
    }

    public static EPowerSettingID fromCode(byte code) {
        for (EPowerSettingID cmd : EPowerSettingID.values()) {
            if (cmd.code == code) {
                return cmd;
            }
        }
        return null;
    }
}
