/*
 * Gson-mapped record for one entry of the numeric list in VehicleDataDtcItem; it shares the sta,
 * ecu, pid, typ and flt keys with VehicleDataDTCLevel1Item but binds flt to an Integer. Because
 * every field is boxed, each stays null when its key is absent.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class VehicleDataDtcNumericItem
{
    @SerializedName(value = "sta")
    private Integer dtcStatus;

    @SerializedName(value = "ecu")
    private Integer ecuIdentificationCode;

    @SerializedName(value = "pid")
    private Integer parameterId;

    @SerializedName(value = "typ")
    private Integer dtcType;

    /**
     * Gson parses the JSON value directly into an int, so a flt that is non-numeric text or lies
     * outside int range makes the parse throw instead of being stored.
     */
    @SerializedName(value = "flt")
    private Integer faultCode;

    public Integer getDtcStatus()
    {
        return dtcStatus;
    }

    public void setDtcStatus(Integer dtcStatus)
    {
        this.dtcStatus = dtcStatus;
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

    public Integer getFaultCode()
    {
        return faultCode;
    }

    public void setFaultCode(Integer faultCode)
    {
        this.faultCode = faultCode;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleDataDtcNumericItem that = (VehicleDataDtcNumericItem) o;
        // Compares all five fields null-safely; an instance never equals a
        // VehicleDataDTCLevel1Item even with identical values, because getClass() must match.
        return Objects.equals(dtcStatus, that.dtcStatus) && Objects.equals(ecuIdentificationCode, that.ecuIdentificationCode) && Objects.equals(parameterId, that.parameterId) && Objects.equals(dtcType, that.dtcType) && Objects.equals(faultCode, that.faultCode);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(dtcStatus, ecuIdentificationCode, parameterId, dtcType, faultCode);
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder("VehicleDataDtcNumericItem{");
        sb.append("sta=").append(dtcStatus);
        sb.append(", ecu=").append(ecuIdentificationCode);
        sb.append(", pid=").append(parameterId);
        sb.append(", typ=").append(dtcType);
        // The Integer code is printed between single quotes like a string, and a null code prints
        // as 'null'.
        sb.append(", flt='").append(faultCode).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
