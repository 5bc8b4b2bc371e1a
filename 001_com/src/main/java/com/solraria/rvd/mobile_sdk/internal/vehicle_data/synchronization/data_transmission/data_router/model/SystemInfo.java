/*
 * Gson-mapped description of a software component: its name, stage, API version, component version
 * and a nested additional-info object, each exposed through plain getters and setters that do no
 * validation.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class SystemInfo {

    /**
     * The JSON key comes from SerializedName exactly as spelled here, so renaming the Java field
     * changes nothing on the wire, while editing this string changes the key that is written and
     * read.
     */
    @SerializedName("additonal_info")
    @Expose
    private AdditonalInfo additonalInfo;
    @SerializedName("component_name")
    @Expose
    private String componentName;
    @SerializedName("stage_name")
    @Expose
    private String stageName;
    @SerializedName("api_version")
    @Expose
    private String apiVersion;
    @SerializedName("component_version")
    @Expose
    private String componentVersion;

    public AdditonalInfo getAdditonalInfo() {
        return additonalInfo;
    }

    public void setAdditonalInfo(AdditonalInfo additonalInfo) {
        this.additonalInfo = additonalInfo;
    }

    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getComponentVersion() {
        return componentVersion;
    }

    public void setComponentVersion(String componentVersion) {
        this.componentVersion = componentVersion;
    }

    /**
     * Declares no fields, so an instance serializes as an empty JSON object; as a non-static inner
     * class, constructing one directly needs an enclosing SystemInfo instance.
     */
    public class AdditonalInfo {

    }
}
