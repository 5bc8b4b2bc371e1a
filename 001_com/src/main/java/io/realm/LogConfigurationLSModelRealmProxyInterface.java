/*
 * Declares the single Realm accessor pair for the stored log level, held as a byte.
 */
package io.realm;

public interface LogConfigurationLSModelRealmProxyInterface {
    public byte realmGet$logLevel();
    public void realmSet$logLevel(byte value);
}
