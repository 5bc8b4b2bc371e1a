/*
 * Holds one downloaded DTC snapshot together with the flag that says whether it is to be sent
 * encrypted. Both fields are protected, so subclasses read them directly.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.model.DTCData;

/**
 * DTC data item with its encryption flag
 */
public class DTCDataItem {

    public static String TAG = DTCDataItem.class.getSimpleName();

    /**
     * Defaults to false until setEncrypted is called.
     */
    protected boolean encrypted;
    protected DTCData dtcData;

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(final boolean encrypted) {
        this.encrypted = encrypted;
    }

    public DTCData getDtcData() {
        return dtcData;
    }

    public void setDtcData(final DTCData dtcData) {
        this.dtcData = dtcData;
    }
}
