/*
 * Maps the one-byte codes 1 to 4 of an autodetect response to named constants, and maps them back
 * through getCode and fromCode.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EAutodetectResponseFormat implements HasByteCode {
	ECU_found(1),
	Server_Lookup(2),
	User_Input_Step(3),
	No_ECU_found(4);
	
	public final byte code;
	private EAutodetectResponseFormat(int code) {
		this.code = (byte) code;
	}
	@Override
	public byte getCode() {
		return this.code;
	}
	public static EAutodetectResponseFormat fromCode(byte code) {
		for (EAutodetectResponseFormat cmd : values()) {
			if (cmd.code == code) {
				return cmd;
			}
		}
		// Any byte outside 1 to 4 yields null, so callers must check the result.
		return null;
	}
}
