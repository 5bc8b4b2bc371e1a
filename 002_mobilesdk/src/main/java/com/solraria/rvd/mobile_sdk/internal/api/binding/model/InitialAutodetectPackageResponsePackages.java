/*
 * Holds one autodetect package: its order number and an array of encoded tree lines. Because data
 * is an array, equals, hashCode and toString go through Arrays, so two packages with equal
 * contents compare equal and print their elements.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import java.util.Arrays;

/**
 * One initial autodetect tree; trees with the same order belong to one group.
 */
public class InitialAutodetectPackageResponsePackages {

    /**
     * Boxed, so a missing order stays null, and any sorting by order has to handle that.
     */
    @SerializedName("order")
    private Integer order = null;

    @SerializedName("data")
    private String[] data;

    /**
     * Position of this package in the autodetect procedure; lower goes first.
     * @return order
     */
    @ApiModelProperty(example = "null", value = "Position of this package in the autodetect procedure.")
    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * The Base64-encoded lines of the tree.
     * @return data
     */
    @ApiModelProperty(example = "null", value = "The Base64-encoded lines of the tree.")
    public String[] getData() {
        // Returns the stored array itself, so writing into it changes this package.
        return data;
    }

    public void setData(String[] data) {
        this.data = data;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InitialAutodetectPackageResponsePackages that = (InitialAutodetectPackageResponsePackages) o;
        // Plain equals on arrays compares identity, so without Arrays.equals two reads of the same
        // JSON would never be equal.
        return Objects.equals(this.order, that.order) && Arrays.equals(this.data, that.data);
    }

    @Override
    public int hashCode() {
        // Passes the array's content hash as a single value, matching the element-by-element
        // equals.
        return Objects.hash(order, Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class InitialAutodetectPackageResponsePackages {\n");
        sb.append("    order: ").append(order).append("\n");
        sb.append("    data: ").append(Arrays.toString(data)).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
