/*
 * Plain data holder that Gson maps to and from a JSON object, with each field bound to the key
 * named in its @SerializedName annotation rather than to the Java field name. It nests the other
 * model types: the plain payload list and the encrypted wrapper both hold VehiclePayload entries,
 * and each of those may carry a VehicleDataDtcItem. Fields start null and stay null when their key
 * is missing from the input, and no setter validates or copies its argument. equals, hashCode and
 * toString cover all ten fields, so value comparison reaches down through every nested model.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model;

import com.solraria.rvd.mobile_sdk.internal.utils.DeepStringBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class VehicleData
{
    /**
     * Gson reads the JSON object's property names as the Integer keys, so a property named "3"
     * becomes key 3; HashMap equality ignores entry order.
     */
    @SerializedName(value = "decimal_places")
    private HashMap<Integer, Byte> decimalPlaces;

    @SerializedName(value = "device_serial")
    private String deviceSerial;

    @SerializedName(value = "encrypted")
    private VehicleEncryptedPayload vehicleEncryptedPayload;

    /**
     * Held alongside the encrypted wrapper; nothing in this class requires either one to be set or
     * stops both being set.
     */
    @SerializedName(value = "payload")
    private List<VehiclePayload> payload;

    @SerializedName(value = "cov_release")
    private String covRelease;

    @SerializedName(value = "vin")
    private String vin;

    /**
     * Boxed so that a missing key stays null instead of defaulting to 0.
     */
    @SerializedName(value = "tick_in_millis")
    private Integer tickInMillis;

    @SerializedName(value = "vd_version")
    private String vdVersion;

    @SerializedName(value = "customer")
    private String customer;

    @SerializedName(value = "application")
    private String application;

    /**
     * Returns the stored map itself, so changes made through it alter this object and its
     * hashCode.
     */
    public HashMap<Integer, Byte> getDecimalPlaces()
    {
        return decimalPlaces;
    }

    public void setDecimalPlaces(HashMap<Integer, Byte> decimalPlaces)
    {
        this.decimalPlaces = decimalPlaces;
    }

    public String getDeviceSerial()
    {
        return deviceSerial;
    }

    public void setDeviceSerial(String deviceSerial)
    {
        this.deviceSerial = deviceSerial;
    }

    public VehicleEncryptedPayload getVehicleEncryptedPayload()
    {
        return vehicleEncryptedPayload;
    }

    public void setVehicleEncryptedPayload(VehicleEncryptedPayload vehicleEncryptedPayload)
    {
        this.vehicleEncryptedPayload = vehicleEncryptedPayload;
    }

    public List<VehiclePayload> getPayload()
    {
        return payload;
    }

    public void setPayload(List<VehiclePayload> payload)
    {
        this.payload = payload;
    }

    public String getCovRelease()
    {
        return covRelease;
    }

    public void setCovRelease(String covRelease)
    {
        this.covRelease = covRelease;
    }

    public String getVin()
    {
        return vin;
    }

    public void setVin(String vin)
    {
        this.vin = vin;
    }

    public Integer getTickInMillis()
    {
        return tickInMillis;
    }

    public void setTickInMillis(Integer tickInMillis)
    {
        this.tickInMillis = tickInMillis;
    }

    public String getVdVersion()
    {
        return vdVersion;
    }

    public void setVdVersion(String vdVersion)
    {
        this.vdVersion = vdVersion;
    }

    public String getCustomer()
    {
        return customer;
    }

    public void setCustomer(String customer)
    {
        this.customer = customer;
    }

    public String getApplication()
    {
        return application;
    }

    public void setApplication(String application)
    {
        this.application = application;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleData that = (VehicleData) o;
        // Each Objects.equals treats two nulls as equal; list comparisons are element-wise and
        // order-sensitive, delegating to VehiclePayload.equals, while the map comparison ignores
        // order.
        return Objects.equals(decimalPlaces, that.decimalPlaces) && Objects.equals(deviceSerial, that.deviceSerial) && Objects.equals(vehicleEncryptedPayload, that.vehicleEncryptedPayload) && Objects.equals(payload, that.payload) && Objects.equals(covRelease, that.covRelease) && Objects.equals(vin, that.vin) && Objects.equals(tickInMillis, that.tickInMillis) && Objects.equals(vdVersion, that.vdVersion) && Objects.equals(customer, that.customer) && Objects.equals(application, that.application);
    }

    @Override
    public int hashCode()
    {
        // Built from mutable fields, so an instance changed after being placed in a hash-based
        // collection will no longer be found there; null fields contribute 0.
        return Objects.hash(decimalPlaces, deviceSerial, vehicleEncryptedPayload, payload, covRelease, vin, tickInMillis, vdVersion, customer, application);
    }

    @Override
    public String toString()
    {
        // Fields are printed in declaration order under their Java names, not their JSON keys, so
        // decimal_places shows as decimalPlaces.
        DeepStringBuilder sb = new DeepStringBuilder("VehicleData{");
        sb.append("decimalPlaces=").append(decimalPlaces);
        sb.append(", deviceSerial='").append(deviceSerial).append('\'');
        sb.append(", vehicleEncryptedPayload=").append(vehicleEncryptedPayload);
        sb.append(", payload=").append(payload);
        sb.append(", covRelease='").append(covRelease).append('\'');
        sb.append(", vin='").append(vin).append('\'');
        sb.append(", tickInMillis=").append(tickInMillis);
        sb.append(", vdVersion='").append(vdVersion).append('\'');
        sb.append(", customer='").append(customer).append('\'');
        sb.append(", application='").append(application).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
