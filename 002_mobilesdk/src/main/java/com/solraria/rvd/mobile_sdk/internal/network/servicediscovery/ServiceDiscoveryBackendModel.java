/*
 * Holds the set of service endpoints as a plain mutable bean, with one nested Service value per
 * named backend, each reduced to a single endpoint string. The fields start null and change only
 * through the setters. The getters return the stored reference as is, so a backend that was never
 * set reads back as null.
 */
package com.solraria.rvd.mobile_sdk.internal.network.servicediscovery;

public class ServiceDiscoveryBackendModel {
    /**
     * The eight fields are independent, so setting one never touches another. No copy is made, so
     * one Service instance may sit in several fields and a change to it shows up in each.
     */
    private com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service master_data;
    private com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service apd;
    private com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service dcs;
    private com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service binding;
    private com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service hdp;
    private com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service reports;
    private com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service data_router;
    private com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service geolocation_resolver;

    /**
     * Returns null when master_data was never set; check the result before calling getEndpoint on
     * it. The same holds for every getter below.
     */
    public com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service getMaster_data() {
        return master_data;
    }

    public void setMaster_data(com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service master_data) {
        this.master_data = master_data;
    }

    public com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service getApd() {
        return apd;
    }

    public void setApd(com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service apd) {
        this.apd = apd;
    }

    public com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service getDcs() {
        return dcs;
    }

    public void setDcs(com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service dcs) {
        this.dcs = dcs;
    }

    public com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service getBinding() {
        return binding;
    }

    public void setBinding(com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service binding) {
        this.binding = binding;
    }

    public com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service getHdp() {
        return hdp;
    }

    public void setHdp(com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service hdp) {
        this.hdp = hdp;
    }

    public com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service getReports() {
        return reports;
    }

    public void setReports(com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service reports) {
        this.reports = reports;
    }

    public com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service getData_router() {
        return data_router;
    }

    public void setData_router(com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service data_router) {
        this.data_router = data_router;
    }

    public com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service getGeolocation_resolver() {
        return geolocation_resolver;
    }

    public void setGeolocation_resolver(com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryBackendModel.Service geolocation_resolver) {
        this.geolocation_resolver = geolocation_resolver;
    }

    /**
     * Wraps one endpoint string and adds no checks, so an empty or null endpoint is stored exactly
     * as given.
     */
    public static class Service {
        private String endpoint;

        /**
         * Leaves endpoint null until setEndpoint is called.
         */
        public Service() {}
        public Service(String endpoint) {
            this.endpoint = endpoint;
        }

        /**
         * Returns the raw string with no default, so a Service built with the no-argument
         * constructor yields null here.
         */
        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public String toString() {
            // For example, new Service("abc").toString() gives Service{endpoint='abc'}. With a
            // null endpoint, string concatenation gives Service{endpoint='null'}, so a printed
            // 'null' may mean either a missing value or that literal text.
            return "Service{" +
                    "endpoint='" + endpoint + '\'' +
                    '}';
        }
    }
}
