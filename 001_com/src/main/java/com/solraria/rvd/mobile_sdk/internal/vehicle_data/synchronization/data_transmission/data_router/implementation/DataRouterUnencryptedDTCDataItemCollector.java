/*
 * Runs a one-shot asynchronous task that builds a list of vehicle data buffer items from a DTC
 * download and reports it through the result callback. start checks the SDK preconditions,
 * registers the task for binding events, creates the result list and then launches a
 * DTCDownloader. The downloader's success callback completes the task with that list, and its
 * error callback forwards the error to the task's onError. A binding or pre-binding notification
 * cancels the task, and afterTaskDone unregisters the listener.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.implementation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.DTCDownloader;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.DTCData;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects {@link VehicleDataBufferItem} from DTCDownloader
 */
public class DataRouterUnencryptedDTCDataItemCollector extends ResultTask<List<VehicleDataBufferItem>> implements IEventsInterface.IEventListener {

    private static final String TAG = "VEHD";
    private List<VehicleDataBufferItem> result;

    //region METHODS////////////////////////////////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param resultCallback {@link TApiCallback}
     */
    public DataRouterUnencryptedDTCDataItemCollector(@NonNull TApiCallback<List<VehicleDataBufferItem>> resultCallback) {
        super(resultCallback, null, "BUILDER");
    }

    /**
     * Starts collecting DTC data
     */
    @Override
    public void start() {

        t("collectAndSendData");

        // When any condition fails, start returns before registering the listener, so
        // afterTaskDone has no listener to remove.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(
                resultCallback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.NOT_DURING_BINDING)) {
            return;
        }

        // Registered before the download starts so that a binding beginning mid-download reaches
        // onNotification and cancels the task.
        SDKApi.INSTANCE.getNotificationManager().addEventListener(this, EventDispatcher.Subscriber.LIB, IEventsInterface.EventType.BINDING);

        try {
            // A fresh list is made on each start; finish hands this same list to onSuccess.
            result = new ArrayList<>();

            // DTC data
            getDTC();

        } catch (Exception error) {
            // A synchronous failure while setting up the download ends the task through the same
            // onError path as an asynchronous download failure.
            onError(error);
        }
    }

    //----------------------------------------------------------------------------------------

    /**
     * Reacts on binding and pre-binding notifications
     *
     * @param eventType type of the event
     * @param msg       {@link Object}
     */
    @Override
    public void onNotification(@NonNull IEventsInterface.Event eventType, @Nullable Object msg) {
        // Only the two binding-start events are handled; every other event type falls through and
        // is ignored.
        switch (eventType) {

            case BINDING_PRE_BINDING_STARTED:
            case BINDING_STARTED:

                d("Binding/Pre-binding started, cancelling...");

                // After cancel, getDTC and the download success callback return early when
                // isCanceled reports true.
                cancel();
                break;
        }
    }

    /**
     * Removes the notification listener once the task is done
     *
     * @param callbackParam onSuccess param that could be null
     */
    @Override
    protected void afterTaskDone(@Nullable List<VehicleDataBufferItem> callbackParam) {
        // Removes the listener added in start so that later binding events no longer reach the
        // finished task.
        SDKApi.INSTANCE.removeNotificationListener(this);
    }

    //endregion

    //region CLASS LOGIC////////////////////////////////////////////////////////////////////////////

    /**
     * Gets a recent DTC data
     */
    private void getDTC() {

        // A cancel that arrives before this point stops the download from being started at all.
        if (isCanceled()) {
            return;
        }

        t("getDTC");

        DTCDownloader downloader = new DTCDownloader(SDKApi.INSTANCE.getSamplingScheduler(),
                false, new TApiCallback<DTCData>() {

            @Override
            public void onSuccess(final DTCData dtcData) {

                // A download result that arrives after cancellation is dropped, so the task does
                // not report success once it has been canceled.
                if (isCanceled()) {
                    return;
                }
                MobileLogger.e(TAG, "There is no specification what should contain returned data. Not implemented yet. Empty list will be returned.");
                finish();
            }

            @Override
            public void onError(Throwable error) {
                // Qualified with the outer class because an unqualified call would resolve to this
                // callback's own onError; it has no cancel check.
                DataRouterUnencryptedDTCDataItemCollector.this.onError(error);
            }
        });

        downloader.start();
    }

    /**
     * Finishes the collection with the collected items
     */
    private void finish() {
        onSuccess(result);
    }

    //endregion

    //region ABSTRACT METHODS IMPLEMENTATION////////////////////////////////////////////////////////

    @Override
    protected String componentCode() {
        return TAG;
    }

    //endregion
}
