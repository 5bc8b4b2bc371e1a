/*
 * Mutable holder for the manufacturer fault codes read from one ECU, identified by ecuId; toString
 * labels the list faultCodes.
 */
package com.solraria.rvd.mobile_sdk;

import java.util.List;

/**
 * Representation of the manufacturer fault codes
 */
public class ManufacturerFaultCodes {
    public long ecuId;

    public List<ManufacturerFaultCode> numericFaultCodes;

    @Override
    public String toString() {
        return "ManufacturerFaultCodes{" +
                "ecuId=" + ecuId +
                ", faultCodes=" + numericFaultCodes +
                '}';
    }
}
