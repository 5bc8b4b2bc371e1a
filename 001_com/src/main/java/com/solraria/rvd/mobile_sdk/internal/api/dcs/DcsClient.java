/*
 * Defines a callback-based DCS client that uploads an already serialized telegram JSON for a given
 * oem and application.
 */
package com.solraria.rvd.mobile_sdk.internal.api.dcs;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;

/**
 * Interface for the DCS API client.
 */
public interface DcsClient extends IClient {

    void put(String oem, String application, String dataTelegramJson, TApiCallback<Void> callback);

}
