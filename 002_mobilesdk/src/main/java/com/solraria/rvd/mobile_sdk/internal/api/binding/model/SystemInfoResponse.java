/*
 * Takes the data router's system info type as it is and only overrides its text form, a one-line
 * listing of the four inherited fields read through their getters.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding.model;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.SystemInfo;

/**
 * The binding service's answer to GET system/info: the same system info object the data router
 * serves at its system/info.
 */
public class SystemInfoResponse extends SystemInfo {

    @Override
    public String toString() {
        return "SystemInfoResponse{componentName=" + getComponentName() + ", stageName=" + getStageName()
                + ", apiVersion=" + getApiVersion() + ", componentVersion=" + getComponentVersion() + '}';
    }
}
