/*
 * Downloads a vehicle's fault codes from the dongle as a chain of three queued commands and hands
 * the filled DTCData to the task's callback. start makes a fresh DTCData, checks that a device is
 * connected, then sends the stored emission codes request. Each response callback stores its data
 * and queues the next request, so the commands run strictly one after another. The stored step
 * tolerates a bad reply, the pending step does not, and the manufacturer step runs only when
 * SDKApi reports the vehicle is not moving. Each branch of the chain ends in one onSuccess or one
 * onError call.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DTCError;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.logic.response.MultiManufacturerFaultCodesResponses;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.mds.model.DTCData;

/**
 * Requests the Diagnostic Trouble Codes (DTC) from the dongle
 * and returns them as {@link DTCData} via the provided callback
 */
public class DTCDownloader extends ResultTask<DTCData> {

    private static final MobileLogger logger = MobileLogger.forVehicleDataTransmitter().inClass("DTC-Downloader");

    /**
     * Request flags shared by all three commands: a single Encrypted_response_data flag when the
     * downloader was built with encrypted true, otherwise null.
     */
    private final EFlags[] flags;

    private DongleCommandQueue mSamplingScheduler;
    private boolean mEncrypted;
    /**
     * Result being filled; the nested callbacks read this field rather than a captured local, so
     * every step of one run writes into the object that start created.
     */
    private DTCData dtcData;

    public DTCDownloader(@NonNull DongleCommandQueue samplingScheduler, boolean encrypted,
                         @NonNull TApiCallback<DTCData> callbacks) {
        super(callbacks);
        mSamplingScheduler = samplingScheduler;
        mEncrypted = encrypted;
        flags = mEncrypted ? new EFlags[]{EFlags.Encrypted_response_data} : null;
    }

    @Override
    public void start() {

        logger.atInfo().log("Starting requesting DTC from dongle");
        logger.atDebug().log("Is starting encrypted: ", mEncrypted);

        // A new DTCData per start, so each run begins with every field null and carIsMoving false;
        // it is created even when the connection check below fails.
        dtcData = new DTCData();
        // When the DEVICE_CONNECTED condition is not met, the check is handed the result callback
        // and start returns without sending any command.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback, SDKExceptionUtils.Condition.DEVICE_CONNECTED))
            return;

        // Any exception thrown out of getFaultCodes is reported through onError instead of
        // escaping start.
        try {
            getFaultCodes();
        } catch (Exception e) {
            onError(e);
        }
    }

    private void getFaultCodes() {

        logger.atDebug().log("DTC, Getting emission related stored fault codes...");
        // Step one asks for stored emission codes with the shared flags and an empty payload; its
        // callback starts step two whether or not this reply was valid.
        mSamplingScheduler.execute(DongleRequest.create(EDongleCommand.GET_EMISSIONS_RELATED_STORED_FAULT_CODES, flags, new byte[0]),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                        // continue with the pending fault codes whatever the response was
                        if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                            // The response's own arrays are stored, not copies.
                            dtcData.storedEmmisionFaultCodes = response.data;
                            dtcData.storedEmmisionFaultCodesParams = response.params;
                        } else {
                            // A bad stored-codes reply only logs; both stored fields stay null and
                            // the chain goes on to the pending codes.
                            logger.atWarning().log("Failed during gettingemissions related stored fault codes. Response: ", response);
                        }

                        logger.atDebug().log("DTC, Getting emission related pending fault codes...");
                        mSamplingScheduler.execute(DongleRequest.create(EDongleCommand.GET_EMISSIONS_RELATED_PENDING_FAULT_CODES, flags, new byte[0]),
                                new IBTClient.WriteCallback() {
                                    @Override
                                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                                        // Unlike step one, a bad pending-codes reply stops the
                                        // chain with a DTCError.DONGLE error wrapping the command,
                                        // response and code.
                                        if (DongleCommunicationUtils.isValidResponseOk(response, code)) {

                                            dtcData.pendingEmmisionFaultCodes = response.data;
                                            dtcData.pendingEmmisionFaultCodesParams = response.params;

                                            // Manufacturer codes are asked for only while the
                                            // vehicle is stationary; when it is moving the result
                                            // is delivered with manufacturerFaultCodes and its
                                            // params left null.
                                            if (!SDKApi.INSTANCE.isVehicleMoving()) {
                                                // if the car is not moving return also manufacturer specific fault codes
                                                logger.atDebug().log("DTC, Car is not moving, getting manufacturer specific fault codes...");
                                                mSamplingScheduler.execute(DongleRequest.create(EDongleCommand.GET_MANUFACTURER_SPECIFIC_FAULT_CODES, flags, new byte[0]),
                                                        new IBTClient.WriteCallback() {
                                                            @Override
                                                            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                                                                // Only the response code is tested here; a reply of
                                                                // another type that comes with code OK still ends in
                                                                // success, just without manufacturer codes.
                                                                if (code == IBTClient.ResponseCode.OK) {
                                                                    logger.atDebug().log("0x52 response: ", response);
                                                                    if (response instanceof MultiManufacturerFaultCodesResponses) {
                                                                        MultiManufacturerFaultCodesResponses multiRes = (MultiManufacturerFaultCodesResponses) response;
                                                                        // mResponses is assigned directly to the
                                                                        // List<byte[]> field, one byte array per entry.
                                                                        dtcData.manufacturerFaultCodes = multiRes.mResponses;
                                                                        dtcData.manufacturerFaultCodesParams = multiRes.params;
                                                                    } else {
                                                                        logger.atWarning().log("Response is not instanceOf MultiManufacturerFaultCodesResponses, response: ", response);
                                                                    }
                                                                    onSuccess(dtcData);
                                                                } else
                                                                    onError(DTCError.DONGLE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.GET_MANUFACTURER_SPECIFIC_FAULT_CODES, response, code)));
                                                            }
                                                        });
                                            } else {
                                                onSuccess(dtcData);
                                            }
                                        } else
                                            onError(DTCError.DONGLE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.GET_EMISSIONS_RELATED_PENDING_FAULT_CODES, response, code)));
                                    }
                                });
                    }
                });
    }

    /**
     * Hook override that only logs; its parameter shadows the dtcData field.
     */
    @Override
    protected void afterTaskDone(@Nullable DTCData dtcData) {
        logger.atInfo().log("DTC successully retrieved from dongle");
    }
}
