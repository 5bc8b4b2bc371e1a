/*
 * Realm-persisted record of the service discovery endpoints, one nullable string per service, with
 * plain getters and setters. ServiceDiscoveryDataMapper builds fresh copies of it. The static
 * update method instead overwrites an existing record in place from a domain entity.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.ServiceDiscoveryEntity;

import io.realm.RealmObject;

/**
 * As a RealmObject subclass, instances obtained from a Realm are live, managed objects. A managed
 * instance's setters may only be called inside a write transaction.
 */
public class ServiceDiscoveryLSModel extends RealmObject {

    /**
     * The field names match the entity's setter names one to one. The mapper and update depend on
     * this pairing, so adding a service means adding it in all of those places.
     */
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
     * Null fields still print inside the quotes as text, for example apd='null', so an unset value
     * is shown the same way as the literal string "null".
     */
    @Override
    public String toString() {
        return "ServiceDiscoveryLSModel{" +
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

    /**
     * Overwrites every field, including with nulls, so an entity that lacks an endpoint clears the
     * stored one. The NonNull annotations are not checked at run time, and a null u throws a
     * NullPointerException on its first getter call.
     */
    public static void update(@NonNull ServiceDiscoveryLSModel realmObj, @NonNull ServiceDiscoveryEntity u) {
        realmObj.setApd(u.getApd());
        realmObj.setBinding(u.getBinding());
        realmObj.setDcs(u.getDcs());
        realmObj.setHdp(u.getHdp());
        realmObj.setMaster_data(u.getMaster_data());
        realmObj.setReports(u.getReports());
        realmObj.setData_router(u.getData_router());
        realmObj.setGeolocation_resolver(u.getGeolocation_resolver());
    }
}
