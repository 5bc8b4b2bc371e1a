/*
 * Gson-mapped entry of a payload list, binding two-letter JSON keys to fields for timestamps, a
 * raw Base64 value, unit, value, key type, ciphered text and an optional nested
 * VehicleDataDtcItem. Every field is boxed or a reference, so any key missing from the JSON leaves
 * its field null, and the class enforces no combination of fields. The accuracy field lives only
 * in memory: Gson skips it on read and write, yet equals, hashCode and toString still include it.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model;

import com.solraria.rvd.mobile_sdk.internal.utils.DeepStringBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class VehiclePayload
{
    /**
     * Kept as a string exactly as received; no date parsing or format check happens here.
     */
    @SerializedName(value = "st")
    private String timestamp;

    /**
     * Boxed, so an absent sd key yields null, which stays distinct from an offset of 0.
     */
    @SerializedName(value = "sd")
    private Integer timestampOffsetS;

    @SerializedName(value = "rv")
    private String rawValueInBase64;

    @SerializedName(value = "u")
    private Integer unit;

    @SerializedName(value = "v")
    private String value;

    @SerializedName(value = "k")
    private Integer keyType;

    /**
     * A second timestamp string and offset pair under the ft and fd keys, stored the same way as
     * st and sd with no cross-check between the two pairs.
     */
    @SerializedName(value = "ft")
    private String timestampStringF;

    @SerializedName(value = "fd")
    private Integer timestampOffsetF;

    @SerializedName(value = "ct")
    private String cipheredText;

    @SerializedName(value = "tp")
    private String typeOfEncryptedData;

    /**
     * Nested object that is null whenever the JSON entry has no dtcs key.
     */
    @SerializedName(value = "dtcs")
    private VehicleDataDtcItem dtcs;

    // Excluded from JSON serialization
    private transient Byte accuracy;

    public String getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(String timestamp)
    {
        this.timestamp = timestamp;
    }

    public Integer getTimestampOffsetS()
    {
        return timestampOffsetS;
    }

    public void setTimestampOffsetS(Integer timestampOffsetS)
    {
        this.timestampOffsetS = timestampOffsetS;
    }

    public String getRawValueInBase64()
    {
        return rawValueInBase64;
    }

    public void setRawValueInBase64(String rawValueInBase64)
    {
        this.rawValueInBase64 = rawValueInBase64;
    }

    public Integer getUnit()
    {
        return unit;
    }

    public void setUnit(Integer unit)
    {
        this.unit = unit;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String value)
    {
        this.value = value;
    }

    public Integer getKeyType()
    {
        return keyType;
    }

    public void setKeyType(Integer keyType)
    {
        this.keyType = keyType;
    }

    public String getTimestampStringF() { return timestampStringF; }

    public void setTimestampStringF(String timestampStringF) { this.timestampStringF = timestampStringF; }

    public Integer getTimestampOffsetF()
    {
        return timestampOffsetF;
    }

    public void setTimestampOffsetF(Integer timestampOffsetF)
    {
        this.timestampOffsetF = timestampOffsetF;
    }

    public String getCipheredText()
    {
        return cipheredText;
    }

    public void setCipheredText(String cipheredText)
    {
        this.cipheredText = cipheredText;
    }

    public String getTypeOfEncryptedData()
    {
        return typeOfEncryptedData;
    }

    public void setTypeOfEncryptedData(String typeOfEncryptedData)
    {
        this.typeOfEncryptedData = typeOfEncryptedData;
    }

    public VehicleDataDtcItem getDtcs()
    {
        return dtcs;
    }

    public void setDtcs(VehicleDataDtcItem dtcs)
    {
        this.dtcs = dtcs;
    }

    /**
     * Any value here comes from setAccuracy, since Gson skips transient fields by default; an
     * instance freshly read from JSON holds null.
     */
    public Byte getAccuracy()
    {
        return accuracy;
    }

    public void setAccuracy(Byte accuracy)
    {
        this.accuracy = accuracy;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehiclePayload that = (VehiclePayload) o;
        // Includes accuracy, so two payloads that serialize to identical JSON can still compare
        // unequal when their accuracy values differ.
        return Objects.equals(timestamp, that.timestamp) && Objects.equals(timestampOffsetS, that.timestampOffsetS) && Objects.equals(rawValueInBase64, that.rawValueInBase64) && Objects.equals(unit, that.unit) && Objects.equals(value, that.value) && Objects.equals(keyType, that.keyType) && Objects.equals(timestampStringF, that.timestampStringF) && Objects.equals(timestampOffsetF, that.timestampOffsetF) && Objects.equals(cipheredText, that.cipheredText) && Objects.equals(typeOfEncryptedData, that.typeOfEncryptedData) && Objects.equals(dtcs, that.dtcs) && Objects.equals(accuracy, that.accuracy);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same twelve fields as equals, accuracy included, so setting accuracy after
        // insertion into a hash-based set moves the entry to a different bucket.
        return Objects.hash(timestamp, timestampOffsetS, rawValueInBase64, unit, value, keyType, timestampStringF, timestampOffsetF, cipheredText, typeOfEncryptedData, dtcs, accuracy);
    }

    @Override
    public String toString()
    {
        // Labels are Java field names rather than JSON keys, and accuracy appears here even though
        // it never reaches JSON.
        DeepStringBuilder sb = new DeepStringBuilder("VehiclePayload{");
        sb.append("timestamp='").append(timestamp).append('\'');
        sb.append(", timestampOffsetS=").append(timestampOffsetS);
        sb.append(", rawValueInBase64='").append(rawValueInBase64).append('\'');
        sb.append(", unit=").append(unit);
        sb.append(", value='").append(value).append('\'');
        sb.append(", keyType=").append(keyType);
        sb.append(", timestampStringF='").append(timestampStringF).append('\'');
        sb.append(", timestampOffsetF=").append(timestampOffsetF);
        sb.append(", cipheredText='").append(cipheredText).append('\'');
        sb.append(", typeOfEncryptedData='").append(typeOfEncryptedData).append('\'');
        sb.append(", dtcs=").append(dtcs);
        sb.append(", accuracy=").append(accuracy);
        sb.append('}');
        return sb.toString();
    }
}
