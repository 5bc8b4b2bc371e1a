/*
 * Mutable fault-code record with three public fields; getDTCDefinitions copies them into a
 * DtcInterpreterResponseDtcDefinitions for the binding API model.
 */
package com.solraria.rvd.mobile_sdk;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponseDtcDefinitions;

/**
 * Representation of the manufacturer fault code
 */
public class ManufacturerFaultCode {

    public int faultCode;
    public String displayCode;
    public String description;

    @Override
    public String toString() {
        return "ManufacturerFaultCode{" +
                "fault=" + faultCode +
                ", display='" + displayCode + '\'' +
                ", desc='" + description + '\'' +
                '}';
    }

    /**
     * Builds a new definition object on each call and passes displayCode, faultCode and
     * description through their setters.
     */
    public DtcInterpreterResponseDtcDefinitions getDTCDefinitions() {
        DtcInterpreterResponseDtcDefinitions definition = new DtcInterpreterResponseDtcDefinitions();
        definition.setDisplayCode(this.displayCode);
        definition.setFaultCode(this.faultCode);
        definition.setDescription(this.description);
        return definition;
    }
}
