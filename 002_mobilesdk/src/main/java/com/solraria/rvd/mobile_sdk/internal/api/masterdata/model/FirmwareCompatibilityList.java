/*
 * A plain list of compatibility details. Its text form is the list's usual bracketed text with the
 * class name in front.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import java.util.ArrayList;

/**
 * FirmwareCompatibilityList: the JSON array of the latest firmware details for a device.
 */
public class FirmwareCompatibilityList extends ArrayList<FirmwareCompatibilityDetail> {

    @Override
    public String toString() {
        return "class FirmwareCompatibilityList " + super.toString();
    }
}
