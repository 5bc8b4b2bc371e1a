/*
 * Declares the Realm accessor pairs for a paired device. These cover its name, MAC, serial number
 * and the versions of its application, bootloader, Bluetooth module, coverage and hardware.
 */
package io.realm;

public interface PairedDeviceLSModelRealmProxyInterface {
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * The MAC and serial number are plain Strings, with no format enforced here.
     */
    public String realmGet$mac();
    public void realmSet$mac(String value);
    public String realmGet$sn();
    public void realmSet$sn(String value);
    public String realmGet$appVersion();
    public void realmSet$appVersion(String value);
    public String realmGet$pblVersion();
    public void realmSet$pblVersion(String value);
    public String realmGet$btModuleVersion();
    public void realmSet$btModuleVersion(String value);
    public String realmGet$coverageVersion();
    public void realmSet$coverageVersion(String value);
    public String realmGet$hardwareVersion();
    public void realmSet$hardwareVersion(String value);
}
