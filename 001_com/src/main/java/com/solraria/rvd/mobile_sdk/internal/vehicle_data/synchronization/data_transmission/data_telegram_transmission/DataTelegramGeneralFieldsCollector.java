/*
 * Asynchronously gathers three general telegram fields into a Fields object: the dongle's coverage
 * version, the device serial and the vehicle VIN. After the precondition check and binding
 * subscription, start creates the Fields and runs a strict chain in which each success callback
 * starts the next request: dongle info, then serial, then VIN, then finish. Any error in the chain
 * goes straight to the task's onError and ends it. A binding or pre-binding start cancels the
 * task, and the later steps check isCanceled before making their requests.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_telegram_transmission;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.Callback;
import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

/**
 * class for data telegram/JSON general fields data collection (coverage version, Device serial number and Vehicle VIN)
 */
public class DataTelegramGeneralFieldsCollector extends ResultTask<DataTelegramGeneralFieldsCollector.Fields> implements IEventsInterface.IEventListener {

    private static final String TAG = "VEHD";
    private static final MobileLogger logger = MobileLogger.forVehicleData().inClass("BUILDER");

    private VehicleDataRepository vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();

    private boolean encrypted;

    private Fields generalFields;

    public DataTelegramGeneralFieldsCollector(@NonNull TApiCallback<DataTelegramGeneralFieldsCollector.Fields> resultCallback, boolean encrypted) {
        super(resultCallback);
        this.encrypted = encrypted;
    }

    /**
     * Start data collection
     */
    @Override
    public void start() {
        logger.atTrace().log("collectAndSendData");
        // When the check returns false, no listener is registered and no request is made.
        if (SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK, SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.NOT_DURING_BINDING)) {
            SDKApi.INSTANCE.getNotificationManager().addEventListener(this, EventDispatcher.Subscriber.LIB, IEventsInterface.EventType.BINDING);
            try {
                // A new Fields is made for each start; every step of the chain writes into this
                // shared instance.
                this.generalFields = new Fields();
                getDeviceInfo();
            } catch (Exception ex) {
                onError(ex);
            }
        }
    }

    /**
     * getting DeviceInfo from the SDK API
     */
    private void getDeviceInfo(){
        // First link of the chain; it has no isCanceled check of its own.
        SDKApi.INSTANCE.getDongleInformation(new Callback<DongleInformation>() {
            @Override
            public void onSuccess(final DongleInformation deviceInfo) {
                // Only the coverage version is taken from the dongle information.
                generalFields.coverageVersion = deviceInfo.coverageVersion;
                getDeviceSerial();
            }

            @Override
            public void onError(final Throwable t) {
                DataTelegramGeneralFieldsCollector.this.onError(t);
            }
        });
    }
    /**
     * Actual device serial number
     */
    private void getDeviceSerial() {
        // Checked at every later step, so a cancellation stops the chain before the next request.
        if (isCanceled()) return;
        vehicleRepo.getDeviceSerial(new TApiCallback<String>() {
            @Override
            public void onSuccess(String ser) {
                // The serial is logged only after passing through Utils.mask.
                logger.atDebug().log("Device serial number: '" + Utils.mask(ser) + "'");
                generalFields.serial = ser;
                getVehicleVin();
            }
            @Override
            public void onError(Throwable t) {
                DataTelegramGeneralFieldsCollector.this.onError(t);
            }
        });
    }

    /**
     * Actual vehicle VIN
     */
    private void getVehicleVin() {
        // Last request in the chain; its success completes the task.
        if (isCanceled()) return;
        vehicleRepo.getVehicleVin(new TApiCallback<String>() {
            @Override
            public void onSuccess(String vin) {
                generalFields.vin = vin;
                // All three fields have been set by this point.
                finish();
            }
            @Override
            public void onError(Throwable t) {
                DataTelegramGeneralFieldsCollector.this.onError(t);
            }
        });
    }
    @Override
    public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object data) {
        // Only the two binding-start events cancel; other binding events are ignored.
        switch (event) {
            case BINDING_PRE_BINDING_STARTED:
            case BINDING_STARTED:
                logger.atDebug().log("Binding/Pre-binding started, cancelling...");
                cancel();
                break;
        }
    }

    @Override
    protected void afterTaskDone(@Nullable Fields result) {
        // Unregisters the binding listener added in start.
        SDKApi.INSTANCE.removeNotificationListener(this);
    }

    void finish() {
        onSuccess(generalFields);
    }

    protected String componentCode(){
        return TAG;
    }

    /**
     * Simple POJO for data collection results
     */
    public static class Fields {
       /**
        * Any field may still be null if the source that supplies it returned null.
        */
       public String serial;
       public String vin;
       public String coverageVersion;
    }
}
