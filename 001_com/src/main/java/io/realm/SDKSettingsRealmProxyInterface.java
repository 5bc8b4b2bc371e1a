/*
 * Declares the Realm accessor pairs for SDK settings: the paired device's MAC and serial, and the
 * selected application uuid.
 */
package io.realm;

public interface SDKSettingsRealmProxyInterface {
    public String realmGet$pairedDeviceMAC();
    public void realmSet$pairedDeviceMAC(String value);
    public String realmGet$pairedDeviceSerial();
    public void realmSet$pairedDeviceSerial(String value);
    public String realmGet$selectedApplicationUuid();
    public void realmSet$selectedApplicationUuid(String value);
}
