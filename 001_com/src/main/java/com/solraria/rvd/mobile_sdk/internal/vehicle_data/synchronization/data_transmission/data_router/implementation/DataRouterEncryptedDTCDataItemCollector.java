/*
 * Reads the connected device's encrypted diagnostic trouble codes and turns them into a list of
 * VehicleDataBufferItem objects, which onSuccess hands to the result callback. start checks
 * preconditions, subscribes to binding events, then launches a DTCDownloader whose callback fills
 * the list and finishes the task. A binding or pre-binding start cancels the task, after which the
 * callback drops its result; afterTaskDone unsubscribes.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.implementation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.DTCDownloader;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.DTCData;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DataRouterEncryptedDTCDataItemCollector extends ResultTask<List<VehicleDataBufferItem>> implements IEventsInterface.IEventListener {
    private static final String TAG = "VEHD";
    private List<VehicleDataBufferItem> result;
    private SamplingScheduler samplingScheduler;
    /**
     * Always true here; it is passed to DTCDownloader on each download.
     */
    private boolean encrypted = true;

    public DataRouterEncryptedDTCDataItemCollector(@NonNull TApiCallback<List<VehicleDataBufferItem>> resultCallback) {
        super(resultCallback, null, new String[]{"BUILDER"});
        this.samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
    }

    /************************************************************
     ***************     START    ******************************
     ***********************************************************/
    /**
     * Downloads encrypted DTC from the obd device.
     */
    @Override
    public void start() {
        t("collectAndSendData");

        if( !SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.NOT_DURING_BINDING) ) {
            return;
        }

        // Subscribing before the download starts lets a binding that begins mid-download cancel
        // this task; afterTaskDone removes the subscription.
        SDKApi.INSTANCE.getNotificationManager().addEventListener(
                this,
                EventDispatcher.Subscriber.LIB,
                IEventsInterface.EventType.BINDING);

        try {

            // A fresh list on each start keeps items from an earlier run out of the result.
            result = new ArrayList<>();
            getDTC();
        }
        catch(Exception e) {
            // Only exceptions thrown while starting the download land here; later failures arrive
            // through the downloader callback.
            onError(e);
        }
    }

    /************************************************************
     * ****************** EVENT LISTENER *********************
     ************************************************************/
    @Override
    public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {

        // Other events are ignored.
        switch (event) {
            case BINDING_PRE_BINDING_STARTED:
            case BINDING_STARTED:
                d("Binding/Pre-binding started, cancelling...");
                cancel();
                break;
        }
    }

    @Override
    protected void afterTaskDone(@Nullable List<VehicleDataBufferItem> result) {

        SDKApi.INSTANCE.removeNotificationListener(this);
    }

    private void getDTC() {

        // A task cancelled before this point never starts a download.
        if(isCanceled()) return;
        t("getDTC");
        DTCDownloader dtcDownloader = new DTCDownloader(samplingScheduler, encrypted, new TApiCallback<DTCData>() {
            @Override
            public void onSuccess(DTCData DTCData) {

                // Results that arrive after cancellation are discarded rather than reported.
                if(isCanceled()) return;

                // Manufacturer codes are optional and give one item each, while pending and stored
                // codes always add one item apiece: three manufacturer codes yield five items, all
                // typed ENCRYPTED and stamped with the current time in milliseconds.
                if(DTCData.manufacturerFaultCodes != null) {
                    for ( byte[] manufacturerDtc : DTCData.manufacturerFaultCodes) {
                        result.add(new VehicleDataBufferItem(manufacturerDtc, (new Date()).getTime(), VehicleDataBufferItem.TYPE.ENCRYPTED));
                    }
                }
                result.add(new VehicleDataBufferItem(DTCData.pendingEmmisionFaultCodes, (new Date()).getTime(), VehicleDataBufferItem.TYPE.ENCRYPTED));
                result.add(new VehicleDataBufferItem(DTCData.storedEmmisionFaultCodes, (new Date()).getTime(), VehicleDataBufferItem.TYPE.ENCRYPTED));
                finish();
            }

            @Override
            public void onError(Throwable throwable) {
                // Qualified so that it reaches the task's onError rather than this anonymous
                // callback's own method.
                DataRouterEncryptedDTCDataItemCollector.this.onError(throwable);
            }
        });

        dtcDownloader.start();
    }

    void finish() {
        onSuccess(result);
    }

    @Override
    protected String componentCode() {
        return TAG;
    }
}
