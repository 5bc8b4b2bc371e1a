package com.solraria.rvd.mobile_sdk.internal.firmware.domain;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;

public enum EFirmwareType
{
    APP("LCP_APP", "APP"),
    PBL("LCP_1BL", "PBL"),
    SBL("LCP_2BL", "SBL");

    /**
     * MODEM and BLUETOOTH are listed by their backend strings only; they have no enum constant, so
     * parseFromDongleResponse and the repository never map them.
     */
    public static String[] SUPPORTED_FW_TYPES =
    {
        APP.backendValue, PBL.backendValue, SBL.backendValue,
	    "MODEM",
	    "BLUETOOTH"
    };

	public final String backendValue;
	/**
	 * Second accepted spelling of the type; the repository matches a backend entry if it equals
	 * either value, ignoring case.
	 */
	public final String altBackendValue;

    EFirmwareType(String backendValue, String altBackendValue)
    {
        this.backendValue = backendValue;
        this.altBackendValue = altBackendValue;
    }

    public String getStringForBE()
    {
        return backendValue;
    }

    /**
     * Helper method to get equivalent firmware type for {@link EDongleResponse}
     * <p>
     *     This function is partial, return nullable, because some of {@link EDongleResponse} do not imply firmware.
     * </p>
     */
    @Nullable
    public static EFirmwareType parseFromDongleResponse(EDongleResponse dongleResponse)
    {
        // Throws NullPointerException on a null response, since switching on a null enum fails
        // before any case is tried.
        switch (dongleResponse)
        {
            case OK: return APP;
            case Bootloader_P_OK: return PBL;
            case BOOTLOADER_S_OK: return SBL;

            default: return null;
        }
    }
}
