/*
 * Declares the Realm accessor pairs for a service discovery record, holding one String per named
 * service.
 */
package io.realm;

public interface ServiceDiscoveryLSModelRealmProxyInterface {
    /**
     * The accessor names keep the snake_case field names as they stand, so renaming a field
     * changes these names.
     */
    public String realmGet$master_data();
    public void realmSet$master_data(String value);
    public String realmGet$apd();
    public void realmSet$apd(String value);
    public String realmGet$dcs();
    public void realmSet$dcs(String value);
    public String realmGet$binding();
    public void realmSet$binding(String value);
    public String realmGet$hdp();
    public void realmSet$hdp(String value);
    public String realmGet$reports();
    public void realmSet$reports(String value);
    public String realmGet$data_router();
    public void realmSet$data_router(String value);
    public String realmGet$geolocation_resolver();
    public void realmSet$geolocation_resolver(String value);
}
