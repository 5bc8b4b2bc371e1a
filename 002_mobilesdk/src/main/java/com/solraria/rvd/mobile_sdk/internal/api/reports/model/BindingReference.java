/*
 * Gson model for the binding reference reply: the JSON field binding_reference maps to a single
 * nullable string, exposed through a getter, a setter and a debugging toString.
 */
package com.solraria.rvd.mobile_sdk.internal.api.reports.model;

import com.google.gson.annotations.SerializedName;

public class BindingReference {
    @SerializedName("binding_reference")
    private String bindingReference = null;

    public String getBindingReference() {
        return bindingReference;
    }

    public void setBindingReference(String bindingReference) {
        this.bindingReference = bindingReference;
    }

    @Override
    public String toString() {
        return "BindingReference{" +
            "bindingReference='" + bindingReference + '\'' +
            '}';
    }
}
