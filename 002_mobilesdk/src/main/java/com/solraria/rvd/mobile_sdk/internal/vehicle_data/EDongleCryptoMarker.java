/*
 * Enum pairing a crypto scheme with the short code string held in shortcut.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data;

public enum EDongleCryptoMarker {
    AES_256__AES_CMAC("A1");

    public String shortcut;

    EDongleCryptoMarker(String shortcut) {
        this.shortcut = shortcut;
    }
}
