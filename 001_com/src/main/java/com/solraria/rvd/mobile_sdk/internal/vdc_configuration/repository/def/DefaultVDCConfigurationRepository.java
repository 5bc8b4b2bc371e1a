/*
 * Keeps the single saved binding configuration in the Realm-backed local storage, keeps the
 * binding backend version in shared preferences, and fetches countries, vehicle details, system
 * info and the binding reference through client sessions. Every method reports its outcome only
 * through the TApiCallback it is given, either at once on the calling thread or later from a
 * storage task or client session. The country list is held in a static field, so all instances
 * share it once one fetch has succeeded. getVehicleInfo builds on getSavedBindingConfiguration and
 * only goes to the network when no configuration is stored.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.def;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.SystemInfoClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SystemInfoResponse;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Country;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleDetail;
import com.solraria.rvd.mobile_sdk.internal.api.reports.ReportsClient;
import com.solraria.rvd.mobile_sdk.internal.api.reports.model.BindingReference;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.ThreadSafeLocalStorage;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.ReportsClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.SystemInfoClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VehicleInfoDataMapper;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Default repository implementation.
 */
public class DefaultVDCConfigurationRepository implements VDCConfigurationRepository {
    private static final String TAG = "VDCC";

    // country code -> display name, sorted by display name
    private static Map<String,String> cachedCountryList;

    /**
     * Can be null; only the two backend version methods check it, while the session-based methods
     * pass it to SessionFactory unchecked.
     */
    private Context mCtx;

    public DefaultVDCConfigurationRepository(final Context context) {
        this.mCtx = context;
    }

    /**
     * The read runs as a queued storage transaction, so the callback fires later from the task;
     * when SDKApi has no storage the error is delivered straight away instead.
     */
    @Override
    public void getSavedBindingConfiguration(@NonNull final TApiCallback<BindingConfigurationEntity> callback) {
        MobileLogger.t(TAG, null, "getSavedBindingConfiguration", "REPO");
        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if (storage != null) {
            //noinspection ConstantConditions
            storage.addTask(storage.new TransactionTask<BindingConfigurationEntity>() {

                @Override
                protected BindingConfigurationEntity run(@NonNull Realm realm) throws Exception {
                    // saveBindingConfiguration deletes all rows before inserting, so there is at
                    // most one row and the first one is the stored configuration.
                    BindingConfigurationLSModel cfg = findFirst(BindingConfigurationLSModel.class);
                    MobileLogger.t(TAG, null, "First found. Returning vDTCDownloaderalue", "REPO");
                    // Whatever findFirst returns, including the case with no stored row, goes to
                    // the mapper unchanged, and its result is what getVehicleInfo later checks
                    // against null.
                    return BindingConfigurationDataMapper.toEntity(cfg);
                }

                @Override
                protected void onSuccess(BindingConfigurationEntity ret) {
                    MobileLogger.t(TAG, null, "Entity returned. Returning value", "REPO");
                    callback.onSuccess(ret);
                }

                @Override
                protected void onError(Throwable th) {
                    callback.onError(th);
                }
            });
        } else {
            callback.onError(SDKExceptionCategory.SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }
    }

    /**
     * Replaces the stored configuration inside one queued transaction; passing a null entity just
     * clears it, leaving no row behind.
     */
    @Override
    public void saveBindingConfiguration(final BindingConfigurationEntity entity, @NonNull final TApiCallback<Void> callback) {
        MobileLogger.t(TAG, null, "saveBindingConfiguration: " + entity, "REPO");
        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if (storage != null) {
            storage.addTask(storage.new TransactionTask() {

                @Override
                protected Object run(@NonNull Realm realm) throws Exception {
                    // Deleting first is what keeps the table down to one row; without it each save
                    // would add another row and findFirst could return an older one.
                    realm.delete(BindingConfigurationLSModel.class);
                    if (null != entity) {
                        BindingConfigurationLSModel newObj = realm.createObject(BindingConfigurationLSModel.class);
                        // Copies the entity's fields into the managed object created in this same
                        // transaction, so they are written when the transaction commits.
                        BindingConfigurationLSModel.update(newObj, entity);
                    }
                    return null;
                }

                @Override
                protected void onSuccess(Object ret) {
                    // The task's return value is always null here, so the Void callback simply
                    // gets null.
                    callback.onSuccess(null);
                }

                @Override
                protected void onError(Throwable th) {
                    callback.onError(th);
                }
            });
        } else {
            callback.onError(SDKExceptionCategory.SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }
    }


    /**
     * Only a successful, non-empty fetch fills the static cache; a null or empty result is
     * reported as null and an error leaves the cache unset, so either way the next call fetches
     * again.
     */
    @Override
    public void getCountryOfInstallationList(@NonNull final TApiCallback<Map<String, String>> callback) {
        if (cachedCountryList == null) {
            DeviceClientSession deviceClient = SessionFactory.createDeviceClientSession(mCtx);
            deviceClient.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient client) {
                client.getCountries(new TApiCallback<List<Country>>() {
                    @Override
                    public void onSuccess(List<Country> result) {
                        if (Utils.isNotEmpty(result)) {
                            cachedCountryList = new LinkedHashMap<>(result.size());
                            for (Country c : result) {
                                // Locale with an empty language and the ISO code as country:
                                // getCountry gives the code in upper case and getDisplayCountry
                                // gives the name in the device's default locale, e.g. "de" becomes
                                // key "DE" with "Germany" under an English locale. Codes that
                                // normalize to the same key collapse to one entry.
                                Locale l = new Locale("", c.getIso_code());
                                cachedCountryList.put(l.getCountry(), l.getDisplayCountry());
                            }

                            // Entries are copied out, sorted by display name, then put back,
                            // because a LinkedHashMap keeps first-insertion order and ignores
                            // later puts of an existing key.
                            List<Map.Entry<String, String>> tmpList =new ArrayList<>(cachedCountryList.entrySet());
                            Collections.sort(tmpList,
                                    new Comparator<Map.Entry<String, String>>() { // Ascending by display name
                                        @Override public int compare( Map.Entry<String, String> o1, Map.Entry<String, String> o2 )
                                        {
                                        // String.compareTo orders by character code and is
                                        // case-sensitive, not by locale collation; for example
                                        // {"DE":"Germany","AT":"Austria"} ends up with AT before
                                        // DE.
                                        return (o1.getValue().compareTo( o2.getValue() ));
                                        }});

                            // Clearing is required; re-putting existing keys without it would
                            // leave the original insertion order unchanged.
                            cachedCountryList.clear();

                            for (Map.Entry<String, String> e : tmpList) {
                                cachedCountryList.put(e.getKey(), e.getValue());
                            }
                            // The callback receives the cached map instance itself, so anything a
                            // caller changes in it is seen by every later call.
                            callback.onSuccess(cachedCountryList);
                        } else {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MobileLogger.w(TAG, null, "Error during getCountries: " + e.getMessage(), e, "REPO");
                        callback.onError(e);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                MobileLogger.w(TAG, null, "Error during getDeviceSession: " + e.getMessage(), e, "REPO");
                callback.onError(e);
            }
            });
        } else {
            // A cached list is returned synchronously on the calling thread, with no network round
            // trip.
            callback.onSuccess(cachedCountryList);
        }
    }

    /**
     * Uses the stored binding configuration when one exists; otherwise it asks the backend for the
     * vehicle bound to the paired device's serial number. The network path runs only when the
     * helper confirms an internet connection and a paired device.
     */
    @Override
    public void getVehicleInfo(final TApiCallback<VehicleInfo> callback) {
        MobileLogger.t(TAG, null, "getVehicleInfo", "REPO");

        getSavedBindingConfiguration(new TApiCallback<BindingConfigurationEntity>() {
            @Override
            public void onSuccess(BindingConfigurationEntity bindingEntity) {
                if(null != bindingEntity) {
                    callback.onSuccess(VehicleInfoDataMapper.toVehicleInfo(bindingEntity));
                } else {
                    if(SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET, SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
                        // This session is built from the SDK-wide context held by SDKApi, not from
                        // mCtx.
                        DeviceClientSession deviceClientSession = new DeviceClientSession(SDKApi.INSTANCE.getContext());
                        deviceClientSession.runOnClient(
                            new TApiCallback<DeviceClient>() {
                                @Override
                                public void onSuccess(DeviceClient result) {
                                    if(null != result) {
                                        // The paired device's serial number comes from the vehicle
                                        // data repository; the vehicle returned by the backend is
                                        // mapped to VehicleInfo but not written back to local
                                        // storage.
                                        result.getVehicleForDevice(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn,
                                                new TApiCallback<VehicleDetail>() {
                                                    @Override
                                                    public void onSuccess(VehicleDetail result) {
                                                        callback.onSuccess(VehicleInfoDataMapper.toVehicleInfo(result));
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        callback.onError(e);
                                                    }
                                                });
                                    } else {
                                        callback.onError(new IllegalStateException("Empty DeviceClient"));
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    callback.onError(e);
                                }
                            });
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }



    /**
     * Two-step call: the session first supplies a SystemInfoClient, then that client fetches the
     * response. Failures at either step are logged with the same message and forwarded; a null
     * callback makes both results be dropped.
     */
    @Override
    public void getSystemInfo(final TApiCallback<SystemInfoResponse> callback) {
        MobileLogger.t(TAG, null, "getSystemInfo", "REPO");

        SystemInfoClientSession systemInfoClientSession = SessionFactory.createSystemInfoClientSession(mCtx);

        systemInfoClientSession.runOnClient(new TApiCallback<SystemInfoClient>() {
            @Override
            public void onSuccess(SystemInfoClient result) {
                result.getSystemInfo(new TApiCallback<SystemInfoResponse>() {
                    @Override
                    public void onSuccess(SystemInfoResponse result) {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MobileLogger.w(TAG, null, "Error during getSystemInfo: " + e.getMessage(), e, "REPO");
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                MobileLogger.w(TAG, null, "Error during getSystemInfo: " + e.getMessage(), e, "REPO");
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Reads synchronously from shared preferences under the same key that
     * saveBindingBackendVersion writes. A NullPointerException thrown during the read is passed to
     * onError instead of propagating.
     */
    @Override
    public void getSavedBindingBackendVersion(@NonNull TApiCallback<String> callback) {
        if(null == mCtx) {
            callback.onError(new NullPointerException("No context"));
            return;
        }
        try {
            String bindingVersionString = SharedPreferenceUtils.getString(mCtx, "BINDING_BACKEND_VERSION");
            callback.onSuccess(bindingVersionString);
        } catch (NullPointerException npe) {
            callback.onError(npe);
        }
    }

    /**
     * Writes synchronously and reports success at once; a null version is passed through to
     * SharedPreferenceUtils as given.
     */
    @Override
    public void saveBindingBackendVersion(@Nullable String bindingBackendVersion, @NonNull TApiCallback<Void> callback) {
        if(null == mCtx) {
            callback.onError(new NullPointerException("No context"));
            return;
        }
        SharedPreferenceUtils.setString(mCtx, "BINDING_BACKEND_VERSION", bindingBackendVersion);
        callback.onSuccess(null);
    }

    /**
     * Fetches the reference for the paired device's serial number through a reports session,
     * running only when the internet and pairing checks pass.
     */
    @Override
    public void getBindingReference(final TApiCallback<String> callback) {
        if(SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET, SDKExceptionUtils.Condition.DEVICE_PAIRED)) {
            ReportsClientSession session = new ReportsClientSession(SDKApi.INSTANCE.getContext());
            session.runOnClient(new TApiCallback<ReportsClient>() {
                @Override
                public void onSuccess(ReportsClient result) {
                    result.bindingReference(SDKApi.INSTANCE.getVehicleDataRepo().getSavedPairedDevice().sn, new TApiCallback<BindingReference>() {
                        @Override
                        public void onSuccess(BindingReference result) {
                            // A null BindingReference response is reported as a null string rather
                            // than as an error.
                            callback.onSuccess(result != null ? result.getBindingReference() : null);
                        }

                        @Override
                        public void onError(Throwable e) {
                            callback.onError(e);
                        }
                    });
                }

                @Override
                public void onError(Throwable e) {
                    callback.onError(e);
                }
            });
        }
    }
}
