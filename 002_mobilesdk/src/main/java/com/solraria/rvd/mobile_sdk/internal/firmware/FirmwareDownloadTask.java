/*
 * Downloads one firmware image for a given type, version and URL, checks its MD5 and reports the
 * stored file name through the result callback. start checks the SDK preconditions and gets an
 * auth token from a device auth session. Then, on a new thread, it sends a HEAD request to learn
 * the page count and builds a paged URL. DownloadTask fetches that URL with the same token, saves
 * the body to app-private storage and keeps the MD5 header. onPostExecute hashes the saved file
 * and calls onSuccess or onError. The context field is set in start and must be set before
 * writeToFile or the hash check runs.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.FirmwareDownloadError;
import com.solraria.rvd.mobile_sdk.errors.FirmwareVerificationResultError;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.network.SimpleDeviceAuthSession;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.StreamUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Task to download firmware image from remote server according to download URL. First requesting for
 * token, then by this token downloading from the server and verifying hash of downloaded package.
 */
class FirmwareDownloadTask extends ResultTask<FirmwareDownloadManager.DownloadedFirmwareInfo> {
  private static final MobileLogger logger =
      MobileLogger.forFirmwareDownloadManager().inClass("DOWNLOAD-TASK");

  private final EFirmwareType firmwareType;
  private final String firmwareVersion;
  private final String firmwareDownloadUrl;

  /**
   * Application context taken from SDKApi in start; it is null until then, and both writeToFile
   * and validateFileMdp5Hash open files through it.
   */
  private Context context;

  /**
   * Start firmware download task for given tuple of firmware type, version and download URL.
   *
   * @param firmwareType Type of firmware.
   * @param firmwareVersion Version of firmware.
   * @param firmwareDownloadUrl Download URL for this version of firmware.
   */
  FirmwareDownloadTask(
      @NonNull EFirmwareType firmwareType,
      @NonNull String firmwareVersion,
      @NonNull String firmwareDownloadUrl,
      TApiCallback<FirmwareDownloadManager.DownloadedFirmwareInfo> callback) {
    super(callback);

    this.firmwareType = firmwareType;
    this.firmwareVersion = firmwareVersion;
    this.firmwareDownloadUrl = firmwareDownloadUrl;
  }

  /**
   * Package-visible factory, so each start call gets a fresh session and a subclass can override
   * it to supply a different one.
   */
  SimpleDeviceAuthSession createSimpleDeviceAuthSession() {
    return new SimpleDeviceAuthSession();
  }

  @Override
  public void start() {
    try {
      logger
          .atDebug()
          .log(
              "Starting download firmware task of type: {}, version: {}, download URL: {}.",
              firmwareType,
              firmwareVersion,
              firmwareDownloadUrl);

      // When the SDK is not initialized or no device is connected, the helper is given
      // resultCallback for reporting and start stops before any session is created.
      if (!SDKExceptionUtils.areSatisfiedOrCallOnError(
          resultCallback,
          SDKExceptionUtils.Condition.INITIALIZED_SDK,
          SDKExceptionUtils.Condition.DEVICE_CONNECTED)) {
        return;
      }

      // A null or empty URL is reported as IllegalStateException before any network work.
      if (Utils.isNullOrEmpty(firmwareDownloadUrl)) {
        onError(new IllegalStateException("Empty firmware download URL"));
        return;
      }

      context = SDKApi.INSTANCE.getContext();

      // At first, get authentication token, then get the firmware from download URL.
      createSimpleDeviceAuthSession().startSession(new TApiCallback<String>() {
        @Override
        public void onSuccess(String token) {
          // The HEAD request in getFirmwareDownloadUrl is a blocking OkHttp execute call, so it
          // and the AsyncTask creation run on a separate thread.
          new Thread(
              () -> {
                logger.atDebug().log("Successfully acquired token.");
                try {
                  // Build the download URL with paging query parameters.
                  String firmwareDownloadUrlWithQuery = getFirmwareDownloadUrl(token);
                  new DownloadTask(firmwareDownloadUrlWithQuery)
                      .execute(token);
                } catch (IOException networkError) {
                  // This resolves to the anonymous callback's own onError, which forwards to the
                  // task's onError.
                  onError(networkError);
                }
              })
              .start();
        }

        @Override
        public void onError(Throwable t) {
          // Qualified with FirmwareDownloadTask.this because an unqualified call would recurse
          // into this callback method.
          FirmwareDownloadTask.this.onError(t);
        }

        // Example: "/fw?v=2" becomes "/fw?v=2&pageSize=P&pageOffset=0&pageCount=C". P is
        // FIRMWARE_PACKET_SIZE and C is the x-page-count header of the HEAD response.
        private String getFirmwareDownloadUrl(String token) throws IOException {
          String url = firmwareDownloadUrl;

          // Add page size
          url += url.contains("?") ? "&" : "?";
          url += "pageSize=" + FirmwareUpdateManager.FIRMWARE_PACKET_SIZE;

          // Send HEAD call to get header information about the file. Get page-count.
          Request headRequest = new Request
              .Builder()
              .head()
              .url(url)
              .build();
          OkHttpClient client = OkHttpBuilderUtils.createDefault(context, token, true)
              .build();
          Response response = client.newCall(headRequest).execute();
          // The header value is appended as text; it is neither parsed nor checked.
          String pageCount = response.headers().get("x-page-count");

          // Add page offset and page count
          url += "&pageOffset=0&pageCount=" + pageCount;

          logger.atDebug().log("Firmware download URL(with query) is: ", url);
          return url;
        }
      });
    } catch (Exception e) {
      // Only exceptions thrown synchronously while setting up reach here, including from
      // startSession. Failures inside the callbacks and the thread are reported by their own
      // onError calls.
      onError(e);
    }
  }

  /**
   * Saves the stream in app-private storage (MODE_PRIVATE) under a name from
   * Utils.createRandomFileName. It returns that name, which later identifies the file for hashing
   * and for DownloadedFirmwareInfo.
   */
  private String writeToFile(InputStream is) throws IOException {
    String downloadedFileName = Utils.createRandomFileName("bin");
    FileOutputStream fos = context.openFileOutput(downloadedFileName, Context.MODE_PRIVATE);
    StreamUtils.streamCopy(is, fos);

    return downloadedFileName;
  }

  /**
   * AsyncTask whose single parameter is the token. doInBackground returns the stored file name, or
   * null after reporting a failure; onPostExecute then checks the hash.
   */
  class DownloadTask extends AsyncTask<String, Integer, String> {
    private final String firmwareDownloadUrl;

    /**
     * Written in doInBackground and read in onPostExecute and validateFileMdp5Hash; AsyncTask runs
     * these in that order.
     */
    private String downloadedPartMd5Hash;

    /**
     * @param firmwareDownloadUrl Firmware download URL from server. Later used for downloading
     *     firmware bin file.
     */
    public DownloadTask(String firmwareDownloadUrl) {
      this.firmwareDownloadUrl = firmwareDownloadUrl;
    }

    @Override
    protected String doInBackground(String... params) {
      try {
        logger.atTrace().log("Get firmware image from server when token acquired.");

        // params[0] is the token passed to execute in start.
        OkHttpClient.Builder okBuilder =
            OkHttpBuilderUtils.createDefault(context, params[0], true);
        OkHttpClient client = okBuilder.build();

        Request request = new Request.Builder().url(firmwareDownloadUrl).build();
        Response response = client.newCall(request).execute();

        // A null response is reported as a network error and null is returned, so onPostExecute
        // does nothing more.
        if (response == null) {
          onError(
              FirmwareDownloadError.NETWORK.causedBy(
                  NetworkError.createUnexpectedNetworkResponse(
                      60004, "Download error. Empty response")));
          return null;
        }

        int responseCode = response.code();
        logger.atDebug().log("Response code: ", responseCode);

        // Any status other than 200 is reported here and null is returned, which stops the flow
        // before any file is written.
        if (responseCode != HttpURLConnection.HTTP_OK) {
          onError(
              FirmwareVerificationResultError.RESPONSE_HASH_DOES_NOT_EXIST_ERROR.create(
                  "Error during downloading firmware image file, code: " + responseCode));
          return null;
        }

        // First try the standard Content-MD5 header, then the remapped x-amzn-remapped-content-md5 one.
        downloadedPartMd5Hash = response.header("Content-MD5");
        // Whitespace-only values also trigger the fallback. If neither header is present, the hash
        // stays null and the later comparison yields false.
        if (TextUtils.isEmpty(downloadedPartMd5Hash) || downloadedPartMd5Hash.trim().isEmpty()) {
          downloadedPartMd5Hash = response.header("x-amzn-remapped-content-md5");
        }

        // The returned file name becomes the result handed to onPostExecute.
        return writeToFile(response.body().byteStream());
      } catch (IOException e) {
        // IO failures during the request or the file copy are wrapped as a network download error.
        onError(FirmwareDownloadError.NETWORK.causedBy(NetworkError.wrapException(e)));
        return null;
      }
    }

    @Override
    protected void onPostExecute(String result) {
      super.onPostExecute(result);

      // A null result means the error was already reported in doInBackground, so nothing more
      // happens here.
      if (Utils.isNotEmpty(result)) {
        logger.atDebug().log("File downloaded: {}, hash: {}.", result, downloadedPartMd5Hash);

        try {
          // A true result gives onSuccess with the firmware type and file name. A false result
          // gives CHECKSUM_ERROR, and an exception while reading the file is logged and passed on.
          boolean isFileChecksumValid = validateFileMdp5Hash(result);

          if (isFileChecksumValid) {
            onSuccess(new FirmwareDownloadManager.DownloadedFirmwareInfo(firmwareType, result));
          } else {
            onError(FirmwareVerificationResultError.CHECKSUM_ERROR.create());
          }
        } catch (Exception e) {
          logger.atInfo().withCause(e).log("Error during checking firmware hash.");
          onError(e);
        }
      }
    }

    /**
     * Check validity of MD5 hash of stored file. According to downloaded MD5 hash during process of
     * downloading the firmware image.
     *
     * @param result File name of downloaded File.
     * @throws Exception Could not open internal storage file.
     * @return True if hash of the file is equal to hash downloaded during the download process.
     */
    private boolean validateFileMdp5Hash(String result) throws Exception {
      // Calculate MD5 hash of the file and compare it with hash of the downloaded file received in
      // header of the downloaded file.
      String calculatedMd5Hash = Utils.getMD5(context.openFileInput(result));
      // equalsIgnoreCase lets hex digests that differ only in letter case match, and a null header
      // hash always gives false.
      boolean areMp5HashesSame = calculatedMd5Hash.equalsIgnoreCase(downloadedPartMd5Hash);

      logger
          .atDebug()
          .log(
              "Calculated file hash is: {} and downloaded part hash is: {} and are they same?: ",
              calculatedMd5Hash,
              downloadedPartMd5Hash,
              areMp5HashesSame);

      return areMp5HashesSame;
    }
  }
}
