/*
 * Sends data telegrams to a custom endpoint whose base URL is given at construction, using a
 * CustomApi service built from an injected or newly created ApiClient. Each request passes an
 * empty @Url, which Retrofit resolves against that base URL, and results are forwarded
 * asynchronously to the caller's TApiCallback. The typed put serializes the telegram with Gson and
 * logs the request URL and body before sending.
 */
package com.solraria.rvd.mobile_sdk.internal.api.data_telegram;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission.DataTelegramImpl;
import com.google.gson.Gson;

import java.net.URL;

import retrofit2.Call;

/**
 * Client implementation for the custom data telegram API over REST.
 */
public class CustomRESTClient extends AbstractClient implements CustomClient {
    public static String TAG = CustomRESTClient.class.getSimpleName();
    /**
     * Logger scoped to network clients and tagged with this class's simple name.
     */
    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass(TAG);

    private boolean TEST_MODE = false;

    private CustomApi api;


    CustomRESTClient(Context context, URL url) {
        this(context, url, null);
    }

    CustomRESTClient(Context context, URL url, ApiClient apiClient) {
        if (apiClient == null) {
            // A null ApiClient falls back to one created for the CUSTOM service type and the
            // supplied URL, which becomes the base of every request.
            apiClient = ApiClientFactory.createApiClient(context, ServiceType.CUSTOM, url);
        }

        this.api = apiClient.createService(CustomApi.class);
    }

    @Override
    public void put(String token, DataTelegramImpl dataTelegram, final TApiCallback<Void> callback) {
        Gson gson = new Gson();
        // The token goes into the Authorization header unchanged, with no scheme prefix added
        // here.
        Call<Void> call = this.api.post("", token, gson.toJson(dataTelegram));

        // call.request() builds the request without sending it, so the resolved URL can be logged;
        // the body is serialized a second time just for the log.
        logger.atDebug().log("REQ: {}:{}", call.request().url(), gson.toJson(dataTelegram));

        if (TEST_MODE) {
            logger.atDebug().log("TEST_MODE");
            callback.onSuccess(null);

        } else {
            call.enqueue(new RetrofitCallback<Void>() {
                @Override
                public void onResponse2(Void body) {
                    if (callback != null) {
                        callback.onSuccess(body);
                    }
                }

                @Override
                public void onFailure2(Throwable t) {
                    if (callback != null) {
                        callback.onError(t);
                    }
                }
            });
        }
    }

    @Override
    public void get(final TApiCallback<String> callback) {
        // Both the path and the Authorization value are empty strings, so the request targets the
        // base URL.
        Call<String> call = this.api.get("", "");
        call.enqueue(new RetrofitCallback<String>() {
            @Override
            public void onResponse2(String body) {
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

    @Override
    public void put(String body, final TApiCallback<Void> callback) {
        // The caller's string is passed through as the body, again to the base URL with an empty
        // Authorization value.
        Call<Void> call = this.api.post("", "", body);

        call.enqueue(new RetrofitCallback<Void>() {
            @Override
            public void onResponse2(Void body) {
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }

            @Override
            public void onFailure2(Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }

}
