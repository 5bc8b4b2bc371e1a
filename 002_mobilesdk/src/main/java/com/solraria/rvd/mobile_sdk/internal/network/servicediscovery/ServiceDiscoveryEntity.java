/*
 * Holds one URL per backend service as plain mutable strings, written by the mapper and the
 * configurator, where null means the service was not discovered; toString lists all seven fields
 * for logging.
 */
package com.solraria.rvd.mobile_sdk.internal.network.servicediscovery;

public class ServiceDiscoveryEntity {
    private String master_data;
    /**
     * The mapper stores a base URL here, but after maybeInit it holds the full authenticate URL,
     * or a stored override that replaces it.
     */
    private String apd;
    private String binding;
    private String hdp;
    private String reports;
    private String data_router;
    private String geolocation_resolver;

    public String getMaster_data() {
        return master_data;
    }

    public void setMaster_data(String master_data) {
        this.master_data = master_data;
    }

    public String getApd() {
        return apd;
    }

    public void setApd(String apd) {
        this.apd = apd;
    }

    public String getBinding() {
        return binding;
    }

    public void setBinding(String binding) {
        this.binding = binding;
    }

    public String getHdp() {
        return hdp;
    }

    public void setHdp(String hdp) {
        this.hdp = hdp;
    }

    public String getReports() {
        return reports;
    }

    public void setReports(String reports) {
        this.reports = reports;
    }

    public String getData_router() {
        return data_router;
    }

    public void setData_router(String data_router) {
        this.data_router = data_router;
    }

    public String getGeolocation_resolver() {
        return geolocation_resolver;
    }

    public void setGeolocation_resolver(String geolocation_resolver) {
        this.geolocation_resolver = geolocation_resolver;
    }

    /**
     * Each value is wrapped in quotes through string concatenation, so a null field prints as
     * 'null', not as an empty value.
     */
    @Override
    public String toString() {
        return "ServiceDiscoveryEntity{" +
                "master_data='" + master_data + '\'' +
                ", apd='" + apd + '\'' +
                ", binding='" + binding + '\'' +
                ", hdp='" + hdp + '\'' +
                ", reports='" + reports + '\'' +
                ", data_router='" + data_router + '\'' +
                ", geolocation_resolver='" + geolocation_resolver + '\'' +
                '}';
    }
}
