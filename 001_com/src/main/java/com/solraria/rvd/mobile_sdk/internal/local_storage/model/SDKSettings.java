/*
 * Realm-stored record of three strings: the paired device's MAC address and serial, and the
 * selected application's UUID. Each field starts as null and has a plain getter and setter that
 * store whatever they are given, null included. toString prints all three for logging. Nothing
 * here limits the number of stored records.
 */
package com.solraria.rvd.mobile_sdk.internal.local_storage.model;

import io.realm.RealmObject;

public class SDKSettings extends RealmObject {
    private String pairedDeviceMAC;
    private String pairedDeviceSerial;
    private String selectedApplicationUuid;

    /**
     * The no-argument constructor is what Realm uses to create instances.
     */
    public SDKSettings() {
    }

    public String getPairedDeviceMAC() {
        return pairedDeviceMAC;
    }

    public void setPairedDeviceMAC(String pairedDeviceMAC) {
        this.pairedDeviceMAC = pairedDeviceMAC;
    }

    public String getPairedDeviceSerial() {
        return pairedDeviceSerial;
    }

    public void setPairedDeviceSerial(String pairedDeviceSerial) {
        this.pairedDeviceSerial = pairedDeviceSerial;
    }

    public String getSelectedApplicationUuid() {
        return selectedApplicationUuid;
    }

    public void setSelectedApplicationUuid(String selectedApplicationUuid) {
        this.selectedApplicationUuid = selectedApplicationUuid;
    }

    @Override
    public String toString() {
        return "SDKSettings{" +
                "pairedDeviceMAC='" + pairedDeviceMAC + '\'' +
                ", pairedDeviceSerial='" + pairedDeviceSerial + '\'' +
                ", selectedApplicationUuid='" + selectedApplicationUuid + '\'' +
                '}';
    }
}
