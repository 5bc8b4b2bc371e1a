/*
 * Builds Retrofit service proxies for one base URL over a shared OkHttp builder that starts from
 * the module defaults. Interceptors passed to addAuthorization go both into that builder and into
 * a map keyed by name. createService turns the builder's state at that moment into a new client,
 * so services created earlier keep the client they were built with and never see interceptors
 * added later.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.google.gson.Gson;

import org.joda.time.DateTime;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Retrofit client for one base URL. Each service is created from the OkHttp builder as it is at
 * that moment, so authorizations are added before createService.
 */
public class ApiClient {
    /**
     * Keeps insertion order. A repeated name replaces the entry here, while the builder keeps
     * every interceptor ever added, in call order.
     */
    private final Map<String, Interceptor> apiAuthorizations = new LinkedHashMap<>();
    private final OkHttpClient.Builder okBuilder;
    private final Retrofit.Builder adapterBuilder;

    /**
     * Retrofit tries converter factories in the order they were added and uses the first one that
     * accepts a type, so registering Scalars before Gson keeps String bodies away from Gson.
     */
    public ApiClient(Context ctx, String baseUrl) {
        okBuilder = OkHttpBuilderUtils.createDefault(ctx);
        // Strings (plain-text answers, pre-serialized JSON bodies) pass as they are; the rest is Gson.
        adapterBuilder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(createApiClientGson()));
    }

    /**
     * GsonUtils' hex-aware Integer/Long reading plus the dates and the challenge body.
     */
    public static Gson createApiClientGson() {
        return GsonUtils.getJson().newBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter())
                .registerTypeAdapter(ChallengeResponse.class, new ChallengeResponseTypeAdapter())
                .create();
    }

    public <S> S createService(Class<S> serviceClass) {
        // Each call builds a new OkHttpClient and points the shared Retrofit builder at it.
        return adapterBuilder.client(okBuilder.build()).build().create(serviceClass);
    }

    public ApiClient addAuthorization(String authName, Interceptor authorization) {
        apiAuthorizations.put(authName, authorization);
        okBuilder.addInterceptor(authorization);
        return this;
    }

    public Map<String, Interceptor> getApiAuthorizations() {
        return apiAuthorizations;
    }

    /**
     * Returns the live builder, so changes made through it apply to every later createService
     * call.
     */
    public OkHttpClient.Builder getOkBuilder() {
        return okBuilder;
    }
}
