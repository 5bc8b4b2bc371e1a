/*
 * Buffered live-reading entry: a payload string plus its encryption flag, stored through the
 * DataTelegramBuffer. The static helper builds the matching header from a flag alone, without
 * needing an instance.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterBuffer.BufferedItem;

/**
 * Class for disk writing of Live Reading Buffered item
 */
public class DataTelegramBufferLiveReadingDataItem implements BufferedItem {
    public static String TAG = DataTelegramBufferLiveReadingDataItem.class.getSimpleName();

    /**
     * Public despite the accessors, so callers can set it either way.
     */
    public boolean encrypted;
    public String payload;

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(final boolean encrypted) {
        this.encrypted = encrypted;
    }

    /**
     * Static method for forming Live Readings header
     */
    public static DataTelegram.Header getLiveReadingHeader(boolean isEncrypted){
        // For example, true gives EncryptedVehicleData with AES_ECB_NoPadding, and false gives
        // UnEncryptedVehicleData with the encryption left null.
        HeaderImpl header = new HeaderImpl();
        if (isEncrypted) {
            header.setTopic(DataTelegram.Header.ETopic.EncryptedVehicleData);
            header.setEncryption(DataTelegram.Header.EEncryption.AES_ECB_NoPadding);
        } else {
            header.setTopic(DataTelegram.Header.ETopic.UnEncryptedVehicleData);
            header.setEncryption(null);
        }
        return header;
    }
}
