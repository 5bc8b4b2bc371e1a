/*
 * Maps the BindingConfigurationLSModel class onto a Realm table of fourteen columns. A nested
 * ColumnInfo turns each field name into a column index, and the proxy's getters and setters read
 * and write the bound row through those indices. Static helpers move data in and out of the table:
 * a JSON object or stream becomes a managed object, copyOrUpdate and copy clone a foreign or
 * unmanaged object into a new row, insert and insertOrUpdate write rows through native table calls
 * without building proxies, and createDetachedCopy builds an unmanaged copy back out. Every
 * accessor needs realm$injectObjectContext to have set columnInfo and proxyState first. Every
 * setter treats calls made while the object is still under construction as default writes.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.def.BindingConfigurationLSModel;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Managed subclass of the model: each realmGet$/realmSet$ pair reads or writes one column of the
 * row held in proxyState instead of a Java field, so values live in the Realm row and are seen by
 * every proxy bound to that row.
 */
public class BindingConfigurationLSModelRealmProxy extends BindingConfigurationLSModel
        implements RealmObjectProxy, BindingConfigurationLSModelRealmProxyInterface {

    /**
     * Holds the column index of each of the fourteen persisted fields, looked up by name once so
     * that accessors can address columns by number; a field added to the model needs an index
     * field, an addColumnDetails call and a line in copy(ColumnInfo, ColumnInfo).
     */
    static final class BindingConfigurationLSModelColumnInfo extends ColumnInfo {
        /**
         * Column index for vin; like the thirteen fields below it is filled either by
         * addColumnDetails in the schema constructor or by copy from another instance, and it only
         * describes the schema it was read from.
         */
        long vinIndex;
        long bindingSuccessDateIndex;
        long coverageReleaseIndex;
        long subscriptionHashIndex;
        long carModelIdIndex;
        long carModelIndex;
        long carModelYearIndex;
        long carManufacturerIdIndex;
        long carManufacturerIndex;
        long carEngineIdIndex;
        long carEngineTypeIndex;
        long kTypeIndex;
        long carEngineCodeIndex;
        long fuelTypeIndex;

        /**
         * Builds the map from a live schema: each addColumnDetails call looks the named property
         * up in the BindingConfigurationLSModel object schema and returns its column index, so the
         * names here must match those in createExpectedObjectSchemaInfo and FIELD_NAMES.
         */
        BindingConfigurationLSModelColumnInfo(OsSchemaInfo schemaInfo) {
            // 14 is the number of columns this info tracks, one per addColumnDetails call below;
            // adding a field means raising it.
            super(14);
            // The object schema is fetched by the model's class name, the same name the builder in
            // createExpectedObjectSchemaInfo uses.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("BindingConfigurationLSModel");
            this.vinIndex = this.addColumnDetails("vin", objectSchemaInfo);
            this.bindingSuccessDateIndex = this.addColumnDetails("bindingSuccessDate", objectSchemaInfo);
            this.coverageReleaseIndex = this.addColumnDetails("coverageRelease", objectSchemaInfo);
            this.subscriptionHashIndex = this.addColumnDetails("subscriptionHash", objectSchemaInfo);
            this.carModelIdIndex = this.addColumnDetails("carModelId", objectSchemaInfo);
            this.carModelIndex = this.addColumnDetails("carModel", objectSchemaInfo);
            this.carModelYearIndex = this.addColumnDetails("carModelYear", objectSchemaInfo);
            this.carManufacturerIdIndex = this.addColumnDetails("carManufacturerId", objectSchemaInfo);
            this.carManufacturerIndex = this.addColumnDetails("carManufacturer", objectSchemaInfo);
            this.carEngineIdIndex = this.addColumnDetails("carEngineId", objectSchemaInfo);
            this.carEngineTypeIndex = this.addColumnDetails("carEngineType", objectSchemaInfo);
            this.kTypeIndex = this.addColumnDetails("kType", objectSchemaInfo);
            this.carEngineCodeIndex = this.addColumnDetails("carEngineCode", objectSchemaInfo);
            this.fuelTypeIndex = this.addColumnDetails("fuelType", objectSchemaInfo);
        }

        /**
         * Clone constructor used by copy(boolean): the base class takes what it needs from src
         * together with the requested mutability, then copy(src, this) fills in the fourteen typed
         * index fields of this subclass.
         */
        BindingConfigurationLSModelColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            // Without this call every index field of the clone would stay 0 and all accessors
            // would address the first column.
            this.copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new BindingConfigurationLSModelColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final BindingConfigurationLSModelColumnInfo src = (BindingConfigurationLSModelColumnInfo) rawSrc;
            final BindingConfigurationLSModelColumnInfo dst = (BindingConfigurationLSModelColumnInfo) rawDst;
            dst.vinIndex = src.vinIndex;
            dst.bindingSuccessDateIndex = src.bindingSuccessDateIndex;
            dst.coverageReleaseIndex = src.coverageReleaseIndex;
            dst.subscriptionHashIndex = src.subscriptionHashIndex;
            dst.carModelIdIndex = src.carModelIdIndex;
            dst.carModelIndex = src.carModelIndex;
            dst.carModelYearIndex = src.carModelYearIndex;
            dst.carManufacturerIdIndex = src.carManufacturerIdIndex;
            dst.carManufacturerIndex = src.carManufacturerIndex;
            dst.carEngineIdIndex = src.carEngineIdIndex;
            dst.carEngineTypeIndex = src.carEngineTypeIndex;
            dst.kTypeIndex = src.kTypeIndex;
            dst.carEngineCodeIndex = src.carEngineCodeIndex;
            dst.fuelTypeIndex = src.fuelTypeIndex;
        }
    }

    /**
     * Table layout this proxy expects, built once when the class loads; it is initialized before
     * the FIELD_NAMES block runs, which works because createExpectedObjectSchemaInfo does not read
     * FIELD_NAMES.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Column indices for the Realm this object belongs to; null until realm$injectObjectContext
     * runs, and every getter and setter dereferences it.
     */
    private BindingConfigurationLSModelColumnInfo columnInfo;
    /**
     * Links this object to its Realm, row and construction settings; a non-null value is what
     * realm$injectObjectContext treats as already bound.
     */
    private ProxyState<BindingConfigurationLSModel> proxyState;
    /**
     * Persisted field names in schema order, shared read-only through getFieldNames.
     */
    private static final List<String> FIELD_NAMES;
    static {
        // The order matches the ColumnInfo constructor and createExpectedObjectSchemaInfo.
        List<String> fieldNames = new ArrayList<String>();
        fieldNames.add("vin");
        fieldNames.add("bindingSuccessDate");
        fieldNames.add("coverageRelease");
        fieldNames.add("subscriptionHash");
        fieldNames.add("carModelId");
        fieldNames.add("carModel");
        fieldNames.add("carModelYear");
        fieldNames.add("carManufacturerId");
        fieldNames.add("carManufacturer");
        fieldNames.add("carEngineId");
        fieldNames.add("carEngineType");
        fieldNames.add("kType");
        fieldNames.add("carEngineCode");
        fieldNames.add("fuelType");
        // Wrapping makes the list read-only, so getFieldNames can hand out this one instance; add
        // or remove on it throws UnsupportedOperationException.
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Package-private, so proxies are created only from within io.realm; this body never assigns
     * proxyState, so it must already be set by realm$injectObjectContext before the next line, or
     * that line throws NullPointerException.
     */
    BindingConfigurationLSModelRealmProxy() {
        // Ends the construction phase: from here on, setters check the Realm and write ordinary
        // values instead of default ones.
        this.proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Already bound: a second call keeps the first binding instead of reading the context
        // again, which may by then hold data for another object.
        if (this.proxyState != null) {
            return;
        }

        // All five values set below come from this one context object, so they describe the same
        // Realm and row.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        // The cast throws ClassCastException if the context holds column info for another model.
        this.columnInfo = (BindingConfigurationLSModelColumnInfo) context.getColumnInfo();
        // ProxyState keeps a reference back to this proxy along with the Realm and row set on the
        // following lines.
        this.proxyState = new ProxyState<BindingConfigurationLSModel>(this);
        proxyState.setRealm$realm(context.getRealm());
        // The row is what every getter and setter reads and writes; its index is also part of
        // equals and hashCode.
        proxyState.setRow$realm(context.getRow());
        // Decides what setter calls made during construction do: when false they return at once,
        // when true they write their value into the row as a default.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        // Field names the context asks to leave out; they are only stored here and no method of
        // this class reads them back.
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$vin() {
        proxyState.getRealm$realm().checkIfValid();
        // The cast is a no-op on a String result; the annotation above only silences the warning
        // about it.
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.vinIndex);
    }

    /**
     * Two-phase write: during construction the value is either dropped or stored as a default,
     * afterwards it is checked and stored as an ordinary value; null and non-null take separate
     * calls in both phases.
     */
    public void realmSet$vin(String value) {
        // No validity check in this phase: the Realm and row come straight from the context set up
        // by realm$injectObjectContext.
        if (proxyState.isUnderConstruction()) {
            // Default writes refused: the value is silently dropped and the row keeps what it
            // already holds, so any assignment made from the model's constructor does not reach
            // the row.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            // Writes go through the row's Table with the row index, the form that takes the
            // trailing default flag.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // The trailing true marks this null as a default value rather than an ordinary
                // write.
                row.getTable().setNull(columnInfo.vinIndex, row.getIndex(), true);
            } else {
                // Same default flag as the null branch, for a non-null string.
                row.getTable().setString(columnInfo.vinIndex, row.getIndex(), value, true);
            }
            return;
        }

        // Outside construction a closed Realm or a call from the wrong thread throws here, before
        // anything is written.
        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            // Null is stored as a real null, allowed because vin is not required; the return skips
            // the string write below.
            proxyState.getRow$realm().setNull(columnInfo.vinIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.vinIndex, value);
    }

    @SuppressWarnings("cast")
    public long realmGet$bindingSuccessDate() {
        proxyState.getRealm$realm().checkIfValid();
        return (long) proxyState.getRow$realm().getLong(columnInfo.bindingSuccessDateIndex);
    }

    /**
     * No null branch: the parameter is a primitive long and the column is required.
     */
    public void realmSet$bindingSuccessDate(long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            // Written as a default through the Table, like the construction branch of
            // realmSet$vin.
            row.getTable().setLong(columnInfo.bindingSuccessDateIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.bindingSuccessDateIndex, value);
    }

    @SuppressWarnings("cast")
    public int realmGet$coverageRelease() {
        proxyState.getRealm$realm().checkIfValid();
        return (int) proxyState.getRow$realm().getLong(columnInfo.coverageReleaseIndex);
    }

    /**
     * The int widens to long without loss, so a value such as -5 is stored as -5 and reads back
     * unchanged through realmGet$coverageRelease.
     */
    public void realmSet$coverageRelease(int value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            // The int widens implicitly here and through an explicit cast in the branch below;
            // both store the same long.
            row.getTable().setLong(columnInfo.coverageReleaseIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setLong(columnInfo.coverageReleaseIndex, (long) value);
    }

    @SuppressWarnings("cast")
    public String realmGet$subscriptionHash() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.subscriptionHashIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at subscriptionHashIndex; null is allowed in
     * both phases.
     */
    public void realmSet$subscriptionHash(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.subscriptionHashIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.subscriptionHashIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.subscriptionHashIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.subscriptionHashIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$carModelId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carModelIdIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at carModelIdIndex.
     */
    public void realmSet$carModelId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.carModelIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.carModelIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carModelIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carModelIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$carModel() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carModelIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at carModelIndex.
     */
    public void realmSet$carModel(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.carModelIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.carModelIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carModelIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carModelIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$carModelYear() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carModelYearIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at carModelYearIndex; the value is stored
     * verbatim as a string.
     */
    public void realmSet$carModelYear(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.carModelYearIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.carModelYearIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carModelYearIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carModelYearIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$carManufacturerId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carManufacturerIdIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at carManufacturerIdIndex.
     */
    public void realmSet$carManufacturerId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.carManufacturerIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.carManufacturerIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carManufacturerIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carManufacturerIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$carManufacturer() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carManufacturerIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at carManufacturerIndex.
     */
    public void realmSet$carManufacturer(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.carManufacturerIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.carManufacturerIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carManufacturerIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carManufacturerIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$carEngineId() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carEngineIdIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at carEngineIdIndex.
     */
    public void realmSet$carEngineId(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.carEngineIdIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.carEngineIdIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carEngineIdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carEngineIdIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$carEngineType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carEngineTypeIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at carEngineTypeIndex.
     */
    public void realmSet$carEngineType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.carEngineTypeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.carEngineTypeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carEngineTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carEngineTypeIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$kType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.kTypeIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at kTypeIndex; the field name is used as it
     * stands.
     */
    public void realmSet$kType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.kTypeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.kTypeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.kTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.kTypeIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$carEngineCode() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.carEngineCodeIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at carEngineCodeIndex.
     */
    public void realmSet$carEngineCode(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.carEngineCodeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.carEngineCodeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.carEngineCodeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.carEngineCodeIndex, value);
    }

    @SuppressWarnings("cast")
    public String realmGet$fuelType() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.fuelTypeIndex);
    }

    /**
     * Same two-phase write as realmSet$vin, aimed at fuelTypeIndex.
     */
    public void realmSet$fuelType(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.fuelTypeIndex, row.getIndex(), true);
            } else {
                row.getTable().setString(columnInfo.fuelTypeIndex, row.getIndex(), value, true);
            }
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.fuelTypeIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.fuelTypeIndex, value);
    }

    /**
     * Declares the table as this class expects to find it: fourteen properties in FIELD_NAMES
     * order, twelve nullable strings and two integers. In each addPersistedProperty call the three
     * booleans are primary key, indexed and required; none is a primary key or indexed, and only
     * the two integers are required, which is why the JSON readers reject null for them.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("BindingConfigurationLSModel");
        builder.addPersistedProperty("vin", RealmFieldType.STRING, false, false, false);
        // Required INTEGER backing the Java long field.
        builder.addPersistedProperty("bindingSuccessDate", RealmFieldType.INTEGER, false, false, true);
        // Also a 64-bit INTEGER column although the Java field is an int; see
        // realmGet$coverageRelease for the narrowing on read.
        builder.addPersistedProperty("coverageRelease", RealmFieldType.INTEGER, false, false, true);
        builder.addPersistedProperty("subscriptionHash", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("carModelId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("carModel", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("carModelYear", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("carManufacturerId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("carManufacturer", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("carEngineId", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("carEngineType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("kType", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("carEngineCode", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("fuelType", RealmFieldType.STRING, false, false, false);
        // The built info is cached in expectedObjectSchemaInfo by the static initializer.
        return builder.build();
    }

    /**
     * Returns the same instance, built at class load, on every call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Resolves column indices against the given schema; the indices are looked up by name, so they
     * can differ between schemas, and the result should be used only with the schema it came from.
     */
    public static BindingConfigurationLSModelColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new BindingConfigurationLSModelColumnInfo(schemaInfo);
    }

    /**
     * Internal table name: the model name with the class_ prefix.
     */
    public static String getTableName() {
        return "class_BindingConfigurationLSModel";
    }

    /**
     * Returns the unmodifiable list built in the static block.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    @SuppressWarnings("cast")
    public static BindingConfigurationLSModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // No fields are excluded for the new object.
        final List<String> excludeFields = Collections.<String> emptyList();
        // true accepts default values during construction, the opposite of copy, which passes
        // false to reject them.
        BindingConfigurationLSModel obj = realm.createObjectInternal(BindingConfigurationLSModel.class, true, excludeFields);

        // The object returned by createObjectInternal is a proxy, so these setters write to its
        // row.
        final BindingConfigurationLSModelRealmProxyInterface objProxy = (BindingConfigurationLSModelRealmProxyInterface) obj;
        // has() is false for a missing key, so a partial object only sets the fields it names; for
        // example a JSON object holding just vin sets vin and leaves the other thirteen columns as
        // the new row had them.
        if (json.has("vin")) {
            // isNull is true for an explicit JSON null, which clears the nullable string column.
            if (json.isNull("vin")) {
                objProxy.realmSet$vin(null);
            } else {
                objProxy.realmSet$vin((String) json.getString("vin"));
            }
        }
        if (json.has("bindingSuccessDate")) {
            if (json.isNull("bindingSuccessDate")) {
                // Thrown after the row was created and vin already set; this method does not
                // remove the row.
                throw new IllegalArgumentException("Trying to set non-nullable field 'bindingSuccessDate' to null.");
            } else {
                // getLong throws JSONException when the value cannot be read as a number.
                objProxy.realmSet$bindingSuccessDate((long) json.getLong("bindingSuccessDate"));
            }
        }
        if (json.has("coverageRelease")) {
            if (json.isNull("coverageRelease")) {
                // Same rule as bindingSuccessDate: the required integer column cannot take null.
                throw new IllegalArgumentException("Trying to set non-nullable field 'coverageRelease' to null.");
            } else {
                // Read as an int to match the Java field, then widened to long by the setter.
                objProxy.realmSet$coverageRelease((int) json.getInt("coverageRelease"));
            }
        }
        if (json.has("subscriptionHash")) {
            if (json.isNull("subscriptionHash")) {
                objProxy.realmSet$subscriptionHash(null);
            } else {
                // getString returns the mapped value, converting a non-string JSON value to its
                // text form.
                objProxy.realmSet$subscriptionHash((String) json.getString("subscriptionHash"));
            }
        }
        if (json.has("carModelId")) {
            if (json.isNull("carModelId")) {
                objProxy.realmSet$carModelId(null);
            } else {
                objProxy.realmSet$carModelId((String) json.getString("carModelId"));
            }
        }
        if (json.has("carModel")) {
            if (json.isNull("carModel")) {
                objProxy.realmSet$carModel(null);
            } else {
                objProxy.realmSet$carModel((String) json.getString("carModel"));
            }
        }
        if (json.has("carModelYear")) {
            if (json.isNull("carModelYear")) {
                objProxy.realmSet$carModelYear(null);
            } else {
                objProxy.realmSet$carModelYear((String) json.getString("carModelYear"));
            }
        }
        if (json.has("carManufacturerId")) {
            if (json.isNull("carManufacturerId")) {
                objProxy.realmSet$carManufacturerId(null);
            } else {
                objProxy.realmSet$carManufacturerId((String) json.getString("carManufacturerId"));
            }
        }
        if (json.has("carManufacturer")) {
            if (json.isNull("carManufacturer")) {
                objProxy.realmSet$carManufacturer(null);
            } else {
                objProxy.realmSet$carManufacturer((String) json.getString("carManufacturer"));
            }
        }
        if (json.has("carEngineId")) {
            if (json.isNull("carEngineId")) {
                objProxy.realmSet$carEngineId(null);
            } else {
                objProxy.realmSet$carEngineId((String) json.getString("carEngineId"));
            }
        }
        if (json.has("carEngineType")) {
            if (json.isNull("carEngineType")) {
                objProxy.realmSet$carEngineType(null);
            } else {
                objProxy.realmSet$carEngineType((String) json.getString("carEngineType"));
            }
        }
        if (json.has("kType")) {
            if (json.isNull("kType")) {
                objProxy.realmSet$kType(null);
            } else {
                objProxy.realmSet$kType((String) json.getString("kType"));
            }
        }
        if (json.has("carEngineCode")) {
            if (json.isNull("carEngineCode")) {
                objProxy.realmSet$carEngineCode(null);
            } else {
                objProxy.realmSet$carEngineCode((String) json.getString("carEngineCode"));
            }
        }
        if (json.has("fuelType")) {
            if (json.isNull("fuelType")) {
                objProxy.realmSet$fuelType(null);
            } else {
                objProxy.realmSet$fuelType((String) json.getString("fuelType"));
            }
        }
        // Returns the managed proxy itself, so later setter calls keep writing to the row.
        return obj;
    }

    /**
     * The annotation records that android.util.JsonReader needs API level 11.
     */
    @TargetApi(11)
    public static BindingConfigurationLSModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Plain, unmanaged model instance; the cast on the next line relies on the model class
        // implementing the proxy interface.
        BindingConfigurationLSModel obj = new BindingConfigurationLSModel();
        final BindingConfigurationLSModelRealmProxyInterface objProxy = (BindingConfigurationLSModelRealmProxyInterface) obj;
        // The reader must be positioned at the start of a JSON object; beginObject throws
        // otherwise.
        reader.beginObject();
        while (reader.hasNext()) {
            // Each name is followed by exactly one value, which must be consumed by a next* call
            // or skipValue before the next name can be read.
            String name = reader.nextName();
            if (name.equals("vin")) {
                // peek tells an explicit null apart before reading, because nextString on a null
                // token would throw.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$vin((String) reader.nextString());
                } else {
                    // Consumes the null token so the reader moves on to the next name.
                    reader.skipValue();
                    objProxy.realmSet$vin(null);
                }
            } else if (name.equals("bindingSuccessDate")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextLong throws if the token cannot be read as a long.
                    objProxy.realmSet$bindingSuccessDate((long) reader.nextLong());
                } else {
                    // The null is consumed before throwing; no row has been created yet at this
                    // point.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'bindingSuccessDate' to null.");
                }
            } else if (name.equals("coverageRelease")) {
                if (reader.peek() != JsonToken.NULL) {
                    // nextInt reads the value as an int to match the Java field.
                    objProxy.realmSet$coverageRelease((int) reader.nextInt());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'coverageRelease' to null.");
                }
            } else if (name.equals("subscriptionHash")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$subscriptionHash((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$subscriptionHash(null);
                }
            } else if (name.equals("carModelId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$carModelId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$carModelId(null);
                }
            } else if (name.equals("carModel")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$carModel((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$carModel(null);
                }
            } else if (name.equals("carModelYear")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$carModelYear((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$carModelYear(null);
                }
            } else if (name.equals("carManufacturerId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$carManufacturerId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$carManufacturerId(null);
                }
            } else if (name.equals("carManufacturer")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$carManufacturer((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$carManufacturer(null);
                }
            } else if (name.equals("carEngineId")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$carEngineId((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$carEngineId(null);
                }
            } else if (name.equals("carEngineType")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$carEngineType((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$carEngineType(null);
                }
            } else if (name.equals("kType")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$kType((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$kType(null);
                }
            } else if (name.equals("carEngineCode")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$carEngineCode((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$carEngineCode(null);
                }
            } else if (name.equals("fuelType")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$fuelType((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$fuelType(null);
                }
            } else {
                // An unknown name has its whole value skipped, nested objects and arrays included,
                // so extra keys in the stream are ignored.
                reader.skipValue();
            }
        }
        // Requires the object's closing brace next; the loop has consumed every name by now.
        reader.endObject();
        // copyToRealm creates the managed row from the unmanaged values, and the managed result,
        // not obj, is what the caller gets.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns object unchanged when a Realm with the same path already manages it, throws when it
     * is managed on another thread, and otherwise returns the copy recorded in cache or makes a
     * new one through copy.
     */
    public static BindingConfigurationLSModel copyOrUpdate(Realm realm, BindingConfigurationLSModel object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // An unmanaged model, or a proxy whose state has no Realm, skips these checks and is
        // always copied.
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            // Checked before the path test, so even an object from the same file opened on another
            // thread throws.
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Same file and same thread: the object already lives here, so no copy is made.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // cache maps source objects to copies made earlier in the same operation, so one source
        // copied twice yields one row.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (BindingConfigurationLSModel) cachedRealmObject;
        }

        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new managed row with default values rejected, then copies all fourteen values from
     * newObject into it and returns the new managed object.
     */
    public static BindingConfigurationLSModel copy(Realm realm, BindingConfigurationLSModel newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        // Checked again here as well because copy can be called without going through
        // copyOrUpdate.
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (BindingConfigurationLSModel) cachedRealmObject;
        }

        // rejecting default values
        BindingConfigurationLSModel realmObject = realm.createObjectInternal(BindingConfigurationLSModel.class, false, Collections.<String>emptyList());
        // Registered before the fields are copied, so any later lookup of the same source in this
        // operation returns this row.
        cache.put(newObject, (RealmObjectProxy) realmObject);

        // The source may be unmanaged or managed by another Realm; its getters are read through
        // the interface either way.
        BindingConfigurationLSModelRealmProxyInterface realmObjectSource = (BindingConfigurationLSModelRealmProxyInterface) newObject;
        BindingConfigurationLSModelRealmProxyInterface realmObjectCopy = (BindingConfigurationLSModelRealmProxyInterface) realmObject;

        // Construction is finished by now, so these setters take the checked path and are not
        // affected by the rejected defaults.
        realmObjectCopy.realmSet$vin(realmObjectSource.realmGet$vin());
        realmObjectCopy.realmSet$bindingSuccessDate(realmObjectSource.realmGet$bindingSuccessDate());
        realmObjectCopy.realmSet$coverageRelease(realmObjectSource.realmGet$coverageRelease());
        realmObjectCopy.realmSet$subscriptionHash(realmObjectSource.realmGet$subscriptionHash());
        realmObjectCopy.realmSet$carModelId(realmObjectSource.realmGet$carModelId());
        realmObjectCopy.realmSet$carModel(realmObjectSource.realmGet$carModel());
        realmObjectCopy.realmSet$carModelYear(realmObjectSource.realmGet$carModelYear());
        realmObjectCopy.realmSet$carManufacturerId(realmObjectSource.realmGet$carManufacturerId());
        realmObjectCopy.realmSet$carManufacturer(realmObjectSource.realmGet$carManufacturer());
        realmObjectCopy.realmSet$carEngineId(realmObjectSource.realmGet$carEngineId());
        realmObjectCopy.realmSet$carEngineType(realmObjectSource.realmGet$carEngineType());
        realmObjectCopy.realmSet$kType(realmObjectSource.realmGet$kType());
        realmObjectCopy.realmSet$carEngineCode(realmObjectSource.realmGet$carEngineCode());
        realmObjectCopy.realmSet$fuelType(realmObjectSource.realmGet$fuelType());
        return realmObject;
    }

    /**
     * Writes one object straight into the table through native setters and returns its row index,
     * without creating a proxy; an object that a Realm with the same path already manages is not
     * written again, and its existing row index is returned.
     */
    public static long insert(Realm realm, BindingConfigurationLSModel object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // Table, native pointer and column info are fetched once and reused for every column write
        // below.
        Table table = realm.getTable(BindingConfigurationLSModel.class);
        long tableNativePtr = table.getNativePtr();
        BindingConfigurationLSModelColumnInfo columnInfo = (BindingConfigurationLSModelColumnInfo) realm.getSchema().getColumnInfo(BindingConfigurationLSModel.class);
        // createRow adds an empty row, and its index is put in cache before any column is written.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$vin = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$vin();
        // A null string is skipped, leaving the column as createRow made it.
        if (realmGet$vin != null) {
            // The trailing false marks this as an ordinary value, not a default.
            Table.nativeSetString(tableNativePtr, columnInfo.vinIndex, rowIndex, realmGet$vin, false);
        }
        // Integer columns are written unconditionally, since the primitive getters cannot return
        // null.
        Table.nativeSetLong(tableNativePtr, columnInfo.bindingSuccessDateIndex, rowIndex, ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$bindingSuccessDate(), false);
        // The int from realmGet$coverageRelease widens to long for the native call.
        Table.nativeSetLong(tableNativePtr, columnInfo.coverageReleaseIndex, rowIndex, ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$coverageRelease(), false);
        String realmGet$subscriptionHash = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$subscriptionHash();
        if (realmGet$subscriptionHash != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.subscriptionHashIndex, rowIndex, realmGet$subscriptionHash, false);
        }
        String realmGet$carModelId = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carModelId();
        if (realmGet$carModelId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carModelIdIndex, rowIndex, realmGet$carModelId, false);
        }
        String realmGet$carModel = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carModel();
        if (realmGet$carModel != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carModelIndex, rowIndex, realmGet$carModel, false);
        }
        String realmGet$carModelYear = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carModelYear();
        if (realmGet$carModelYear != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carModelYearIndex, rowIndex, realmGet$carModelYear, false);
        }
        String realmGet$carManufacturerId = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carManufacturerId();
        if (realmGet$carManufacturerId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carManufacturerIdIndex, rowIndex, realmGet$carManufacturerId, false);
        }
        String realmGet$carManufacturer = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carManufacturer();
        if (realmGet$carManufacturer != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carManufacturerIndex, rowIndex, realmGet$carManufacturer, false);
        }
        String realmGet$carEngineId = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carEngineId();
        if (realmGet$carEngineId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carEngineIdIndex, rowIndex, realmGet$carEngineId, false);
        }
        String realmGet$carEngineType = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carEngineType();
        if (realmGet$carEngineType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carEngineTypeIndex, rowIndex, realmGet$carEngineType, false);
        }
        String realmGet$kType = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$kType();
        if (realmGet$kType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.kTypeIndex, rowIndex, realmGet$kType, false);
        }
        String realmGet$carEngineCode = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carEngineCode();
        if (realmGet$carEngineCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carEngineCodeIndex, rowIndex, realmGet$carEngineCode, false);
        }
        String realmGet$fuelType = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$fuelType();
        if (realmGet$fuelType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fuelTypeIndex, rowIndex, realmGet$fuelType, false);
        }
        // Index of the row created above, the same value put in cache.
        return rowIndex;
    }

    /**
     * Applies the single-object insert to each element, with the table, native pointer and column
     * info looked up once for the whole batch; nothing is returned, and row indices are only
     * reported through cache.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(BindingConfigurationLSModel.class);
        long tableNativePtr = table.getNativePtr();
        BindingConfigurationLSModelColumnInfo columnInfo = (BindingConfigurationLSModelColumnInfo) realm.getSchema().getColumnInfo(BindingConfigurationLSModel.class);
        // Declared outside the loop and reassigned for each element.
        BindingConfigurationLSModel object = null;
        while (objects.hasNext()) {
            // The cast throws ClassCastException if the iterator yields another model type.
            object = (BindingConfigurationLSModel) objects.next();
            // Objects already in cache, including repeats earlier in the same iterator, are
            // skipped; for unmanaged a and b, iterating a, b, a creates two rows.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // A managed object of this Realm records its existing row and nothing is
                    // written.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // New row per element, cached before its columns are filled.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$vin = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$vin();
                if (realmGet$vin != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.vinIndex, rowIndex, realmGet$vin, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.bindingSuccessDateIndex, rowIndex, ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$bindingSuccessDate(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.coverageReleaseIndex, rowIndex, ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$coverageRelease(), false);
                String realmGet$subscriptionHash = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$subscriptionHash();
                if (realmGet$subscriptionHash != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.subscriptionHashIndex, rowIndex, realmGet$subscriptionHash, false);
                }
                String realmGet$carModelId = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carModelId();
                if (realmGet$carModelId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carModelIdIndex, rowIndex, realmGet$carModelId, false);
                }
                String realmGet$carModel = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carModel();
                if (realmGet$carModel != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carModelIndex, rowIndex, realmGet$carModel, false);
                }
                String realmGet$carModelYear = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carModelYear();
                if (realmGet$carModelYear != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carModelYearIndex, rowIndex, realmGet$carModelYear, false);
                }
                String realmGet$carManufacturerId = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carManufacturerId();
                if (realmGet$carManufacturerId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carManufacturerIdIndex, rowIndex, realmGet$carManufacturerId, false);
                }
                String realmGet$carManufacturer = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carManufacturer();
                if (realmGet$carManufacturer != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carManufacturerIndex, rowIndex, realmGet$carManufacturer, false);
                }
                String realmGet$carEngineId = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carEngineId();
                if (realmGet$carEngineId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carEngineIdIndex, rowIndex, realmGet$carEngineId, false);
                }
                String realmGet$carEngineType = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carEngineType();
                if (realmGet$carEngineType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carEngineTypeIndex, rowIndex, realmGet$carEngineType, false);
                }
                String realmGet$kType = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$kType();
                if (realmGet$kType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.kTypeIndex, rowIndex, realmGet$kType, false);
                }
                String realmGet$carEngineCode = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carEngineCode();
                if (realmGet$carEngineCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carEngineCodeIndex, rowIndex, realmGet$carEngineCode, false);
                }
                String realmGet$fuelType = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$fuelType();
                if (realmGet$fuelType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.fuelTypeIndex, rowIndex, realmGet$fuelType, false);
                }
            }
        }
    }

    /**
     * Same flow as insert, except that a null string is written as an explicit null instead of
     * being skipped; an object not already managed here still gets a newly created row.
     */
    public static long insertOrUpdate(Realm realm, BindingConfigurationLSModel object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(BindingConfigurationLSModel.class);
        long tableNativePtr = table.getNativePtr();
        BindingConfigurationLSModelColumnInfo columnInfo = (BindingConfigurationLSModelColumnInfo) realm.getSchema().getColumnInfo(BindingConfigurationLSModel.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$vin = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$vin();
        if (realmGet$vin != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.vinIndex, rowIndex, realmGet$vin, false);
        } else {
            // The explicit null means the column ends up null whatever createRow put in it.
            Table.nativeSetNull(tableNativePtr, columnInfo.vinIndex, rowIndex, false);
        }
        // Integer columns are written as in insert.
        Table.nativeSetLong(tableNativePtr, columnInfo.bindingSuccessDateIndex, rowIndex, ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$bindingSuccessDate(), false);
        Table.nativeSetLong(tableNativePtr, columnInfo.coverageReleaseIndex, rowIndex, ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$coverageRelease(), false);
        String realmGet$subscriptionHash = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$subscriptionHash();
        if (realmGet$subscriptionHash != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.subscriptionHashIndex, rowIndex, realmGet$subscriptionHash, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.subscriptionHashIndex, rowIndex, false);
        }
        String realmGet$carModelId = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carModelId();
        if (realmGet$carModelId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carModelIdIndex, rowIndex, realmGet$carModelId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carModelIdIndex, rowIndex, false);
        }
        String realmGet$carModel = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carModel();
        if (realmGet$carModel != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carModelIndex, rowIndex, realmGet$carModel, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carModelIndex, rowIndex, false);
        }
        String realmGet$carModelYear = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carModelYear();
        if (realmGet$carModelYear != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carModelYearIndex, rowIndex, realmGet$carModelYear, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carModelYearIndex, rowIndex, false);
        }
        String realmGet$carManufacturerId = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carManufacturerId();
        if (realmGet$carManufacturerId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carManufacturerIdIndex, rowIndex, realmGet$carManufacturerId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carManufacturerIdIndex, rowIndex, false);
        }
        String realmGet$carManufacturer = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carManufacturer();
        if (realmGet$carManufacturer != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carManufacturerIndex, rowIndex, realmGet$carManufacturer, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carManufacturerIndex, rowIndex, false);
        }
        String realmGet$carEngineId = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carEngineId();
        if (realmGet$carEngineId != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carEngineIdIndex, rowIndex, realmGet$carEngineId, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carEngineIdIndex, rowIndex, false);
        }
        String realmGet$carEngineType = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carEngineType();
        if (realmGet$carEngineType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carEngineTypeIndex, rowIndex, realmGet$carEngineType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carEngineTypeIndex, rowIndex, false);
        }
        String realmGet$kType = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$kType();
        if (realmGet$kType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.kTypeIndex, rowIndex, realmGet$kType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.kTypeIndex, rowIndex, false);
        }
        String realmGet$carEngineCode = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$carEngineCode();
        if (realmGet$carEngineCode != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.carEngineCodeIndex, rowIndex, realmGet$carEngineCode, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.carEngineCodeIndex, rowIndex, false);
        }
        String realmGet$fuelType = ((BindingConfigurationLSModelRealmProxyInterface)object).realmGet$fuelType();
        if (realmGet$fuelType != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.fuelTypeIndex, rowIndex, realmGet$fuelType, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.fuelTypeIndex, rowIndex, false);
        }
        // Index of the row created above.
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate: skips objects already in cache, records existing rows of this
     * Realm, and fills a new row for every other object with explicit nulls for null strings.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(BindingConfigurationLSModel.class);
        long tableNativePtr = table.getNativePtr();
        BindingConfigurationLSModelColumnInfo columnInfo = (BindingConfigurationLSModelColumnInfo) realm.getSchema().getColumnInfo(BindingConfigurationLSModel.class);
        BindingConfigurationLSModel object = null;
        while (objects.hasNext()) {
            // The cast throws ClassCastException if the iterator yields another model type.
            object = (BindingConfigurationLSModel) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // Existing row index recorded; no columns are written for it.
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // New row per element, cached before its columns are filled.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$vin = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$vin();
                if (realmGet$vin != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.vinIndex, rowIndex, realmGet$vin, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.vinIndex, rowIndex, false);
                }
                Table.nativeSetLong(tableNativePtr, columnInfo.bindingSuccessDateIndex, rowIndex, ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$bindingSuccessDate(), false);
                Table.nativeSetLong(tableNativePtr, columnInfo.coverageReleaseIndex, rowIndex, ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$coverageRelease(), false);
                String realmGet$subscriptionHash = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$subscriptionHash();
                if (realmGet$subscriptionHash != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.subscriptionHashIndex, rowIndex, realmGet$subscriptionHash, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.subscriptionHashIndex, rowIndex, false);
                }
                String realmGet$carModelId = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carModelId();
                if (realmGet$carModelId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carModelIdIndex, rowIndex, realmGet$carModelId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carModelIdIndex, rowIndex, false);
                }
                String realmGet$carModel = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carModel();
                if (realmGet$carModel != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carModelIndex, rowIndex, realmGet$carModel, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carModelIndex, rowIndex, false);
                }
                String realmGet$carModelYear = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carModelYear();
                if (realmGet$carModelYear != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carModelYearIndex, rowIndex, realmGet$carModelYear, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carModelYearIndex, rowIndex, false);
                }
                String realmGet$carManufacturerId = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carManufacturerId();
                if (realmGet$carManufacturerId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carManufacturerIdIndex, rowIndex, realmGet$carManufacturerId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carManufacturerIdIndex, rowIndex, false);
                }
                String realmGet$carManufacturer = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carManufacturer();
                if (realmGet$carManufacturer != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carManufacturerIndex, rowIndex, realmGet$carManufacturer, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carManufacturerIndex, rowIndex, false);
                }
                String realmGet$carEngineId = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carEngineId();
                if (realmGet$carEngineId != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carEngineIdIndex, rowIndex, realmGet$carEngineId, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carEngineIdIndex, rowIndex, false);
                }
                String realmGet$carEngineType = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carEngineType();
                if (realmGet$carEngineType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carEngineTypeIndex, rowIndex, realmGet$carEngineType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carEngineTypeIndex, rowIndex, false);
                }
                String realmGet$kType = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$kType();
                if (realmGet$kType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.kTypeIndex, rowIndex, realmGet$kType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.kTypeIndex, rowIndex, false);
                }
                String realmGet$carEngineCode = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$carEngineCode();
                if (realmGet$carEngineCode != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.carEngineCodeIndex, rowIndex, realmGet$carEngineCode, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.carEngineCodeIndex, rowIndex, false);
                }
                String realmGet$fuelType = ((BindingConfigurationLSModelRealmProxyInterface) object).realmGet$fuelType();
                if (realmGet$fuelType != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.fuelTypeIndex, rowIndex, realmGet$fuelType, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.fuelTypeIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged model holding realmObject's fourteen values, reusing a copy already made
     * for the same source. It returns null past the depth limit; a cached copy first met at the
     * same or a shallower depth is returned as is, while one met deeper is refilled and its
     * minDepth lowered. For example, a copy cached at minDepth 2 and met again at depth 1 is
     * refilled and gets minDepth 1.
     */
    public static BindingConfigurationLSModel createDetachedCopy(BindingConfigurationLSModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Null input, or a depth past the limit such as currentDepth 3 with maxDepth 2, yields
        // null.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        BindingConfigurationLSModel unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new BindingConfigurationLSModel();
            // Cached before filling, so a later visit of the same source at the same or a greater
            // depth reuses this object.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // Already filled at this depth or a shallower one, so it is returned without
                // reading the source again.
                return (BindingConfigurationLSModel)cachedObject.object;
            }
            unmanagedObject = (BindingConfigurationLSModel)cachedObject.object;
            // Lower depth recorded before the refill below.
            cachedObject.minDepth = currentDepth;
        }
        BindingConfigurationLSModelRealmProxyInterface unmanagedCopy = (BindingConfigurationLSModelRealmProxyInterface) unmanagedObject;
        BindingConfigurationLSModelRealmProxyInterface realmSource = (BindingConfigurationLSModelRealmProxyInterface) realmObject;
        // Reads go through the managed source and throw if its Realm is no longer valid; writes go
        // to the unmanaged copy.
        unmanagedCopy.realmSet$vin(realmSource.realmGet$vin());
        unmanagedCopy.realmSet$bindingSuccessDate(realmSource.realmGet$bindingSuccessDate());
        unmanagedCopy.realmSet$coverageRelease(realmSource.realmGet$coverageRelease());
        unmanagedCopy.realmSet$subscriptionHash(realmSource.realmGet$subscriptionHash());
        unmanagedCopy.realmSet$carModelId(realmSource.realmGet$carModelId());
        unmanagedCopy.realmSet$carModel(realmSource.realmGet$carModel());
        unmanagedCopy.realmSet$carModelYear(realmSource.realmGet$carModelYear());
        unmanagedCopy.realmSet$carManufacturerId(realmSource.realmGet$carManufacturerId());
        unmanagedCopy.realmSet$carManufacturer(realmSource.realmGet$carManufacturer());
        unmanagedCopy.realmSet$carEngineId(realmSource.realmGet$carEngineId());
        unmanagedCopy.realmSet$carEngineType(realmSource.realmGet$carEngineType());
        unmanagedCopy.realmSet$kType(realmSource.realmGet$kType());
        unmanagedCopy.realmSet$carEngineCode(realmSource.realmGet$carEngineCode());
        unmanagedCopy.realmSet$fuelType(realmSource.realmGet$fuelType());

        return unmanagedObject;
    }

    @Override
    public String toString() {
        // An object whose row is gone or whose Realm is closed prints this text instead of reading
        // columns, which would throw.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Output looks like BindingConfigurationLSModel =
        // proxy[{vin:X},{bindingSuccessDate:0},...,{fuelType:null}] with fields in schema order.
        StringBuilder stringBuilder = new StringBuilder("BindingConfigurationLSModel = proxy[");
        stringBuilder.append("{vin:");
        // A null string prints as the word null; a non-null value is read from the row twice.
        stringBuilder.append(realmGet$vin() != null ? realmGet$vin() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{bindingSuccessDate:");
        // Primitive value, appended in decimal.
        stringBuilder.append(realmGet$bindingSuccessDate());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{coverageRelease:");
        stringBuilder.append(realmGet$coverageRelease());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subscriptionHash:");
        stringBuilder.append(realmGet$subscriptionHash() != null ? realmGet$subscriptionHash() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carModelId:");
        stringBuilder.append(realmGet$carModelId() != null ? realmGet$carModelId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carModel:");
        stringBuilder.append(realmGet$carModel() != null ? realmGet$carModel() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carModelYear:");
        stringBuilder.append(realmGet$carModelYear() != null ? realmGet$carModelYear() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carManufacturerId:");
        stringBuilder.append(realmGet$carManufacturerId() != null ? realmGet$carManufacturerId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carManufacturer:");
        stringBuilder.append(realmGet$carManufacturer() != null ? realmGet$carManufacturer() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carEngineId:");
        stringBuilder.append(realmGet$carEngineId() != null ? realmGet$carEngineId() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carEngineType:");
        stringBuilder.append(realmGet$carEngineType() != null ? realmGet$carEngineType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{kType:");
        stringBuilder.append(realmGet$kType() != null ? realmGet$kType() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{carEngineCode:");
        stringBuilder.append(realmGet$carEngineCode() != null ? realmGet$carEngineCode() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{fuelType:");
        stringBuilder.append(realmGet$fuelType() != null ? realmGet$fuelType() : "null");
        stringBuilder.append("}");
        // Closes the bracket opened in the header; fields are separated by commas with no trailing
        // comma.
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        // A null path adds 0 instead of throwing.
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true
;        if (o == null || getClass() != o.getClass()) return false
;
        BindingConfigurationLSModelRealmProxy aBindingConfigurationLSModel = (BindingConfigurationLSModelRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aBindingConfigurationLSModel.proxyState.getRealm$realm().getPath();
        // Null-safe comparison: two null paths count as equal, one null path does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false
;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aBindingConfigurationLSModel.proxyState.getRow$realm().getTable().getName();
        // Same null-safe rule for the table name.
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false
;

        // Same Realm and table, so the row index alone decides.
        if (proxyState.getRow$realm().getIndex() != aBindingConfigurationLSModel.proxyState.getRow$realm().getIndex()) return false
;

        return true;
    }

}
