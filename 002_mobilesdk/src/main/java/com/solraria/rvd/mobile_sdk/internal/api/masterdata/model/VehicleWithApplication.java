/*
 * Holds a vehicle's identifying and technical data together with the application it is assigned
 * to, exchanged as JSON through Gson, with each @SerializedName key bound to one field. Most
 * fields have a fluent method that returns this, a getter and a void setter, while engineCode and
 * kType have only the getter and setter. The fluent market method writes countryOfInstallation, so
 * the value goes out under country_of_installation whichever way it was set. equals and hashCode
 * both cover all twelve fields, and toString prints them one per line.
 */
package com.solraria.rvd.mobile_sdk.internal.api.masterdata.model;

import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.google.gson.annotations.SerializedName;

import io.swagger.annotations.ApiModelProperty;

import org.joda.time.DateTime;

/**
 * VehicleWithApplication
 */

@SuppressWarnings("WeakerAccess")
public class VehicleWithApplication {

    /**
     * Stored exactly as given, with no length or format check, so case and whitespace differences
     * make two vehicles unequal.
     */
    @SerializedName("vin")
    private String vin = null;

    @SerializedName("application")
    private String application = null;

    @SerializedName("license_plate_number")
    private String licensePlateNumber = null;

    @SerializedName("make")
    private String make = null;

    /**
     * Only market and setCountryOfInstallation write this field. The JSON key is fixed by the
     * annotation, so renaming the Java methods does not change what is read or written.
     */
    @SerializedName("country_of_installation")
    private String countryOfInstallation = null;

    @SerializedName("model")
    private String model = null;

    /**
     * Model year is kept as a String, so a value such as "2019" is never parsed or range-checked,
     * and non-numeric text is stored as given.
     */
    @SerializedName("model_year")
    private String modelYear = null;

    @SerializedName("fuel_type")
    private String fuelType = null;

    @SerializedName("engine_type")
    private String engineType = null;

    @SerializedName("engine_code")
    private String engineCode = null;

    /**
     * Gson uses the annotation key k_type. The accessor names getkType and setkType keep the
     * field's lower-case k.
     */
    @SerializedName("k_type")
    private String kType = null;

    /**
     * Holds whatever Joda DateTime instance Gson or a caller supplies, including null. Its zone
     * and chronology take part in equals through the DateTime value itself.
     */
    @SerializedName("creation_date")
    private DateTime creationDate = null;

    /**
     * Leaves all twelve fields null until Gson or the caller fills them in.
     */
    public VehicleWithApplication() {
    }

    public VehicleWithApplication vin(String vin) {
        // Assigns the field and returns this, so new
        // VehicleWithApplication().vin(v).application(a).make(m) builds the object in one chained
        // expression.
        this.vin = vin;
        return this;
    }

    /**
     * Get vin
     *
     * @return vin
     */
    @ApiModelProperty(example = "null", value = "the unique VIN of the vehicle")

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public VehicleWithApplication application(String application) {
        this.application = application;
        return this;
    }

    /**
     * UUID of application to which this vehicle will be assigned to.
     *
     * @return application
     */
    @ApiModelProperty(example = "null", value = "the UUID of the application to which this vehicle should be assigned to")

    public String getApplication() {
        return application;
    }

    public void setApplication(String application) {
        this.application = application;
    }

    public VehicleWithApplication licensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
        return this;
    }

    /**
     * The number on the vehicle's license plate
     *
     * @return licensePlateNumber
     */
    @ApiModelProperty(example = "null", value = "the license plate number")

    public String getLicensePlateNumber() {
        return licensePlateNumber;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public VehicleWithApplication make(String make) {
        this.make = make;
        return this;
    }

    /**
     * Car make
     *
     * @return make
     */
    @ApiModelProperty(example = "null", value = "the make")

    public String getMake() {
        return make;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public VehicleWithApplication market(String market) {
        // The parameter is called market, but its value lands in countryOfInstallation.
        // getCountryOfInstallation returns it, and the JSON carries it under
        // country_of_installation.
        this.countryOfInstallation = market;
        return this;
    }

    /**
     * The country in which the vehicle was installed.
     *
     * @return countryOfInstallation
     */
    @ApiModelProperty(example = "null", value = "the countryOfInstallation or country")

    public String getCountryOfInstallation() {
        return countryOfInstallation;
    }

    public void setCountryOfInstallation(String countryOfInstallation) {
        this.countryOfInstallation = countryOfInstallation;
    }

    public VehicleWithApplication model(String model) {
        this.model = model;
        return this;
    }

    /**
     * Car model
     *
     * @return model
     */
    @ApiModelProperty(example = "null", value = "the model")

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public VehicleWithApplication modelYear(String modelYear) {
        this.modelYear = modelYear;
        return this;
    }

    /**
     * Car model year
     *
     * @return modelYear
     */
    @ApiModelProperty(example = "null", value = "the model year")

    public String getModelYear() {
        return modelYear;
    }

    public void setModelYear(String modelYear) {
        this.modelYear = modelYear;
    }

    public VehicleWithApplication fuelType(String fuelType) {
        this.fuelType = fuelType;
        return this;
    }

    /**
     * Fuel type
     *
     * @return fuelType
     */
    @ApiModelProperty(example = "null", value = "the fuel type")

    public String getFuelType() {
        return fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public VehicleWithApplication engineType(String engineType) {
        this.engineType = engineType;
        return this;
    }

    /**
     * Engine type
     *
     * @return engineType
     */
    @ApiModelProperty(example = "null", value = "the engine type")

    public String getEngineType() {
        return engineType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public VehicleWithApplication creationDate(DateTime creationDate) {
        this.creationDate = creationDate;
        return this;
    }

    /**
     * Creation date of the vehicle.
     *
     * @return creationDate
     */
    @ApiModelProperty(example = "null", value = "Creation date of the vehicle.")

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        // Replaces the stored reference outright. DateTime is immutable in Joda, so a caller
        // cannot change the stored value afterwards through that reference.
        this.creationDate = creationDate;
    }

    public String getEngineCode() {
        return engineCode;
    }

    public void setEngineCode(String engineCode) {
        this.engineCode = engineCode;
    }

    public String getkType() {
        return kType;
    }

    public void setkType(String kType) {
        this.kType = kType;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Because getClass() is compared, only objects of exactly this class can be equal, which
        // keeps the relation symmetric.
        if (o == null || getClass() != o.getClass()) return false;

        VehicleWithApplication vehicleWithApplication = (VehicleWithApplication) o;
        // Every one of the twelve fields must match, with kType and engineCode checked last. The
        // same twelve feed hashCode, so equal vehicles hash alike.
        return Objects.equals(vin, vehicleWithApplication.vin) && Objects.equals(application, vehicleWithApplication.application) && Objects.equals(licensePlateNumber, vehicleWithApplication.licensePlateNumber) && Objects.equals(make, vehicleWithApplication.make) && Objects.equals(countryOfInstallation, vehicleWithApplication.countryOfInstallation) && Objects.equals(model, vehicleWithApplication.model) && Objects.equals(modelYear, vehicleWithApplication.modelYear) && Objects.equals(fuelType, vehicleWithApplication.fuelType) && Objects.equals(engineType, vehicleWithApplication.engineType) && Objects.equals(creationDate, vehicleWithApplication.creationDate) && Objects.equals(kType, vehicleWithApplication.kType) && Objects.equals(engineCode, vehicleWithApplication.engineCode);
    }

    @Override
    public int hashCode() {
        // Lists the fields in a different order than equals does. What keeps the two methods
        // consistent is that the set of fields is the same.
        return Objects.hash(vin, application, licensePlateNumber, make, countryOfInstallation, model, modelYear, fuelType, engineType, creationDate, engineCode, kType);
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("class VehicleWithApplication {\n");

        sb.append("    vin: ").append(toIndentedString(vin)).append("\n");
        sb.append("    application: ").append(toIndentedString(application)).append("\n");
        sb.append("    licensePlateNumber: ").append(toIndentedString(licensePlateNumber)).append("\n");
        sb.append("    make: ").append(toIndentedString(make)).append("\n");
        sb.append("    countryOfInstallation: ").append(toIndentedString(countryOfInstallation)).append("\n");
        sb.append("    model: ").append(toIndentedString(model)).append("\n");
        sb.append("    modelYear: ").append(toIndentedString(modelYear)).append("\n");
        sb.append("    fuelType: ").append(toIndentedString(fuelType)).append("\n");
        sb.append("    engineType: ").append(toIndentedString(engineType)).append("\n");
        sb.append("    engineCode: ").append(toIndentedString(engineCode)).append("\n");
        sb.append("    kType: ").append(toIndentedString(kType)).append("\n");
        // Printed after engineCode and kType, so the field order in the output differs from the
        // order of the field declarations.
        sb.append("    creationDate: ").append(toIndentedString(creationDate)).append("\n");
        sb.append("}");
        return sb.toString();
    }

    /**
     * Convert the given object to string with each line indented by 4 spaces
     * (except the first line).
     */

    private String toIndentedString(Object o) {
        if (o == null) {
            return "null";
        }
        // Each line break in a value gains four spaces after it, so a multi-line value lines up
        // under its label. A null field prints as null.
        return o.toString().replace("\n", "\n    ");
    }

}
