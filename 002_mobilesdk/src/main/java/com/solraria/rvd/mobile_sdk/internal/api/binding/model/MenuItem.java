/*
 * Holds one menu entry as read by Gson: an id and a list of display texts, both readable only
 * through getters. Equality and the hash use both fields.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.List;

/**
 * One entry of a K-type menu (manufacturer, model or engine).
 */
public class MenuItem {

    /**
     * The id stays a string, so it is passed on exactly as it was received.
     */
    @SerializedName("id")
    private String id = null;

    /**
     * The texts shown for the entry; for engines the first is the engine type and the last the
     * engine code.
     */
    @SerializedName("texts")
    private List<String> texts = null;

    @ApiModelProperty(example = "null", value = "ID of the menu item.")
    public String getId() {
        return id;
    }

    @ApiModelProperty(example = "null", value = "Texts of the menu item.")
    public List<String> getTexts() {
        // Returns the live list, which is null when the reply had no texts key.
        return texts;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MenuItem that = (MenuItem) o;
        return Objects.equals(this.id, that.id) && Objects.equals(this.texts, that.texts);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, texts);
    }

    @Override
    public String toString() {
        // The texts list prints on one line through its own toString.
        return "class MenuItem {\n    id: " + id + "\n    texts: " + texts + "\n}";
    }
}
