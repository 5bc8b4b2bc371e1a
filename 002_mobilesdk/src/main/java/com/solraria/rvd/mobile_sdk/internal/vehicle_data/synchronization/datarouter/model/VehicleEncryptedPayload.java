/*
 * Gson-mapped wrapper that pairs an encryption label string with a list of VehiclePayload entries,
 * read from the encryption and payload keys; VehicleData holds one under its encrypted key. The
 * class only carries these values and neither encrypts nor decrypts anything.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model;

import com.solraria.rvd.mobile_sdk.internal.utils.DeepStringBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Objects;

public class VehicleEncryptedPayload
{
    @SerializedName(value = "encryption")
    private String encryption;

    /**
     * Same element type as the plain payload list in VehicleData, so each entry may carry ct and
     * tp values; the field name differs from its payload JSON key.
     */
    @SerializedName(value = "payload")
    private List<VehiclePayload> vehicleDataEncryptedPayloadItem;

    public String getEncryption()
    {
        return encryption;
    }

    public void setEncryption(String encryption)
    {
        this.encryption = encryption;
    }

    public List<VehiclePayload> getVehicleDataEncryptedPayloadItem()
    {
        return vehicleDataEncryptedPayloadItem;
    }

    public void setVehicleDataEncryptedPayloadItem(List<VehiclePayload> vehicleDataEncryptedPayloadItem)
    {
        this.vehicleDataEncryptedPayloadItem = vehicleDataEncryptedPayloadItem;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleEncryptedPayload that = (VehicleEncryptedPayload) o;
        // Both fields must match, and the list is compared element by element, in order, via
        // VehiclePayload.equals.
        return Objects.equals(encryption, that.encryption) && Objects.equals(vehicleDataEncryptedPayloadItem, that.vehicleDataEncryptedPayloadItem);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(encryption, vehicleDataEncryptedPayloadItem);
    }

    @Override
    public String toString()
    {
        DeepStringBuilder sb = new DeepStringBuilder("VehicleEncryptedPayload{");
        sb.append("encryption='").append(encryption).append('\'');
        sb.append(", vehicleDataEncryptedPayloadItem=").append(vehicleDataEncryptedPayloadItem);
        sb.append('}');
        return sb.toString();
    }
}
