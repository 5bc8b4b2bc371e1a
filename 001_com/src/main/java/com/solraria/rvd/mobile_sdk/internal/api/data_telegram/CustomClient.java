/*
 * Defines the callback-based client for the custom telegram endpoint: two ways to send a telegram,
 * typed or as a raw string, and one read that yields the response body as a string.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_telegram;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.DataTelegramImpl;

/**
 * Interface for the custom data telegram API client.
 */
public interface CustomClient extends IClient {

    void put(String token, DataTelegramImpl dataTelegram, TApiCallback<Void> callback);

    void put(String body, TApiCallback<Void> callback);

    void get(TApiCallback<String> callback);

}
