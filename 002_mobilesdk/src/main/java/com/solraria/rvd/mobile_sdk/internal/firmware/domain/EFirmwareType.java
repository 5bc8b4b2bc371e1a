/*
 * Names the three firmware kinds the SDK handles. Each kind carries a backend type string used as
 * a prefix and an alternate short name used for exact matching. It also maps dongle responses to a
 * kind.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware.domain;

import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;

public enum EFirmwareType {
    APP("LCP_APP", "APP"),
    PBL("LCP_1BL", "PBL"),
    SBL("LCP_2BL", "SBL");

    public final String backendValue;
    public final String altBackendValue;

    EFirmwareType(String backendFormat, String altBackend) {
        this.backendValue = backendFormat;
        this.altBackendValue = altBackend;
    }

    /**
     * Lists the three backend values plus two more type names that have no constant in this enum.
     */
    public static String[] SUPPORTED_FW_TYPES = new String[]{APP.backendValue, PBL.backendValue,
            SBL.backendValue, "MODEM", "BLUETOOTH"};

    /**
     * Only the three responses below map to a kind; any other response returns null.
     */
    public static EFirmwareType parseFromDongleResponse(EDongleResponse response) {
        switch (response) {
            case OK:
                return APP;
            case Bootloader_P_OK:
                return PBL;
            case BOOTLOADER_S_OK:
                return SBL;
        }
        return null;
    }

    public String getStringForBE() {
        return backendValue;
    }

    /**
     * The argument must be non-null. Examples: "Lcp_App_2" matches APP by prefix, "app" matches by
     * alternate name, and "APPX" matches neither.
     */
    public boolean isSameType(String currentFirmwareType) {
        return currentFirmwareType.toLowerCase().startsWith(backendValue.toLowerCase()) || currentFirmwareType.toLowerCase().equals(altBackendValue.toLowerCase());
    }
}
