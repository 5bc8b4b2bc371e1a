/*
 * Keeps eight vehicle description strings fixed at construction and exposes each one through a
 * getter. Only toString is overridden, so two instances with the same values are equal only when
 * they are the same object.
 */
package com.solraria.rvd.mobile_sdk;

/**
 * The vehicle the dongle is bound to: VIN, manufacturer, model, engine. Any field may be null.
 */
public class VehicleInfo {
    private final String vin;
    private final String manufacturer;
    private final String model;
    private final String modelYear;
    private final String engineType;
    private final String kType;
    private final String engineCode;
    private final String fuelType;

    /**
     * Arguments follow the field order vin, manufacturer, model, modelYear, engineType, kType,
     * engineCode, fuelType. All are strings, so swapped arguments still compile.
     */
    public VehicleInfo(String vin, String manufacturer, String model, String modelYear, String engineType, String kType, String engineCode, String fuelType) {
        this.vin = vin;
        this.manufacturer = manufacturer;
        this.model = model;
        this.modelYear = modelYear;
        this.engineType = engineType;
        this.kType = kType;
        this.engineCode = engineCode;
        this.fuelType = fuelType;
    }

    public String getVin() {
        return vin;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getModelYear() {
        return modelYear;
    }

    public String getEngineType() {
        return engineType;
    }

    /**
     * The getter name keeps the lowercase k of the field.
     */
    public String getkType() {
        return kType;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public String getFuelType() {
        return fuelType;
    }

    @Override
    public String toString() {
        // Quotes every value, so a null field shows as the word null between quotes, the same as
        // the string "null".
        return "VehicleInfo{" +
                "vin='" + vin + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", model='" + model + '\'' +
                ", modelYear='" + modelYear + '\'' +
                ", engineType='" + engineType + '\'' +
                ", kType='" + kType + '\'' +
                ", engineCode='" + engineCode + '\'' +
                ", fuelType='" + fuelType + '\'' +
                '}';
    }
}
