/*
 * Walks the k-type vehicle menu of the binding service: manufacturers first, then nested menu
 * lists chosen by a menu item id and display group, and finally the k-type number for a chosen
 * item. Each method builds a KtypeApi call, enqueues it and forwards the result or Throwable to
 * the caller's TApiCallback, so all three return before the answer arrives. The api proxy built in
 * the constructor is the only shared state.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.AbstractClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClient;
import com.solraria.rvd.mobile_sdk.internal.api.ApiClientFactory;
import com.solraria.rvd.mobile_sdk.internal.api.RetrofitCallback;
import com.solraria.rvd.mobile_sdk.internal.api.ServiceType;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.KTypeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MenuItemsResponse;

import retrofit2.Call;

public class KtypeRESTClient extends AbstractClient implements KtypeClient {

    private KtypeApi api;

    KtypeRESTClient(Context ctx) {
        this(ctx, null);
    }

    KtypeRESTClient(Context ctx, ApiClient apiClient) {
        // With no ApiClient given, a binding-service client is built from ctx; the one-argument
        // constructor always takes this path.
        if(apiClient == null) {
            apiClient = ApiClientFactory.createApiClient(ctx, ServiceType.BINDING);
        }
        api = apiClient.createService(KtypeApi.class);
    }

    @Override
    public void getKTypeManufacturers(@NonNull String binding, String locale, final TApiCallback<MenuItemsResponse> callback) {
        // locale goes out as a query parameter, and Retrofit drops it from the URL when it is
        // null.
        Call<MenuItemsResponse> call = api.getKTypeManufacturers(binding, locale);
        call.enqueue(new RetrofitCallback<MenuItemsResponse>() {
            @Override
            public void onResponse2(MenuItemsResponse obj) {
                // A null callback is allowed and turns the request into one whose result is
                // discarded.
                if (callback != null) {
                    callback.onSuccess(obj);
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
    public void getKTypeMenuList(@NonNull String binding, String selectedItem, Integer displayGroup, String locale, final TApiCallback<MenuItemsResponse> callback) {
        // selectedItem and displayGroup fill path segments, so item "42" with group 3 yields
        // ktype/menu/item/42/displaygroup/3 under the binding path.
        Call<MenuItemsResponse> call = api.getKTypeMenuList(binding, selectedItem, displayGroup, locale);
        call.enqueue(new RetrofitCallback<MenuItemsResponse>() {
            @Override
            public void onResponse2(MenuItemsResponse obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
    public void getKTypeNumber(@NonNull String binding, String menuItemId,String locale, final TApiCallback<KTypeResponse> callback) {
        // menuItemId is placed in the path as ktype/number/{menuItemId}, and the response is
        // passed through unchanged.
        Call<KTypeResponse> call =  api.getKTypeNumber(binding, menuItemId, locale);
        call.enqueue(new RetrofitCallback<KTypeResponse>() {
            @Override
            public void onResponse2(KTypeResponse obj) {
                if (callback != null) {
                    callback.onSuccess(obj);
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
