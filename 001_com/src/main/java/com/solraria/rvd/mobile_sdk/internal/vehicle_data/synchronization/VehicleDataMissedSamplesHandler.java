/*
 * Replays MDS entries left in the cache: it reads the saved ids, then walks them one at a time,
 * loading each entry and handing it to a VehicleDataTransmissionScheduler, which sends it and
 * removes it from the cache on success. Progress lives in the index currentSavedMds and in the
 * error budget sanityErrorCheck, which load and send failures share. Each completion callback
 * calls maybeResendMissedSample again, so the next entry starts only after the previous one has
 * finished. The task succeeds when the index runs past the array, or fails once the budget is
 * spent.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.VehicleData;

import java.util.Collection;

/**
 * Resends saved MDS samples one by one through {@link VehicleDataTransmissionScheduler}, aborting after too many
 * errors.
 */
public class VehicleDataMissedSamplesHandler extends ResultTask<Void> {
    private static final String TAG = "VDT";

    /**
     * Looked up in start, so it is null until start passes its checks.
     */
    private VehicleDataRepository vehicleDataRepository;
    /**
     * Saved ids, which are the date keys the entries were stored under; each one is passed on as
     * the date so the scheduler removes the matching entry.
     */
    private Long[] savedMds;
    /**
     * Index into savedMds of the entry in progress; it is incremented before use, so it is set to
     * -1 before the first step.
     */
    private int currentSavedMds;
    /**
     * Error budget shared by load and send failures. Each failure decrements it, and the task
     * aborts only when it goes below zero, so with 3 the first three failures are skipped and the
     * fourth aborts.
     */
    private int sanityErrorCheck = 3;

    public VehicleDataMissedSamplesHandler(@NonNull TApiCallback<Void> callback) {
        super(callback, null, new String[]{"MDS", "M_S"});
    }

    @Override
    public void start() {

        // Needs both internet and a connected device; when either is missing the callback gets the
        // error and nothing is read.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback,
                SDKExceptionUtils.Condition.CONNECTED_TO_INTERNET, SDKExceptionUtils.Condition.DEVICE_CONNECTED)) {
            return;
        }

        vehicleDataRepository = SDKApi.INSTANCE.getVehicleDataRepo();

        vehicleDataRepository.getSavedMDS(new TApiCallback<Collection<Long>>() {
            @Override
            public void onSuccess(Collection<Long> mdsIds) {
                if (Utils.isNotEmpty(mdsIds)) {
                    savedMds = mdsIds.toArray(new Long[mdsIds.size()]);

                    currentSavedMds = -1;
                    d("Missed samples count: " + savedMds.length);
                    maybeResendMissedSample();
                } else {
                    d("No missed samples");
                    // A null or empty id collection counts as success, not as an error.
                    VehicleDataMissedSamplesHandler.this.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable t) {
                // When the saved ids cannot be read, the error is passed to the task's callback.
                w("Error during getting saved MDS: " + t.getMessage(), t);
                VehicleDataMissedSamplesHandler.this.onError(t);
            }
        });
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    private void maybeResendMissedSample() {
        t("maybeResendMissedSample");

        // Advance first, then check the bound; once the index equals the length, every entry has
        // been tried and the task succeeds.
        currentSavedMds++;
        if (currentSavedMds < savedMds.length) {
            final long mdsDate = savedMds[currentSavedMds];

            vehicleDataRepository.getSavedMDS(mdsDate,
                new TApiCallback<VehicleData>() {
                    @Override
                    public void onSuccess(VehicleData vehicleData) {
                        // A null entry is skipped without using up the error budget.
                        if (vehicleData != null) {
                            VehicleDataTransmissionScheduler transmissionScheduler =
                                    new VehicleDataTransmissionScheduler(new TApiCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void obj) {
                                            d("Successfully resend MDS");

                                            // Recursing from the completion callback keeps the
                                            // resends strictly one after another.
                                            maybeResendMissedSample();

                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            w("Error during resending MDS: " + t.getMessage(), t);

                                            // Example: with the budget at 0, this failure makes it
                                            // -1 and aborts, and the remaining entries are not
                                            // tried.
                                            sanityErrorCheck--;
                                            if (sanityErrorCheck < 0) {
                                                VehicleDataMissedSamplesHandler.this.onError(new IllegalStateException("Too many errors during sending MDS, aborting"));
                                            } else {
                                                maybeResendMissedSample();
                                            }
                                        }
                                    }, mdsDate, vehicleData);
                            transmissionScheduler.start();
                        } else {
                            maybeResendMissedSample();
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        w("Error during getting saved MDS: " + t.getMessage(), t);
                        // Load failures draw on the same budget as send failures, so the two kinds
                        // count together.
                        sanityErrorCheck--;
                        if (sanityErrorCheck < 0) {
                            VehicleDataMissedSamplesHandler.this.onError(new IllegalStateException("Too many errors during sending MDS, aborting"));
                        } else {
                            maybeResendMissedSample();
                        }
                    }
                });
        } else {
            onSuccess(null);
        }
    }

}
