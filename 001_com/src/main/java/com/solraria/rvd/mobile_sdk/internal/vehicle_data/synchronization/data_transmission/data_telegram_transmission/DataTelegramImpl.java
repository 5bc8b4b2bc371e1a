/*
 * Mutable implementation of DataTelegram: identity strings and an array of data entries, set
 * through plain setters and read through the interface. The capitalised field names are kept as
 * they stand, alongside the matching getters and setters.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import java.util.Arrays;

/**
 * DataTelegram object, see: {@link DataTelegram}
 */
public class DataTelegramImpl implements DataTelegram {

    private String SerialNumber;

    private String ProtocolVersion;

    private String TimestampType;

    private String VehicleId;

    /**
     * Typed as the concrete DataImpl array, matching the interface's getter.
     */
    private DataImpl[] Data;

    @Override
    public String getSerialNumber() {
        return this.SerialNumber;
    }

    public void setSerialNumber(String SerialNumber) {
        this.SerialNumber = SerialNumber;
    }

    @Override
    public String getProtocolVersion() {
        return this.ProtocolVersion;
    }

    public void setProtocolVersion(String ProtocolVersion) {
        this.ProtocolVersion = ProtocolVersion;
    }

    @Override
    public String getTimestampType() {
        return this.TimestampType;
    }

    public void setTimestampType(String TimestampType) {
        this.TimestampType = TimestampType;
    }

    @Override
    public String getVehicleId() {
        return this.VehicleId;
    }

    public void setVehicleId(String VehicleId) {
        this.VehicleId = VehicleId;
    }

    @Override
    public DataImpl[] getData() {
        return this.Data;
    }

    public void setData(DataImpl[] Data) {
        this.Data = Data;
    }

    @Override
    public String toString() {
        // Labelled VehicleData, not DataTelegram; the Data array is printed element by element
        // through each DataImpl's own toString.
        return "VehicleData{" +
                "SerialNumber='" + SerialNumber + '\'' +
                ", ProtocolVersion='" + ProtocolVersion + '\'' +
                ", TimestampType='" + TimestampType + '\'' +
                ", VehicleId='" + VehicleId + '\'' +
                ", Data=" + Arrays.toString(Data) +
                '}';
    }
}
