/*
 * Holds a header made of a data string and a regional-restrictions flag, which Gson maps under the
 * SerializedName keys. equals, hashCode and toString each combine both fields.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

public class AutodetectPackageHeader {
    @SerializedName("data")
    private String data;
    @SerializedName("regionalRestrictionsApply")
    private Boolean regionalRestrictionsApply;

    @ApiModelProperty(example = "null", value = "")
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @ApiModelProperty(example = "false", value = "")
    public Boolean getRegionalRestrictionsApply() {
        return regionalRestrictionsApply;
    }

    public void setRegionalRestrictionsApply(Boolean regionalRestrictionsApply) {
        this.regionalRestrictionsApply = regionalRestrictionsApply;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        AutodetectPackageHeader clazz = (AutodetectPackageHeader) o;
        return Objects.equals(this.data, clazz.data) &&
                this.regionalRestrictionsApply == clazz.getRegionalRestrictionsApply();
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AutodetectPackageHeader{");
        // Only data is wrapped in single quotes; a null data prints as 'null', and a null flag
        // prints as null.
        sb.append("data='").append(data).append('\'');
        sb.append(", regionalRestrictionsApply=").append(regionalRestrictionsApply);
        sb.append('}');
        return sb.toString();
    }


    @Override
    public int hashCode() {
        // The hash is 31 times the data hash plus the flag hash, with 0 standing in for a null
        // field; for example, null data with Boolean.TRUE gives 31*0+1231 = 1231.
        int hash = data != null ? data.hashCode() : 0;
        hash = 31 * hash + (regionalRestrictionsApply != null ? regionalRestrictionsApply.hashCode() : 0);
        return hash;
    }

}
