/*
 * Treats a compare state as a bit set. Each constant is one bit, concat ORs bits into a byte,
 * parse splits a byte into three flags, and toString prints those flags.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

import com.solraria.rvd.mobile_sdk.internal.logic.HasByteCode;

public enum ECompareState implements HasByteCode { // is a byte actually
	VIN_AVAILABLE(0x01),
	VIN_CHANGED(0x02),
	DEVICE_REBOOTED(0x04);
	
	public final byte code;
	private ECompareState(int code) { this.code = (byte)code; }
	@Override public byte getCode() { return this.code; }

	/**
	 * Matches whole bytes only, so a combined value such as 0x03 returns null; use parse for
	 * those.
	 */
	public static ECompareState fromCode(byte code) {
		for (ECompareState cmd : values()) {
			if (cmd.code == code) {
				return cmd;
			}
		}
		return null;
	}
	
	public static boolean[] parse(byte code) {
		boolean bAvailable = (code & VIN_AVAILABLE.code) > 0;
		boolean bChanged = (code & VIN_CHANGED.code) > 0;
		boolean bDeviceRebooted = (code & DEVICE_REBOOTED.code) > 0;
		return new boolean[]{bAvailable, bChanged, bDeviceRebooted};
	}
	
	/**
	 * Null or no arguments yield 0. For example, VIN_AVAILABLE and DEVICE_REBOOTED give 0x05,
	 * which parse turns into {true, false, true}.
	 */
	public static byte concat(ECompareState... states) {
		byte ret = 0;
		if (states != null) {
			for (ECompareState state : states) {
				ret |= state.code;
			}
		}
		return ret;
	}
	
	public static String toString(byte state) {
		boolean[] b = parse(state);
		return String.format("vinAvailable: %1$b, vinChanged: %2$b, dongleRebooted: %3$b", b[0], b[1], b[2]);
	}
}
