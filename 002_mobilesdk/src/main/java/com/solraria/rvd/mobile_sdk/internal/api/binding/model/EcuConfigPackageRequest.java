/*
 * Request model whose only content is a list of per-ECU entries, which Gson reads and writes under
 * the key "ecus". The no-argument constructor starts that list empty, so addEcusItem can be
 * chained at once on a new object. The ecus and setEcus methods replace the list reference without
 * copying it, so later adds write into the caller's list. equals, hashCode and toString all come
 * from that single list.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Request for a single ECU config package
 */
@ApiModel(description = "Request for a single ECU config package")
public class EcuConfigPackageRequest {

    /**
     * Gson uses this no-argument constructor when it reads, so a payload without an "ecus" key
     * still yields an empty list rather than null.
     */
    public EcuConfigPackageRequest() {
        ecus = new ArrayList<>();
    }

    @SerializedName("ecus")
    private List<EcuConfigPackageRequestEcus> ecus ;

    public EcuConfigPackageRequest ecus(List<EcuConfigPackageRequestEcus> ecus) {
        this.ecus = ecus;
        return this;
    }

    /**
     * Appends to whatever list is held now; after ecus(null) or setEcus(null) this throws
     * NullPointerException.
     */
    public EcuConfigPackageRequest addEcusItem(EcuConfigPackageRequestEcus ecusItem) {
        this.ecus.add(ecusItem);
        return this;
    }

    /**
     * Get ecus
     * @return ecus
     */
    @ApiModelProperty(example = "null", value = "")
    public List<EcuConfigPackageRequestEcus> getEcus() {
        return ecus;
    }

    public void setEcus(List<EcuConfigPackageRequestEcus> ecus) {
        this.ecus = ecus;
    }


    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EcuConfigPackageRequest ecuConfigPackageRequest = (EcuConfigPackageRequest) o;
        return Objects.equals(this.ecus, ecuConfigPackageRequest.ecus);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ecus);
    }


    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class EcuConfigPackageRequest {\n");

        sb.append("    ecus: ").append(toIndentedString(ecus)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */
    private String toIndentedString(java.lang.Object o) {
        if (o == null) {
            return "null";
        }
        // Shifts nested lines to the right, so "a\nb" becomes "a\n    b" and element output lines
        // up under the "ecus:" label.
        return o.toString().replace("\n", "\n    ");
    }

}
