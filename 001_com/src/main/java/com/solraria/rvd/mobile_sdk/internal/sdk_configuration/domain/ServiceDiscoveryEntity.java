/*
 * Carries the endpoint values returned by service discovery as eight String fields, one per
 * service key. It has plain getters and setters that do no validation on set. Field and accessor
 * names keep their underscored form. isAnyFieldIsEmpty is the only completeness check, and
 * toString prints every field.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain;

/**
 * No constructor is declared, so each instance starts with all fields null and is filled in
 * through the setters.
 */
public class ServiceDiscoveryEntity {
    private String master_data;
    private String apd;
    private String dcs;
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

    public String getDcs() {
        return dcs;
    }

    public void setDcs(String dcs) {
        this.dcs = dcs;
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
     * Returns true when any of seven fields is null. data_router is not checked, and an empty
     * string counts as present, so an entity whose only null field is data_router still returns
     * false.
     */
    public boolean isAnyFieldIsEmpty(){
       return (this.getApd() == null)     ||
            (this.getBinding() == null)     ||
            (this.getDcs() == null)         ||
            (this.getHdp() == null)         ||
            (this.getGeolocation_resolver() == null) ||
            (this.getMaster_data() == null)         ||
            (this.getReports() == null);
    }

    @Override
    public String toString() {
        return "ServiceDiscoveryEntity{" +
                "master_data='" + master_data + '\'' +
                ", apd='" + apd + '\'' +
                ", dcs='" + dcs + '\'' +
                ", binding='" + binding + '\'' +
                ", hdp='" + hdp + '\'' +
                ", reports='" + reports + '\'' +
                ", data_router='" + data_router + '\'' +
                ", geolocation_resolver='" + geolocation_resolver + '\'' +
                '}';
    }
}
