/*
 * Declares the Realm accessor pairs for stored vehicle data: a long date and the data as a String.
 */
package io.realm;

public interface VehicleDataLSModelRealmProxyInterface {
    public long realmGet$date();
    public void realmSet$date(long value);
    public String realmGet$vehicleData();
    public void realmSet$vehicleData(String value);
}
