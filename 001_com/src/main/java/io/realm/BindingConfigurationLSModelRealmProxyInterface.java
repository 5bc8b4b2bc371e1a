/*
 * Declares the Realm accessor pairs for a stored vehicle binding. It holds the VIN, binding time,
 * coverage release, subscription hash and car model, manufacturer, engine and fuel details.
 */
package io.realm;

public interface BindingConfigurationLSModelRealmProxyInterface {
    public String realmGet$vin();
    public void realmSet$vin(String value);
    /**
     * bindingSuccessDate is a primitive long and coverageRelease a primitive int, so neither can
     * hold null, unlike the String fields.
     */
    public long realmGet$bindingSuccessDate();
    public void realmSet$bindingSuccessDate(long value);
    public int realmGet$coverageRelease();
    public void realmSet$coverageRelease(int value);
    public String realmGet$subscriptionHash();
    public void realmSet$subscriptionHash(String value);
    public String realmGet$carModelId();
    public void realmSet$carModelId(String value);
    public String realmGet$carModel();
    public void realmSet$carModel(String value);
    /**
     * The model year is kept as a String, so no numeric check happens at this layer.
     */
    public String realmGet$carModelYear();
    public void realmSet$carModelYear(String value);
    public String realmGet$carManufacturerId();
    public void realmSet$carManufacturerId(String value);
    public String realmGet$carManufacturer();
    public void realmSet$carManufacturer(String value);
    public String realmGet$carEngineId();
    public void realmSet$carEngineId(String value);
    public String realmGet$carEngineType();
    public void realmSet$carEngineType(String value);
    public String realmGet$kType();
    public void realmSet$kType(String value);
    public String realmGet$carEngineCode();
    public void realmSet$carEngineCode(String value);
    public String realmGet$fuelType();
    public void realmSet$fuelType(String value);
}
