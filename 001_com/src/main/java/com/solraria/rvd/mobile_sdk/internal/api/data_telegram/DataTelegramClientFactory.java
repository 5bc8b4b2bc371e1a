/*
 * Creates CustomClient instances backed by CustomRESTClient; the URL becomes the client's base
 * URL, and the three-argument form uses a prepared ApiClient instead of building one.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_telegram;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;

import java.net.URL;

/**
 * Factory class of {@link CustomClient}.
 */
public class DataTelegramClientFactory {

    public static CustomClient create(@NonNull Context context, URL url) {
        return new CustomRESTClient(context, url);
    }

    public static CustomClient create(@NonNull Context context, URL url, ApiClient apiClient) {
        return new CustomRESTClient(context, url, apiClient);
    }
}
