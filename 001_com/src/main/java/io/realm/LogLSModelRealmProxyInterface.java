/*
 * Declares the Realm accessor pairs for one stored log record. It holds time, component code,
 * level, tags, process reference and message.
 */
package io.realm;

public interface LogLSModelRealmProxyInterface {
    public long realmGet$time();
    public void realmSet$time(long value);
    public String realmGet$componentCode();
    public void realmSet$componentCode(String value);
    /**
     * The level is a byte, matching the type stored by the log configuration accessors.
     */
    public byte realmGet$level();
    public void realmSet$level(byte value);
    public String realmGet$tags();
    public void realmSet$tags(String value);
    public String realmGet$processRef();
    public void realmSet$processRef(String value);
    public String realmGet$msg();
    public void realmSet$msg(String value);
}
