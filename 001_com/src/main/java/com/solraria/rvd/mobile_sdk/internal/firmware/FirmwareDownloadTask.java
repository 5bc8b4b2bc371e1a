/*
 * Downloads a firmware image for a given type and version, stores it in app-private storage and
 * returns the stored file name through the result callback. The work runs in order. start checks
 * the SDK and device preconditions and then obtains an auth token from a device session.
 * DownloadTask then fetches the URL off the main thread, copies the body into a randomly named
 * file and keeps the Content-MD5 header. Finally, onPostExecute hashes the stored file and reports
 * success only if the hash matches that header. mCtx is set in start and read later by the
 * background task, so start must run first.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.network.SimpleDeviceAuthSession;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.StreamUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RestrictTo(RestrictTo.Scope.LIBRARY)
class FirmwareDownloadTask extends ResultTask<FirmwareDownloadManager.DownloadedFirmwareInfo> {

    private static final String TAG = "FIRMW";

    private final EFirmwareType mType;
    private final String mFirmwareVersion;
    private final String mFirmwareDownloadUrl;

    /**
     * Set in start from the SDK singleton and read later by copyIS and validateFile, so
     * DownloadTask only works after start has run.
     */
    private Context mCtx;

    FirmwareDownloadTask(@NonNull EFirmwareType type,
                         @NonNull String firmwareVersion, @NonNull String downloadUrl,
                         TApiCallback<FirmwareDownloadManager.DownloadedFirmwareInfo> callback) {
        super(callback);
        mType = type;
        mFirmwareVersion = firmwareVersion;
        mFirmwareDownloadUrl = downloadUrl;
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    /**
     * These are package-visible factory methods rather than inline constructions, so code in the
     * same package can override them and supply its own session or download task.
     */
    SimpleDeviceAuthSession createSimpleDeviceAuthSession() {
        return new SimpleDeviceAuthSession();
    }

    DownloadTask createDownloadTask() {
        return new DownloadTask();
    }

    @Override
    public void start() {
        try {

            MobileLogger.d(TAG, "Starting download firmware task, fType: " + mType + ", version: " + mFirmwareVersion + ", DL Url: " +
                    mFirmwareDownloadUrl);

            // When a condition fails, start returns without reporting anything itself; getting the
            // error to resultCallback is left to the helper.
            if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback,
                    SDKExceptionUtils.Condition.INITIALIZED_SDK,
                    SDKExceptionUtils.Condition.DEVICE_CONNECTED)) {
                return;
            }

            if (Utils.isNullOrEmpty(mFirmwareDownloadUrl)) {
                onError(new IllegalStateException("Empty firmware DL Url"));
                return;
            }

            mCtx = SDKApi.INSTANCE.getContext();

            // The token arrives asynchronously, and the download starts only on success; a session
            // failure is forwarded to this task's error path.
            createSimpleDeviceAuthSession().startSession(new TApiCallback<String>() {
                @Override
                public void onSuccess(String authToken) {
                    MobileLogger.d(TAG, "token obtained");
                    // The token becomes token[0] in doInBackground.
                    createDownloadTask().execute(authToken);
                }

                @Override
                public void onError(@NonNull Throwable t) {
                    // The qualified call is needed because a bare onError here would call this
                    // anonymous callback's own method again.
                    FirmwareDownloadTask.this.onError(t);
                }
            });

        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * Writes the stream into a new randomly named file in app-private storage and returns that
     * name, which later goes to validateFile and into DownloadedFirmwareInfo.
     */
    private String copyIS(InputStream is) throws IOException {
        String downloadedFileName = Utils.createRandomFileName("bin");
        FileOutputStream fos = mCtx.openFileOutput(downloadedFileName, Context.MODE_PRIVATE);
        StreamUtils.streamCopy(is, fos);
        return downloadedFileName;
    }

    class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Expected MD5 taken from the response header in doInBackground and read in onPostExecute;
         * it stays null when the header is absent.
         */
        private String fileHash;

        @Override
        protected String doInBackground(String... token) {

            try {

                MobileLogger.t(TAG, "on token obtained");

                OkHttpClient.Builder okBuilder = OkHttpBuilderUtils.createDefault(mCtx, token[0], true);

                OkHttpClient client = okBuilder.build();

                Request request = new Request.Builder()
                        .url(getFirmwareDownloadUrl())
                        .build();

                Response response = client.newCall(request).execute();

                if (null != response) {
                    int rCode = response.code();
                    MobileLogger.d(TAG, "response, code: " + rCode);
                    if (HttpURLConnection.HTTP_OK == rCode) {
                        fileHash = response.header("Content-MD5");
                        return copyIS(response.body().byteStream());
                    } else {
                        onError(SDKExceptionCategory.FirmwareVerificationResultErrorType.RESPONSE_HASH_DOES_NOT_EXIST_ERROR.wrapSDKError(new SDKError(EError.FIRMWARE_DOWNLOAD_ERROR, "Error during downloading firmware image file, code: " + rCode)));
                    }
                } else {
                    onError(SDKExceptionCategory.FirmwareDownloadErrorType.NETWORK.addCauseAndWrapSDKError(
                            SDKExceptionCategory.NetworkErrorType.createUnexpectedNetworkResponse(60004, "Download error. Empty response"),
                            new SDKError(EError.FIRMWARE_DOWNLOAD_ERROR, "Empty response")));
                }

            } catch (Exception e) {
                onError(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);

            // Empty or null names come from failed downloads that were already reported.
            if (Utils.isNotEmpty(fileName)) {
                MobileLogger.d(TAG, "File downloaded: " + fileName + ", hash: " + fileHash);
                try {

                    boolean isValid = validateFile(fileName);

                    if (isValid) {
                        onSuccess(new FirmwareDownloadManager.DownloadedFirmwareInfo(mType, fileName));
                    } else {
                        onError(SDKExceptionCategory.FirmwareVerificationResultErrorType.CHECKSUM_ERROR.wrapSDKError(new SDKError(EError.FIRMWARE_IMAGE_CHECKSUM_ERROR)));
                    }

                } catch (Exception e) {
                    MobileLogger.i(TAG, "Error during checking firmware hash: " + e.getMessage(), e);
                    onError(e);
                }
            }
        }

        private boolean validateFile(String fileName) throws Exception {

            String  strMd5   = Utils.getMD5(mCtx.openFileInput(fileName));
            MobileLogger.d(TAG, "file hash: " + strMd5);

            // The comparison ignores case, so upper- and lower-case hex digests match; a null
            // fileHash makes equalsIgnoreCase return false, so a missing header ends in the
            // checksum error.
            return strMd5.equalsIgnoreCase(fileHash);
        }
    }

    /**
     * Appends fixed paging parameters to the configured URL: path/fw becomes
     * path/fw?pageSize=144&pageOffset=0&pageCount=4096, while for path/fw?a=1 the parameters
     * follow an ampersand.
     */
    private String getFirmwareDownloadUrl() {
        String ret = "";

        if (Utils.isNotEmpty(mFirmwareDownloadUrl)) {
            ret += mFirmwareDownloadUrl;
        }
        //Append paging parameters, joining with '&' if a query string already exists
        ret += (ret.contains("?") ? "&" : "?");
        ret += "pageSize=144&pageOffset=0&pageCount=4096";

        MobileLogger.d(componentCode(), "DL URL: " + ret);
        return ret;
    }

}
