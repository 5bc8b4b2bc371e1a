/*
 * Deprecated holder of diagnostic trouble codes: stored and pending codes keyed by a byte, each
 * with a String array, plus a list of manufacturer codes. The constructor stores the caller's maps
 * and list as given, so later changes by the caller show through.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.List;
import java.util.Map;

/**
 * L1 - LEVEL 1
 */
@Deprecated
public class InterpretedDTCData {
    public final Map<Byte, String[]> storedFaultCodes;
    public final Map<Byte, String[]> pendingFaultCodes;
    public final List<ManufacturerFaultCodes> manufacturerFaultCodes;

    public InterpretedDTCData(Map<Byte, String[]> storedFaultCodesL1, Map<Byte, String[]> pendingFaultCodesL1, List<ManufacturerFaultCodes> manufacturerFaultCodes) {
        this.storedFaultCodes = storedFaultCodesL1;
        this.pendingFaultCodes = pendingFaultCodesL1;
        this.manufacturerFaultCodes = manufacturerFaultCodes;
    }

    @Override
    public String toString() {
        // The maps' values are String arrays, so Map's own toString prints their type-and-hash
        // form rather than the codes. The list goes through Utils.toString instead.
        return "InterpretedDTCData{" +
                "storedFaultCodes=" + storedFaultCodes +
                ", pendingFaultCodes=" + pendingFaultCodes +
                ", manufacturerFaultCodes=" + Utils.toString(manufacturerFaultCodes) +
                '}';
    }
}
