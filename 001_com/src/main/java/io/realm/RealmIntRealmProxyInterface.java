/*
 * Declares the Realm accessor pair for a wrapped int, used as the element type of
 * RealmList<RealmInt> fields.
 */
package io.realm;

public interface RealmIntRealmProxyInterface {
    public int realmGet$integer();
    public void realmSet$integer(int value);
}
