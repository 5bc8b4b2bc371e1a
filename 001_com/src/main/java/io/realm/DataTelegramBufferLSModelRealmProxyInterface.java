/*
 * Declares the Realm accessor pairs for one buffered telegram: a long date, a string sample and an
 * int type.
 */
package io.realm;

public interface DataTelegramBufferLSModelRealmProxyInterface {
    public long realmGet$date();
    public void realmSet$date(long value);
    public String realmGet$sample();
    public void realmSet$sample(String value);
    public int realmGet$typeOrdinal();
    public void realmSet$typeOrdinal(int value);
}
