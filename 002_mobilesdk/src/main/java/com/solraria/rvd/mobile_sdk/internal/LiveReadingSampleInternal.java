package com.solraria.rvd.mobile_sdk.internal;

import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.LiveReadingUnit;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterBuffer;

import java.util.Arrays;

/**
 * LiveReadingSampleInternal is public LiveReadingSample extention with internal fields.
 */
public class LiveReadingSampleInternal extends LiveReadingSample implements DataRouterBuffer.BufferedItem {

    /** flag that indicate that pairs in value field are encrypted*/
    public final boolean encrypted;
    /** additional data in addition to encrypted data, such as IV*/
    public final byte[] params;
    /** The raw vehicle data response */
    private final byte[] response;

    /**
     * The arrays are stored as given, not copied.
     */
    public LiveReadingSampleInternal(LiveReadingId pid, long time, String value, LiveReadingUnit unit, boolean valueWithoutUnit, byte[] response, byte[] params, boolean encrypted) {
        super(pid, time, value, unit, valueWithoutUnit);
        this.response = response;
        this.encrypted = encrypted;
        this.params = params;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("LiveReadingSampleInternal{");
        sb.append("encrypted=").append(encrypted);
        // Arrays.toString prints "null" for a null array instead of throwing.
        sb.append(", params=").append(Arrays.toString(params));
        // The raw response bytes appear in full in this string, so anything that logs this object
        // logs them too.
        sb.append(", response=").append(Arrays.toString(response));
        sb.append(", pid=").append(pid);
        sb.append(", time=").append(time);
        sb.append(", value='").append(value).append('\'');
        sb.append(", unit=").append(unit);
        sb.append(", valueWithoutUnit=").append(valueWithoutUnit);
        sb.append('}');
        return sb.toString();
    }
}
