/*
 * Runs one MDS upload. With no data given, it collects a new sample through VehicleDataBuilder,
 * stores it in the cache under the current time, sends it through VehicleDataTransmitter and then
 * deletes the cache entry under the same date. When data and a date are given, the collect and
 * save steps are skipped and only send and remove run, so a resent entry is not stored again. Any
 * failure along the chain ends the task with that error; a sample that was saved but not sent
 * stays in the cache, because removal only follows a successful send. A static flag marks that an
 * instance is running.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.VehicleData;

import java.util.Date;

/**
 * Collects MDS (unless one is given), saves it to the cache, sends it and removes it from the cache after a
 * successful transmission.
 */
public class VehicleDataTransmissionScheduler extends ResultTask<Void> {
    private static final String TAG = "TRSCH";

    /**
     * Static, so it is shared by every instance: start sets it and afterTaskDone clears it,
     * whichever instance finishes.
     */
    private static boolean mIsWorking = false;
    private VehicleData mVehicleData;
    /**
     * Cache key of the sample: either the given date, or the time in milliseconds at which a
     * collected sample is saved; sendData removes the entry under this key.
     */
    private long mDate;
    private VehicleDataRepository vehicleRepo;

    /**
     * Collects new {@link VehicleData} and sends it.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public VehicleDataTransmissionScheduler(@NonNull TApiCallback<Void> callback) {
        // Date 0 and null data make start take the collect path; the date is replaced before
        // anything is saved.
        this(callback, 0, null);
    }

    /**
     * Used by {@link VehicleDataMissedSamplesHandler} to retransmit previous stored samples
     */
    VehicleDataTransmissionScheduler(@NonNull TApiCallback<Void> callback, long date, VehicleData vehicleData) {
        super(callback, null, new String[]{"SCHEDULE"});

        mDate = date;
        mVehicleData = vehicleData;

    }

    @Override
    public void start() {
        mIsWorking = true;
        MobileLogger.t(TAG, "collectAndSendData");

        // Requires an initialized SDK, a connected device and no binding in progress, even for
        // resends whose data was collected earlier.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED, SDKExceptionUtils.Condition.NOT_DURING_BINDING)) {
            return;
        }

        vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();

        // Whether data is present picks the path: null means collect, save and send, and non-null
        // means send only.
        if (mVehicleData == null) {
            collectData();
        } else {
            sendData();
        }
    }

    private void collectData() {
        MobileLogger.t(componentCode(), "collectData");
        VehicleDataBuilder dataBuilder = new VehicleDataBuilder(new TApiCallback<VehicleData>() {
            @Override
            public void onSuccess(VehicleData vehicleData) {
                MobileLogger.t(TAG, "Collected MDS: " + vehicleData);

                if (vehicleData != null) {
                    mVehicleData = vehicleData;
                    // The save time becomes the key used both by saveMDS here and by removeMDS
                    // after sending, so both calls address the same entry.
                    mDate = new Date().getTime();
                    vehicleRepo.saveMDS(mDate, vehicleData, new TApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void obj) {
                            // Sending starts only after the save reports success, so a failed send
                            // leaves a copy in the cache for a later resend.
                            sendData();
                        }

                        @Override
                        public void onError(Throwable t) {
                            // A failed save logs and completes the task with the error.
                            MobileLogger.i(TAG, "Error while saving MDS to cache: " + t);
                            VehicleDataTransmissionScheduler.this.onError(t);
                        }
                    });
                } else {
                    // A null result from the builder is turned into an error instead of saving
                    // nothing.
                    VehicleDataTransmissionScheduler.this.onError(new IllegalStateException("Empty collected MDS"));
                }
            }

            @Override
            public void onError(Throwable t) {
                VehicleDataTransmissionScheduler.this.onError(t);
            }
        });
        dataBuilder.start();
    }

    private void sendData() {
        MobileLogger.t(componentCode(), "sendData");

        VehicleDataTransmitter dataTransmitter =
                new VehicleDataTransmitter(new TApiCallback<Void>() {
                    @Override
                    public void onSuccess(Void obj) {
                        MobileLogger.t(TAG, "Successfully send MDS");
                        // Removal uses mDate, so for a resend it deletes the entry the sample was
                        // loaded from.
                        vehicleRepo.removeMDS(mDate, new TApiCallback<Void>() {
                            @Override
                            public void onSuccess(Void obj) {
                                VehicleDataTransmissionScheduler.this
                                        .onSuccess(obj);
                            }

                            @Override
                            public void onError(Throwable t) {
                                // A failed removal ends the task with an error even though the
                                // data was already sent.
                                VehicleDataTransmissionScheduler.this.onError(t);
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable t) {
                        VehicleDataTransmissionScheduler.this.onError(t);
                    }
                }, mVehicleData);
        dataTransmitter.start();
    }


    @Override
    protected String componentCode() {
        return TAG;
    }

    /**
     * Clears the static flag, which affects what isWorking reports for all instances.
     */
    @Override
    protected void afterTaskDone(@Nullable Void result) {
        // unset working flag
        mIsWorking = false;
    }

    /**
     * @return true in case of {@link VehicleDataTransmissionScheduler} is working, false otherwise.
     */
    public static boolean isWorking() {
        return mIsWorking;
    }

}
