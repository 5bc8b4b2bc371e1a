/*
 * Holds the outcome of validating one parameter as three strings that Gson maps to the keys in the
 * SerializedName annotations. Every field starts null and can be filled only through its setter.
 * Equality, hashing and the text form all cover the same three fields, so two results are equal
 * exactly when their name, reference and sampled values all match.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

/**
 * Result of the manual validation of one live parameter: the value read from the vehicle and the
 * value the user saw.
 */
public class ParameterValidationResultData {

    @SerializedName("parameterName")
    private String parameterName = null;

    @SerializedName("referenceValue")
    private String referenceValue = null;

    @SerializedName("sampledValue")
    private String sampledValue = null;

    public void setParameterName(String parameterName) {
        this.parameterName = parameterName;
    }

    public void setReferenceValue(String referenceValue) {
        this.referenceValue = referenceValue;
    }

    public void setSampledValue(String sampledValue) {
        this.sampledValue = sampledValue;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        // getClass() is compared instead of using instanceof, so a subclass instance never equals
        // a plain result and equals stays symmetric.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ParameterValidationResultData that = (ParameterValidationResultData) o;
        return Objects.equals(this.parameterName, that.parameterName) && Objects.equals(this.referenceValue, that.referenceValue) && Objects.equals(this.sampledValue, that.sampledValue);
    }

    @Override
    public int hashCode() {
        return Objects.hash(parameterName, referenceValue, sampledValue);
    }

    @Override
    public String toString() {
        return "class ParameterValidationResultData {\n    parameterName: " + parameterName + "\n    referenceValue: " + referenceValue + "\n    sampledValue: " + sampledValue + "\n}";
    }
}
