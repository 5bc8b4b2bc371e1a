/*
 * Maps ServiceDiscoveryLSModel objects onto a Realm table of eight nullable string columns and
 * moves their values between Java objects, JSON and table rows. The nested column-info class
 * resolves each column name to a column index once per schema, and every accessor on a managed
 * proxy reads or writes the row held in proxyState through those indices. The static methods cover
 * the other directions: building managed objects from a JSONObject or a streaming JsonReader,
 * copying unmanaged objects into a Realm, inserting rows straight through native table calls, and
 * producing detached unmanaged copies. A proxy needs realm$injectObjectContext to run before its
 * accessors are used, since that call is what fills columnInfo and proxyState.
 */
package io.realm;

import android.annotation.TargetApi;
import android.util.JsonReader;
import android.util.JsonToken;

import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def.ServiceDiscoveryLSModel;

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
 * Managed form of ServiceDiscoveryLSModel: instead of keeping values in Java fields, each
 * realmGet$/realmSet$ override goes to one row of the backing table, so reads always see the
 * stored value and writes go straight into the Realm.
 */
public class ServiceDiscoveryLSModelRealmProxy extends ServiceDiscoveryLSModel
        implements RealmObjectProxy, ServiceDiscoveryLSModelRealmProxyInterface {

    /**
     * Holds the column index of each of the eight properties inside the table of the schema it was
     * built from; indices are looked up by name, so they stay right even if the stored column
     * order differs from the declaration order here.
     */
    static final class ServiceDiscoveryLSModelColumnInfo extends ColumnInfo {
        /**
         * Column index of master_data; this field and the seven below are only written by the
         * constructor or by copy, and are read by every accessor and by the static insert methods.
         */
        long master_dataIndex;
        long apdIndex;
        long dcsIndex;
        long bindingIndex;
        long hdpIndex;
        long reportsIndex;
        long data_routerIndex;
        long geolocation_resolverIndex;

        /**
         * Resolves all eight indices from the schema's ServiceDiscoveryLSModel entry; each
         * addColumnDetails call records the column under its name and returns the index stored in
         * the matching field.
         */
        ServiceDiscoveryLSModelColumnInfo(OsSchemaInfo schemaInfo) {
            // The 8 is the number of columns registered below, one per persisted property.
            super(8);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("ServiceDiscoveryLSModel");
            this.master_dataIndex = addColumnDetails("master_data", objectSchemaInfo);
            this.apdIndex = addColumnDetails("apd", objectSchemaInfo);
            this.dcsIndex = addColumnDetails("dcs", objectSchemaInfo);
            this.bindingIndex = addColumnDetails("binding", objectSchemaInfo);
            this.hdpIndex = addColumnDetails("hdp", objectSchemaInfo);
            this.reportsIndex = addColumnDetails("reports", objectSchemaInfo);
            this.data_routerIndex = addColumnDetails("data_router", objectSchemaInfo);
            this.geolocation_resolverIndex = addColumnDetails("geolocation_resolver", objectSchemaInfo);
        }

        /**
         * Copy constructor used by copy(boolean): the base class takes the shared details and the
         * mutable flag, then copy(src, this) carries over the eight index fields that only this
         * subclass knows about.
         */
        ServiceDiscoveryLSModelColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        /**
         * Returns a new column-info object with the same indices, mutable or not as asked, so a
         * caller can hold a snapshot without sharing this instance.
         */
        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new ServiceDiscoveryLSModelColumnInfo(this, mutable);
        }

        /**
         * Both arguments must be ServiceDiscoveryLSModelColumnInfo, or the casts throw
         * ClassCastException; each of the eight indices is copied one to one.
         */
        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final ServiceDiscoveryLSModelColumnInfo src = (ServiceDiscoveryLSModelColumnInfo) rawSrc;
            final ServiceDiscoveryLSModelColumnInfo dst = (ServiceDiscoveryLSModelColumnInfo) rawDst;
            dst.master_dataIndex = src.master_dataIndex;
            dst.apdIndex = src.apdIndex;
            dst.dcsIndex = src.dcsIndex;
            dst.bindingIndex = src.bindingIndex;
            dst.hdpIndex = src.hdpIndex;
            dst.reportsIndex = src.reportsIndex;
            dst.data_routerIndex = src.data_routerIndex;
            dst.geolocation_resolverIndex = src.geolocation_resolverIndex;
        }
    }

    /**
     * Schema this proxy expects, built once when the class loads; getExpectedObjectSchemaInfo
     * hands out this same instance on every call.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Filled from the thread's object context in realm$injectObjectContext; accessors index the
     * row through it, so it must match the schema of the Realm the row belongs to.
     */
    private ServiceDiscoveryLSModelColumnInfo columnInfo;
    /**
     * Bundles the owning Realm, the row, the default-value flag and the excluded fields; it stays
     * null until realm$injectObjectContext runs, and that null is what the injection method checks
     * to run only once.
     */
    private ProxyState<ServiceDiscoveryLSModel> proxyState;
    /**
     * Property names in the same order as the schema builder lists them; wrapped as unmodifiable
     * so callers of getFieldNames cannot change the shared list.
     */
    private static final List<String> FIELD_NAMES;
    static {
        List<String> fieldNames = new ArrayList<>();
        fieldNames.add("master_data");
        fieldNames.add("apd");
        fieldNames.add("dcs");
        fieldNames.add("binding");
        fieldNames.add("hdp");
        fieldNames.add("reports");
        fieldNames.add("data_router");
        fieldNames.add("geolocation_resolver");
        FIELD_NAMES = Collections.unmodifiableList(fieldNames);
    }

    /**
     * Marks the end of construction: from here on the setters skip their default-value branch and
     * write through the row after a validity check, so values assigned during construction are
     * treated differently from later ones.
     */
    ServiceDiscoveryLSModelRealmProxy() {
        proxyState.setConstructionFinished();
    }

    /**
     * Binds this proxy to the Realm, row and column info that the Realm put in the thread's object
     * context just before creating the object; it reads that context only once per proxy.
     */
    @Override
    public void realm$injectObjectContext() {
        // A non-null proxyState means the context was already injected, and injecting again would
        // replace the row this proxy already points to.
        if (this.proxyState != null) {
            return;
        }
        // The context is per thread, so this must run on the thread that set it up, before
        // anything else on that thread replaces it.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (ServiceDiscoveryLSModelColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<ServiceDiscoveryLSModel>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // The accept-default flag decides whether setter calls made while the object is still
        // being built are stored or dropped.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    /**
     * Checks that the owning Realm is still usable before reading, then returns the row's string
     * in the master_data column; a null cell comes back as null.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$master_data() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.master_dataIndex);
    }

    /**
     * Writes master_data in one of two ways: during construction it follows the accept-default
     * flag, and afterwards it writes directly to the row once the Realm is checked as valid.
     */
    @Override
    public void realmSet$master_data(String value) {
        // While under construction, calls typically come from field initializers of the model
        // class, so they count as default values rather than as explicit writes.
        if (proxyState.isUnderConstruction()) {
            // With defaults not accepted, as in copy where createObjectInternal is called with
            // false, the value is dropped and the column keeps what the Realm gave the new row.
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            // The table-level setters take the row index explicitly and a final true flag marking
            // the write as a default value, which the row-level setters below do not offer.
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.master_dataIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.master_dataIndex, row.getIndex(), value, true);
            return;
        }

        // Outside construction, writing to a closed or invalid Realm must fail here instead of
        // touching the native row.
        proxyState.getRealm$realm().checkIfValid();
        // Null is stored as a null cell; the schema declares this column as not required, so null
        // is allowed.
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.master_dataIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.master_dataIndex, value);
    }

    /**
     * Same read path as master_data, on the apd column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$apd() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.apdIndex);
    }

    /**
     * Same two-phase write as master_data, on the apd column: default-value handling while under
     * construction, direct row write afterwards.
     */
    @Override
    public void realmSet$apd(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.apdIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.apdIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.apdIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.apdIndex, value);
    }

    /**
     * Same read path as master_data, on the dcs column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$dcs() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.dcsIndex);
    }

    /**
     * Same two-phase write as master_data, on the dcs column.
     */
    @Override
    public void realmSet$dcs(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.dcsIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.dcsIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.dcsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.dcsIndex, value);
    }

    /**
     * Same read path as master_data, on the binding column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$binding() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.bindingIndex);
    }

    /**
     * Same two-phase write as master_data, on the binding column.
     */
    @Override
    public void realmSet$binding(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.bindingIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.bindingIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.bindingIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.bindingIndex, value);
    }

    /**
     * Same read path as master_data, on the hdp column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$hdp() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.hdpIndex);
    }

    /**
     * Same two-phase write as master_data, on the hdp column.
     */
    @Override
    public void realmSet$hdp(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.hdpIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.hdpIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.hdpIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.hdpIndex, value);
    }

    /**
     * Same read path as master_data, on the reports column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$reports() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.reportsIndex);
    }

    /**
     * Same two-phase write as master_data, on the reports column.
     */
    @Override
    public void realmSet$reports(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.reportsIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.reportsIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.reportsIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.reportsIndex, value);
    }

    /**
     * Same read path as master_data, on the data_router column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$data_router() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.data_routerIndex);
    }

    /**
     * Same two-phase write as master_data, on the data_router column.
     */
    @Override
    public void realmSet$data_router(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.data_routerIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.data_routerIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.data_routerIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.data_routerIndex, value);
    }

    /**
     * Same read path as master_data, on the geolocation_resolver column.
     */
    @Override
    @SuppressWarnings("cast")
    public String realmGet$geolocation_resolver() {
        proxyState.getRealm$realm().checkIfValid();
        return (java.lang.String) proxyState.getRow$realm().getString(columnInfo.geolocation_resolverIndex);
    }

    /**
     * Same two-phase write as master_data, on the geolocation_resolver column.
     */
    @Override
    public void realmSet$geolocation_resolver(String value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.geolocation_resolverIndex, row.getIndex(), true);
                return;
            }
            row.getTable().setString(columnInfo.geolocation_resolverIndex, row.getIndex(), value, true);
            return;
        }

        proxyState.getRealm$realm().checkIfValid();
        if (value == null) {
            proxyState.getRow$realm().setNull(columnInfo.geolocation_resolverIndex);
            return;
        }
        proxyState.getRow$realm().setString(columnInfo.geolocation_resolverIndex, value);
    }

    /**
     * Describes the expected table: eight STRING properties in the same order as FIELD_NAMES,
     * which the Realm can compare against the stored schema.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        final OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("ServiceDiscoveryLSModel");
        // The three false flags mark the property as not a primary key, not indexed and not
        // required, which is why every column accepts null and why no insert path below looks up
        // an existing row by key.
        builder.addPersistedProperty("master_data", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("apd", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("dcs", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("binding", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("hdp", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("reports", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("data_router", RealmFieldType.STRING, false, false, false);
        builder.addPersistedProperty("geolocation_resolver", RealmFieldType.STRING, false, false, false);
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds a fresh column-info object from the given schema; callers need one per schema, since
     * indices can differ between Realm files.
     */
    public static ServiceDiscoveryLSModelColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ServiceDiscoveryLSModelColumnInfo(schemaInfo);
    }

    /**
     * Name of the backing table; the class_ prefix comes before the model's simple name.
     */
    public static String getTableName() {
        return "class_ServiceDiscoveryLSModel";
    }

    public static List<String> getFieldNames() {
        return FIELD_NAMES;
    }

    /**
     * Creates one new managed object and fills it from the JSON object; each of the eight keys is
     * handled the same way, and the update flag is not consulted, so every call adds a row.
     */
    @SuppressWarnings("cast")
    public static ServiceDiscoveryLSModel createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = Collections.<String> emptyList();
        // The true argument makes defaults from the model's initializers get stored, so keys
        // missing from the JSON keep those defaults instead of ending up null.
        ServiceDiscoveryLSModel obj = realm.createObjectInternal(ServiceDiscoveryLSModel.class, true, excludeFields);
        final ServiceDiscoveryLSModelRealmProxyInterface objProxy = (ServiceDiscoveryLSModelRealmProxyInterface) obj;
        // Three cases per key: absent leaves the column untouched, JSON null stores null, and any
        // other value is read with getString; for example {"apd": null} nulls apd and leaves the
        // other seven columns as created.
        if (json.has("master_data")) {
            if (json.isNull("master_data")) {
                objProxy.realmSet$master_data(null);
            } else {
                objProxy.realmSet$master_data((String) json.getString("master_data"));
            }
        }
        if (json.has("apd")) {
            if (json.isNull("apd")) {
                objProxy.realmSet$apd(null);
            } else {
                objProxy.realmSet$apd((String) json.getString("apd"));
            }
        }
        if (json.has("dcs")) {
            if (json.isNull("dcs")) {
                objProxy.realmSet$dcs(null);
            } else {
                objProxy.realmSet$dcs((String) json.getString("dcs"));
            }
        }
        if (json.has("binding")) {
            if (json.isNull("binding")) {
                objProxy.realmSet$binding(null);
            } else {
                objProxy.realmSet$binding((String) json.getString("binding"));
            }
        }
        if (json.has("hdp")) {
            if (json.isNull("hdp")) {
                objProxy.realmSet$hdp(null);
            } else {
                objProxy.realmSet$hdp((String) json.getString("hdp"));
            }
        }
        if (json.has("reports")) {
            if (json.isNull("reports")) {
                objProxy.realmSet$reports(null);
            } else {
                objProxy.realmSet$reports((String) json.getString("reports"));
            }
        }
        if (json.has("data_router")) {
            if (json.isNull("data_router")) {
                objProxy.realmSet$data_router(null);
            } else {
                objProxy.realmSet$data_router((String) json.getString("data_router"));
            }
        }
        if (json.has("geolocation_resolver")) {
            if (json.isNull("geolocation_resolver")) {
                objProxy.realmSet$geolocation_resolver(null);
            } else {
                objProxy.realmSet$geolocation_resolver((String) json.getString("geolocation_resolver"));
            }
        }
        return obj;
    }

    /**
     * Reads one JSON object token by token into an unmanaged ServiceDiscoveryLSModel and then
     * copies it into the Realm, so no managed row exists until the whole object has been parsed.
     */
    @SuppressWarnings("cast")
    @TargetApi(11)
    public static ServiceDiscoveryLSModel createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        // Unmanaged instance: its setters just set Java fields, so half-parsed input never reaches
        // the Realm if the reader throws.
        final ServiceDiscoveryLSModel obj = new ServiceDiscoveryLSModel();
        final ServiceDiscoveryLSModelRealmProxyInterface objProxy = (ServiceDiscoveryLSModelRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("master_data")) {
                // peek decides between reading a string and handling JSON null; calling nextString
                // on a null token would throw, so the null branch consumes it with skipValue
                // before storing null.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$master_data((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$master_data(null);
                }
            } else if (name.equals("apd")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$apd((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$apd(null);
                }
            } else if (name.equals("dcs")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$dcs((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$dcs(null);
                }
            } else if (name.equals("binding")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$binding((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$binding(null);
                }
            } else if (name.equals("hdp")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$hdp((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$hdp(null);
                }
            } else if (name.equals("reports")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$reports((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$reports(null);
                }
            } else if (name.equals("data_router")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$data_router((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$data_router(null);
                }
            } else if (name.equals("geolocation_resolver")) {
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$geolocation_resolver((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$geolocation_resolver(null);
                }
            } else {
                // Unknown keys are skipped together with their whole value, nested objects
                // included, so the reader stays in step for the next name.
                reader.skipValue();
            }
        }
        // Consumes the closing brace; the reader must be positioned at the start of an object when
        // this method is called, since beginObject demands it.
        reader.endObject();
        // Only here does the parsed object become managed; the returned object is the managed
        // copy, not the local instance.
        return realm.copyToRealm(obj);
    }

    /**
     * Returns a managed object for the given one: an object already managed by a Realm at the same
     * path is returned as it is, one from another thread is rejected, and anything else is copied,
     * reusing earlier copies found in the cache.
     */
    public static ServiceDiscoveryLSModel copyOrUpdate(Realm realm, ServiceDiscoveryLSModel object, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        if (object instanceof RealmObjectProxy) {
            // Only proxies with a Realm are managed; a proxy without one, or a plain model
            // instance, falls through to the copy path.
            if (((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm();
                // Realm objects are confined to their thread, so an object managed on another
                // thread cannot even be read here and the call throws instead.
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Same file path means the object already lives in this Realm, so no new row is
                // made; a managed object from another file at the same thread is copied field by
                // field.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to their managed copies within one copy operation, so the
        // same source passed twice yields one row rather than two.
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (ServiceDiscoveryLSModel) cachedRealmObject;
        }
        return copy(realm, object, update, cache);
    }

    /**
     * Creates a new row and copies all eight values into it; the update flag is not used here.
     */
    public static ServiceDiscoveryLSModel copy(Realm realm, ServiceDiscoveryLSModel newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (ServiceDiscoveryLSModel) cachedRealmObject;
        } else {
            // The false argument drops initializer defaults during construction, so each column is
            // set only by the explicit copies below.
            ServiceDiscoveryLSModel realmObject = realm.createObjectInternal(ServiceDiscoveryLSModel.class, false, Collections.<String>emptyList());
            // The mapping is recorded before the fields are copied, so any lookup of this source
            // during the rest of the operation returns this object rather than creating another
            // row.
            cache.put(newObject, (RealmObjectProxy) realmObject);
            ServiceDiscoveryLSModelRealmProxyInterface realmObjectSource = (ServiceDiscoveryLSModelRealmProxyInterface) newObject;
            ServiceDiscoveryLSModelRealmProxyInterface realmObjectCopy = (ServiceDiscoveryLSModelRealmProxyInterface) realmObject;
            // The source can be unmanaged or managed in another Realm file; either way its getters
            // supply the values and the copy's setters write them, nulls included.
            realmObjectCopy.realmSet$master_data(realmObjectSource.realmGet$master_data());
            realmObjectCopy.realmSet$apd(realmObjectSource.realmGet$apd());
            realmObjectCopy.realmSet$dcs(realmObjectSource.realmGet$dcs());
            realmObjectCopy.realmSet$binding(realmObjectSource.realmGet$binding());
            realmObjectCopy.realmSet$hdp(realmObjectSource.realmGet$hdp());
            realmObjectCopy.realmSet$reports(realmObjectSource.realmGet$reports());
            realmObjectCopy.realmSet$data_router(realmObjectSource.realmGet$data_router());
            realmObjectCopy.realmSet$geolocation_resolver(realmObjectSource.realmGet$geolocation_resolver());
            return realmObject;
        }
    }

    /**
     * Writes one object as a new row using native table calls and returns the row index; an object
     * already managed by this Realm is not written again and its existing index is returned.
     */
    public static long insert(Realm realm, ServiceDiscoveryLSModel object, Map<RealmModel, Long> cache) {
        // Managed in this same Realm file means the row already exists, so inserting would
        // duplicate it.
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        // The table pointer and column info are fetched once and reused for all eight column
        // writes below.
        Table table = realm.getTable(ServiceDiscoveryLSModel.class);
        long tableNativePtr = table.getNativePtr();
        ServiceDiscoveryLSModelColumnInfo columnInfo = (ServiceDiscoveryLSModelColumnInfo) realm.getSchema().getColumnInfo(ServiceDiscoveryLSModel.class);
        // A fresh empty row is created first, and its index is then the target of every write;
        // null values are skipped, so those cells keep the new row's empty state.
        long rowIndex = OsObject.createRow(table);
        // Recording the row index lets callers that insert many objects see which row each object
        // went to.
        cache.put(object, rowIndex);
        String realmGet$master_data = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$master_data();
        // The final false passed to nativeSetString marks the value as an explicit write, not a
        // default.
        if (realmGet$master_data != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.master_dataIndex, rowIndex, realmGet$master_data, false);
        }
        String realmGet$apd = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$apd();
        if (realmGet$apd != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.apdIndex, rowIndex, realmGet$apd, false);
        }
        String realmGet$dcs = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$dcs();
        if (realmGet$dcs != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dcsIndex, rowIndex, realmGet$dcs, false);
        }
        String realmGet$binding = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$binding();
        if (realmGet$binding != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bindingIndex, rowIndex, realmGet$binding, false);
        }
        String realmGet$hdp = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$hdp();
        if (realmGet$hdp != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.hdpIndex, rowIndex, realmGet$hdp, false);
        }
        String realmGet$reports = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$reports();
        if (realmGet$reports != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.reportsIndex, rowIndex, realmGet$reports, false);
        }
        String realmGet$data_router = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$data_router();
        if (realmGet$data_router != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.data_routerIndex, rowIndex, realmGet$data_router, false);
        }
        String realmGet$geolocation_resolver = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$geolocation_resolver();
        if (realmGet$geolocation_resolver != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.geolocation_resolverIndex, rowIndex, realmGet$geolocation_resolver, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insert: the table and column info are looked up once, then each object from
     * the iterator gets its own row unless the cache already holds it.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ServiceDiscoveryLSModel.class);
        long tableNativePtr = table.getNativePtr();
        ServiceDiscoveryLSModelColumnInfo columnInfo = (ServiceDiscoveryLSModelColumnInfo) realm.getSchema().getColumnInfo(ServiceDiscoveryLSModel.class);
        ServiceDiscoveryLSModel object = null;
        while (objects.hasNext()) {
            object = (ServiceDiscoveryLSModel) objects.next();
            // Objects already in the cache were handled earlier in this batch or by the caller, so
            // an iterator yielding the same instance twice produces a single row.
            if(!cache.containsKey(object)) {
                // An object already managed by this Realm is only recorded with its existing row
                // index, not rewritten, and the loop moves on.
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // From here each column is written exactly as in the single-object insert,
                // including skipping null values.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$master_data = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$master_data();
                if (realmGet$master_data != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.master_dataIndex, rowIndex, realmGet$master_data, false);
                }
                String realmGet$apd = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$apd();
                if (realmGet$apd != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.apdIndex, rowIndex, realmGet$apd, false);
                }
                String realmGet$dcs = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$dcs();
                if (realmGet$dcs != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.dcsIndex, rowIndex, realmGet$dcs, false);
                }
                String realmGet$binding = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$binding();
                if (realmGet$binding != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bindingIndex, rowIndex, realmGet$binding, false);
                }
                String realmGet$hdp = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$hdp();
                if (realmGet$hdp != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.hdpIndex, rowIndex, realmGet$hdp, false);
                }
                String realmGet$reports = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$reports();
                if (realmGet$reports != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.reportsIndex, rowIndex, realmGet$reports, false);
                }
                String realmGet$data_router = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$data_router();
                if (realmGet$data_router != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.data_routerIndex, rowIndex, realmGet$data_router, false);
                }
                String realmGet$geolocation_resolver = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$geolocation_resolver();
                if (realmGet$geolocation_resolver != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.geolocation_resolverIndex, rowIndex, realmGet$geolocation_resolver, false);
                }
            }
        }
    }

    /**
     * Same as insert except that null values are written as explicit null cells; since the schema
     * has no primary key, there is nothing to match, so a new row is created for every unmanaged
     * object.
     */
    public static long insertOrUpdate(Realm realm, ServiceDiscoveryLSModel object, Map<RealmModel, Long> cache) {
        if (object instanceof RealmObjectProxy
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(ServiceDiscoveryLSModel.class);
        long tableNativePtr = table.getNativePtr();
        ServiceDiscoveryLSModelColumnInfo columnInfo = (ServiceDiscoveryLSModelColumnInfo) realm.getSchema().getColumnInfo(ServiceDiscoveryLSModel.class);
        // Every object that is not already managed in this Realm gets a new row; no existing row
        // is looked up or overwritten.
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        String realmGet$master_data = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$master_data();
        if (realmGet$master_data != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.master_dataIndex, rowIndex, realmGet$master_data, false);
        } else {
            // Unlike insert, a null value is stored with nativeSetNull, so all eight cells of the
            // row are always written one way or the other.
            Table.nativeSetNull(tableNativePtr, columnInfo.master_dataIndex, rowIndex, false);
        }
        String realmGet$apd = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$apd();
        if (realmGet$apd != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.apdIndex, rowIndex, realmGet$apd, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.apdIndex, rowIndex, false);
        }
        String realmGet$dcs = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$dcs();
        if (realmGet$dcs != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.dcsIndex, rowIndex, realmGet$dcs, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.dcsIndex, rowIndex, false);
        }
        String realmGet$binding = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$binding();
        if (realmGet$binding != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.bindingIndex, rowIndex, realmGet$binding, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.bindingIndex, rowIndex, false);
        }
        String realmGet$hdp = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$hdp();
        if (realmGet$hdp != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.hdpIndex, rowIndex, realmGet$hdp, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.hdpIndex, rowIndex, false);
        }
        String realmGet$reports = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$reports();
        if (realmGet$reports != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.reportsIndex, rowIndex, realmGet$reports, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.reportsIndex, rowIndex, false);
        }
        String realmGet$data_router = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$data_router();
        if (realmGet$data_router != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.data_routerIndex, rowIndex, realmGet$data_router, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.data_routerIndex, rowIndex, false);
        }
        String realmGet$geolocation_resolver = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$geolocation_resolver();
        if (realmGet$geolocation_resolver != null) {
            Table.nativeSetString(tableNativePtr, columnInfo.geolocation_resolverIndex, rowIndex, realmGet$geolocation_resolver, false);
        } else {
            Table.nativeSetNull(tableNativePtr, columnInfo.geolocation_resolverIndex, rowIndex, false);
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate with the same cache rules as the batch insert: cached objects
     * are skipped, objects managed by this Realm are only recorded, and all others get a new row
     * with every column written.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel, Long> cache) {
        Table table = realm.getTable(ServiceDiscoveryLSModel.class);
        long tableNativePtr = table.getNativePtr();
        ServiceDiscoveryLSModelColumnInfo columnInfo = (ServiceDiscoveryLSModelColumnInfo) realm.getSchema().getColumnInfo(ServiceDiscoveryLSModel.class);
        ServiceDiscoveryLSModel object = null;
        while (objects.hasNext()) {
            object = (ServiceDiscoveryLSModel) objects.next();
            // The cache check comes first, so an object seen earlier in the batch is not written a
            // second time.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm() != null
                        && ((RealmObjectProxy) object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy) object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                // New row per object; the eight column writes that follow store either the string
                // or an explicit null.
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                String realmGet$master_data = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$master_data();
                if (realmGet$master_data != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.master_dataIndex, rowIndex, realmGet$master_data, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.master_dataIndex, rowIndex, false);
                }
                String realmGet$apd = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$apd();
                if (realmGet$apd != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.apdIndex, rowIndex, realmGet$apd, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.apdIndex, rowIndex, false);
                }
                String realmGet$dcs = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$dcs();
                if (realmGet$dcs != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.dcsIndex, rowIndex, realmGet$dcs, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.dcsIndex, rowIndex, false);
                }
                String realmGet$binding = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$binding();
                if (realmGet$binding != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.bindingIndex, rowIndex, realmGet$binding, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.bindingIndex, rowIndex, false);
                }
                String realmGet$hdp = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$hdp();
                if (realmGet$hdp != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.hdpIndex, rowIndex, realmGet$hdp, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.hdpIndex, rowIndex, false);
                }
                String realmGet$reports = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$reports();
                if (realmGet$reports != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.reportsIndex, rowIndex, realmGet$reports, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.reportsIndex, rowIndex, false);
                }
                String realmGet$data_router = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$data_router();
                if (realmGet$data_router != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.data_routerIndex, rowIndex, realmGet$data_router, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.data_routerIndex, rowIndex, false);
                }
                String realmGet$geolocation_resolver = ((ServiceDiscoveryLSModelRealmProxyInterface) object).realmGet$geolocation_resolver();
                if (realmGet$geolocation_resolver != null) {
                    Table.nativeSetString(tableNativePtr, columnInfo.geolocation_resolverIndex, rowIndex, realmGet$geolocation_resolver, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.geolocation_resolverIndex, rowIndex, false);
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy of a managed object down to maxDepth, using the cache so each
     * source object maps to one unmanaged instance within a single call.
     */
    public static ServiceDiscoveryLSModel createDetachedCopy(ServiceDiscoveryLSModel realmObject, int currentDepth, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Going deeper than maxDepth yields null, as does a null source; for example currentDepth
        // 3 with maxDepth 2 returns null without touching the cache.
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        // Check if object is already cached
        // Either unmanaged is already in the cache, just return it
        // Either managed version is in the cache, return the unmanaged counter part in that case
        RealmObjectProxy.CacheData<RealmModel> cachedObject = cache.get(realmObject);
        ServiceDiscoveryLSModel unmanagedObject;
        // First sight of this object: a new unmanaged instance is cached with the current depth
        // before its fields are filled.
        if (cachedObject == null) {
            unmanagedObject = new ServiceDiscoveryLSModel();
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // A cached copy found at the same or a shallower depth is already complete; for
                // example cached at depth 1 and reached again at depth 2, it is returned as it is.
                return (ServiceDiscoveryLSModel) cachedObject.object;
            }
            // Reached at a shallower depth than before, say depth 0 after depth 2, the same
            // instance is refilled and its minimum depth is lowered to 0.
            unmanagedObject = (ServiceDiscoveryLSModel) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        ServiceDiscoveryLSModelRealmProxyInterface unmanagedCopy = (ServiceDiscoveryLSModelRealmProxyInterface) unmanagedObject;
        ServiceDiscoveryLSModelRealmProxyInterface realmSource = (ServiceDiscoveryLSModelRealmProxyInterface) realmObject;
        // All eight columns are plain strings, so they are copied at any depth; no linked objects
        // exist here for the depth limit to cut.
        unmanagedCopy.realmSet$master_data(realmSource.realmGet$master_data());
        unmanagedCopy.realmSet$apd(realmSource.realmGet$apd());
        unmanagedCopy.realmSet$dcs(realmSource.realmGet$dcs());
        unmanagedCopy.realmSet$binding(realmSource.realmGet$binding());
        unmanagedCopy.realmSet$hdp(realmSource.realmGet$hdp());
        unmanagedCopy.realmSet$reports(realmSource.realmGet$reports());
        unmanagedCopy.realmSet$data_router(realmSource.realmGet$data_router());
        unmanagedCopy.realmSet$geolocation_resolver(realmSource.realmGet$geolocation_resolver());
        return unmanagedObject;
    }

    /**
     * Lets Realm internals reach this proxy's realm, row and flags, as copyOrUpdate and the insert
     * methods do for other objects.
     */
    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hash built from the Realm path, table name and row index, so it identifies a stored row
     * rather than the current field values and stays consistent with equals.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        // Standard 17/31 combination; a null path or table name adds 0 instead of throwing.
        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit row index into an int by XOR of its high and low halves; for row 5 the
        // high half is 0, so 5 is added unchanged.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    /**
     * Two proxies are equal only if they are of the same class and point at the same row: same
     * Realm path, same table name and same row index, whatever their field values.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is compared rather than instanceof, so a plain unmanaged
        // ServiceDiscoveryLSModel never equals a proxy even if its values match.
        if (o == null || getClass() != o.getClass()) return false;

        ServiceDiscoveryLSModelRealmProxy aServiceDiscoveryLSModel = (ServiceDiscoveryLSModelRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aServiceDiscoveryLSModel.proxyState.getRealm$realm().getPath();
        // Null-safe path check: two null paths count as equal, and one null against one non-null
        // does not.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aServiceDiscoveryLSModel.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        // Row indices are compared last, only once path and table already match.
        if (proxyState.getRow$realm().getIndex() != aServiceDiscoveryLSModel.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
