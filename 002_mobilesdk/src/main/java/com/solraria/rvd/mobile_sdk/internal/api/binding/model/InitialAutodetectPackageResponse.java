/*
 * Response that carries the initial autodetect trees: a header, a binding id, a coverage release
 * number and a list of package entries, all read and written by Gson. The packages list starts
 * empty, so addPackagesItem works on a new object, while packages and setPackages swap in the
 * caller's list by reference. equals compares coverageRelease, header and packages, and hashCode
 * hashes the same three. bindingReference therefore affects neither; it shows up only in toString
 * and its own accessors.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * This contains the initial autodetect trees for multiple ECU types.
 */
@ApiModel(description = "This contains the initial autodetect trees for multiple ECU types. ")
public class InitialAutodetectPackageResponse {

    /**
     * No initializer, so header stays null until it is set or the JSON supplies "header".
     */
    @SerializedName("header")
    private AutodetectPackageHeader header;

    /**
     * the id of the current binding configuration
     */
    @SerializedName("bindingId")
    private String bindingReference =null;

    /**
     * Boxed, so an absent "coverageRelease" stays null rather than becoming 0.
     */
    @SerializedName("coverageRelease")
    private Integer coverageRelease = null;

    /**
     * Initialized here, so a payload without "packages" still gives an empty list; an explicit
     * JSON null replaces it with null.
     */
    @SerializedName("packages")
    private List<InitialAutodetectPackageResponsePackages> packages= new ArrayList<>() ;

    public InitialAutodetectPackageResponse coverageRelease(Integer coverageRelease) {
        this.coverageRelease = coverageRelease;
        return this;
    }

    /**
     * The devices must add this to each request. The server checks, that the current coverage in its DB has the same version as specified here.
     * @return coverageRelease
     */
    @ApiModelProperty(example = "null", value = "The devices must add this to each request. The server checks, that the current coverage in its DB has the same version as specified here. ")
    public Integer getCoverageRelease() {
        return coverageRelease;
    }

    public void setCoverageRelease(Integer coverageRelease) {
        this.coverageRelease = coverageRelease;
    }

    /** the id of the current binding configuration */
    public String getbindingReference() { return bindingReference; }
    public void setbindingReference(String bindingReference) { this.bindingReference = bindingReference; }

    public InitialAutodetectPackageResponse packages(List<InitialAutodetectPackageResponsePackages> packages) {
        this.packages = packages;
        return this;
    }

    /**
     * Appends to the list currently held; it throws NullPointerException if packages or
     * setPackages stored null.
     */
    public InitialAutodetectPackageResponse addPackagesItem(InitialAutodetectPackageResponsePackages packagesItem) {
        this.packages.add(packagesItem);
        return this;
    }

    /**
     * Get packages
     * @return packages
     */
    @ApiModelProperty(example = "null", value = "")
    public List<InitialAutodetectPackageResponsePackages> getPackages() {
        return packages;
    }

    public void setPackages(List<InitialAutodetectPackageResponsePackages> packages) {
        this.packages = packages;
    }

    public AutodetectPackageHeader getHeader() {
            return header;
        }

    public void setHeader(AutodetectPackageHeader header) {
        this.header = header;
    }

    @Override
    public boolean equals(java.lang.Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        InitialAutodetectPackageResponse initialAutodetectPackageResponse = (InitialAutodetectPackageResponse) o;
        // Two responses that differ only in bindingReference compare equal here.
        return Objects.equals(this.coverageRelease, initialAutodetectPackageResponse.coverageRelease) && Objects.equals(this.header, initialAutodetectPackageResponse.header) && Objects
            .equals(this.packages, initialAutodetectPackageResponse.packages);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, though in a different order, so
        // objects that are equal still get equal hashes.
        return Objects.hash(coverageRelease, packages, header);
    }

    @Override
    public String toString() {

        StringBuilder sb = new StringBuilder();
        sb.append("class InitialAutodetectPackageResponse {\n");

        sb.append("    coverageRelease: ").append(toIndentedString(coverageRelease)).append("\n");
        sb.append("    bindingReference: ").append(toIndentedString(bindingReference)).append("\n");
        // The header is rendered by its own toString, and toIndentedString indents any line breaks
        // in it by four spaces.
        sb.append("    header: ").append(toIndentedString(header)).append("\n");
        sb.append("    packages: ").append(toIndentedString(packages)).append("\n");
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
        return o.toString().replace("\n", "\n    ");
    }

}
