/*
 * Declares the realmGet$/realmSet$ accessor pairs through which Realm reads and writes an
 * application entity: uuid, parameter list, license policy, description and tag.
 */
package io.realm;

import com.solraria.rvd.mobile_sdk.internal.local_storage.model.RealmInt;

public interface ApplicationEntityLSModelRealmProxyInterface {
    public String realmGet$uuid();
    public void realmSet$uuid(String value);
    /**
     * Parameters are a RealmList of RealmInt wrappers rather than plain int values.
     */
    public RealmList<RealmInt> realmGet$parameters();
    public void realmSet$parameters(RealmList<RealmInt> value);
    public String realmGet$licensePolicy();
    public void realmSet$licensePolicy(String value);
    public String realmGet$description();
    public void realmSet$description(String value);
    public String realmGet$tag();
    public void realmSet$tag(String value);
}
