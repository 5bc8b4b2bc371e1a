package com.solraria.rvd.mobile_sdk.internal.api.binding;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.KTypeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MenuItemsResponse;

/**
 * Client for browsing k-type menus: list the manufacturers, step through menu lists by
 * displayGroup, then resolve a menu item to its k-type number. The binding must not be null, since
 * it forms part of the request path.
 */
public interface KtypeClient extends IClient {

    /**
     * Get the available k-type manufacturers.
     * @param binding binding key provided by the BINDING_KEY variable
     * @param locale the user locale
     * @param callback the response from backend as {@link MenuItemsResponse}
     */
    void getKTypeManufacturers(@NonNull String binding, String locale, TApiCallback<MenuItemsResponse> callback);

    /**
     * Get the k-types for an manufacturer. The manufacturer is selected with selectedItem: the menuItemId from the getKTypeManufacturers()-Method.
     * The next list to navigate is defined with displayGroup.
     *
     * @param binding binding key provided by the BINDING_KEY variable
     * @param selectedItem menuItemId of a manufacturer of an lower item OR menuItemId of an upper item
     * @param displayGroup the next list to navigate
     * @param locale the user locale
     * @param callback the response from backend as {@link MenuItemsResponse}
     */
    void getKTypeMenuList(@NonNull String binding, String selectedItem, Integer displayGroup, String locale, TApiCallback<MenuItemsResponse> callback);

    /**
     * Get the selected KType identified by th menuItemId from the getKTypeMenuList()-Method.
     * @param binding binding key provided by the BINDING_KEY variable
     * @param menuItemId menuItemId of a manufacturer of an lower item
     * @param locale the user locale
     * @param callback the response from backend as {@link KTypeResponse}
     */
    void getKTypeNumber(@NonNull String binding, String menuItemId, String locale, TApiCallback<KTypeResponse> callback);
}
