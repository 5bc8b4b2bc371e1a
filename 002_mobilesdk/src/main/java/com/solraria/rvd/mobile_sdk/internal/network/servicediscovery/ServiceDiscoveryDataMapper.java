/*
 * Converts the backend discovery model into a flat ServiceDiscoveryEntity. Each service's endpoint
 * string is copied only when that service entry exists and its endpoint is non-empty. Absent or
 * empty entries leave the field null, and a null input returns null instead of an entity.
 */
package com.solraria.rvd.mobile_sdk.internal.network.servicediscovery;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class ServiceDiscoveryDataMapper {
    public static ServiceDiscoveryEntity toEntity(final ServiceDiscoveryBackendModel model) {

        if (model == null) {
            return null;
        }

        ServiceDiscoveryEntity ret = new ServiceDiscoveryEntity();

        // For example, a binding entry with an empty endpoint leaves binding null, which maybeInit
        // then logs as a missing endpoint.
        if (model.getApd() != null && Utils.isNotEmpty(model.getApd().getEndpoint())) {
            ret.setApd(model.getApd().getEndpoint());
        }

        if (model.getBinding() != null && Utils.isNotEmpty(model.getBinding().getEndpoint())) {
            ret.setBinding(model.getBinding().getEndpoint());
        }

        if (model.getHdp() != null && Utils.isNotEmpty(model.getHdp().getEndpoint())) {
            ret.setHdp(model.getHdp().getEndpoint());
        }

        if (model.getMaster_data() != null && Utils.isNotEmpty(model.getMaster_data().getEndpoint())) {
            ret.setMaster_data(model.getMaster_data().getEndpoint());
        }

        if (model.getReports() != null && Utils.isNotEmpty(model.getReports().getEndpoint())) {
            ret.setReports(model.getReports().getEndpoint());
        }

        if (model.getData_router() != null && Utils.isNotEmpty(model.getData_router().getEndpoint())) {
            ret.setData_router(model.getData_router().getEndpoint());
        }

        if (model.getGeolocation_resolver() != null && Utils.isNotEmpty(model.getGeolocation_resolver().getEndpoint())) {
            ret.setGeolocation_resolver(model.getGeolocation_resolver().getEndpoint());
        }

        return ret;
    }
}
