/*
 * Decodes a status byte from a VIN read-and-compare into three flags and derives from them whether
 * the dongle counts as configured.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.e;

public class VinReadAndCompareState {
    private final static byte BIT_VIN_AVAILABLE = 1;
    private final static byte BIT_VIN_CHANGED = 2;
    private final static byte BIT_DEVICE_REBOOTED = 4;
    private final byte code;
    private final boolean isVinAvailable, hasVinChanged, hasDeviceRebooted;

    public VinReadAndCompareState(int code) {
        this.code = (byte) code;
        // Each flag is one bit: code 5 (binary 101) reads as VIN available, unchanged, rebooted.
        isVinAvailable = (code & BIT_VIN_AVAILABLE) > 0;
        hasVinChanged = (code & BIT_VIN_CHANGED) > 0;
        hasDeviceRebooted = (code & BIT_DEVICE_REBOOTED) > 0;
    }


    public byte getCode() {
    	return code;
	}
	
	public boolean isDongleConfigured() {
    	// Configured needs an unchanged VIN and either an available VIN or no reboot: code 4 gives
    	// false, codes 5 and 0 give true.
    	return !hasVinChanged() && (isVinAvailable() || !hasDeviceRebooted());
	}

    public boolean isVinAvailable() {
		return isVinAvailable;
	}

	public boolean hasVinChanged() {
		return hasVinChanged;
	}

	public boolean hasDeviceRebooted() {
		return hasDeviceRebooted;
	}

    @Override
    public String toString() {
        return String.format("vinAvailable: %1$b, vinChanged: %2$b, dongleRebooted: %3$b", isVinAvailable, hasVinChanged, hasDeviceRebooted);
    }
}
