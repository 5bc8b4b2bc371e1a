/*
 * Mutable holder for a telegram header: topic, encryption, signature algorithm and signature, each
 * with a getter and setter, plus a toString for logging.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

public class HeaderImpl implements DataTelegram.Header {

    /**
     * With Gson's default naming, these capitalised field names become the JSON keys exactly as
     * written.
     */
    private DataTelegram.Header.ETopic Topic;
    private DataTelegram.Header.EEncryption Encryption;
    private String Signature;
    private DataTelegram.Header.ESignatureAlgorithm SignatureAlgorithm;

    @Override
    public DataTelegram.Header.ETopic getTopic() {
        return Topic;
    }

    public void setTopic(DataTelegram.Header.ETopic topic) {
        Topic = topic;
    }

    @Override
    public DataTelegram.Header.EEncryption getEncryption() {
        return Encryption;
    }

    public void setEncryption(DataTelegram.Header.EEncryption encryption) {
        Encryption = encryption;
    }

    @Override
    public DataTelegram.Header.ESignatureAlgorithm getSignatureAlgorithm() {
        return SignatureAlgorithm;
    }

    public void setSignatureAlgorithm(DataTelegram.Header.ESignatureAlgorithm signatureAlgorithm) {
        SignatureAlgorithm = signatureAlgorithm;
    }

    @Override
    public String getSignature() {
        return Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    @Override
    public String toString() {
        // Enum values print through their toString. A field that was never set prints as 'null'
        // inside the quotes.
        return "Header{" +
                "Topic='" + Topic + '\'' +
                ", Encryption='" + Encryption + '\'' +
                ", SignatureAlgorithm='" + SignatureAlgorithm + '\'' +
                ", Signature='" + Signature + '\'' +
                '}';
    }
}
