/*
 * Live reading sample extended with an encryption flag and the raw parameter bytes, and usable as
 * a BufferedItem.
 */
package com.solraria.rvd.mobile_sdk.internal;

import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.DongleUnit;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.BufferedItem;

public class LiveReadingSampleInternal extends LiveReadingSample implements BufferedItem {
    public boolean encrypted;
    /**
     * Held by reference rather than copied, and left out of toString.
     */
    public byte[] params;


    /**
     * The first five arguments go to LiveReadingSample, and encrypted and params are held here.
     */
    public LiveReadingSampleInternal(DonglePID pid, long time, String value, DongleUnit unit, boolean isParamNoUnit, byte[] params, boolean encrypted) {
        super(pid, time, value, unit, isParamNoUnit);
        this.encrypted = encrypted;
        this.params = params;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("LiveReadingSample{");
        sb.append("pid=").append(pid);
        sb.append(", time=").append(time);
        sb.append(", value='").append(value).append('\'');
        sb.append(", unit=").append(unit);
        sb.append(", encrypted=").append(encrypted);
        sb.append(", valueWithoutUnit=").append(valueWithoutUnit);
        sb.append('}');
        return sb.toString();
    }
}
