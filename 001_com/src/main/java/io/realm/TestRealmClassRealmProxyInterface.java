/*
 * Declares the Realm accessor pairs for a test model with a String, an int and a boolean field.
 */
package io.realm;

public interface TestRealmClassRealmProxyInterface {
    public String realmGet$value1();
    public void realmSet$value1(String value);
    public int realmGet$value2();
    public void realmSet$value2(int value);
    public boolean realmGet$value3();
    public void realmSet$value3(boolean value);
}
