/*
 * Routes each per-model persistence operation to the proxy class of one of thirteen listed model
 * types, so callers can pass a Class or an object without knowing which proxy backs it. Each
 * operation first resolves a model class, either from the argument or from the object's runtime
 * type. It then walks an if-else chain in one fixed order and forwards its arguments unchanged to
 * a static method of the matching proxy. A class that matches no branch ends in the exception
 * built by the inherited getMissingProxyClassException. The only state shared across calls is the
 * unmodifiable model set built once at class load, while newInstance fills and clears BaseRealm's
 * object context around each proxy construction.
 */
package io.realm;

import android.util.JsonReader;

import com.solraria.rvd.mobile_sdk.internal.firmware.repository.def.FirmwareCheckEntityLSModel;
import com.solraria.rvd.mobile_sdk.internal.local_storage.TestRealmClass;
import com.solraria.rvd.mobile_sdk.internal.local_storage.model.RealmInt;
import com.solraria.rvd.mobile_sdk.internal.local_storage.model.SDKSettings;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.repository.LogLSModel;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def.ApplicationEntityLSModel;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def.BackEndSessionTokenLSModel;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def.LogConfigurationLSModel;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def.ServiceDiscoveryLSModel;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.def.BindingConfigurationLSModel;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def.DataTelegramBufferLSModel;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def.PairedDeviceLSModel;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def.VehicleDataLSModel;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As a RealmModule, this mediator serves exactly the models it lists, and each dispatch method
 * below must name the same thirteen classes. A model registered in MODEL_CLASSES but missing from
 * one chain would still appear in the class set, yet that one method would throw from its final
 * branch.
 */
@RealmModule
class SdkRealmModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of model classes, filled once in the static block below and handed out as is by
     * getModelClasses. It is wrapped so that any add or remove through it throws
     * UnsupportedOperationException.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // A HashSet, so iterating the finished set does not follow the order of the add calls, and
        // nothing should rely on that order. A duplicate add would collapse silently; the set
        // holds thirteen entries only because each class is added once.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>();
        modelClasses.add(BackEndSessionTokenLSModel.class);
        modelClasses.add(PairedDeviceLSModel.class);
        modelClasses.add(SDKSettings.class);
        modelClasses.add(LogConfigurationLSModel.class);
        modelClasses.add(VehicleDataLSModel.class);
        modelClasses.add(RealmInt.class);
        modelClasses.add(ApplicationEntityLSModel.class);
        modelClasses.add(ServiceDiscoveryLSModel.class);
        modelClasses.add(TestRealmClass.class);
        modelClasses.add(DataTelegramBufferLSModel.class);
        modelClasses.add(BindingConfigurationLSModel.class);
        modelClasses.add(LogLSModel.class);
        modelClasses.add(FirmwareCheckEntityLSModel.class);
        // Only the unmodifiable view is published, and the local HashSet reference goes out of
        // scope here, so no other code can reach the backing set to change it.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on every call, pairing each model class with the schema its proxy expects.
     * The keys are the same thirteen classes as in MODEL_CLASSES, so a model added to one list but
     * not the other would leave the expected schema and the class set out of step.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // The initial capacity of 13 matches the number of entries put below.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(13);
        // Each value comes from a static call on the proxy of the same model, so every key is
        // paired with its schema where the entry is made.
        infoMap.put(BackEndSessionTokenLSModel.class, io.realm.BackEndSessionTokenLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(PairedDeviceLSModel.class, io.realm.PairedDeviceLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(SDKSettings.class, io.realm.SDKSettingsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LogConfigurationLSModel.class, io.realm.LogConfigurationLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(VehicleDataLSModel.class, io.realm.VehicleDataLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(RealmInt.class, io.realm.RealmIntRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ApplicationEntityLSModel.class, io.realm.ApplicationEntityLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ServiceDiscoveryLSModel.class, io.realm.ServiceDiscoveryLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TestRealmClass.class, io.realm.TestRealmClassRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(DataTelegramBufferLSModel.class, io.realm.DataTelegramBufferLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(BindingConfigurationLSModel.class, io.realm.BindingConfigurationLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LogLSModel.class, io.realm.LogLSModelRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(FirmwareCheckEntityLSModel.class, io.realm.FirmwareCheckEntityLSModelRealmProxy.getExpectedObjectSchemaInfo());
        // Callers get a fresh mutable map each time, so changing it has no effect on later calls.
        return infoMap;
    }

    /**
     * Maps a model class to the column metadata that its proxy builds from the given schema. The
     * class goes through the inherited checkClass before the chain. The branch order is the same
     * as in every other dispatch method, so a new model needs a branch in each chain.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        checkClass(clazz);

        // Branches compare the exact Class object with equals. A subclass of a listed model
        // therefore matches none of them and reaches the final throw.
        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            return io.realm.BackEndSessionTokenLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            return io.realm.PairedDeviceLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(SDKSettings.class)) {
            return io.realm.SDKSettingsRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            return io.realm.LogConfigurationLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            return io.realm.VehicleDataLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(RealmInt.class)) {
            return io.realm.RealmIntRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            return io.realm.ApplicationEntityLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            return io.realm.ServiceDiscoveryLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(TestRealmClass.class)) {
            return io.realm.TestRealmClassRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            return io.realm.DataTelegramBufferLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            return io.realm.BindingConfigurationLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(LogLSModel.class)) {
            return io.realm.LogLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            return io.realm.FirmwareCheckEntityLSModelRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached only when clazz got past checkClass but equals none of the thirteen listed
            // classes.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the field names reported by the model's proxy, validated and dispatched the same way
     * as createColumnInfo.
     */
    @Override
    public List<String> getFieldNames(Class<? extends RealmModel> clazz) {
        // Same validation step as in createColumnInfo. The list handed back is exactly what the
        // proxy returns; no copy is made here.
        checkClass(clazz);

        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            return io.realm.BackEndSessionTokenLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            return io.realm.PairedDeviceLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(SDKSettings.class)) {
            return io.realm.SDKSettingsRealmProxy.getFieldNames();
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            return io.realm.LogConfigurationLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            return io.realm.VehicleDataLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(RealmInt.class)) {
            return io.realm.RealmIntRealmProxy.getFieldNames();
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            return io.realm.ApplicationEntityLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            return io.realm.ServiceDiscoveryLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(TestRealmClass.class)) {
            return io.realm.TestRealmClassRealmProxy.getFieldNames();
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            return io.realm.DataTelegramBufferLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            return io.realm.BindingConfigurationLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(LogLSModel.class)) {
            return io.realm.LogLSModelRealmProxy.getFieldNames();
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            return io.realm.FirmwareCheckEntityLSModelRealmProxy.getFieldNames();
        } else {
            // An unlisted class never gets an empty list back; the call throws instead.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the storage table name reported by the model's proxy. Nothing here derives, prefixes
     * or caches the name.
     */
    @Override
    public String getTableName(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            return io.realm.BackEndSessionTokenLSModelRealmProxy.getTableName();
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            return io.realm.PairedDeviceLSModelRealmProxy.getTableName();
        } else if (clazz.equals(SDKSettings.class)) {
            return io.realm.SDKSettingsRealmProxy.getTableName();
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            return io.realm.LogConfigurationLSModelRealmProxy.getTableName();
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            return io.realm.VehicleDataLSModelRealmProxy.getTableName();
        } else if (clazz.equals(RealmInt.class)) {
            return io.realm.RealmIntRealmProxy.getTableName();
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            return io.realm.ApplicationEntityLSModelRealmProxy.getTableName();
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            return io.realm.ServiceDiscoveryLSModelRealmProxy.getTableName();
        } else if (clazz.equals(TestRealmClass.class)) {
            return io.realm.TestRealmClassRealmProxy.getTableName();
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            return io.realm.DataTelegramBufferLSModelRealmProxy.getTableName();
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            return io.realm.BindingConfigurationLSModelRealmProxy.getTableName();
        } else if (clazz.equals(LogLSModel.class)) {
            return io.realm.LogLSModelRealmProxy.getTableName();
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            return io.realm.FirmwareCheckEntityLSModelRealmProxy.getTableName();
        } else {
            // No fallback table name is produced for an unlisted class; the call throws.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds a proxy bound to an existing row. The realm, row, column info, default-value flag and
     * excluded fields are not passed to the proxy constructor. Instead they are placed in the
     * object context held by BaseRealm, and the no-argument constructor runs while they are set,
     * so the set call must come before construction.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Fetched before the try block so that the finally block always has a context to clear.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The baseRealm parameter is typed Object and is cast here, so any other type throws
            // ClassCastException. The finally block still runs in that case.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // This check runs after the context is filled, so a rejected class still passes
            // through the finally clear and leaves no stale row for a later construction.
            checkClass(clazz);

            if (clazz.equals(BackEndSessionTokenLSModel.class)) {
                // clazz.cast gives the caller the requested model type for the new proxy without
                // an unchecked cast.
                return clazz.cast(new io.realm.BackEndSessionTokenLSModelRealmProxy());
            } else if (clazz.equals(PairedDeviceLSModel.class)) {
                return clazz.cast(new io.realm.PairedDeviceLSModelRealmProxy());
            } else if (clazz.equals(SDKSettings.class)) {
                return clazz.cast(new io.realm.SDKSettingsRealmProxy());
            } else if (clazz.equals(LogConfigurationLSModel.class)) {
                return clazz.cast(new io.realm.LogConfigurationLSModelRealmProxy());
            } else if (clazz.equals(VehicleDataLSModel.class)) {
                return clazz.cast(new io.realm.VehicleDataLSModelRealmProxy());
            } else if (clazz.equals(RealmInt.class)) {
                return clazz.cast(new io.realm.RealmIntRealmProxy());
            } else if (clazz.equals(ApplicationEntityLSModel.class)) {
                return clazz.cast(new io.realm.ApplicationEntityLSModelRealmProxy());
            } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
                return clazz.cast(new io.realm.ServiceDiscoveryLSModelRealmProxy());
            } else if (clazz.equals(TestRealmClass.class)) {
                return clazz.cast(new io.realm.TestRealmClassRealmProxy());
            } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
                return clazz.cast(new io.realm.DataTelegramBufferLSModelRealmProxy());
            } else if (clazz.equals(BindingConfigurationLSModel.class)) {
                return clazz.cast(new io.realm.BindingConfigurationLSModelRealmProxy());
            } else if (clazz.equals(LogLSModel.class)) {
                return clazz.cast(new io.realm.LogLSModelRealmProxy());
            } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
                return clazz.cast(new io.realm.FirmwareCheckEntityLSModelRealmProxy());
            } else {
                // Thrown inside the try block, so the finally below still clears the context that
                // was set for this failed construction.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally keeps this call's row and column info from being picked up by
            // the next proxy built through the same context, whether this call returned or threw.
            objectContext.clear();
        }
    }

    /**
     * Returns the shared unmodifiable set rather than a copy, so every caller sees the same
     * instance.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Hands obj and the caller's cache to its model's proxy to copy it into the realm, passing the
     * update flag unchanged. Unlike the Class-based methods, it makes no checkClass call and takes
     * the class from obj itself. Example: a managed PairedDeviceLSModelRealmProxy resolves to
     * PairedDeviceLSModel through getSuperclass, and an unmanaged PairedDeviceLSModel resolves to
     * itself, so both take the second branch.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // The class lookup just above calls getClass, so a null obj fails with
        // NullPointerException before this chain runs.
        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            // The proxy's result is retyped with clazz.cast; realm, update and cache reach the
            // proxy untouched.
            return clazz.cast(io.realm.BackEndSessionTokenLSModelRealmProxy.copyOrUpdate(realm, (BackEndSessionTokenLSModel) obj, update, cache));
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            return clazz.cast(io.realm.PairedDeviceLSModelRealmProxy.copyOrUpdate(realm, (PairedDeviceLSModel) obj, update, cache));
        } else if (clazz.equals(SDKSettings.class)) {
            return clazz.cast(io.realm.SDKSettingsRealmProxy.copyOrUpdate(realm, (SDKSettings) obj, update, cache));
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            return clazz.cast(io.realm.LogConfigurationLSModelRealmProxy.copyOrUpdate(realm, (LogConfigurationLSModel) obj, update, cache));
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            return clazz.cast(io.realm.VehicleDataLSModelRealmProxy.copyOrUpdate(realm, (VehicleDataLSModel) obj, update, cache));
        } else if (clazz.equals(RealmInt.class)) {
            return clazz.cast(io.realm.RealmIntRealmProxy.copyOrUpdate(realm, (RealmInt) obj, update, cache));
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            return clazz.cast(io.realm.ApplicationEntityLSModelRealmProxy.copyOrUpdate(realm, (ApplicationEntityLSModel) obj, update, cache));
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            return clazz.cast(io.realm.ServiceDiscoveryLSModelRealmProxy.copyOrUpdate(realm, (ServiceDiscoveryLSModel) obj, update, cache));
        } else if (clazz.equals(TestRealmClass.class)) {
            return clazz.cast(io.realm.TestRealmClassRealmProxy.copyOrUpdate(realm, (TestRealmClass) obj, update, cache));
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            return clazz.cast(io.realm.DataTelegramBufferLSModelRealmProxy.copyOrUpdate(realm, (DataTelegramBufferLSModel) obj, update, cache));
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            return clazz.cast(io.realm.BindingConfigurationLSModelRealmProxy.copyOrUpdate(realm, (BindingConfigurationLSModel) obj, update, cache));
        } else if (clazz.equals(LogLSModel.class)) {
            return clazz.cast(io.realm.LogLSModelRealmProxy.copyOrUpdate(realm, (LogLSModel) obj, update, cache));
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            return clazz.cast(io.realm.FirmwareCheckEntityLSModelRealmProxy.copyOrUpdate(realm, (FirmwareCheckEntityLSModel) obj, update, cache));
        } else {
            // Reached for a subclass of a listed model or any unregistered type. No proxy has been
            // called at this point, so the cache is left as it was.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes one object through its proxy's insert and, unlike copyOrUpdate, returns nothing. The
     * caller owns the cache map, so several insert calls can share one map.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

        // Uses the same class resolution as copyOrUpdate. Proxies route by their superclass, plain
        // model instances route by their own class, and a null object throws at getClass.
        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            io.realm.BackEndSessionTokenLSModelRealmProxy.insert(realm, (BackEndSessionTokenLSModel) object, cache);
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            io.realm.PairedDeviceLSModelRealmProxy.insert(realm, (PairedDeviceLSModel) object, cache);
        } else if (clazz.equals(SDKSettings.class)) {
            io.realm.SDKSettingsRealmProxy.insert(realm, (SDKSettings) object, cache);
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            io.realm.LogConfigurationLSModelRealmProxy.insert(realm, (LogConfigurationLSModel) object, cache);
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            io.realm.VehicleDataLSModelRealmProxy.insert(realm, (VehicleDataLSModel) object, cache);
        } else if (clazz.equals(RealmInt.class)) {
            io.realm.RealmIntRealmProxy.insert(realm, (RealmInt) object, cache);
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            io.realm.ApplicationEntityLSModelRealmProxy.insert(realm, (ApplicationEntityLSModel) object, cache);
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            io.realm.ServiceDiscoveryLSModelRealmProxy.insert(realm, (ServiceDiscoveryLSModel) object, cache);
        } else if (clazz.equals(TestRealmClass.class)) {
            io.realm.TestRealmClassRealmProxy.insert(realm, (TestRealmClass) object, cache);
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            io.realm.DataTelegramBufferLSModelRealmProxy.insert(realm, (DataTelegramBufferLSModel) object, cache);
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            io.realm.BindingConfigurationLSModelRealmProxy.insert(realm, (BindingConfigurationLSModel) object, cache);
        } else if (clazz.equals(LogLSModel.class)) {
            io.realm.LogLSModelRealmProxy.insert(realm, (LogLSModel) object, cache);
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            io.realm.FirmwareCheckEntityLSModelRealmProxy.insert(realm, (FirmwareCheckEntityLSModel) object, cache);
        } else {
            // When this throws, nothing has been written for the object, because no proxy insert
            // ran.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection, and only the first element decides which proxy is used. That
     * element goes through the single-object overload. The iterator, already past it, is then
     * handed to the same proxy's iterator overload for the rest. Example: three
     * PairedDeviceLSModel objects give one single insert plus one iterator insert covering the
     * other two. One object gives only the single insert, and an empty collection writes nothing
     * and throws nothing.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Declared outside the if block only to hold the first element. It stays null for an empty
        // collection and is not read again after routing.
        RealmModel object = null;
        // The map is sized from objects.size(), and the same map is passed to the first-element
        // call and to the iterator call. Entries recorded for the first element are therefore
        // visible while the rest are inserted.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // False for an empty collection, in which case the method returns without calling any
        // proxy.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = (RealmModel) iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(BackEndSessionTokenLSModel.class)) {
                // The first element takes the same path as a lone insert of one object, including
                // its entry in the shared cache.
                io.realm.BackEndSessionTokenLSModelRealmProxy.insert(realm, (BackEndSessionTokenLSModel) object, cache);
            } else if (clazz.equals(PairedDeviceLSModel.class)) {
                io.realm.PairedDeviceLSModelRealmProxy.insert(realm, (PairedDeviceLSModel) object, cache);
            } else if (clazz.equals(SDKSettings.class)) {
                io.realm.SDKSettingsRealmProxy.insert(realm, (SDKSettings) object, cache);
            } else if (clazz.equals(LogConfigurationLSModel.class)) {
                io.realm.LogConfigurationLSModelRealmProxy.insert(realm, (LogConfigurationLSModel) object, cache);
            } else if (clazz.equals(VehicleDataLSModel.class)) {
                io.realm.VehicleDataLSModelRealmProxy.insert(realm, (VehicleDataLSModel) object, cache);
            } else if (clazz.equals(RealmInt.class)) {
                io.realm.RealmIntRealmProxy.insert(realm, (RealmInt) object, cache);
            } else if (clazz.equals(ApplicationEntityLSModel.class)) {
                io.realm.ApplicationEntityLSModelRealmProxy.insert(realm, (ApplicationEntityLSModel) object, cache);
            } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
                io.realm.ServiceDiscoveryLSModelRealmProxy.insert(realm, (ServiceDiscoveryLSModel) object, cache);
            } else if (clazz.equals(TestRealmClass.class)) {
                io.realm.TestRealmClassRealmProxy.insert(realm, (TestRealmClass) object, cache);
            } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
                io.realm.DataTelegramBufferLSModelRealmProxy.insert(realm, (DataTelegramBufferLSModel) object, cache);
            } else if (clazz.equals(BindingConfigurationLSModel.class)) {
                io.realm.BindingConfigurationLSModelRealmProxy.insert(realm, (BindingConfigurationLSModel) object, cache);
            } else if (clazz.equals(LogLSModel.class)) {
                io.realm.LogLSModelRealmProxy.insert(realm, (LogLSModel) object, cache);
            } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
                io.realm.FirmwareCheckEntityLSModelRealmProxy.insert(realm, (FirmwareCheckEntityLSModel) object, cache);
            } else {
                // If the first element is of an unregistered type, the method throws here, so
                // nothing from the collection is inserted by this method.
                throw getMissingProxyClassException(clazz);
            }
            // The iterator has already consumed one element, so this is true only when at least
            // two objects were passed.
            if (iterator.hasNext()) {
                // The chain repeats with the clazz taken from the first element. Later elements
                // are not inspected here, so every remaining element goes to the first element's
                // proxy whatever its own type.
                if (clazz.equals(BackEndSessionTokenLSModel.class)) {
                    io.realm.BackEndSessionTokenLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PairedDeviceLSModel.class)) {
                    io.realm.PairedDeviceLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SDKSettings.class)) {
                    io.realm.SDKSettingsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LogConfigurationLSModel.class)) {
                    io.realm.LogConfigurationLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(VehicleDataLSModel.class)) {
                    io.realm.VehicleDataLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RealmInt.class)) {
                    io.realm.RealmIntRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ApplicationEntityLSModel.class)) {
                    io.realm.ApplicationEntityLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
                    io.realm.ServiceDiscoveryLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TestRealmClass.class)) {
                    io.realm.TestRealmClassRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
                    io.realm.DataTelegramBufferLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(BindingConfigurationLSModel.class)) {
                    io.realm.BindingConfigurationLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LogLSModel.class)) {
                    io.realm.LogLSModelRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
                    io.realm.FirmwareCheckEntityLSModelRealmProxy.insert(realm, iterator, cache);
                } else {
                    // Reachable only if this chain and the one above list different classes; both
                    // name the same thirteen.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Single-object counterpart of insert that forwards to each proxy's insertOrUpdate. Routing,
     * the null behaviour and the caller-owned cache are the same as in insert.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // Each cast matches the class just compared, since a plain instance is exactly that type
        // and a proxy has it as its superclass.
        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            io.realm.BackEndSessionTokenLSModelRealmProxy.insertOrUpdate(realm, (BackEndSessionTokenLSModel) obj, cache);
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            io.realm.PairedDeviceLSModelRealmProxy.insertOrUpdate(realm, (PairedDeviceLSModel) obj, cache);
        } else if (clazz.equals(SDKSettings.class)) {
            io.realm.SDKSettingsRealmProxy.insertOrUpdate(realm, (SDKSettings) obj, cache);
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            io.realm.LogConfigurationLSModelRealmProxy.insertOrUpdate(realm, (LogConfigurationLSModel) obj, cache);
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            io.realm.VehicleDataLSModelRealmProxy.insertOrUpdate(realm, (VehicleDataLSModel) obj, cache);
        } else if (clazz.equals(RealmInt.class)) {
            io.realm.RealmIntRealmProxy.insertOrUpdate(realm, (RealmInt) obj, cache);
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            io.realm.ApplicationEntityLSModelRealmProxy.insertOrUpdate(realm, (ApplicationEntityLSModel) obj, cache);
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            io.realm.ServiceDiscoveryLSModelRealmProxy.insertOrUpdate(realm, (ServiceDiscoveryLSModel) obj, cache);
        } else if (clazz.equals(TestRealmClass.class)) {
            io.realm.TestRealmClassRealmProxy.insertOrUpdate(realm, (TestRealmClass) obj, cache);
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            io.realm.DataTelegramBufferLSModelRealmProxy.insertOrUpdate(realm, (DataTelegramBufferLSModel) obj, cache);
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            io.realm.BindingConfigurationLSModelRealmProxy.insertOrUpdate(realm, (BindingConfigurationLSModel) obj, cache);
        } else if (clazz.equals(LogLSModel.class)) {
            io.realm.LogLSModelRealmProxy.insertOrUpdate(realm, (LogLSModel) obj, cache);
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            io.realm.FirmwareCheckEntityLSModelRealmProxy.insertOrUpdate(realm, (FirmwareCheckEntityLSModel) obj, cache);
        } else {
            // An unlisted object throws before any proxy call, leaving the caller's cache
            // untouched.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Collection form of insertOrUpdate, routed like the collection insert. The first element is
     * handled alone, then the rest go through the iterator overload of the same proxy, with one
     * cache shared by both. Example: two LogLSModel objects give one single call plus one iterator
     * call holding the second. An empty collection does nothing.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // One map for the whole batch, sized to the element count, created here rather than by the
        // caller.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = (RealmModel) iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(BackEndSessionTokenLSModel.class)) {
                io.realm.BackEndSessionTokenLSModelRealmProxy.insertOrUpdate(realm, (BackEndSessionTokenLSModel) object, cache);
            } else if (clazz.equals(PairedDeviceLSModel.class)) {
                io.realm.PairedDeviceLSModelRealmProxy.insertOrUpdate(realm, (PairedDeviceLSModel) object, cache);
            } else if (clazz.equals(SDKSettings.class)) {
                io.realm.SDKSettingsRealmProxy.insertOrUpdate(realm, (SDKSettings) object, cache);
            } else if (clazz.equals(LogConfigurationLSModel.class)) {
                io.realm.LogConfigurationLSModelRealmProxy.insertOrUpdate(realm, (LogConfigurationLSModel) object, cache);
            } else if (clazz.equals(VehicleDataLSModel.class)) {
                io.realm.VehicleDataLSModelRealmProxy.insertOrUpdate(realm, (VehicleDataLSModel) object, cache);
            } else if (clazz.equals(RealmInt.class)) {
                io.realm.RealmIntRealmProxy.insertOrUpdate(realm, (RealmInt) object, cache);
            } else if (clazz.equals(ApplicationEntityLSModel.class)) {
                io.realm.ApplicationEntityLSModelRealmProxy.insertOrUpdate(realm, (ApplicationEntityLSModel) object, cache);
            } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
                io.realm.ServiceDiscoveryLSModelRealmProxy.insertOrUpdate(realm, (ServiceDiscoveryLSModel) object, cache);
            } else if (clazz.equals(TestRealmClass.class)) {
                io.realm.TestRealmClassRealmProxy.insertOrUpdate(realm, (TestRealmClass) object, cache);
            } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
                io.realm.DataTelegramBufferLSModelRealmProxy.insertOrUpdate(realm, (DataTelegramBufferLSModel) object, cache);
            } else if (clazz.equals(BindingConfigurationLSModel.class)) {
                io.realm.BindingConfigurationLSModelRealmProxy.insertOrUpdate(realm, (BindingConfigurationLSModel) object, cache);
            } else if (clazz.equals(LogLSModel.class)) {
                io.realm.LogLSModelRealmProxy.insertOrUpdate(realm, (LogLSModel) object, cache);
            } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
                io.realm.FirmwareCheckEntityLSModelRealmProxy.insertOrUpdate(realm, (FirmwareCheckEntityLSModel) object, cache);
            } else {
                // A first element of an unlisted type stops the whole batch here, before this
                // method writes any element.
                throw getMissingProxyClassException(clazz);
            }
            // True only when two or more objects were passed, because the first was already taken
            // from the iterator.
            if (iterator.hasNext()) {
                // Every remaining element is routed by the clazz of the first one.
                if (clazz.equals(BackEndSessionTokenLSModel.class)) {
                    io.realm.BackEndSessionTokenLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PairedDeviceLSModel.class)) {
                    io.realm.PairedDeviceLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SDKSettings.class)) {
                    io.realm.SDKSettingsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(LogConfigurationLSModel.class)) {
                    io.realm.LogConfigurationLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(VehicleDataLSModel.class)) {
                    io.realm.VehicleDataLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RealmInt.class)) {
                    io.realm.RealmIntRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ApplicationEntityLSModel.class)) {
                    io.realm.ApplicationEntityLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
                    io.realm.ServiceDiscoveryLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TestRealmClass.class)) {
                    io.realm.TestRealmClassRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
                    io.realm.DataTelegramBufferLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(BindingConfigurationLSModel.class)) {
                    io.realm.BindingConfigurationLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(LogLSModel.class)) {
                    io.realm.LogLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
                    io.realm.FirmwareCheckEntityLSModelRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    // As in the collection insert, reached only if the two chains name different
                    // classes.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Builds or updates a model from a JSONObject through its proxy, passing the update flag
     * unchanged. The class is checked with checkClass before the chain, and the result is typed
     * through clazz.cast. Any JSONException raised while reading propagates to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update) throws JSONException {
        checkClass(clazz);

        // The branch order matches every other chain in this class.
        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            return clazz.cast(io.realm.BackEndSessionTokenLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            return clazz.cast(io.realm.PairedDeviceLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(SDKSettings.class)) {
            return clazz.cast(io.realm.SDKSettingsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            return clazz.cast(io.realm.LogConfigurationLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            return clazz.cast(io.realm.VehicleDataLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(RealmInt.class)) {
            return clazz.cast(io.realm.RealmIntRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            return clazz.cast(io.realm.ApplicationEntityLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            return clazz.cast(io.realm.ServiceDiscoveryLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(TestRealmClass.class)) {
            return clazz.cast(io.realm.TestRealmClassRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            return clazz.cast(io.realm.DataTelegramBufferLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            return clazz.cast(io.realm.BindingConfigurationLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(LogLSModel.class)) {
            return clazz.cast(io.realm.LogLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            return clazz.cast(io.realm.FirmwareCheckEntityLSModelRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            // Thrown before any proxy reads the JSON, so json is left untouched.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Streaming counterpart that reads the object from an Android JsonReader supplied by the
     * caller. Any IOException propagates, and the reader is neither opened nor closed here.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        checkClass(clazz);

        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            return clazz.cast(io.realm.BackEndSessionTokenLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            return clazz.cast(io.realm.PairedDeviceLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(SDKSettings.class)) {
            return clazz.cast(io.realm.SDKSettingsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            return clazz.cast(io.realm.LogConfigurationLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            return clazz.cast(io.realm.VehicleDataLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(RealmInt.class)) {
            return clazz.cast(io.realm.RealmIntRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            return clazz.cast(io.realm.ApplicationEntityLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            return clazz.cast(io.realm.ServiceDiscoveryLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(TestRealmClass.class)) {
            return clazz.cast(io.realm.TestRealmClassRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            return clazz.cast(io.realm.DataTelegramBufferLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            return clazz.cast(io.realm.BindingConfigurationLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(LogLSModel.class)) {
            return clazz.cast(io.realm.LogLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            return clazz.cast(io.realm.FirmwareCheckEntityLSModelRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // Thrown before anything reads from the reader, so its position is unchanged.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces an unmanaged copy of a managed object through the model's proxy, passing the
     * caller's maxDepth and cache through. Unlike the other object-based methods, it has no
     * instanceof test, because it expects a managed proxy.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // realmObject is a managed proxy, so its superclass is the model class
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Only getSuperclass is used, so an unmanaged instance resolves to its parent type. That
        // type matches a branch only if it is itself a listed model; otherwise the call reaches
        // the final throw.
        if (clazz.equals(BackEndSessionTokenLSModel.class)) {
            // The literal 0 is the starting depth given for the root object, while maxDepth and
            // cache pass through unchanged.
            return clazz.cast(io.realm.BackEndSessionTokenLSModelRealmProxy.createDetachedCopy((BackEndSessionTokenLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(PairedDeviceLSModel.class)) {
            return clazz.cast(io.realm.PairedDeviceLSModelRealmProxy.createDetachedCopy((PairedDeviceLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(SDKSettings.class)) {
            return clazz.cast(io.realm.SDKSettingsRealmProxy.createDetachedCopy((SDKSettings) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LogConfigurationLSModel.class)) {
            return clazz.cast(io.realm.LogConfigurationLSModelRealmProxy.createDetachedCopy((LogConfigurationLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(VehicleDataLSModel.class)) {
            return clazz.cast(io.realm.VehicleDataLSModelRealmProxy.createDetachedCopy((VehicleDataLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(RealmInt.class)) {
            return clazz.cast(io.realm.RealmIntRealmProxy.createDetachedCopy((RealmInt) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ApplicationEntityLSModel.class)) {
            return clazz.cast(io.realm.ApplicationEntityLSModelRealmProxy.createDetachedCopy((ApplicationEntityLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ServiceDiscoveryLSModel.class)) {
            return clazz.cast(io.realm.ServiceDiscoveryLSModelRealmProxy.createDetachedCopy((ServiceDiscoveryLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(TestRealmClass.class)) {
            return clazz.cast(io.realm.TestRealmClassRealmProxy.createDetachedCopy((TestRealmClass) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(DataTelegramBufferLSModel.class)) {
            return clazz.cast(io.realm.DataTelegramBufferLSModelRealmProxy.createDetachedCopy((DataTelegramBufferLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(BindingConfigurationLSModel.class)) {
            return clazz.cast(io.realm.BindingConfigurationLSModelRealmProxy.createDetachedCopy((BindingConfigurationLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(LogLSModel.class)) {
            return clazz.cast(io.realm.LogLSModelRealmProxy.createDetachedCopy((LogLSModel) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(FirmwareCheckEntityLSModel.class)) {
            return clazz.cast(io.realm.FirmwareCheckEntityLSModelRealmProxy.createDetachedCopy((FirmwareCheckEntityLSModel) realmObject, 0, maxDepth, cache));
        } else {
            // Thrown before any proxy sees the object, so the cache gets no entry for it.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns true on every call with no condition; no code shown here reads the value.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
