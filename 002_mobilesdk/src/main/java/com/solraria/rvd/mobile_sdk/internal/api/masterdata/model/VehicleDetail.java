/*
 * Holds the vehicle facts the master data service returns: eight strings from the VIN to k_type,
 * each mapped to its snake_case key. Only getters exist, so values arrive through Gson and stay
 * null when a key is missing. The model year is kept as a string, so it is passed on exactly as
 * sent. equals and hashCode span all eight fields, and toString lists each field on its own line.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

/**
 * VehicleDetail: the vehicle currently assigned to a device.
 */
public class VehicleDetail {

    @SerializedName("vin")
    private String vin = null;

    @SerializedName("make")
    private String make = null;

    @SerializedName("model")
    private String model = null;

    @SerializedName("model_year")
    private String modelYear = null;

    @SerializedName("fuel_type")
    private String fuelType = null;

    @SerializedName("engine_type")
    private String engineType = null;

    @SerializedName("engine_code")
    private String engineCode = null;

    @SerializedName("k_type")
    private String kType = null;

    @ApiModelProperty(example = "null", value = "the unique VIN of the vehicle")
    public String getVin() {
        return vin;
    }

    @ApiModelProperty(example = "null", value = "the make")
    public String getMake() {
        return make;
    }

    @ApiModelProperty(example = "null", value = "the model")
    public String getModel() {
        return model;
    }

    @ApiModelProperty(example = "null", value = "the model year")
    public String getModelYear() {
        return modelYear;
    }

    @ApiModelProperty(example = "null", value = "the fuel type")
    public String getFuelType() {
        return fuelType;
    }

    @ApiModelProperty(example = "null", value = "the engine type")
    public String getEngineType() {
        return engineType;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public String getkType() {
        return kType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VehicleDetail vehicleDetail = (VehicleDetail) o;
        // Two details are equal only if all eight fields match. A record with the same VIN but a
        // different make or engine code counts as a different vehicle.
        return Objects.equals(vin, vehicleDetail.vin) && Objects.equals(make, vehicleDetail.make) && Objects.equals(model, vehicleDetail.model) && Objects.equals(modelYear, vehicleDetail.modelYear) && Objects.equals(fuelType, vehicleDetail.fuelType) && Objects.equals(engineType, vehicleDetail.engineType) && Objects.equals(engineCode, vehicleDetail.engineCode) && Objects.equals(kType, vehicleDetail.kType);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals checks, so equal details always hash alike.
        return Objects.hash(vin, make, model, modelYear, fuelType, engineType, engineCode, kType);
    }

    @Override
    public String toString() {
        // Each field is appended as is, since all are single-line strings. A null field prints as
        // null.
        StringBuilder sb = new StringBuilder();
        sb.append("class VehicleDetail {\n");
        sb.append("    vin: ").append(vin).append("\n");
        sb.append("    make: ").append(make).append("\n");
        sb.append("    model: ").append(model).append("\n");
        sb.append("    modelYear: ").append(modelYear).append("\n");
        sb.append("    fuelType: ").append(fuelType).append("\n");
        sb.append("    engineType: ").append(engineType).append("\n");
        sb.append("    engineCode: ").append(engineCode).append("\n");
        sb.append("    kType: ").append(kType).append("\n");
        sb.append("}");
        return sb.toString();
    }
}
