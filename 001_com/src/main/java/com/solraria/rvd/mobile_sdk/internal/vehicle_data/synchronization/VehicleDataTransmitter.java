/*
 * Uploads one collected sample. After checking that the SDK is initialized and there is an
 * internet connection, it opens a DCS client session, serializes the sample to JSON with the
 * shared Gson instance and puts it under two fixed keys. The put result decides the outcome, and
 * session or put failures go to the task's error path.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.dcs.DcsClient;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DcsClientSession;
import com.solraria.rvd.mobile_sdk.internal.network.impl.SessionFactory;
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.VehicleData;

/**
 * This is responsible for sending data to DCS using {@link DcsClientSession}.
 */
class VehicleDataTransmitter extends ResultTask<Void> {

    private static final String TAG = "VDT";
    /**
     * OEM and app keys passed to the DCS client with the MDS.
     */
    private static final String MDS_OEM_CONTI = "conti";
    private static final String MDS_APP = "rvd";

    /**
     * Only the reference is kept, and the sample is serialized when the put is made, so changes
     * made to the object before start are included.
     */
    private final VehicleData mds;

    VehicleDataTransmitter(@NonNull TApiCallback<Void> callback, @NonNull VehicleData mds) {
        super(callback);

        this.mds = mds;
    }

    @Override
    public void start() {
        MobileLogger.t(TAG, "sending MDS: " + mds);

        // Unlike the scheduler, this does not require a connected device, only an initialized SDK
        // and internet.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET)) {
            return;
        }
        DcsClientSession session = SessionFactory.createDcsClientSession(SDKApi.INSTANCE.getContext());

        session.runOnClient(new TApiCallback<DcsClient>() {
            @Override
            public void onSuccess(DcsClient client) {

                // The two constant keys and the JSON text are the whole request; the client is the
                // one the session supplies.
                client.put(MDS_OEM_CONTI, MDS_APP, GsonUtils.getJson().toJson(mds), new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        // Success goes straight to resultCallback with null, since the task
                        // carries no result value.
                        resultCallback.onSuccess(null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        VehicleDataTransmitter.this.onError(t);
                    }
                });

            }

            @Override
            public void onError(Throwable t) {
                VehicleDataTransmitter.this.onError(t);
            }
        });
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

}
