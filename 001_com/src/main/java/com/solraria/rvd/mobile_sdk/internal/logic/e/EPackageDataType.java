/*
 * Numbers the parts of a diagnostic data package: one autodetect model block, four parts for each
 * of five ECUs, and a header. fromCode returns null for unknown bytes.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EPackageDataType implements HasByteCode {
	Autodetect_model(0x01),
	/**
	 * ECU n part p has code 0x02 + 4*(n-1) + (p-1), so ECU 3 part 2 is 0x02 + 8 + 1 = 0x0b.
	 */
	ECU_1_Part_1(0x02),
	ECU_1_Part_2(0x03),
	ECU_1_Part_3(0x04),
	ECU_1_Part_4(0x05),
	ECU_2_Part_1(0x06),
	ECU_2_Part_2(0x07),
	ECU_2_Part_3(0x08),
	ECU_2_Part_4(0x09),
	ECU_3_Part_1(0x0a),
	ECU_3_Part_2(0x0b),
	ECU_3_Part_3(0x0c),
	ECU_3_Part_4(0x0d),
	ECU_4_Part_1(0x0e),
	ECU_4_Part_2(0x0f),
	ECU_4_Part_3(0x10),
	ECU_4_Part_4(0x11),
	ECU_5_Part_1(0x12),
	ECU_5_Part_2(0x13),
	ECU_5_Part_3(0x14),
	ECU_5_Part_4(0x15),
	HEADER(0x16);	
	
	public final byte code;
	private EPackageDataType(int code) {
		this.code = (byte) code;
	}
	
	@Override
	public byte getCode() {
		return code;
	}
	
	public static EPackageDataType fromCode(byte code) {
		for (EPackageDataType cmd : values()) {
			if (cmd.code == code) {
				return cmd;
			}
		}
		return null;
	}
}
