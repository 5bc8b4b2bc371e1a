/*
 * Realm-persisted form of a binding configuration, holding the VIN, the binding success time, the
 * coverage release, the subscription value and vehicle identity strings. Plain getters and setters
 * give Realm access to each field. The static update copies a domain entity into a managed or
 * unmanaged instance, and BindingConfigurationDataMapper.toEntity performs the reverse conversion.
 * The success date is kept as epoch milliseconds because a nullable Date is turned into a
 * primitive long.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.def;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;

import io.realm.RealmObject;

/**
 * Extending RealmObject makes each instance storable in a Realm database, and reads or writes on a
 * managed instance need that Realm's thread and, for writes, a transaction.
 */
public class BindingConfigurationLSModel extends RealmObject {

    private String vin;

    // 0 when not set
    private long bindingSuccessDate;

    private int coverageRelease;

    /**
     * Holds the value the domain entity calls subscriptionId.
     */
    private String subscriptionHash;

    private String carModelId;

    private String carModel;

    private String carModelYear;

    private String carManufacturerId;

    private String carManufacturer;

    private String carEngineId;

    private String carEngineType;

    /**
     * Filled from the entity's getCarkType and read back through getkType.
     */
    private String kType;

    private String carEngineCode;

    private String fuelType;

    /**
     * Realm needs a public no-argument constructor to create instances itself.
     */
    public BindingConfigurationLSModel() {
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public long getBindingSuccessDate() {
        return bindingSuccessDate;
    }

    public void setBindingSuccessDate(long bindingSuccessDate) {
        this.bindingSuccessDate = bindingSuccessDate;
    }

    public int getCoverageRelease() {
        return coverageRelease;
    }

    public void setCoverageRelease(int coverageRelease) {
        this.coverageRelease = coverageRelease;
    }

    public String getSubscriptionHash() {
        return subscriptionHash;
    }

    public void setSubscriptionHash(String subscriptionHash) {
        this.subscriptionHash = subscriptionHash;
    }

    public String getCarModelId() {
        return carModelId;
    }

    public void setCarModelId(String carModelId) {
        this.carModelId = carModelId;
    }

    public String getCarManufacturerId() {
        return carManufacturerId;
    }

    public void setCarManufacturerId(String carManufacturerId) {
        this.carManufacturerId = carManufacturerId;
    }

    public String getCarEngineId() {
        return carEngineId;
    }

    public void setCarEngineId(String carEngineId) {
        this.carEngineId = carEngineId;
    }

    public String getkType() {
        return kType;
    }

    public void setkType(String kType) {
        this.kType = kType;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarManufacturer() {
        return carManufacturer;
    }

    public void setCarManufacturer(String carManufacturer) {
        this.carManufacturer = carManufacturer;
    }

    public String getCarModelYear() {
        return carModelYear;
    }

    public void setCarModelYear(String carModelYear) {
        this.carModelYear = carModelYear;
    }

    public String getCarEngineType() {
        return carEngineType;
    }

    public void setCarEngineType(String carEngineType) {
        this.carEngineType = carEngineType;
    }

    public String getCarEngineCode() {
        return carEngineCode;
    }

    public void setCarEngineCode(String carEngineCode) {
        this.carEngineCode = carEngineCode;
    }

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    /**
     * Overwrites every persisted field from the entity, so no value from an earlier state survives
     * the update. The object passed in is changed in place.
     */
    public static void update(@NonNull BindingConfigurationLSModel realmObj, @NonNull BindingConfigurationEntity item) {
        realmObj.setVin(item.getVin());
        // A null date is stored as 0. A Date at exactly epoch millisecond 0 is therefore also
        // stored as 0 and read back as null by toEntity.
        realmObj.setBindingSuccessDate( item.getBindingSuccessDate() != null ? item.getBindingSuccessDate().getTime() : 0);
        realmObj.setCoverageRelease(item.getCoverageRelease());

        // The entity's subscriptionId is kept under the model's subscriptionHash name.
        realmObj.setSubscriptionHash(item.getSubscriptionId());
        realmObj.setCarModelId(item.getCarModelId());
        realmObj.setCarModel( item.getCarModel() );
        realmObj.setCarModelYear( item.getCarModelYear() );
        realmObj.setCarEngineId(item.getCarEngineId());
        realmObj.setCarEngineType(item.getCarEngineType());
        realmObj.setCarEngineCode(item.getCarEngineCode());
        realmObj.setCarManufacturerId(item.getCarManufacturerId());
        realmObj.setCarManufacturer( item.getCarManufacturer() );
        realmObj.setkType(item.getCarkType());
        realmObj.setFuelType( item.getFuelType() );
    }

}
