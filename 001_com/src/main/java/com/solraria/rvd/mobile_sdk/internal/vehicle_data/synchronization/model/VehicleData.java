/*
 * Models a vehicle-data message as plain getters and setters. The message has a serial number,
 * protocol version, timestamp type, vehicle id and an array of Data entries. Each Data entry pairs
 * string payload parts with a Header that names its topic and encryption scheme through two enums.
 * toString on VehicleData runs Arrays.toString over the entries, which calls each Data.toString,
 * which in turn prints its Header. One call therefore renders the whole tree, with "null" wherever
 * a part is unset.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model;

import java.util.Arrays;

public class VehicleData {

    private String SerialNumber;
    private String ProtocolVersion;
    private String TimestampType;
    private String VehicleId;
    /**
     * The field named Data shares its name with the nested class. Java resolves type positions to
     * the class and expressions to this field.
     */
    private Data[] Data;

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getProtocolVersion() {
        return ProtocolVersion;
    }

    public void setProtocolVersion(String protocolVersion) {
        ProtocolVersion = protocolVersion;
    }

    public String getTimestampType() {
        return TimestampType;
    }

    public void setTimestampType(String timestampType) {
        TimestampType = timestampType;
    }

    public String getVehicleId() {
        return VehicleId;
    }

    public void setVehicleId(String vehicleId) {
        VehicleId = vehicleId;
    }

    public Data[] getData() {
        return Data;
    }

    public void setData(Data[] data) {
        // Stores the caller's array itself, not a copy, so later changes to that array show
        // through here.
        Data = data;
    }

    @Override
    public String toString() {
        return "VehicleData{" +
                "SerialNumber='" + SerialNumber + '\'' +
                ", ProtocolVersion='" + ProtocolVersion + '\'' +
                ", TimestampType='" + TimestampType + '\'' +
                ", VehicleId='" + VehicleId + '\'' +
                ", Data=" + Arrays.toString(Data) +
                '}';
    }

    /**
     * One entry of the message: payload strings plus the Header that describes them.
     */
    public static class Data {
        private String[] Payload;
        /**
         * Like VehicleData.Data, this field shares its name with the Header class. Context decides
         * which one is meant.
         */
        private Header Header;

        public String[] getPayload() {
            return Payload;
        }

        public void setPayload(String[] payload) {
            // The payload array is kept by reference, as with setData.
            Payload = payload;
        }

        public Header getHeader() {
            return Header;
        }

        public void setHeader(Header header) {
            Header = header;
        }

        @Override
        public String toString() {
            return "Data{" +
                    "Payload=" + Arrays.toString(Payload) +
                    ", Header=" + Header +
                    '}';
        }
    }

    /**
     * Describes one Data entry: which topic it belongs to and which AES mode and padding its
     * payload uses.
     */
    public static class Header {

        private ETopic Topic;
        private EEncryption Encryption;

        public ETopic getTopic() {
            return Topic;
        }

        public void setTopic(ETopic topic) {
            Topic = topic;
        }

        public EEncryption getEncryption() {
            return Encryption;
        }

        public void setEncryption(EEncryption encryption) {
            Encryption = encryption;
        }

        @Override
        public String toString() {
            // Wraps each enum's constant name in quotes, or prints null if unset.
            return "Header{" +
                    "Topic='" + Topic + '\'' +
                    ", Encryption='" + Encryption + '\'' +
                    '}';
        }

        /**
         * Three topics, covering encrypted and unencrypted vehicle data plus encrypted trouble
         * codes. ordinal() follows declaration order, so reordering constants changes those
         * values.
         */
        public static enum ETopic {
            EncryptedVehicleData,
            UnEncryptedVehicleData,
            EncryptedDTC
        }

        /**
         * Four AES pairings of ECB or CBC mode with PKCS5 or no padding. Renaming a constant
         * changes what toString prints.
         */
        public static enum EEncryption {
            AES_ECB_PKCS5Padding,
            AES_ECB_NoPadding,
            AES_CBC_NoPadding,
            AES_CBC_PKCS5Padding
        }
    }

}
