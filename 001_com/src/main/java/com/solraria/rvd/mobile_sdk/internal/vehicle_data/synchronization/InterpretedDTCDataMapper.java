/*
 * Converts lookup requests into the per-ECU ManufacturerFaultCodes list, then copies interpreter
 * descriptions into that same list in place. asInterpretedData builds the list and combine fills
 * it, matching each definition by ECU id and numeric fault code.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization;

import com.solraria.rvd.mobile_sdk.ManufacturerFaultCode;
import com.solraria.rvd.mobile_sdk.ManufacturerFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestLookups;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequestNumericFaultCodes;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponseDtcDefinitions;

import java.util.ArrayList;
import java.util.List;

class InterpretedDTCDataMapper {


    /**
     * Only numeric codes are copied, so an ECU with only bitmapped codes or no codes gets an empty
     * list; a null input yields null.
     */
    static List<ManufacturerFaultCodes> asInterpretedData(List<DtcInterpreterRequestLookups> request) {
        if (request == null) return null;

        List<ManufacturerFaultCodes> ret = new ArrayList<ManufacturerFaultCodes>(request.size());
        for (DtcInterpreterRequestLookups r : request) {
            ManufacturerFaultCodes codes = getFromEcuId(r.getEcuId(), ret);
            codes.numericFaultCodes = new ArrayList<>();
            for (DtcInterpreterRequestNumericFaultCodes numericFaultCodes : r.getNumericFaultCodes()) {
                ManufacturerFaultCode code = new ManufacturerFaultCode();
                code.faultCode = numericFaultCodes.getFaultCode();
                codes.numericFaultCodes.add(code);
            }
        }

        return ret;
    }

    /**
     * Linear search by ECU id that appends a new entry when none matches, so combine also adds
     * ECUs that appear only in the response.
     */
    private static ManufacturerFaultCodes getFromEcuId(long ecuId, List<ManufacturerFaultCodes> list) {
        for (ManufacturerFaultCodes mfc : list) {
            if (mfc.ecuId == ecuId) return mfc;
        }
        ManufacturerFaultCodes newOne = new ManufacturerFaultCodes();
        newOne.ecuId = ecuId;
        list.add(newOne);
        return newOne;
    }

    static void combine(List<ManufacturerFaultCodes> ret, List<DtcInterpreterResponseDtcDefinitions> interpreted) {
        if (interpreted != null) {
            for (DtcInterpreterResponseDtcDefinitions res : interpreted) {
                ManufacturerFaultCodes fc = getFromEcuId(res.getEcuId(), ret);

                // Entries created here for unrequested ECUs have no numeric list and are skipped.
                if (fc != null && fc.numericFaultCodes != null) {
                    for (ManufacturerFaultCode f : fc.numericFaultCodes) {
                        // The loop breaks after the first match, so if two codes in one ECU are
                        // equal, only the first gets the description.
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
