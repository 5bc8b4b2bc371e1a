/*
 * Gson-mapped container grouping three lists of entries under the numeric, stored and pending
 * keys; numeric uses VehicleDataDtcNumericItem with an Integer code, while the other two share
 * VehicleDataDTCLevel1Item with a String code. Any list absent from the JSON stays null rather
 * than empty.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model;

import com.solraria.rvd.mobile_sdk.internal.utils.DeepStringBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class VehicleDataDtcItem
{
    @SerializedName(value = "numeric")
    private List<VehicleDataDtcNumericItem> numeric;

    @SerializedName(value = "stored")
    private List<VehicleDataDTCLevel1Item> stored;

    @SerializedName(value = "pending")
    private List<VehicleDataDTCLevel1Item> pending;

    /**
     * Returns the live list, so callers that add or remove entries change this object's equals and
     * hashCode results.
     */
    public List<VehicleDataDtcNumericItem> getNumeric()
    {
        return numeric;
    }

    public void setNumeric(List<VehicleDataDtcNumericItem> numeric)
    {
        this.numeric = numeric;
    }

    public List<VehicleDataDTCLevel1Item> getStored()
    {
        return stored;
    }

    public void setStored(List<VehicleDataDTCLevel1Item> stored)
    {
        this.stored = stored;
    }

    public List<VehicleDataDTCLevel1Item> getPending()
    {
        return pending;
    }

    public void setPending(List<VehicleDataDTCLevel1Item> pending)
    {
        this.pending = pending;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleDataDtcItem that = (VehicleDataDtcItem) o;
        // List equality is element-wise and order-sensitive, so the same entries in a different
        // order compare unequal, and a null list never equals an empty one.
        return Objects.equals(numeric, that.numeric) && Objects.equals(stored, that.stored) && Objects.equals(pending, that.pending);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(numeric, stored, pending);
    }

    @Override
    public String toString()
    {
        DeepStringBuilder sb = new DeepStringBuilder("VehicleDataDtcItem{");
        sb.append("numeric=").append(numeric);
        sb.append(", stored=").append(stored);
        sb.append(", pending=").append(pending);
        sb.append('}');
        return sb.toString();
    }
}
