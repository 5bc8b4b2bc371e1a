/*
 * A plain list of ECU strings. Its text form is the usual bracketed list with the class name in
 * front.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import java.util.ArrayList;

/**
 * VehicleEcuList: the JSON array of the ECUs learned for the current vehicle.
 */
public class VehicleEcuList extends ArrayList<String> {

    @Override
    public String toString() {
        return "class VehicleEcuList " + super.toString();
    }
}
