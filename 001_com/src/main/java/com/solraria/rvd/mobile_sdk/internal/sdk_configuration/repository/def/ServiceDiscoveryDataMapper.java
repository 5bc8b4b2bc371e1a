/*
 * Converts service discovery data between three shapes: the Realm record kept on the device, the
 * domain entity, and the backend model. The device record and the entity have the same eight
 * string fields, so the two package-private methods copy every field across in either direction.
 * The public backend overload instead reads each service's endpoint and copies it only when it
 * passes Utils.isNotEmpty. Every method returns null for null input.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import com.solraria.rvd.mobile_sdk.internal.network.sd.ServiceDiscoveryBackendModel;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.ServiceDiscoveryEntity;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

public class ServiceDiscoveryDataMapper {

    /**
     * Copies all eight fields with no filtering, so a null or empty string stored on the device
     * reaches the entity unchanged.
     */
    static ServiceDiscoveryEntity toEntity(ServiceDiscoveryLSModel serviceDiscoveryLSModel) {
        if (serviceDiscoveryLSModel == null) {
            return null;
        }
        final ServiceDiscoveryEntity ret = new ServiceDiscoveryEntity();
        ret.setApd(serviceDiscoveryLSModel.getApd());
        ret.setBinding(serviceDiscoveryLSModel.getBinding());
        ret.setDcs(serviceDiscoveryLSModel.getDcs());
        ret.setHdp(serviceDiscoveryLSModel.getHdp());
        ret.setMaster_data(serviceDiscoveryLSModel.getMaster_data());
        ret.setReports(serviceDiscoveryLSModel.getReports());
        ret.setData_router(serviceDiscoveryLSModel.getData_router());
        ret.setGeolocation_resolver(serviceDiscoveryLSModel.getGeolocation_resolver());
        return ret;
    }

    /**
     * Mirror of the method above. The result is created with new, not through a Realm instance, so
     * it is not attached to any Realm until a caller stores it.
     */
    static ServiceDiscoveryLSModel fromEntity(ServiceDiscoveryEntity serviceDiscoveryEntity) {
        if (serviceDiscoveryEntity == null) {
            return null;
        }
        final ServiceDiscoveryLSModel ret = new ServiceDiscoveryLSModel();
        ret.setApd(serviceDiscoveryEntity.getApd());
        ret.setBinding(serviceDiscoveryEntity.getBinding());
        ret.setDcs(serviceDiscoveryEntity.getDcs());
        ret.setHdp(serviceDiscoveryEntity.getHdp());
        ret.setMaster_data(serviceDiscoveryEntity.getMaster_data());
        ret.setReports(serviceDiscoveryEntity.getReports());
        ret.setData_router(serviceDiscoveryEntity.getData_router());
        ret.setGeolocation_resolver(serviceDiscoveryEntity.getGeolocation_resolver());
        return ret;
    }

    /**
     * The backend model wraps each service in an object that has an endpoint, and this flattens
     * each one to its endpoint string. Java picks the overload by the argument's static type, so a
     * bare null literal passed to toEntity would not compile because the call is ambiguous.
     */
    public static ServiceDiscoveryEntity toEntity(ServiceDiscoveryBackendModel serviceDiscoveryBackendModel) {
        if (serviceDiscoveryBackendModel == null) {
            return null;
        }
        final ServiceDiscoveryEntity ret = new ServiceDiscoveryEntity();
        // Each of the eight services is checked on its own. A missing service object, or an
        // endpoint that fails isNotEmpty, leaves that entity field at whatever
        // ServiceDiscoveryEntity's constructor gives it. For example, a response with only dcs and
        // reports filled sets just those two fields.
        if (serviceDiscoveryBackendModel.getApd() != null
                && Utils.isNotEmpty(serviceDiscoveryBackendModel.getApd().getEndpoint())) {
            ret.setApd(serviceDiscoveryBackendModel.getApd().getEndpoint());
        }
        if (serviceDiscoveryBackendModel.getBinding() != null
                && Utils.isNotEmpty(serviceDiscoveryBackendModel.getBinding().getEndpoint())) {
            ret.setBinding(serviceDiscoveryBackendModel.getBinding().getEndpoint());
        }
        if (serviceDiscoveryBackendModel.getDcs() != null
                && Utils.isNotEmpty(serviceDiscoveryBackendModel.getDcs().getEndpoint())) {
            ret.setDcs(serviceDiscoveryBackendModel.getDcs().getEndpoint());
        }
        if (serviceDiscoveryBackendModel.getHdp() != null
                && Utils.isNotEmpty(serviceDiscoveryBackendModel.getHdp().getEndpoint())) {
            ret.setHdp(serviceDiscoveryBackendModel.getHdp().getEndpoint());
        }
        if (serviceDiscoveryBackendModel.getMaster_data() != null
                && Utils.isNotEmpty(serviceDiscoveryBackendModel.getMaster_data().getEndpoint())) {
            ret.setMaster_data(serviceDiscoveryBackendModel.getMaster_data().getEndpoint());
        }
        if (serviceDiscoveryBackendModel.getReports() != null
                && Utils.isNotEmpty(serviceDiscoveryBackendModel.getReports().getEndpoint())) {
            ret.setReports(serviceDiscoveryBackendModel.getReports().getEndpoint());
        }
        if (serviceDiscoveryBackendModel.getData_router() != null
                && Utils.isNotEmpty(serviceDiscoveryBackendModel.getData_router().getEndpoint())) {
            ret.setData_router(serviceDiscoveryBackendModel.getData_router().getEndpoint());
        }
        if (serviceDiscoveryBackendModel.getGeolocation_resolver() != null
                && Utils.isNotEmpty(serviceDiscoveryBackendModel.getGeolocation_resolver().getEndpoint())) {
            ret.setGeolocation_resolver(serviceDiscoveryBackendModel.getGeolocation_resolver().getEndpoint());
        }
        // For non-null input the entity is always returned, even when no endpoint passed its
        // check.
        return ret;
    }
}
