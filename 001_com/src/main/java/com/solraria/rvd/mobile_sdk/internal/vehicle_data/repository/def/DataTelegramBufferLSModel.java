/*
 * Holds one buffered telegram in Realm storage as an int type ordinal, a sample string and a long
 * date that also serves as the primary key. Public getters and setters go through the
 * realmGet$/realmSet$ accessors, so a Realm-managed proxy can override them while an unmanaged
 * instance just reads and writes its own fields. Through HasPrimaryKey the key is reported as the
 * name "date" together with the current date value.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def;

import com.solraria.rvd.mobile_sdk.internal.local_storage.model.HasPrimaryKey;

import io.realm.DataTelegramBufferLSModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Class represents a device telegram buffer.
 * Implementation is related with {@link io.realm.Realm}
 */
public class DataTelegramBufferLSModel extends RealmObject implements HasPrimaryKey<Long>,
        DataTelegramBufferLSModelRealmProxyInterface {

    /**
     * key name for the id field
     */
    public static final String FIELD_NAME_ID = "date";

    /**
     * Kept as a raw int; nothing here checks its range or maps it back to a type.
     */
    private int typeOrdinal;

    private String sample;

    private long date;

    public DataTelegramBufferLSModel() {
        // Only a RealmObjectProxy subclass instance passes this check; an instance made with new
        // skips the context injection.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    //region Setters & Getters

    public int getTypeOrdinal() {
        return realmGet$typeOrdinal();
    }

    public void setTypeOrdinal(int typeOrdinal) {
        realmSet$typeOrdinal(typeOrdinal);
    }

    public long getDate() {
        return realmGet$date();
    }

    public void setDate(long date) {
        realmSet$date(date);
    }

    public String getSample() {
        return realmGet$sample();
    }

    public void setSample(String sample) {
        realmSet$sample(sample);
    }

    @Override
    public String getPKName() {
        return FIELD_NAME_ID;
    }

    @Override
    public Long getPKValue() {
        // Autoboxed from the primitive date, so the key value is never null, and two records with
        // the same date have the same key.
        return realmGet$date();
    }

    //endregion Setters & Getters

    @Override
    public long realmGet$date() {
        return date;
    }

    @Override
    public void realmSet$date(long date) {
        this.date = date;
    }

    @Override
    public String realmGet$sample() {
        return sample;
    }

    @Override
    public void realmSet$sample(String sample) {
        this.sample = sample;
    }

    @Override
    public int realmGet$typeOrdinal() {
        return typeOrdinal;
    }

    @Override
    public void realmSet$typeOrdinal(int typeOrdinal) {
        this.typeOrdinal = typeOrdinal;
    }

}
