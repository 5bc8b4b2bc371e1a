/*
 * Maps the byte that marks whether more messages follow (0x00) or the sequence has ended (0x01);
 * fromCode returns null for any other byte.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum EEndOfMessageFlag implements HasByteCode {
	MessagesToFollow(0x00), EndOfMessages(0x01);
	
	public final byte code;
	private EEndOfMessageFlag(int code) {
		this.code = (byte) code;
	}
	@Override
	public byte getCode() {
		return code;
	}
	public static EEndOfMessageFlag fromCode(byte code) {
		for (EEndOfMessageFlag cmd : values()) {
			if (cmd.code == code) {
				return cmd;
			}
		}
		return null;
	}
}
