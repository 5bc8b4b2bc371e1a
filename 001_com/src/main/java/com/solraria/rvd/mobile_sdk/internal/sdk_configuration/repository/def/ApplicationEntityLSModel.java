/*
 * Realm-backed record of a stored application: uuid, description, license policy, tag and a list
 * of integer parameters wrapped in RealmInt. Public getters and setters go through the realmGet$
 * and realmSet$ methods rather than the fields, so a RealmObjectProxy subclass overriding them can
 * serve the values from storage. The static update overwrites a record from a Subscription and
 * needs the Realm the record belongs to in order to create the parameter objects.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.internal.local_storage.model.RealmInt;

import io.realm.ApplicationEntityLSModelRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * <p>
 * Local storage model(LS model) used for saving/retreiving application
 * </p>
 * entity {@link ApplicationEntity} for work with {@link Realm}
 */
public class ApplicationEntityLSModel extends RealmObject implements ApplicationEntityLSModelRealmProxyInterface {

    private String uuid;
    private RealmList<RealmInt> parameters;
    private String licensePolicy;
    private String description;
    private String tag;

    /**
     * Proxy instances get their object context injected first, so the setters below act on the
     * bound object; the defaults leave every string null and parameters as an empty list.
     */
    public ApplicationEntityLSModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setUuid(null);
        setParameters(new RealmList<RealmInt>());
        setLicensePolicy(null);
        setDescription(null);
        setTag(null);
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public RealmList<RealmInt> getParameters() {
        return realmGet$parameters();
    }

    public void setParameters(RealmList<RealmInt> parameters) {
        realmSet$parameters(parameters);
    }

    public String getLicensePolicy() {
        return realmGet$licensePolicy();
    }

    public void setLicensePolicy(String licensePolicy) {
        realmSet$licensePolicy(licensePolicy);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        realmSet$description(description);
    }

    /**
     * Every field is overwritten, including with nulls from the item. Each parameter becomes a new
     * RealmInt created in the given Realm, which under Realm's rules needs an open write
     * transaction; a null or empty parameter array sets the list to null rather than empty. The
     * tag takes the subscription's hash. E.g. parameters [3, 9] produce two new RealmInt objects
     * holding 3 and 9, in that order.
     */
    public static void update(@NonNull Realm realm, @NonNull ApplicationEntityLSModel realmObj, @NonNull Subscription item) {

        //first completely replace the item
        realmObj.setDescription(item.getDescription());
        realmObj.setLicensePolicy(item.getLicensePolicy());
        realmObj.setUuid(item.getUuid());
        int[] params = item.getParameters();
        if (params != null && params.length > 0) {
            RealmList<RealmInt> realmList = new RealmList<>();
            for (int i : item.getParameters()) {
                RealmInt rs = realm.createObject(RealmInt.class, false);
                rs.setInteger(i);
                realmList.add(rs);
            }
            realmObj.setParameters(realmList);
        } else {
            realmObj.setParameters(null);
        }
        realmObj.setTag(item.getHash());
    }

    public String getTag() {
        return realmGet$tag();
    }

    public void setTag(String tag) {
        realmSet$tag(tag);
    }

    /**
     * Plain field access, used when the object is not bound through a proxy.
     */
    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public RealmList realmGet$parameters() {
        return parameters;
    }

    @Override
    public void realmSet$parameters(RealmList parameters) {
        this.parameters = parameters;
    }

    @Override
    public String realmGet$licensePolicy() {
        return licensePolicy;
    }

    @Override
    public void realmSet$licensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
    }

    @Override
    public String realmGet$description() {
        return description;
    }

    @Override
    public void realmSet$description(String description) {
        this.description = description;
    }

    @Override
    public String realmGet$tag() {
        return tag;
    }

    @Override
    public void realmSet$tag(String tag) {
        this.tag = tag;
    }
}
