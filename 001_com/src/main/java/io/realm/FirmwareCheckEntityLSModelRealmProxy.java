/*
 * Backs the FirmwareCheckEntityLSModel type with a Realm table row: this subclass sends each field
 * read and write to the row held by its ProxyState, at the column indices stored in
 * FirmwareCheckEntityLSModelColumnInfo. The static methods describe the table (its expected
 * schema, table name and field names) and move data in and out of it. JSON input becomes managed
 * objects, unmanaged objects are copied or inserted as new rows, and createDetachedCopy turns a
 * managed object back into a plain one. An instance needs realm$injectObjectContext to set
 * columnInfo and proxyState before its constructor body runs, because the constructor and every
 * accessor dereference proxyState.
 */
package io.realm;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.JsonReader;
import android.util.JsonToken;

import com.solraria.rvd.mobile_sdk.internal.firmware.repository.def.FirmwareCheckEntityLSModel;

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

public class FirmwareCheckEntityLSModelRealmProxy extends FirmwareCheckEntityLSModel
    implements RealmObjectProxy, FirmwareCheckEntityLSModelRealmProxyInterface {

    /**
     * Caches one long column index per persisted property so that accessors and the static insert
     * paths address cells by index rather than by name. Each field starts at Java's default 0
     * until a constructor or copy fills it.
     */
    static final class FirmwareCheckEntityLSModelColumnInfo extends ColumnInfo {
        long deviceFirmwareVersionIndex;
        long deviceBootloaderVersionIndex;
        long latestFirmwareVersionIndex;
        long latestBootloaderVersionIndex;
        long latestSBLVersionIndex;
        long canFirmwareUpdateBeMadeIndex;
        long canBootloaderUpdateBeMadeIndex;
        long latestAPPdlUrlIndex;
        long latestPBLdlUrlIndex;
        long latestSBLdlUrlIndex;

        /**
         * Resolves each of the ten property names against the "FirmwareCheckEntityLSModel" object
         * schema. super(10) sizes the base for exactly these ten entries. Adding a persisted field
         * therefore means changing this count, this list, copy(ColumnInfo, ColumnInfo),
         * FIELD_NAMES and createExpectedObjectSchemaInfo together.
         */
        FirmwareCheckEntityLSModelColumnInfo(OsSchemaInfo schemaInfo) {
            super(10);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("FirmwareCheckEntityLSModel");
            this.deviceFirmwareVersionIndex = addColumnDetails("deviceFirmwareVersion", objectSchemaInfo);
            this.deviceBootloaderVersionIndex = addColumnDetails("deviceBootloaderVersion", objectSchemaInfo);
            this.latestFirmwareVersionIndex = addColumnDetails("latestFirmwareVersion", objectSchemaInfo);
            this.latestBootloaderVersionIndex = addColumnDetails("latestBootloaderVersion", objectSchemaInfo);
            this.latestSBLVersionIndex = addColumnDetails("latestSBLVersion", objectSchemaInfo);
            this.canFirmwareUpdateBeMadeIndex = addColumnDetails("canFirmwareUpdateBeMade", objectSchemaInfo);
            this.canBootloaderUpdateBeMadeIndex = addColumnDetails("canBootloaderUpdateBeMade", objectSchemaInfo);
            this.latestAPPdlUrlIndex = addColumnDetails("latestAPPdlUrl", objectSchemaInfo);
            this.latestPBLdlUrlIndex = addColumnDetails("latestPBLdlUrl", objectSchemaInfo);
            this.latestSBLdlUrlIndex = addColumnDetails("latestSBLdlUrl", objectSchemaInfo);
        }

        /**
         * Builds a copy of an existing column set: the base constructor takes over src and the
         * mutable flag, then copy(src, this) transfers the ten indices, which the base does not
         * know about.
         */
        FirmwareCheckEntityLSModelColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Used by the base class to obtain a mutable or immutable duplicate; it goes through the
         * copy constructor, so the indices end up equal to this instance's.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new FirmwareCheckEntityLSModelColumnInfo(this, mutable);
        }

        /**
         * Both arguments are cast to this subclass, so passing the ColumnInfo of another model
         * throws ClassCastException. An index left out of this list would keep whatever value dst
         * already had.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final FirmwareCheckEntityLSModelColumnInfo src = (FirmwareCheckEntityLSModelColumnInfo) rawSrc;
            final FirmwareCheckEntityLSModelColumnInfo dst = (FirmwareCheckEntityLSModelColumnInfo) rawDst;
            dst.deviceFirmwareVersionIndex = src.deviceFirmwareVersionIndex;
            dst.deviceBootloaderVersionIndex = src.deviceBootloaderVersionIndex;
            dst.latestFirmwareVersionIndex = src.latestFirmwareVersionIndex;
            dst.latestBootloaderVersionIndex = src.latestBootloaderVersionIndex;
            dst.latestSBLVersionIndex = src.latestSBLVersionIndex;
            dst.canFirmwareUpdateBeMadeIndex = src.canFirmwareUpdateBeMadeIndex;
            dst.canBootloaderUpdateBeMadeIndex = src.canBootloaderUpdateBeMadeIndex;
            dst.latestAPPdlUrlIndex = src.latestAPPdlUrlIndex;
            dst.latestPBLdlUrlIndex = src.latestPBLdlUrlIndex;
            dst.latestSBLdlUrlIndex = src.latestSBLdlUrlIndex;
        }
    }

    /**
     * Column indices for this object's table, taken from the object context in
     * realm$injectObjectContext; every getter and setter reads its index from here.
     */
    private FirmwareCheckEntityLSModelColumnInfo columnInfo;
    /**
     * Links this proxy to its Realm and row. It stays null until realm$injectObjectContext runs,
     * and hashCode, equals and all accessors dereference it without a null check.
     */
    private ProxyState<FirmwareCheckEntityLSModel> proxyState;
    /**
     * Built once when the class initializes and shared by every caller of
     * getExpectedObjectSchemaInfo. Its initializer does not read FIELD_NAMES, so being declared
     * before that list does no harm.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Property names in the same order as the columns in FirmwareCheckEntityLSModelColumnInfo. The
     * list is wrapped as unmodifiable, so any caller that tries add or remove gets
     * UnsupportedOperationException.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("deviceFirmwareVersion");
        fieldNames.add("deviceBootloaderVersion");
        fieldNames.add("latestFirmwareVersion");
        fieldNames.add("latestBootloaderVersion");
        fieldNames.add("latestSBLVersion");
        fieldNames.add("canFirmwareUpdateBeMade");
        fieldNames.add("canBootloaderUpdateBeMade");
        fieldNames.add("latestAPPdlUrl");
        fieldNames.add("latestPBLdlUrl");
        fieldNames.add("latestSBLdlUrl");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Marks construction as finished. The setters check this flag to decide between the
     * default-value path and the normal write path. If proxyState has not been injected
     * beforehand, this line throws NullPointerException.
     */
    FirmwareCheckEntityLSModelRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Copies the realm, row, column info, default-value policy and excluded fields from the
     * current BaseRealm.objectContext into a fresh ProxyState. The early return makes repeated
     * calls harmless, so state set by the first call is never replaced.
     */
    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (FirmwareCheckEntityLSModelColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<FirmwareCheckEntityLSModel>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * checkIfValid makes the read fail fast on a closed Realm or a Realm used from another thread.
     * The value is read directly from the row cell, so it reflects the stored data, not a Java
     * field.
     */
    @SuppressWarnings("cast")
    public String realmGet$deviceFirmwareVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.deviceFirmwareVersionIndex);
    }

    /**
     * While the object is under construction, writes come from field initializers or the model's
     * constructor. They are dropped when the context rejects default values, so a copy target
     * keeps only the values copied in later. When defaults are accepted, they are written through
     * the table with a trailing true flag. After construction the Realm is validated and the row
     * cell is set, with null stored as a real null because the column is nullable.
     */
    public void realmSet$deviceFirmwareVersion(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.deviceFirmwareVersionIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.deviceFirmwareVersionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.deviceFirmwareVersionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.deviceFirmwareVersionIndex, value);
    }

    /**
     * Same validated cell read as the other string getters, against deviceBootloaderVersionIndex;
     * null comes back when the cell holds null.
     */
    @SuppressWarnings("cast")
    public String realmGet$deviceBootloaderVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.deviceBootloaderVersionIndex);
    }

    /**
     * Follows the same two-phase rule as the other setters: during construction the write happens
     * only if defaults are accepted, and afterwards the write is validated and null becomes
     * setNull.
     */
    public void realmSet$deviceBootloaderVersion(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.deviceBootloaderVersionIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.deviceBootloaderVersionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.deviceBootloaderVersionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.deviceBootloaderVersionIndex, value);
    }

    /**
     * Returns the stored latest firmware version string, or null when the cell is null, after
     * checking the Realm is still usable.
     */
    @SuppressWarnings("cast")
    public String realmGet$latestFirmwareVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.latestFirmwareVersionIndex);
    }

    /**
     * A null value is turned into setNull rather than setString, since setString is given only
     * non-null values throughout this type.
     */
    public void realmSet$latestFirmwareVersion(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.latestFirmwareVersionIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.latestFirmwareVersionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.latestFirmwareVersionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.latestFirmwareVersionIndex, value);
    }

    /**
     * Validated read of latestBootloaderVersionIndex; the cast to String changes nothing at
     * runtime because getString already returns String.
     */
    @SuppressWarnings("cast")
    public String realmGet$latestBootloaderVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.latestBootloaderVersionIndex);
    }

    /**
     * Under construction with defaults rejected, the method returns before touching the row, so
     * the cell keeps its initial contents.
     */
    public void realmSet$latestBootloaderVersion(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.latestBootloaderVersionIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.latestBootloaderVersionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.latestBootloaderVersionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.latestBootloaderVersionIndex, value);
    }

    /**
     * Reads latestSBLVersionIndex from the current row after the validity check.
     */
    @SuppressWarnings("cast")
    public String realmGet$latestSBLVersion() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.latestSBLVersionIndex);
    }

    /**
     * Same construction-phase and normal-phase split as the other string setters, applied to
     * latestSBLVersionIndex.
     */
    public void realmSet$latestSBLVersion(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.latestSBLVersionIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.latestSBLVersionIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.latestSBLVersionIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.latestSBLVersionIndex, value);
    }

    /**
     * The column is declared required in the expected schema, so this reads a primitive boolean
     * with no null case.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$canFirmwareUpdateBeMade() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.canFirmwareUpdateBeMadeIndex);
    }

    /**
     * No null branch is needed because the parameter is a primitive. During construction the value
     * is written with the trailing true flag only when defaults are accepted; otherwise it goes
     * through the validated row setter.
     */
    public void realmSet$canFirmwareUpdateBeMade(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.canFirmwareUpdateBeMadeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.canFirmwareUpdateBeMadeIndex, value);
    }

    /**
     * Reads the required boolean at canBootloaderUpdateBeMadeIndex after validating the Realm.
     */
    @SuppressWarnings("cast")
    public boolean realmGet$canBootloaderUpdateBeMade() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.canBootloaderUpdateBeMadeIndex);
    }

    /**
     * Mirrors realmSet$canFirmwareUpdateBeMade for the second required boolean column.
     */
    public void realmSet$canBootloaderUpdateBeMade(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.canBootloaderUpdateBeMadeIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        proxyState.getRow$realm().setBoolean(columnInfo.canBootloaderUpdateBeMadeIndex, value);
    }

    /**
     * Validated read of latestAPPdlUrlIndex; null is a legal stored value because the column is
     * optional.
     */
    @SuppressWarnings("cast")
    public String realmGet$latestAPPdlUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.latestAPPdlUrlIndex);
    }

    /**
     * Two-phase write for latestAPPdlUrlIndex, with null mapped to setNull in both phases.
     */
    public void realmSet$latestAPPdlUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.latestAPPdlUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.latestAPPdlUrlIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.latestAPPdlUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.latestAPPdlUrlIndex, value);
    }

    /**
     * Returns the cell at latestPBLdlUrlIndex after checking the Realm is still open on this
     * thread.
     */
    @SuppressWarnings("cast")
    public String realmGet$latestPBLdlUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.latestPBLdlUrlIndex);
    }

    /**
     * Same pattern as the other optional string setters, against latestPBLdlUrlIndex.
     */
    public void realmSet$latestPBLdlUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.latestPBLdlUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.latestPBLdlUrlIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.latestPBLdlUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.latestPBLdlUrlIndex, value);
    }

    /**
     * Reads the last string column, latestSBLdlUrlIndex, after the usual validity check.
     */
    @SuppressWarnings("cast")
    public String realmGet$latestSBLdlUrl() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.latestSBLdlUrlIndex);
    }

    /**
     * Two-phase write for latestSBLdlUrlIndex; the construction branch uses the table-level
     * setters with the row index because the row is addressed through its table during setup.
     */
    public void realmSet$latestSBLdlUrl(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.latestSBLdlUrlIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.latestSBLdlUrlIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.latestSBLdlUrlIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.latestSBLdlUrlIndex, value);
    }

    /**
     * Describes the table this proxy expects. The three boolean arguments are primary key, indexed
     * and required. No property is a primary key or indexed; the eight strings are optional
     * (nullable), and the two booleans are required, which is why the JSON readers refuse null for
     * them. The property order matches FIELD_NAMES and the column info.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("FirmwareCheckEntityLSModel");
        builder.addPersistedProperty("deviceFirmwareVersion", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("deviceBootloaderVersion", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("latestFirmwareVersion", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("latestBootloaderVersion", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("latestSBLVersion", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("canFirmwareUpdateBeMade", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("canBootloaderUpdateBeMade", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("latestAPPdlUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("latestPBLdlUrl", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("latestSBLdlUrl", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    /**
     * Hands out the single instance built at class load, so every call returns the same object.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a new column-index set by resolving names in the given schema; the indices depend on
     * that schema, so each schema gets its own result.
     */
    public static FirmwareCheckEntityLSModelColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new FirmwareCheckEntityLSModelColumnInfo(schemaInfo);
    }

    /**
     * The stored table name is the model name with a "class_" prefix; the ColumnInfo constructor
     * looks the schema up by the bare name "FirmwareCheckEntityLSModel".
     */
    public static String getTableName() {
        return "class_FirmwareCheckEntityLSModel";
    }

    /**
     * Returns the shared unmodifiable list in column order.
     */
    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates a managed object first, accepting default values and excluding no fields, then
     * applies each key present in the JSON through the proxy setters. A missing key leaves that
     * field at whatever construction wrote. An explicit JSON null sets an optional string to null
     * but throws IllegalArgumentException for the two required booleans, after the object has
     * already been created. The update argument is not read here.
     */
    @SuppressWarnings("cast")
    public static FirmwareCheckEntityLSModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        FirmwareCheckEntityLSModel obj = realm.createObjectInternal(FirmwareCheckEntityLSModel.class, true, excludeFields);
        final FirmwareCheckEntityLSModelRealmProxyInterface objProxy = (FirmwareCheckEntityLSModelRealmProxyInterface) obj;
        // has() separates an absent key, which is skipped, from a present null, which is stored as
        // null; getString on a present value yields its string form.
        if (json.has("deviceFirmwareVersion")) {
            if (json.isNull("deviceFirmwareVersion")) {
                objProxy.realmSet$deviceFirmwareVersion(null);
            } else {
                objProxy.realmSet$deviceFirmwareVersion((String) json.getString("deviceFirmwareVersion"));
            }
        }
        if (json.has("deviceBootloaderVersion")) {
            if (json.isNull("deviceBootloaderVersion")) {
                objProxy.realmSet$deviceBootloaderVersion(null);
            } else {
                objProxy.realmSet$deviceBootloaderVersion((String) json.getString("deviceBootloaderVersion"));
            }
        }
        if (json.has("latestFirmwareVersion")) {
            if (json.isNull("latestFirmwareVersion")) {
                objProxy.realmSet$latestFirmwareVersion(null);
            } else {
                objProxy.realmSet$latestFirmwareVersion((String) json.getString("latestFirmwareVersion"));
            }
        }
        if (json.has("latestBootloaderVersion")) {
            if (json.isNull("latestBootloaderVersion")) {
                objProxy.realmSet$latestBootloaderVersion(null);
            } else {
                objProxy.realmSet$latestBootloaderVersion((String) json.getString("latestBootloaderVersion"));
            }
        }
        if (json.has("latestSBLVersion")) {
            if (json.isNull("latestSBLVersion")) {
                objProxy.realmSet$latestSBLVersion(null);
            } else {
                objProxy.realmSet$latestSBLVersion((String) json.getString("latestSBLVersion"));
            }
        }
        // json.getBoolean throws JSONException when the value cannot be read as a boolean, and a
        // null here is rejected explicitly, because the column cannot hold null.
        if (json.has("canFirmwareUpdateBeMade")) {
            if (json.isNull("canFirmwareUpdateBeMade")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'canFirmwareUpdateBeMade' to null.");
            } else {
                objProxy.realmSet$canFirmwareUpdateBeMade((boolean) json.getBoolean("canFirmwareUpdateBeMade"));
            }
        }
        if (json.has("canBootloaderUpdateBeMade")) {
            if (json.isNull("canBootloaderUpdateBeMade")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'canBootloaderUpdateBeMade' to null.");
            } else {
                objProxy.realmSet$canBootloaderUpdateBeMade((boolean) json.getBoolean("canBootloaderUpdateBeMade"));
            }
        }
        if (json.has("latestAPPdlUrl")) {
            if (json.isNull("latestAPPdlUrl")) {
                objProxy.realmSet$latestAPPdlUrl(null);
            } else {
                objProxy.realmSet$latestAPPdlUrl((String) json.getString("latestAPPdlUrl"));
            }
        }
        if (json.has("latestPBLdlUrl")) {
            if (json.isNull("latestPBLdlUrl")) {
                objProxy.realmSet$latestPBLdlUrl(null);
            } else {
                objProxy.realmSet$latestPBLdlUrl((String) json.getString("latestPBLdlUrl"));
            }
        }
        if (json.has("latestSBLdlUrl")) {
            if (json.isNull("latestSBLdlUrl")) {
                objProxy.realmSet$latestSBLdlUrl(null);
            } else {
                objProxy.realmSet$latestSBLdlUrl((String) json.getString("latestSBLdlUrl"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object from the stream into a plain, unmanaged instance, then hands it to
     * copyToRealm, so no row exists until the whole object has been parsed. Keys may arrive in any
     * order; the last occurrence of a repeated key wins, because each one overwrites the field.
     */
    @SuppressWarnings("cast")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static FirmwareCheckEntityLSModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        FirmwareCheckEntityLSModel obj = new FirmwareCheckEntityLSModel();
        final FirmwareCheckEntityLSModelRealmProxyInterface objProxy = (FirmwareCheckEntityLSModelRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("deviceFirmwareVersion")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$deviceFirmwareVersion((String) reader.nextString());
                } else {
                    // skipValue consumes the null token so the reader sits at the next name before
                    // the next loop iteration; leaving it unread would make nextName fail.
                    reader.skipValue();
                    objProxy.realmSet$deviceFirmwareVersion(null);
                }
            } else if (name.equals("deviceBootloaderVersion")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$deviceBootloaderVersion((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$deviceBootloaderVersion(null);
                }
            } else if (name.equals("latestFirmwareVersion")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$latestFirmwareVersion((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$latestFirmwareVersion(null);
                }
            } else if (name.equals("latestBootloaderVersion")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$latestBootloaderVersion((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$latestBootloaderVersion(null);
                }
            } else if (name.equals("latestSBLVersion")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$latestSBLVersion((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$latestSBLVersion(null);
                }
            } else if (name.equals("canFirmwareUpdateBeMade")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$canFirmwareUpdateBeMade((boolean) reader.nextBoolean());
                } else {
                    // The null token is consumed before throwing, but the exception still ends
                    // parsing of this object.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'canFirmwareUpdateBeMade' to null.");
                }
            } else if (name.equals("canBootloaderUpdateBeMade")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$canBootloaderUpdateBeMade((boolean) reader.nextBoolean());
                } else {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'canBootloaderUpdateBeMade' to null.");
                }
            } else if (name.equals("latestAPPdlUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$latestAPPdlUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$latestAPPdlUrl(null);
                }
            } else if (name.equals("latestPBLdlUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$latestPBLdlUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$latestPBLdlUrl(null);
                }
            } else if (name.equals("latestSBLdlUrl")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$latestSBLdlUrl((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$latestSBLdlUrl(null);
                }
            } else {
                // Unrecognized names have their value skipped, whether scalar, array or nested
                // object, so extra keys in the input are ignored.
                reader.skipValue();
            }
        }
        // endObject requires the closing brace to come next; the loop exits only when hasNext is
        // false, so that holds here.
        reader.endObject();
        // copyToRealm creates the managed row from the parsed values and returns the managed
        // object, not the local unmanaged one.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed object with object's values in realm. A managed object from a Realm on
     * another thread is rejected with IllegalArgumentException. One already in a Realm with the
     * same path is returned unchanged. Otherwise the cache is consulted so that a source copied
     * earlier in the same operation maps to the same managed object, and only on a miss is copy
     * called.
     */
    public static FirmwareCheckEntityLSModel copyOrUpdate(Realm realm, FirmwareCheckEntityLSModel object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (FirmwareCheckEntityLSModel) cachedRealmObject;
        } else {
            return copy(realm, object, update, cache);
        }
    }

    /**
     * Creates a new row with default values rejected, so anything the model's field initializers
     * would set is discarded and only the copied values land in the row. The cache entry is added
     * before the fields are copied, mapping the source to its managed counterpart for later
     * lookups in the same operation.
     */
    public static FirmwareCheckEntityLSModel copy(Realm realm, FirmwareCheckEntityLSModel newObject, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (FirmwareCheckEntityLSModel) cachedRealmObject;
        } else {
            // rejecting default values
            FirmwareCheckEntityLSModel realmObject = realm.createObjectInternal(FirmwareCheckEntityLSModel.class, false, Collections.<String>emptyList());
            // Registering before the field copy means a repeat lookup of newObject during the same
            // operation finds this copy instead of creating a second row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            FirmwareCheckEntityLSModelRealmProxyInterface realmObjectSource = (FirmwareCheckEntityLSModelRealmProxyInterface) newObject;
            FirmwareCheckEntityLSModelRealmProxyInterface realmObjectCopy = (FirmwareCheckEntityLSModelRealmProxyInterface) realmObject;
            // Every one of the ten properties is copied through the getters and setters; since the
            // copy is no longer under construction, each setter validates the Realm and writes the
            // row directly.
            realmObjectCopy.realmSet$deviceFirmwareVersion(realmObjectSource.realmGet$deviceFirmwareVersion());
            realmObjectCopy.realmSet$deviceBootloaderVersion(realmObjectSource.realmGet$deviceBootloaderVersion());
            realmObjectCopy.realmSet$latestFirmwareVersion(realmObjectSource.realmGet$latestFirmwareVersion());
            realmObjectCopy.realmSet$latestBootloaderVersion(realmObjectSource.realmGet$latestBootloaderVersion());
            realmObjectCopy.realmSet$latestSBLVersion(realmObjectSource.realmGet$latestSBLVersion());
            realmObjectCopy.realmSet$canFirmwareUpdateBeMade(realmObjectSource.realmGet$canFirmwareUpdateBeMade());
            realmObjectCopy.realmSet$canBootloaderUpdateBeMade(realmObjectSource.realmGet$canBootloaderUpdateBeMade());
            realmObjectCopy.realmSet$latestAPPdlUrl(realmObjectSource.realmGet$latestAPPdlUrl());
            realmObjectCopy.realmSet$latestPBLdlUrl(realmObjectSource.realmGet$latestPBLdlUrl());
            realmObjectCopy.realmSet$latestSBLdlUrl(realmObjectSource.realmGet$latestSBLdlUrl());
            return realmObject;
        }
    }

    /**
     * Adds object as a new row and returns its row index. If object is already managed by a Realm
     * with the same path, no row is made and its existing index is returned. Table and column info
     * are looked up per call, then the row is filled through the native setters with the last flag
     * false. Null strings are skipped, so the new row keeps its initial value in those columns.
     */
    public static long insert(Realm realm, FirmwareCheckEntityLSModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(FirmwareCheckEntityLSModel.class);
        long tableNativePtr = table.getNativePtr();
        FirmwareCheckEntityLSModelColumnInfo columnInfo = (FirmwareCheckEntityLSModelColumnInfo) realm.getSchema().getColumnInfo(FirmwareCheckEntityLSModel.class);
        long rowIndex = OsObject.createRow(table);
        // Recording the new index before filling the row lets callers sharing this cache find the
        // object's row.
        cache.put(object, rowIndex);
        String realmGet$deviceFirmwareVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$deviceFirmwareVersion();
        if (realmGet$deviceFirmwareVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deviceFirmwareVersionIndex, rowIndex, realmGet$deviceFirmwareVersion, false);
        }
        String realmGet$deviceBootloaderVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$deviceBootloaderVersion();
        if (realmGet$deviceBootloaderVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deviceBootloaderVersionIndex, rowIndex, realmGet$deviceBootloaderVersion, false);
        }
        String realmGet$latestFirmwareVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestFirmwareVersion();
        if (realmGet$latestFirmwareVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestFirmwareVersionIndex, rowIndex, realmGet$latestFirmwareVersion, false);
        }
        String realmGet$latestBootloaderVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestBootloaderVersion();
        if (realmGet$latestBootloaderVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestBootloaderVersionIndex, rowIndex, realmGet$latestBootloaderVersion, false);
        }
        String realmGet$latestSBLVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestSBLVersion();
        if (realmGet$latestSBLVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestSBLVersionIndex, rowIndex, realmGet$latestSBLVersion, false);
        }
        // The two required booleans are always written because a primitive getter has no null case
        // to skip.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.canFirmwareUpdateBeMadeIndex, rowIndex, ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$canFirmwareUpdateBeMade(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.canBootloaderUpdateBeMadeIndex, rowIndex, ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$canBootloaderUpdateBeMade(), false);
        String realmGet$latestAPPdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestAPPdlUrl();
        if (realmGet$latestAPPdlUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestAPPdlUrlIndex, rowIndex, realmGet$latestAPPdlUrl, false);
        }
        String realmGet$latestPBLdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestPBLdlUrl();
        if (realmGet$latestPBLdlUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestPBLdlUrlIndex, rowIndex, realmGet$latestPBLdlUrl, false);
        }
        String realmGet$latestSBLdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestSBLdlUrl();
        if (realmGet$latestSBLdlUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestSBLdlUrlIndex, rowIndex, realmGet$latestSBLdlUrl, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insert: the table, native pointer and column info are fetched once and reused
     * for every element. Each element must be a FirmwareCheckEntityLSModel or the cast throws
     * ClassCastException. Nothing is returned; the cache receives one row index per object.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(FirmwareCheckEntityLSModel.class);
        long tableNativePtr = table.getNativePtr();
        FirmwareCheckEntityLSModelColumnInfo columnInfo = (FirmwareCheckEntityLSModelColumnInfo) realm.getSchema().getColumnInfo(FirmwareCheckEntityLSModel.class);
        FirmwareCheckEntityLSModel object = null;
        while (objects.hasNext()) {
            object = (FirmwareCheckEntityLSModel) objects.next();
            // An object already present in the cache, for example one listed twice in the
            // iterator, is skipped, so it gets exactly one row.
            if(cache.containsKey(object)) {
                continue;
            }
            // Objects already managed by a Realm with this path are only recorded with their
            // existing row index; no new row is made for them.
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            // From here on each element is handled as in the single-object insert: new row, cache
            // entry, non-null strings and both booleans written.
            long rowIndex = OsObject.createRow(table);
            cache.put(object, rowIndex);
            String realmGet$deviceFirmwareVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$deviceFirmwareVersion();
            if (realmGet$deviceFirmwareVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.deviceFirmwareVersionIndex, rowIndex, realmGet$deviceFirmwareVersion, false);
            }
            String realmGet$deviceBootloaderVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$deviceBootloaderVersion();
            if (realmGet$deviceBootloaderVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.deviceBootloaderVersionIndex, rowIndex, realmGet$deviceBootloaderVersion, false);
            }
            String realmGet$latestFirmwareVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestFirmwareVersion();
            if (realmGet$latestFirmwareVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestFirmwareVersionIndex, rowIndex, realmGet$latestFirmwareVersion, false);
            }
            String realmGet$latestBootloaderVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestBootloaderVersion();
            if (realmGet$latestBootloaderVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestBootloaderVersionIndex, rowIndex, realmGet$latestBootloaderVersion, false);
            }
            String realmGet$latestSBLVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestSBLVersion();
            if (realmGet$latestSBLVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestSBLVersionIndex, rowIndex, realmGet$latestSBLVersion, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.canFirmwareUpdateBeMadeIndex, rowIndex, ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$canFirmwareUpdateBeMade(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.canBootloaderUpdateBeMadeIndex, rowIndex, ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$canBootloaderUpdateBeMade(), false);
            String realmGet$latestAPPdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestAPPdlUrl();
            if (realmGet$latestAPPdlUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestAPPdlUrlIndex, rowIndex, realmGet$latestAPPdlUrl, false);
            }
            String realmGet$latestPBLdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestPBLdlUrl();
            if (realmGet$latestPBLdlUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestPBLdlUrlIndex, rowIndex, realmGet$latestPBLdlUrl, false);
            }
            String realmGet$latestSBLdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestSBLdlUrl();
            if (realmGet$latestSBLdlUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestSBLdlUrlIndex, rowIndex, realmGet$latestSBLdlUrl, false);
            }
        }
    }

    /**
     * Like insert, this returns the existing index for an object already managed by a Realm with
     * the same path and otherwise creates a fresh row. Unlike insert, it writes every column,
     * storing an explicit null when a string getter returns null.
     */
    public static long insertOrUpdate(Realm realm, FirmwareCheckEntityLSModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(FirmwareCheckEntityLSModel.class);
        long tableNativePtr = table.getNativePtr();
        FirmwareCheckEntityLSModelColumnInfo columnInfo = (FirmwareCheckEntityLSModelColumnInfo) realm.getSchema().getColumnInfo(FirmwareCheckEntityLSModel.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$deviceFirmwareVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$deviceFirmwareVersion();
        if (realmGet$deviceFirmwareVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deviceFirmwareVersionIndex, rowIndex, realmGet$deviceFirmwareVersion, false);
        } else {
            // nativeSetNull puts an explicit null in the cell when the source value is null,
            // rather than leaving the cell untouched as insert does.
            Table.nativeSetNull(tableNativePtr, columnInfo.deviceFirmwareVersionIndex, rowIndex, false);
        }
        String realmGet$deviceBootloaderVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$deviceBootloaderVersion();
        if (realmGet$deviceBootloaderVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.deviceBootloaderVersionIndex, rowIndex, realmGet$deviceBootloaderVersion, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.deviceBootloaderVersionIndex, rowIndex, false);
        }
        String realmGet$latestFirmwareVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestFirmwareVersion();
        if (realmGet$latestFirmwareVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestFirmwareVersionIndex, rowIndex, realmGet$latestFirmwareVersion, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latestFirmwareVersionIndex, rowIndex, false);
        }
        String realmGet$latestBootloaderVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestBootloaderVersion();
        if (realmGet$latestBootloaderVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestBootloaderVersionIndex, rowIndex, realmGet$latestBootloaderVersion, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latestBootloaderVersionIndex, rowIndex, false);
        }
        String realmGet$latestSBLVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestSBLVersion();
        if (realmGet$latestSBLVersion != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestSBLVersionIndex, rowIndex, realmGet$latestSBLVersion, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latestSBLVersionIndex, rowIndex, false);
        }
        // The booleans are written unconditionally, exactly as in insert.
        Table.nativeSetBoolean(tableNativePtr, columnInfo.canFirmwareUpdateBeMadeIndex, rowIndex, ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$canFirmwareUpdateBeMade(), false);
        Table.nativeSetBoolean(tableNativePtr, columnInfo.canBootloaderUpdateBeMadeIndex, rowIndex, ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$canBootloaderUpdateBeMade(), false);
        String realmGet$latestAPPdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestAPPdlUrl();
        if (realmGet$latestAPPdlUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestAPPdlUrlIndex, rowIndex, realmGet$latestAPPdlUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latestAPPdlUrlIndex, rowIndex, false);
        }
        String realmGet$latestPBLdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestPBLdlUrl();
        if (realmGet$latestPBLdlUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestPBLdlUrlIndex, rowIndex, realmGet$latestPBLdlUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latestPBLdlUrlIndex, rowIndex, false);
        }
        String realmGet$latestSBLdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestSBLdlUrl();
        if (realmGet$latestSBLdlUrl != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.latestSBLdlUrlIndex, rowIndex, realmGet$latestSBLdlUrl, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.latestSBLdlUrlIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same cache rules as the batch insert: cached objects
     * are skipped, same-path managed objects are only recorded, and every other element gets a new
     * row with all ten columns written, null strings included.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(FirmwareCheckEntityLSModel.class);
        long tableNativePtr = table.getNativePtr();
        FirmwareCheckEntityLSModelColumnInfo columnInfo = (FirmwareCheckEntityLSModelColumnInfo) realm.getSchema().getColumnInfo(FirmwareCheckEntityLSModel.class);
        FirmwareCheckEntityLSModel object = null;
        while (objects.hasNext()) {
            object = (FirmwareCheckEntityLSModel) objects.next();
            // Prevents a second row for an object already handled in this batch or an earlier one
            // sharing the cache.
            if(cache.containsKey(object)) {
                continue;
            }
            if (object instanceof RealmObjectProxy && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                continue;
            }
            // Table-level setters address cells by row index, so the row is created and cached
            // before any column is written.
            long rowIndex = OsObject.createRow(table);
            cache.put(object, rowIndex);
            String realmGet$deviceFirmwareVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$deviceFirmwareVersion();
            if (realmGet$deviceFirmwareVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.deviceFirmwareVersionIndex, rowIndex, realmGet$deviceFirmwareVersion, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.deviceFirmwareVersionIndex, rowIndex, false);
            }
            String realmGet$deviceBootloaderVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$deviceBootloaderVersion();
            if (realmGet$deviceBootloaderVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.deviceBootloaderVersionIndex, rowIndex, realmGet$deviceBootloaderVersion, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.deviceBootloaderVersionIndex, rowIndex, false);
            }
            String realmGet$latestFirmwareVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestFirmwareVersion();
            if (realmGet$latestFirmwareVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestFirmwareVersionIndex, rowIndex, realmGet$latestFirmwareVersion, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.latestFirmwareVersionIndex, rowIndex, false);
            }
            String realmGet$latestBootloaderVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestBootloaderVersion();
            if (realmGet$latestBootloaderVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestBootloaderVersionIndex, rowIndex, realmGet$latestBootloaderVersion, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.latestBootloaderVersionIndex, rowIndex, false);
            }
            String realmGet$latestSBLVersion = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestSBLVersion();
            if (realmGet$latestSBLVersion != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestSBLVersionIndex, rowIndex, realmGet$latestSBLVersion, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.latestSBLVersionIndex, rowIndex, false);
            }
            Table.nativeSetBoolean(tableNativePtr, columnInfo.canFirmwareUpdateBeMadeIndex, rowIndex, ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$canFirmwareUpdateBeMade(), false);
            Table.nativeSetBoolean(tableNativePtr, columnInfo.canBootloaderUpdateBeMadeIndex, rowIndex, ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$canBootloaderUpdateBeMade(), false);
            String realmGet$latestAPPdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestAPPdlUrl();
            if (realmGet$latestAPPdlUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestAPPdlUrlIndex, rowIndex, realmGet$latestAPPdlUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.latestAPPdlUrlIndex, rowIndex, false);
            }
            String realmGet$latestPBLdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestPBLdlUrl();
            if (realmGet$latestPBLdlUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestPBLdlUrlIndex, rowIndex, realmGet$latestPBLdlUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.latestPBLdlUrlIndex, rowIndex, false);
            }
            String realmGet$latestSBLdlUrl = ((FirmwareCheckEntityLSModelRealmProxyInterface) object).realmGet$latestSBLdlUrl();
            if (realmGet$latestSBLdlUrl != null) {
                Table.nativeSetString(tableNativePtr, columnInfo.latestSBLdlUrlIndex, rowIndex, realmGet$latestSBLdlUrl, false);
            } else {
                Table.nativeSetNull(tableNativePtr, columnInfo.latestSBLdlUrlIndex, rowIndex, false);
            }
        }
    }

    /**
     * Builds an unmanaged copy of realmObject, returning null when it is null or currentDepth
     * exceeds maxDepth. For example, with maxDepth 2 a call at depth 3 returns null. The cache
     * stores each copy with the shallowest depth at which it was reached, so an object met again
     * at the same or a deeper depth returns the earlier copy unchanged.
     */
    public static FirmwareCheckEntityLSModel createDetachedCopy(FirmwareCheckEntityLSModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        FirmwareCheckEntityLSModel unmanagedObject;
        // First visit: make the plain instance and cache it with this depth before copying fields,
        // so a later lookup in the same cache finds it.
        if (cachedObject == null) {
            unmanagedObject = new FirmwareCheckEntityLSModel();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (FirmwareCheckEntityLSModel) cachedObject.object;
            }
            // Reached here only when currentDepth is below the cached minDepth, for example seen
            // first at depth 2 and now at depth 1. The same instance is kept, its minDepth is
            // lowered to 1, and its fields are refilled below.
            unmanagedObject = (FirmwareCheckEntityLSModel) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        FirmwareCheckEntityLSModelRealmProxyInterface unmanagedCopy = (FirmwareCheckEntityLSModelRealmProxyInterface) unmanagedObject;
        FirmwareCheckEntityLSModelRealmProxyInterface realmSource = (FirmwareCheckEntityLSModelRealmProxyInterface) realmObject;
        // All ten values are read from the managed source and set on the unmanaged instance, so
        // later changes to the row do not show in the detached copy.
        unmanagedCopy.realmSet$deviceFirmwareVersion(realmSource.realmGet$deviceFirmwareVersion());
        unmanagedCopy.realmSet$deviceBootloaderVersion(realmSource.realmGet$deviceBootloaderVersion());
        unmanagedCopy.realmSet$latestFirmwareVersion(realmSource.realmGet$latestFirmwareVersion());
        unmanagedCopy.realmSet$latestBootloaderVersion(realmSource.realmGet$latestBootloaderVersion());
        unmanagedCopy.realmSet$latestSBLVersion(realmSource.realmGet$latestSBLVersion());
        unmanagedCopy.realmSet$canFirmwareUpdateBeMade(realmSource.realmGet$canFirmwareUpdateBeMade());
        unmanagedCopy.realmSet$canBootloaderUpdateBeMade(realmSource.realmGet$canBootloaderUpdateBeMade());
        unmanagedCopy.realmSet$latestAPPdlUrl(realmSource.realmGet$latestAPPdlUrl());
        unmanagedCopy.realmSet$latestPBLdlUrl(realmSource.realmGet$latestPBLdlUrl());
        unmanagedCopy.realmSet$latestSBLdlUrl(realmSource.realmGet$latestSBLdlUrl());

        return unmanagedObject;
    }

    /**
     * Exposes the proxy state so the static methods can compare Realm paths and read row indices
     * from managed objects.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Combines the Realm path, table name and row index with the usual 17 and 31 scheme, so it
     * matches equals. The long index is folded to an int by XOR with its upper 32 bits: index 5
     * gives 5 ^ 0 = 5. The hash depends on the row location, not the field values.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only when they have the same class, the same Realm path, the same
     * table name and the same row index; field values are never compared. A plain
     * FirmwareCheckEntityLSModel is never equal to a proxy because getClass differs.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirmwareCheckEntityLSModelRealmProxy aFirmwareCheckEntityLSModel = (FirmwareCheckEntityLSModelRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aFirmwareCheckEntityLSModel.proxyState.getRealm$realm().getPath();
        // The null-aware comparison treats two null paths as equal and a null path against a
        // non-null one as unequal.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aFirmwareCheckEntityLSModel.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // With path and table already matched, the row index alone decides whether both proxies
        // point at the same stored object.
        if (proxyState.getRow$realm().getIndex() != aFirmwareCheckEntityLSModel.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
