package com.solraria.rvd.mobile_sdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.errors.SDKStateError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;

/**
 * Service that gives access to the {@link RvdApi} backed by {@link com.solraria.rvd.mobile_sdk.internal.SDKApi}.
 */
public class RvdIntentService extends IntentService {

    /**
     * Local binding only. Clients in the same process call getService() to reach this instance
     * directly.
     */
    public class LocalBinder extends Binder {
        public RvdIntentService getService() {
            return RvdIntentService.this;
        }
    }

    /**
     * The name given to super() is the label of the IntentService worker thread.
     */
    public RvdIntentService() {
        super("INTENT_SERVICE");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    /**
     * One binder instance is shared by every client that binds.
     */
    private final IBinder localBinder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // rvdApi stays null unless initSDK ran, so a service that was bound but never initialized
        // skips destroy(). After a failed start-up the SDK is neither initialized nor initializing
        // and destroy() throws; that is ignored so the service can stop. Destroying the shared
        // SDKApi singleton ends it for everyone in the process.
        if (rvdApi != null) {
            try {
                rvdApi.destroy();
            } catch (IllegalStateException notStarted) {
                Log.d(TAG, "onDestroy: SDK not started, nothing to destroy");
            }
        }
        super.onDestroy();

    }

    private static final String TAG = "INTENT_SERVICE";
    /**
     * Intents are only logged. The SDK is reached through binding, not through started intents.
     */
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent, intent: " + intent);
    }

    private RvdApi rvdApi;

    public void initializeRvdApi(CollectionMode collectionMode, @NonNull Callback<RvdApi> initResult) {
        initSDK(collectionMode, initResult);
    }

    @Deprecated
    public void initSDK(CollectionMode collectionMode, @NonNull Callback<RvdApi> initResult) {
        // This always uses the process-wide singleton, so initializing it again from any service
        // reuses the existing instance.
        rvdApi = SDKApi.INSTANCE;
        // If the SDK is already initialized, the callback fires synchronously on the caller's
        // thread, and collectionMode is ignored.
        if (!rvdApi.isInitialized())
            rvdApi.initialize(getBaseContext(), collectionMode, initResult);
        else
            initResult.onSuccess(rvdApi);
    }

    @Deprecated
    public RvdApi getSDK() throws Exception {
        // This throws when initSDK never ran or when initialization has not finished yet.
        if (rvdApi == null || !rvdApi.isInitialized())
            throw SDKStateError.SDK_NOT_INITIALIZED.create();
        return rvdApi;
    }

    public RvdApi getRvdApi() throws Exception {
        return getSDK();
    }

}
