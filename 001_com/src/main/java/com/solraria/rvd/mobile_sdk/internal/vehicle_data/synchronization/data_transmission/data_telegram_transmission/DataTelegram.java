/*
 * Read-only contract for an emission data telegram: top-level identity fields plus an array of
 * data entries, each pairing a header with payload strings. The header names the topic, encryption
 * and signature choices through the nested enums.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

/**
 * Entity class for Emission Data Telegram transmission
 */
public interface DataTelegram {

    String getSerialNumber();

    String getProtocolVersion();

    String getTimestampType();

    String getVehicleId();

    /**
     * Returns the concrete DataImpl array rather than the Data interface type.
     */
    DataImpl[] getData();

    String toString();

    interface Data {

        String[] getPayload();

        Header getHeader();

        String toString();
    }

    interface Header {

        /**
         * The item classes in this package choose between each encrypted and unencrypted pair from
         * their own encrypted flag.
         */
        enum ETopic {
            EncryptedVehicleData,
            UnEncryptedVehicleData,
            EncryptedDTC,
            UnEncryptedDTC
        }

        enum ESignatureAlgorithm {
            CMAC
        }

        enum EEncryption {
            AES_ECB_PKCS5Padding,
            AES_ECB_NoPadding,
            AES_CBC_NoPadding,
            AES_CBC_PKCS5Padding
        }

        ETopic getTopic();

        EEncryption getEncryption();

        ESignatureAlgorithm getSignatureAlgorithm();

        String getSignature();

        String toString();
    }
}
