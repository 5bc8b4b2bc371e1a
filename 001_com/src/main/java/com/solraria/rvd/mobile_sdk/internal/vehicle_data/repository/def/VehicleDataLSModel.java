/*
 * Stores one vehicle data string in Realm, keyed by a long date. Getters and setters route through
 * realmGet$/realmSet$ accessors that a managed proxy can override. Through HasPrimaryKey the key
 * is reported as the name "date" together with the current date value.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def;

import com.solraria.rvd.mobile_sdk.internal.local_storage.model.HasPrimaryKey;

import io.realm.RealmObject;
import io.realm.VehicleDataLSModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Class represents stored vehicle data.
 * Implementation is related with {@link io.realm.Realm}
 */
public class VehicleDataLSModel extends RealmObject implements HasPrimaryKey<Long>,
        VehicleDataLSModelRealmProxyInterface {

    /**
     * key name for the id field
     */
    public static final String FIELD_NAME_ID = "date";

    private long date;

    private String vehicleData;

    public VehicleDataLSModel() {
        // Context injection runs only for a RealmObjectProxy instance; objects made with new skip
        // it.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    //region Setters & Getters

    public long getDate() {
        return realmGet$date();
    }

    public void setDate(long date) {
        realmSet$date(date);
    }

    public String getVehicleData() {
        return realmGet$vehicleData();
    }

    public void setVehicleData(String vehicleData) {
        realmSet$vehicleData(vehicleData);
    }

    @Override
    public Long getPKValue() {
        // Autoboxed from the primitive date, so the key is never null, and two records with the
        // same date have the same key.
        return realmGet$date();
    }

    @Override
    public String getPKName() {
        return FIELD_NAME_ID;
    }
    //endregion Setters & Getters

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public String realmGet$vehicleData() {
        return vehicleData;
    }

    @Override
    public void realmSet$vehicleData(String vehicleData) {
        this.vehicleData = vehicleData;
    }

}
