/*
 * Converts fault-code lookups into ManufacturerFaultCodes grouped by ECU id, then merges
 * interpreted definitions back into that list. asInterpretedData builds entries whose codes hold
 * only the numeric value; combine later fills description and displayCode in the same list. Both
 * go through getFromEcuId, which finds the entry for an ECU id or appends a new one.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds;

import com.solraria.rvd.mobile_sdk.ManufacturerFaultCode;
import com.solraria.rvd.mobile_sdk.ManufacturerFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestLookups;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestNumericFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponseDtcDefinitions;

import java.util.ArrayList;
import java.util.List;

class InterpretedDTCDataMapper {

    /**
     * Null input gives an empty list. Example: lookups for ECU 7 with codes 1 and 2 give one
     * entry, ecuId 7, holding two codes whose description and displayCode are unset.
     */
    static List<ManufacturerFaultCodes> asInterpretedData(List<DtcInterpreterRequestLookups> request) {
        if (request == null) {
            return new ArrayList<>();
        }

        List<ManufacturerFaultCodes> ret = new ArrayList<>(request.size());
        for (DtcInterpreterRequestLookups r : request) {
            ManufacturerFaultCodes i = getFromEcuId(r.getEcuId(), ret);
            i.numericFaultCodes = new ArrayList<>();
            for (DtcInterpreterRequestNumericFaultCodes numericFaultCodes : r.getNumericFaultCodes()) {
                ManufacturerFaultCode code = new ManufacturerFaultCode();
                code.faultCode = numericFaultCodes.getFaultCode();
                i.numericFaultCodes.add(code);
            }
        }
        return ret;
    }

    /**
     * Linear search on ecuId; on a miss a new entry with only ecuId set is appended to list and
     * returned, so the call never returns null but does change list.
     */
    private static ManufacturerFaultCodes getFromEcuId(long ecuId, List<ManufacturerFaultCodes> list) {
        for (ManufacturerFaultCodes mfc : list) {
            if (mfc.ecuId == ecuId) {
                return mfc;
            }
        }
        ManufacturerFaultCodes newOne = new ManufacturerFaultCodes();
        newOne.ecuId = ecuId;
        list.add(newOne);
        return newOne;
    }

    /**
     * Mutates ret in place, and a null interpreted list leaves it unchanged. A definition matches
     * first by ECU id, then by fault code compared as int, and fills only the first code with that
     * value.
     */
    static void combine(List<ManufacturerFaultCodes> ret, List<DtcInterpreterResponseDtcDefinitions> interpreted) {
        if (interpreted != null) {
            for (DtcInterpreterResponseDtcDefinitions res : interpreted) {
                // Example: a definition with ecuId 7 and faultCode 2 fills code 2 of the ECU 7
                // entry; one for an ECU absent from ret appends a new entry whose
                // numericFaultCodes stays null, so nothing is filled.
                ManufacturerFaultCodes fc = getFromEcuId(res.getEcuId(), ret);
                if (fc != null && fc.numericFaultCodes != null) {
                    for (ManufacturerFaultCode f : fc.numericFaultCodes) {
                        if (f.faultCode == res.getFaultCode().intValue()) {
                            f.description = res.getDescription();
                            f.displayCode = res.getDisplayCode();
                            break;
                        }
                    }
                }
            }
        }

    }

}
