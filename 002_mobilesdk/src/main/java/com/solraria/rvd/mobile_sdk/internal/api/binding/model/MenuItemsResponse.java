/*
 * Wraps the list of entries of one K-type menu as read by Gson, with equality and hash based on
 * that list.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of one K-type menu.
 */
public class MenuItemsResponse {

    /**
     * Starts empty, so a reply without an items key gives an empty list rather than null.
     */
    @SerializedName("items")
    private List<MenuItem> items = new ArrayList<>();

    @ApiModelProperty(example = "null", value = "")
    public List<MenuItem> getItems() {
        return items;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(this.items, ((MenuItemsResponse) o).items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(items);
    }

    @Override
    public String toString() {
        // String.valueOf turns a null list into the word null, and the replace indents the
        // multi-line text of each item by four spaces.
        return "class MenuItemsResponse {\n    items: " + String.valueOf(items).replace("\n", "\n    ") + "\n}";
    }
}
