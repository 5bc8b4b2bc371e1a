/*
 * Downloads fault codes from the connected dongle as one task, collecting them into a single
 * DTCData and finishing through ResultTask's onSuccess or onError. The requests go through the
 * SamplingScheduler as a chain: each command is queued from the previous command's callback, so
 * they run strictly in order. A failed stored-codes request is only logged and the chain goes on.
 * A failed pending-codes request ends the task with an error. Manufacturer codes are asked for
 * only while the car is not moving; otherwise the task succeeds with the emission codes alone.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.response.MultiManufacturerFaultCodesResponses;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.model.DTCData;

public class DTCDownloader extends ResultTask<DTCData> {
    private static final String TAG = "VDT";
    private SamplingScheduler mSamplingScheduler;
    /**
     * Replaced by a fresh DTCData on each start, and filled in step by step by the chained
     * callbacks before it is handed to onSuccess.
     */
    private DTCData dtcData;
    /**
     * Holds Encrypted_response_data when encryption is on, or null otherwise; the same array goes
     * with all three requests.
     */
    private final EFlags[] flags;
    private boolean mEncrypted;

    public DTCDownloader(@NonNull SamplingScheduler samplingScheduler, boolean encrypted, @NonNull TApiCallback<DTCData> callback) {
        super(callback, null, new String[]{"DTC_D"});
        this.mSamplingScheduler = samplingScheduler;
        this.resultCallback = callback;
        this.mEncrypted = encrypted;
        flags = mEncrypted ? new EFlags[]{EFlags.Encrypted_response_data} : null;
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    @Override
    public void start() {
        i("Starting requesting DTC from dongle");
        d("start, encrypted: "+mEncrypted);
        // Created before the connection check, so even a run that stops there leaves no data from
        // an earlier run.
        this.dtcData = new DTCData();
        // When no device is connected, the error goes to the result callback and no request is
        // queued.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.DEVICE_CONNECTED)) {
            return;
        }
        try {
            // Any exception thrown while getFaultCodes runs is turned into the task's onError.
            getFaultCodes();
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    protected void afterTaskDone(@Nullable DTCData dtcData) {
        // Only logs the outcome; the result itself is delivered by ResultTask.
        i("DTC successully retrieved from dongle");
    }

    private void getFaultCodes() {
        d("DTC, Getting emission related stored fault codes...");
        // Every command in the chain is sent with an empty payload.
        mSamplingScheduler.queue(DongleRequest.create(EDongleCommand.GET_EMISSIONS_RELATED_STORED_FAULT_CODES, flags, new byte[]{}), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                // On failure the wrapped error's type is only logged as a warning, and
                // storedEmmisionFaultCodes keeps its DTCData default.
                if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                    dtcData.storedEmmisionFaultCodes = response.data;
                } else {
                    String cause = SDKExceptionCategory.DTCErrorType.DONGLE.addCauseAndWrapSDKError(
                            SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_EMISSIONS_RELATED_STORED_FAULT_CODES, response, code),
                            new SDKError(EError.DTC_ERROR)).type.toString();
                    MobileLogger.w(TAG, cause);
                }
                d("DTC, Getting emission related pending fault codes...");
                // Queued inside the first callback, so the pending request starts only after the
                // stored-codes answer has arrived, whether or not it succeeded.
                mSamplingScheduler.queue(DongleRequest.create(EDongleCommand.GET_EMISSIONS_RELATED_PENDING_FAULT_CODES, flags, new byte[]{}), new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                        if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                            dtcData.pendingEmmisionFaultCodes = response.data;

                            // The manufacturer request is made only when SDKApi reports that the
                            // car is not moving.
                            if (!SDKApi.INSTANCE.isCarMoving()) {
                                d("DTC, Car is not moving, getting manufacturer specific fault codes...");
                                mSamplingScheduler.queue(DongleRequest.create(EDongleCommand.GET_MANUFACTURER_SPECIFIC_FAULT_CODES, flags, new byte[]{}), new IBTClient.WriteCallback() {
                                    @Override
                                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                                        // Only the response code is checked here, not
                                        // isValidResponseOk as in the earlier steps.
                                        if (code == IBTClient.ResponseCode.OK) {
                                            d("0x52 response: " + response);
                                            // A response of any other type is logged, and the task
                                            // still succeeds with manufacturerFaultCodes left
                                            // unset.
                                            if (response instanceof MultiManufacturerFaultCodesResponses) {
                                                MultiManufacturerFaultCodesResponses multiRes = (MultiManufacturerFaultCodesResponses) response;
                                                dtcData.manufacturerFaultCodes = multiRes.mResponses;
                                            } else {
                                                w("response is not instanceOf MultiManufacturerFaultCodesResponses, response: " + response);
                                            }
                                            DTCDownloader.this.onSuccess(dtcData);
                                        } else {
                                            DTCDownloader.this.onError(SDKExceptionCategory.DTCErrorType.DONGLE.addCauseAndWrapSDKError(
                                                    SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_MANUFACTURER_SPECIFIC_FAULT_CODES, response, code),
                                                    new SDKError(EError.DTC_ERROR)));
                                        }
                                    }
                                });
                            } else {
                                // The car is moving, so the task finishes with just the stored and
                                // pending emission codes.
                                DTCDownloader.this.onSuccess(dtcData);
                            }
                        } else {
                            // Ends the task with an SDKException built by
                            // addCauseAndGetSDKException, unlike the manufacturer failure, which
                            // wraps an SDKError. Stored codes already read are not delivered.
                            DTCDownloader.this.onError(SDKExceptionCategory.DTCErrorType.DONGLE.addCauseAndGetSDKException(
                                    SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.GET_EMISSIONS_RELATED_PENDING_FAULT_CODES, response, code)));
                        }
                    }
                });
            }
        });
    }
}
