/*
 * One-shot asynchronous task that downloads DTC data from the dongle and delivers it wrapped in a
 * DataTelegramBufferDTCDataItem. start checks the SDK preconditions, subscribes to binding events,
 * creates the result item with the encrypted flag, then hands off to DTCDownloader. The
 * downloader's success fills the item and reports success, and its error is forwarded. A binding
 * or pre-binding start cancels the task, and the binding listener is removed in afterTaskDone.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.DTCDownloader;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.model.DTCData;

/**
 * Class for DTC data collection
 */
public class DataTelegramDTCDataItemCollector extends ResultTask<DataTelegramBufferDTCDataItem> implements IEventsInterface.IEventListener {

    private static final String TAG = "VEHD";
    private static final MobileLogger logger = MobileLogger.forVehicleData().inClass("BUILDER");


    private VehicleDataRepository vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();

    /**
     * Command queue handed to DTCDownloader for talking to the dongle.
     */
    private DongleCommandQueue ss = SDKApi.INSTANCE.getSamplingScheduler();

    private boolean encrypted;

    private DataTelegramBufferDTCDataItem result;

    public DataTelegramDTCDataItemCollector(@NonNull TApiCallback<DataTelegramBufferDTCDataItem> resultCallback, boolean encrypted) {
        super(resultCallback);
        this.encrypted = encrypted;
    }

    /**
     * Start DTC data collection
     */
    @Override
    public void start() {
        logger.atTrace().log("collectAndSendData");
        // When the check returns false, nothing more happens here: no listener is registered and
        // no download starts.
        if (SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK, SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.NOT_DURING_BINDING)) {
            // The listener is registered before the download starts, so a binding that begins
            // mid-download can cancel it.
            SDKApi.INSTANCE.getNotificationManager().addEventListener(this, EventDispatcher.Subscriber.LIB, IEventsInterface.EventType.BINDING);
            try {
                // The result item must exist before getDTC runs, because the download callback
                // writes into it.
                result = new DataTelegramBufferDTCDataItem();
                result.setEncrypted(encrypted);
                getDTC();
            } catch (Exception ex) {
                onError(ex);
            }
        }
    }

    @Override
    public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object data) {
        // Only the two binding-start events act; every other binding event is ignored.
        switch (event) {
            case BINDING_PRE_BINDING_STARTED:
            case BINDING_STARTED:
                logger.atDebug().log("Binding/Pre-binding started, cancelling...");
                cancel();
                break;
        }
    }

    @Override
    protected void afterTaskDone(@Nullable DataTelegramBufferDTCDataItem result) {
        // Unregisters the binding listener added in start.
        SDKApi.INSTANCE.removeNotificationListener(this);
    }

    /**
     * getting DTC, using {@link DTCDownloader}
     */
    private void getDTC() {
        // Stops before creating the downloader if a binding already cancelled the task.
        if (isCanceled()) return;
        logger.atTrace().log("getDTC");
        DTCDownloader dtcDownloader = new DTCDownloader(ss, encrypted, new TApiCallback<DTCData>() {
            @Override
            public void onSuccess(DTCData data) {
                // A cancellation that arrives during the download drops the data, so no success is
                // reported.
                if (isCanceled()) return;
                result.setDtcData(data);
                finish();
            }

            @Override
            public void onError(Throwable t) {
                DataTelegramDTCDataItemCollector.this.onError(t);
            }
        });
        dtcDownloader.start();
    }

    /**
     * Reports the item whose DTC data was just set.
     */
    void finish() {
        onSuccess(result);
    }

    protected String componentCode(){
        return TAG;
    }

}
