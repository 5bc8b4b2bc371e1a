/*
 * Uploads one GatheredLogs file as a ResultTask whose Long result is the completion time in
 * milliseconds. start checks for a saved paired device with a serial and a usable file, opens a
 * DeviceClientSession to get an upload URL for that serial, and then hands an HTTP PUT to a new
 * single-thread executor. Failures at each step are reported through onError, and the PUT reports
 * onSuccess only for HTTP 200. afterTaskDone is the ResultTask override that removes the file from
 * storage.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.LoggingInterceptor;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.DeviceClient;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicensePolicyDocumentLocation;
import com.solraria.rvd.mobile_sdk.internal.logs.LogConst;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.GatheredLogs;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.network.impl.DeviceClientSession;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class LogUploader extends ResultTask<Long> {

    private static final String TAG = LogConst.CC_MLOGU;
    private final GatheredLogs gatheredLogs;
    /**
     * Set in start and read by the backend callbacks that follow.
     */
    private String deviceSerial;

    private Context mCtx;
    /**
     * Upload URL from the backend; it is set before sendLogRunnable is submitted and used as the
     * PUT target.
     */
    private String linkDownloadLocation;

    /**
     * The callback goes to ResultTask; no work starts until start is called.
     */
    LogUploader(Context ctx, @NonNull GatheredLogs gatheredLogs, @NonNull TApiCallback<Long> callback) {
        super(callback);
        mCtx = ctx;
        this.gatheredLogs = gatheredLogs;
    }

    @Override
    protected String componentCode() {
        return LogConst.CC_MLOGU;
    }

    @Override
    public void start() {
        MobileLogger.t(TAG, "starting log upload request");
        VehicleDataRepository vehicleDataRepository = SDKApi.INSTANCE.getVehicleDataRepo();
        DeviceInfo device = vehicleDataRepository.getSavedPairedDevice();
        // A missing device or serial fails with NOT_PAIRED_WITH_DEVICE, which LogUploadScheduler
        // logs at debug level only.
        if (device == null || Utils.isNullOrEmpty(device.sn)) {
            onError(new SDKError(EError.NOT_PAIRED_WITH_DEVICE));
            return;
        }

        // Rejected only when the count is zero or less and file is null at once; a positive count
        // with no file still proceeds.
        if (gatheredLogs.count <= 0 && gatheredLogs.file == null) {
            onError(new IllegalStateException("Empty logs file"));
            return;
        }

        deviceSerial = device.sn;

        DeviceClientSession session = new DeviceClientSession(mCtx, false);
        session.runOnClient(new TApiCallback<DeviceClient>() {
            @Override
            public void onSuccess(DeviceClient obj) {
                obj.getLicensePolicyDocumentUploadUrl(deviceSerial, new TApiCallback<LicensePolicyDocumentLocation>() {
                    @Override
                    public void onSuccess(LicensePolicyDocumentLocation documentLocation) {
                        try {
                            MobileLogger.d(TAG, "DocumentLocation: " + documentLocation);

                            // A null response or an empty location is reported as BACKEND_ERROR
                            // and nothing is uploaded.
                            if (documentLocation == null || !Utils.isNotEmpty(documentLocation.getLocation())) {
                                String msg = "Empty 'LicensePolicyDocumentLocation' response";
                                LogUploader.this.onError(new SDKError(EError.BACKEND_ERROR, msg));
                                return;
                            }

                            linkDownloadLocation = documentLocation.getLocation();
                            // OkHttp's execute blocks, so the PUT runs on its own executor thread
                            // instead of the callback thread.
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.execute(sendLogRunnable);
                        } catch (Exception e) {
                            LogUploader.this.onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUploader.this.onError(t);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                // Only the message of the session error is kept, so its original type, such as an
                // SDKError, does not reach the caller.
                LogUploader.this.onError(new IllegalStateException("Error in while trying to send log files: " + t.getMessage()));
            }
        });
    }

    @Override
    protected void afterTaskDone(@Nullable Long result) {
        try {
            // Any exception during cleanup is caught and only logged, so deleting the file never
            // changes the task's outcome.
            if (gatheredLogs.file.exists()) {
                boolean deleted = gatheredLogs.file.delete();
                MobileLogger.d(TAG, "Tmp Log file, deleted: " + deleted);
            } else {
                MobileLogger.d(TAG, "Tmp Log Cache file, not exist");
            }
        } catch (Exception e) {
            MobileLogger.d(TAG, "Error during deleting tmp log file: " + gatheredLogs.file);
        }
    }

    private final Runnable sendLogRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                MobileLogger.d(TAG, "Starting log file upload...");
                OkHttpClient.Builder okBuilder = new OkHttpClient.Builder();
                okBuilder.addInterceptor(new LoggingInterceptor());
                // OkHttp runs application interceptors in the order they are added, so logging
                // sees each request before the retry interceptor.
                okBuilder.addInterceptor(OkHttpBuilderUtils.getRetryInterceptorInstance());

                OkHttpClient client = okBuilder.build();
                MediaType mediaType = MediaType.parse("");

                RequestBody requestBody;
                long size = 0;
                // When testData is set it is uploaded instead of the file; size only feeds the log
                // line below.
                if (gatheredLogs.testData != null) {
                    requestBody = RequestBody.create(mediaType, gatheredLogs.testData);
                    size = gatheredLogs.testData.length;
                } else {
                    requestBody = RequestBody.create(mediaType, gatheredLogs.file);
                    size = gatheredLogs.file.length();
                }

                MobileLogger.d(TAG, "Upload file size: " + Utils.fileSize(size));

                // PUT to the backend-supplied URL, with a header asking the S3-style store to
                // encrypt the object server-side with AES256.
                Request request = new Request.Builder()
                        .url(linkDownloadLocation)
                        .addHeader("x-amz-server-side-encryption", "AES256")
                        .put(requestBody)
                        .build();

                // Blocks this executor thread until a response arrives; an IOException goes to the
                // catch and becomes onError.
                Response response = client.newCall(request).execute();
                if (response != null) {
                    int rCode = response.code();
                    MobileLogger.d(TAG, "response, code: " + rCode);

                    // Only exactly 200 counts as success, so 201 or 204 are reported as errors;
                    // the result is the current time in milliseconds.
                    if (rCode == 200) {
                        onSuccess(new Date().getTime());
                    } else {
                        onError(new IllegalStateException("Error during sending log file, code: " + rCode));
                    }


                } else {
                    onError(new IllegalStateException("Error during sending log file, empty response"));
                }
            } catch (Exception e) {
                onError(e);
            }

        }
    };
}
