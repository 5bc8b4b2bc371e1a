/*
 * Declares the Realm accessor pairs for a firmware check result. It compares the device's firmware
 * and bootloader versions with the latest ones and records download URLs for each image.
 */
package io.realm;

public interface FirmwareCheckEntityLSModelRealmProxyInterface {
    public String realmGet$deviceFirmwareVersion();
    public void realmSet$deviceFirmwareVersion(String value);
    public String realmGet$deviceBootloaderVersion();
    public void realmSet$deviceBootloaderVersion(String value);
    public String realmGet$latestFirmwareVersion();
    public void realmSet$latestFirmwareVersion(String value);
    public String realmGet$latestBootloaderVersion();
    public void realmSet$latestBootloaderVersion(String value);
    public String realmGet$latestSBLVersion();
    public void realmSet$latestSBLVersion(String value);
    /**
     * Both update flags are primitive booleans, so they read false rather than null when never
     * set.
     */
    public boolean realmGet$canFirmwareUpdateBeMade();
    public void realmSet$canFirmwareUpdateBeMade(boolean value);
    public boolean realmGet$canBootloaderUpdateBeMade();
    public void realmSet$canBootloaderUpdateBeMade(boolean value);
    /**
     * The three URL fields are plain Strings, with no format enforced by these accessors.
     */
    public String realmGet$latestAPPdlUrl();
    public void realmSet$latestAPPdlUrl(String value);
    public String realmGet$latestPBLdlUrl();
    public void realmSet$latestPBLdlUrl(String value);
    public String realmGet$latestSBLdlUrl();
    public void realmSet$latestSBLdlUrl(String value);
}
