/*
 * Gson-mapped record for one entry of the stored and pending lists in VehicleDataDtcItem, binding
 * short JSON keys to descriptive field names. It matches VehicleDataDtcNumericItem field for field
 * except that the flt value is kept here as a String rather than an Integer.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class VehicleDataDTCLevel1Item
{
    @SerializedName(value = "sta")
    private Integer dtcStatu;

    @SerializedName(value = "ecu")
    private Integer ecuIdentificationCode;

    @SerializedName(value = "pid")
    private Integer parameterId;

    @SerializedName(value = "typ")
    private Integer dtcType;

    /**
     * Stored exactly as received; no Base64 check or decoding happens in this class.
     */
    @SerializedName(value = "flt")
    private String faultCodeAsBase64;

    public Integer getDtcStatu()
    {
        return dtcStatu;
    }

    public void setDtcStatu(Integer dtcStatu)
    {
        this.dtcStatu = dtcStatu;
    }

    public Integer getEcuIdentificationCode()
    {
        return ecuIdentificationCode;
    }

    public void setEcuIdentificationCode(Integer ecuIdentificationCode)
    {
        this.ecuIdentificationCode = ecuIdentificationCode;
    }

    public Integer getParameterId()
    {
        return parameterId;
    }

    public void setParameterId(Integer parameterId)
    {
        this.parameterId = parameterId;
    }

    public Integer getDtcType()
    {
        return dtcType;
    }

    public void setDtcType(Integer dtcType)
    {
        this.dtcType = dtcType;
    }

    public String getFaultCodeAsBase64()
    {
        return faultCodeAsBase64;
    }

    public void setFaultCodeAsBase64(String faultCodeAsBase64)
    {
        this.faultCodeAsBase64 = faultCodeAsBase64;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleDataDTCLevel1Item that = (VehicleDataDTCLevel1Item) o;
        // All five fields must match, with nulls equal only to nulls; the getClass() comparison
        // means a subclass instance never equals this one.
        return Objects.equals(dtcStatu, that.dtcStatu) && Objects.equals(ecuIdentificationCode, that.ecuIdentificationCode) && Objects.equals(parameterId, that.parameterId) && Objects.equals(dtcType, that.dtcType) && Objects.equals(faultCodeAsBase64, that.faultCodeAsBase64);
    }

    @Override
    public int hashCode()
    {
        // Uses the same five fields as equals, so equal objects always get equal hashes.
        return Objects.hash(dtcStatu, ecuIdentificationCode, parameterId, dtcType, faultCodeAsBase64);
    }

    @Override
    public String toString()
    {
        // Labels use the JSON keys (sta, ecu, pid, typ, flt) rather than the field names, and
        // StringBuilder prints a null field as null.
        final StringBuilder sb = new StringBuilder("VehicleDataDTCLevel1Item{");
        sb.append("sta=").append(dtcStatu);
        sb.append(", ecu=").append(ecuIdentificationCode);
        sb.append(", pid=").append(parameterId);
        sb.append(", typ=").append(dtcType);
        sb.append(", flt='").append(faultCodeAsBase64).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
