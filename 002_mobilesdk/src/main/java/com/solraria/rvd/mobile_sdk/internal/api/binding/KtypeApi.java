package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.KTypeResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.MenuItemsResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * API interface for k-type.
 */
public interface KtypeApi {

    /**
     * Get the available k-type manufacturers.
     *
     * @param binding binding key provided by the BINDING_KEY variable
     * @param locale the user locale
     * @return the manufacturers as {@link MenuItemsResponse}
     */
    @GET("binding/{bindingReference}/ktype/manufacturers")
    Call<MenuItemsResponse> getKTypeManufacturers(@Path("bindingReference") String binding,
                                                  @Query("locale") String locale);

    /**
     * Get the k-types for an manufacturer. The manufacturer is selected with MenuItemId, get from the getKTypeManufacturers-Method.
     * The next list to navigate is defined with DisplayGroup.
     *
     * @param binding binding key provided by the BINDING_KEY variable
     * @param menuItemId menuItemId of a manufacturer of an lower item
     * @param displayGroup the next list to navigate
     * @param locale the user locale
     * @return the menu items as {@link MenuItemsResponse}
     */
    @GET("binding/{bindingReference}/ktype/menu/item/{selectedItem}/displaygroup/{displayGroup}")
    Call<MenuItemsResponse> getKTypeMenuList(@Path("bindingReference") String binding,
                                             @Path("selectedItem") String menuItemId,
                                             @Path("displayGroup") Integer displayGroup,
                                             @Query("locale") String locale);

    /**
     * Get the selected K-Type identified by th MenuItemId from the getKTypeMenuList-Method or any recent list.
     *
     * @param binding binding key provided by the BINDING_KEY variable
     * @param menuItemId menuItemId of a manufacturer of an lower item
     * @param locale the user locale
     * @return the k-type as {@link KTypeResponse}
     */
    @GET("binding/{bindingReference}/ktype/number/{menuItemId}")
    Call<KTypeResponse> getKTypeNumber(@Path("bindingReference") String binding,
                                       @Path("menuItemId") String menuItemId,
                                       @Query("locale") String locale);
}
