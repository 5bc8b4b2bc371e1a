/*
 * Mutable holder for a batch of vehicle data: a serial number, protocol version, timestamp type,
 * vehicle id and an array of Data entries. Each entry pairs string payloads with a Header naming a
 * topic and an encryption scheme. Only getters, setters and toString are present, with no
 * validation, so any field may be null. toString renders arrays through Arrays.toString, which
 * prints a null array as "null".
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.model;

import java.util.Arrays;

public class VehicleData {

    private String SerialNumber;
    private String ProtocolVersion;
    private String TimestampType;
    private String VehicleId;
    /**
     * The field and the nested class are both named Data; Java tells the type from the field by
     * context.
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

    /**
     * Stores the caller's array itself, not a copy, so later changes to it show through here.
     */
    public void setData(Data[] data) {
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

    public static class Data {

        /**
         * Payload is kept as strings; nothing here encodes or decodes it.
         */
        private String[] Payload;
        private Header Header;

        public String[] getPayload() {
            return Payload;
        }

        public void setPayload(String[] payload) {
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
     * Describes one Data entry: the topic it belongs to and how its payload is encrypted.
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
            // Enum values are wrapped in single quotes, so an unset one prints as 'null'.
            return "Header{" +
                    "Topic='" + Topic + '\'' +
                    ", Encryption='" + Encryption + '\'' +
                    '}';
        }

        /**
         * Three topics; only UnEncryptedVehicleData names unencrypted content.
         */
        public enum ETopic {
            EncryptedVehicleData, UnEncryptedVehicleData, EncryptedDTC
        }

        /**
         * Names follow the AES mode and padding pairs of Java cipher transformation strings, with
         * underscores in place of slashes; no cipher is built here.
         */
        public enum EEncryption {
            AES_ECB_PKCS5Padding, AES_ECB_NoPadding, AES_CBC_NoPadding, AES_CBC_PKCS5Padding
        }
    }
}
