/*
 * Gson target for the downloaded SD JSON, in which each of the eight services is an object whose
 * endpoint string holds that service's base URL. GetModelFromUrlRunnable parses the response body
 * into this class, and ServiceDiscoveryDataMapper converts it into the entity the SDK uses. A
 * service missing from the JSON leaves its field null, which ServiceDiscovery then logs as a
 * missing endpoint if the mapped URL ends up empty.
 */
package com.solraria.rvd.mobile_sdk.internal.network.sd;

public class ServiceDiscoveryBackendModel {

    private Service master_data;
    private Service apd;
    private Service dcs;
    private Service binding;
    private Service hdp;
    private Service reports;
    private Service data_router;
    private Service geolocation_resolver;

    public Service getMaster_data() {
        return master_data;
    }

    public void setMaster_data(Service master_data) {
        this.master_data = master_data;
    }

    public Service getApd() {
        return apd;
    }

    public void setApd(Service apd) {
        this.apd = apd;
    }

    public Service getDcs() {
        return dcs;
    }

    public void setDcs(Service dcs) {
        this.dcs = dcs;
    }

    public Service getBinding() {
        return binding;
    }

    public void setBinding(Service binding) {
        this.binding = binding;
    }

    public Service getHdp() {
        return hdp;
    }

    public void setHdp(Service hdp) {
        this.hdp = hdp;
    }

    public Service getReports() {
        return reports;
    }

    public void setReports(Service reports) {
        this.reports = reports;
    }

    public Service getData_router() {
        return data_router;
    }

    public void setData_router(Service data_router) {
        this.data_router = data_router;
    }

    public Service getGeolocation_resolver() {
        return geolocation_resolver;
    }

    public void setGeolocation_resolver(Service geolocation_resolver) {
        this.geolocation_resolver = geolocation_resolver;
    }

    /**
     * Wraps one URL in the JSON shape {"endpoint": ...}; the no-argument constructor lets Gson
     * create the object before setting endpoint.
     */
    public static class Service {

        private String endpoint;

        public Service() {}

        public Service(String endpoint) {
            this.endpoint = endpoint;
        }

        public String getEndpoint() {
            return endpoint;
        }

        public void setEndpoint(String endpoint) {
            this.endpoint = endpoint;
        }

        @Override
        public String toString() {
            return "Service{" +
                    "endpoint='" + endpoint + '\'' +
                    '}';
        }
    }
}
