/*
 * Pairs one SSLI string with the list of response strings gathered for it, for Gson to write under
 * ssli and responses. Both values are set once in the constructor, and no accessors exist.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One SSLI of an ECU with the Base64-encoded responses the dongle gathered for it.
 */
public class EcuConfigPackageRequestEcusSsli {

    @SerializedName("ssli")
    private String ssli;

    @SerializedName("responses")
    private List<String> responses;

    public EcuConfigPackageRequestEcusSsli(String ssli, List<String> responses) {
        this.ssli = ssli;
        // Keeps the caller's list itself, so later changes to that list show up in the serialized
        // request and in equals and hashCode.
        this.responses = responses;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EcuConfigPackageRequestEcusSsli that = (EcuConfigPackageRequestEcusSsli) o;
        return Objects.equals(ssli, that.ssli) && Objects.equals(responses, that.responses);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ssli, responses);
    }

    @Override
    public String toString() {
        return "EcuConfigPackageRequestEcusSsli{ssli=" + ssli + ", responses=" + responses + '}';
    }
}
