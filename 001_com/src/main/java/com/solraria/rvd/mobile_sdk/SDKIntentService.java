/*
 * Bound Android service that hands clients the shared SDK: a client binds, receives the
 * LocalBinder from onBind, calls getService, then calls initSDK before getSDK. initSDK stores
 * SDKApi.INSTANCE in a field and either starts its initialization or reports it through the
 * callback straight away. getSDK throws SDKError until that field is set and initialized.
 * onDestroy forwards to the SDK only after initSDK has run.
 */
package com.solraria.rvd.mobile_sdk;

import android.app.IntentService;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;

public class SDKIntentService extends IntentService {
    private static final String TAG = "IN_SERV";

    private SDKApi sdkApi;
    private final IBinder mBinder = new LocalBinder();

    public SDKIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");

        // sdkApi stays null when initSDK was never called, so the SDK teardown is skipped in that
        // case.
        if(sdkApi != null) {
            sdkApi.onDestroy();
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.d(TAG, "onHandleIntent, intent: " + intent);
    }

    public class LocalBinder extends Binder {
        public SDKIntentService getService() {
            // Return this service instance so clients can call public methods
            return SDKIntentService.this;
        }
    }

    /**
     * When the SDK is already initialized, the callback fires synchronously on the caller's
     * thread; otherwise the callback is handed to initialize.
     */
    public void initSDK(ISDKApi.VDCMode mode, @NonNull TApiCallback<ISDKApi> callback, boolean debug) {
        sdkApi = SDKApi.INSTANCE;

        if(!sdkApi.isInitialized()) {
            sdkApi.initialize(getBaseContext(), callback, mode, debug);
        } else {
            callback.onSuccess(sdkApi);
        }
    }

    public ISDKApi getSDK() throws Exception {
        if(sdkApi == null || !sdkApi.isInitialized()) {
            throw new SDKError(EError.SDK_NOT_INITIALIZED);
        } else {
            return sdkApi;
        }
    }
}
