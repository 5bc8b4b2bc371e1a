/*
 * Drives a dongle firmware update through the sampling scheduler's priority queue, either for a
 * single APP image or for an SBL, PBL and APP chain. Each stage begins with a ping whose reply
 * names the dongle's running mode, and checkDongleMode picks the next step from that reply.
 * eraseApplication, downloadApplication and finishDownload then send the chosen image in 64-byte
 * packets followed by a checksum. finalReboot restarts the dongle, reconnects and pings again. A
 * dongle still in application mode is first pushed into the bootloader by prepareForReflash and a
 * reboot, and errors flow through onError into errorWithoutRestart, which reports to the callback
 * and event bus.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.IBluetoothDevice;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.TApiClosure;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EUpdateOperation;
import com.solraria.rvd.mobile_sdk.internal.logic.request.UpdateFirmwareRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.UpdateFirmwareResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Holds the state of one update in instance fields: the images, the stage in mUpdateMode, the
 * packet counters, and the reboot and reconnect counters. Every response callback reads and writes
 * these fields, so two updates started on one instance would share them.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FirmwareUpdateManager {

    private static final String TAG = "FWUMA";

    /**
     * Bytes per download packet. downloadedImagesSize also grows by this amount for each
     * acknowledged packet, so progress counts every packet as 64 bytes.
     */
    static final int FIRMWARE_PACKET_SIZE = 64;
    /**
     * Timeout for reconnecting in seconds
     */
    private static final int RECONNECT_TIME = 10;
    /**
     * Used instead of RECONNECT_TIME when the two-argument constructor gets isTest true. It
     * shortens the delay postManualReconnect gives reconnectRunnable.
     */
    private static final int RECONNECT_TIME_TEST = 1;
    /**
     * One limit shared by three counters: rebootCounter in onOkState and onError, the
     * reconnectCounter thresholds in reconnectRunnable (3 and 6), and the attempt count of the
     * forced reconnector in reconnectDongle.
     */
    private static final int RECONNECT_ATTEMPTS = 3;
    /**
     * Attempt count for the forced reconnector in the voltage-not-retrieved and
     * voltage-above-level paths of finalReboot.
     */
    private static final int EMERGENCY_MANUAL_RECONNECT_ATTEMPTS = 3;

    private final Context mCtx;
    private TApiCallback<Void> mCallback;
    /**
     * Stage being flashed: SBL, PBL or APP. checkDongleMode's handlers move it from SBL to PBL to
     * APP, and finishDownload treats APP as the last stage.
     */
    private EFirmwareType mUpdateMode;
    /**
     * The three-image overload sets all three images. The one-image overload clears mPBLImage and
     * leaves mSBLImage and mAPPImage as they were.
     */
    private byte[] mSBLImage;
    private byte[] mPBLImage;
    private byte[] mAPPImage;
    /**
     * Image which is currently being downloaded to the dongle
     */
    private byte[] mCurrentImage;
    /**
     * Set by finishDownload once any stage's checksum is accepted, and not cleared between stages.
     * The next ping that reports application mode therefore ends the update as successful.
     */
    private boolean updateFinished = false;
    /**
     * Set once the last packet of mCurrentImage is acknowledged. eraseApplication clears it before
     * each download.
     */
    private boolean downloadFinished = false;
    /**
     * Sequence number sent to the dongle. It grows together with iSequenceNumber, but as a Java
     * byte it wraps from 127 to -128 after 128 packets, while iSequenceNumber keeps indexing the
     * image.
     */
    private byte bSequenceNumber = 0;
    private int iSequenceNumber = 0;
    /**
     * Packet count of mCurrentImage, set in eraseApplication before the first packet of a stage.
     */
    private int iMaxSequenceNumber = 0;
    /**
     * Counts reboots made to leave application mode or to recover from errors. It is reset only
     * when an update starts and is capped at RECONNECT_ATTEMPTS.
     */
    private int rebootCounter = 0;
    private int rebootErrorCounter = 0;
    /**
     * Sum of all image sizes and the denominator of progress. downloadedImagesSize is the
     * numerator and keeps growing across stages.
     */
    private long totalImagesSize = 0;
    private long downloadedImagesSize = 0;
    /**
     * Latest reconnectRunnable scheduled by postManualReconnect, kept so maybeDisableReconnect can
     * cancel it.
     */
    private ScheduledFuture<?> scheduledFutureReconnect;
    SamplingScheduler samplingScheduler;
    /**
     * Single-thread pool that runs the delayed start, the one-second ping after a reconnect and
     * reconnectRunnable. Every DongleReconnector also gets this pool.
     */
    private ScheduledExecutorService scheduledExecutor;
    private float currentProgress;
    /**
     * When true, reconnectRunnable puts the communication service into listening instead of
     * connecting to the last device. It is set when the APP stage begins from the primary
     * bootloader and dropped after RECONNECT_ATTEMPTS polls.
     */
    private boolean shouldListenForConnection;
    private int reconnectCounter = 0;
    /**
     * Set by every onError call. A later successful ping finds it set and reports it through
     * errorWithoutRestart instead of continuing the update.
     */
    private Throwable updateError;
    /**
     * Guards errorWithoutRestart so the client callback and error event fire once. Each
     * updateFirmware call resets it.
     */
    private boolean isErrorSent;
    /**
     * Delay in seconds for postManualReconnect: 10 normally, 1 in test mode.
     */
    private int mReconnectTime;


    public FirmwareUpdateManager(Context ctx) {
        this(ctx, false);
    }

    /**
     * Takes the sampling scheduler from SDKApi at construction, so SDKApi must be set up before a
     * manager is created.
     */
    public FirmwareUpdateManager(Context ctx, boolean isTest) {
        mCtx = ctx;
        isErrorSent = false;
        samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
        scheduledExecutor = Executors.newScheduledThreadPool(1);
        mReconnectTime = isTest ? RECONNECT_TIME_TEST : RECONNECT_TIME;
    }

    /**
     * Flashes only an APP image. mPBLImage is cleared, so if the ping later finds the dongle in
     * the secondary bootloader, the update fails with NO_FIRMWARE_TO_INSTALL. An empty or null
     * image goes to onError with INVALID_IMAGE, which also stores it in updateError.
     */
    public void updateFirmware(@NonNull final byte[] imgAPP, @NonNull final TApiCallback<Void> callback) {

        mCallback = callback;
        isErrorSent = false;

        if (Utils.isNullOrEmpty(imgAPP)) {
            onError(SDKExceptionCategory.FirmwareInstallErrorType.INVALID_IMAGE.addCauseAndGetSDKException(new IllegalArgumentException("Empty APP image")));
            return;
        }

        // With a single image, the progress denominator is just its length.
        totalImagesSize = imgAPP.length;

        MobileLogger.i(TAG, "Starting firmware update, image size APP: " + Utils.fileSize(totalImagesSize));

        updateFinished = false;
        downloadFinished = false;
        rebootCounter = 0;

        mCurrentImage = imgAPP;
        mPBLImage = null;
        mUpdateMode = EFirmwareType.APP;

        beforeStart();
    }

    /**
     * Flashes the full chain. mUpdateMode starts at SBL, but the image actually sent depends on
     * the mode the dongle reports, so a dongle already in the secondary bootloader gets PBL at
     * once.
     */
    public void updateFirmware(@NonNull final byte[] imgAPP, @NonNull final byte[] imgPBL, @NonNull final byte[] imgSBL,
                               @NonNull final TApiCallback<Void> callback) {

        mCallback = callback;
        isErrorSent = false;

        // Images are checked in the order APP, PBL, SBL, and the first empty or null one stops the
        // update with NO_FIRMWARE_TO_INSTALL.
        if (Utils.isNullOrEmpty(imgAPP)) {
            onError(SDKExceptionCategory.FirmwareInstallErrorType.NO_FIRMWARE_TO_INSTALL.addCauseAndGetSDKException(new IllegalArgumentException("Empty APP image")));
            return;
        }

        if (Utils.isNullOrEmpty(imgPBL)) {
            onError(SDKExceptionCategory.FirmwareInstallErrorType.NO_FIRMWARE_TO_INSTALL.addCauseAndGetSDKException(new IllegalArgumentException("Empty PBL image")));
            return;
        }

        if (Utils.isNullOrEmpty(imgSBL)) {
            onError(SDKExceptionCategory.FirmwareInstallErrorType.NO_FIRMWARE_TO_INSTALL.addCauseAndGetSDKException(new IllegalArgumentException("Empty SBL image")));
            return;
        }

        MobileLogger.d(TAG, "Starting firmware update, image size APP: " + Utils.fileSize(imgAPP.length)
                + ", PBL: " + Utils.fileSize(imgPBL.length) + ", SBL: " + Utils.fileSize(imgSBL.length));

        // Example: APP 150, PBL 100 and SBL 50 bytes give 300, so one progress value spans all
        // three stages.
        totalImagesSize = imgAPP.length + imgPBL.length + imgSBL.length;

        updateFinished = false;
        downloadFinished = false;
        rebootCounter = 0;

        mAPPImage = imgAPP;
        mPBLImage = imgPBL;
        mSBLImage = imgSBL;
        mCurrentImage = mSBLImage;
        mUpdateMode = EFirmwareType.SBL;

        beforeStart();
    }

    /**
     * Starts at once when a dongle is connected. Otherwise it connects to the first paired dongle
     * and calls start after 10 seconds, whether or not the connection came up; a failed ping then
     * leads to onError. With no paired dongle the callback gets NOT_PAIRED_WITH_DEVICE directly,
     * bypassing onError, so no error event is posted and isErrorSent stays false.
     */
    private void beforeStart() {
        if (mCtx != null) {
            SDKApi.INSTANCE.getStorage().DEV_getRealmFileSize();
        }

        if (samplingScheduler.isConnectedToDevice()) {
            start();
        } else {
            // not connected: try the first paired dongle and start after a delay
            List<IBluetoothDevice> devicesList = samplingScheduler.getCommunicationService().getPairedDongleDevices();

            if (!Utils.isNotEmpty(devicesList)) {
                mCallback.onError(SDKExceptionCategory.
                        FirmwareInstallErrorType.DONGLE.addCauseAndGetSDKException(SDKExceptionCategory.DongleCommandErrorType.NO_PAIRED_DEVICE.wrapSDKError(new SDKError(EError.NOT_PAIRED_WITH_DEVICE)))
                );
            } else {
                String address = devicesList.get(0).getAddress();
                MobileLogger.d(TAG, "Trying to connect to " + address);
                samplingScheduler.getCommunicationService().connect(address);
                scheduledExecutor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        start();
                    }
                }, 10, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Switches the communication service into or out of firmware update mode. FIRMWARE_UPDATE is
     * set in start, while OTHER is set in both doFinish and errorWithoutRestart, so success and a
     * reported error both restore normal mode.
     */
    enum MODE implements CommunicationServiceHandler {
        FIRMWARE_UPDATE {
            @Override
            public void setMode() {
                SDKApi.INSTANCE.getSamplingScheduler().getCommunicationService().setFirmwareUpdateMode(true);
            }
        },
        OTHER {
            @Override
            public void setMode() {
                SDKApi.INSTANCE.getSamplingScheduler().getCommunicationService().setFirmwareUpdateMode(false);
            }
        };
    }

    private interface CommunicationServiceHandler {
        void setMode();
    }

    /**
     * Enters update mode, posts the started event and zero progress, then pings; every later step
     * is driven by dongle responses.
     */
    private void start() {
        MobileLogger.d(TAG, "start");

        MODE.FIRMWARE_UPDATE.setMode();

        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_STARTED, null);
        currentProgress = 0;
        refreshProgress();
        checkDongleMode();
    }

    private void refreshProgress() {
        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_PROGRESS_CHANGED, currentProgress);
    }

    /**
     * The ping decides the next step. Primary bootloader means erase and flash the current stage,
     * secondary bootloader means flash PBL, and application mode means finish or enter the
     * bootloader. It runs at start and one second after each reconnect.
     */
    private void checkDongleMode() {
        MobileLogger.t(TAG, "Checking dongle mode");

        DongleRequest pingDongleRequest = DongleRequest.create(EDongleCommand.PING_DONGLE);

        samplingScheduler.queuePriority(pingDongleRequest, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                if (DongleCommunicationUtils.isValidResponseOk(response, code)) {
                    // A stored error ends the flow on the next good ping. errorWithoutRestart only
                    // logs if the error was already reported.
                    if (updateError != null) {
                        errorWithoutRestart(updateError);
                    } else {
                        // the ping response tells in which mode the dongle currently runs
                        switch (response.response) {

                            case Bootloader_P_OK:
                                onPrimaryBootloaderState();
                                break;
                            case BOOTLOADER_S_OK:
                                onSecondaryBootloaderState();
                                break;
                            case OK:
                                onOkState();
                                break;
                            default:
                                // Any other reply code fails with CANNOT_GET_DONGLE_STATE, and so
                                // does an invalid or failed ping.
                                onError(SDKExceptionCategory.FirmwareInstallErrorType.CANNOT_GET_DONGLE_STATE.addCauseAndGetSDKException
                                        (SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                                break;
                        }
                    }
                } else {
                    onError(SDKExceptionCategory.FirmwareInstallErrorType.CANNOT_GET_DONGLE_STATE.addCauseAndGetSDKException
                            (SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                }
            }

            // After PBL was flashed the dongle runs the primary bootloader, so the stage advances
            // to APP. In a one-image update the mode is already APP and mCurrentImage stays the
            // given image. In SBL mode nothing changes and the SBL image is flashed.
            private void onPrimaryBootloaderState() {
                MobileLogger.d(TAG, "mode: PBL");
                if (mUpdateMode == EFirmwareType.PBL) {
                    mUpdateMode = EFirmwareType.APP;
                    mCurrentImage = mAPPImage;
                }
                if(mUpdateMode == EFirmwareType.APP) {
                    MobileLogger.d(TAG, "shouldListenForConnection TRUE");
                    shouldListenForConnection = true;
                }
                eraseApplication();
            }

            // The dongle runs the secondary bootloader, so PBL is flashed next whatever the stage
            // was. Without a PBL image, as in a one-image update, the update fails.
            private void onSecondaryBootloaderState() {
                MobileLogger.d(TAG, "mode: SBL");
                if (mPBLImage == null) {
                    onError(SDKExceptionCategory.FirmwareInstallErrorType.NO_FIRMWARE_TO_INSTALL.addCauseAndGetSDKException(new IllegalArgumentException("Empty PBL image")));
                    return;
                }
                mUpdateMode = EFirmwareType.PBL;
                mCurrentImage = mPBLImage;
                eraseApplication();
            }

            // Application mode. If a stage has finished, the update is done; otherwise the dongle
            // is sent into the bootloader, up to RECONNECT_ATTEMPTS times, and after that the
            // update fails.
            private void onOkState() {
                MobileLogger.d(TAG, "mode: APP");
                if (updateFinished) {
                    onUpdateFinishSuccessfully();
                } else {
                    // rebootCounter is shared with onError, so reboots made after errors use up
                    // these attempts too.
                    if (rebootCounter < RECONNECT_ATTEMPTS) {
                        rebootCounter++;
                        prepareForReflash();
                    } else {
                        onError("SWITCH_TO_BOOTLOADER_FAILED");
                    }
                }
            }
        });
    }

    /**
     * Sends Prepare_For_Reflash and reboots once an UpdateFirmwareResponse parses; the reply's
     * bootloader code is not examined here.
     */
    private void prepareForReflash() {
        MobileLogger.t(TAG, "Preparing for reflash");

        byte[] payload = new byte[1];
        payload[0] = EUpdateOperation.Prepare_For_Reflash.getCode();

        DongleRequest prepareForReflashRequest = DongleRequest.create(EDongleCommand.UPDATE_FIRMWARE, payload);

        samplingScheduler.queuePriority(prepareForReflashRequest, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                UpdateFirmwareResponse updateFirmwareResponse = DongleCommunicationUtils.isValidResponse(response, code, UpdateFirmwareResponse.class);

                if (updateFirmwareResponse != null) {
                    rebootDongle();
                } else {
                    onError(SDKExceptionCategory.FirmwareInstallErrorType.PREPARE_FOR_REFLASH_FAILURE.addCauseAndGetSDKException
                            (SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                }
            }
        });
    }

    /**
     * Reboot used to leave application mode or after an error. It resets the reconnect counters
     * and reconnects, after which checkDongleMode runs again.
     */
    private void rebootDongle() {
        rebootDongle(new TApiClosure<Void>() {
            @Override
            public Void action() {
                MobileLogger.d(TAG, "After reboot, shouldListenForConnection: " + shouldListenForConnection);

                reconnectCounter = 0;
                rebootErrorCounter = 0;

                manualReconnect();
                return null;
            }
        });
    }

    /**
     * Listens first, passing 30, and only if that fails tries a forced reconnect with
     * RECONNECT_ATTEMPTS attempts. The closure runs on whichever succeeds, and failure of both
     * goes to onError.
     */
    private void reconnectDongle(final TApiClosure<Void> closure) {
        DongleReconnector.MODE.LISTEN.getDongleReconnector(
                new TApiCallback<Long>() {
                    @Override
                    public void onSuccess(Long result) {
                        closure.action();
                    }

                    @Override
                    public void onError(Throwable th) {
                        DongleReconnector.MODE.FORCE_RECONNECT.getDongleReconnector(
                                new TApiCallback<Long>() {
                                    @Override
                                    public void onSuccess(Long result) {
                                        closure.action();
                                    }

                                    @Override
                                    public void onError(Throwable th) {
                                        FirmwareUpdateManager.this.onError(th);
                                    }
                                }, RECONNECT_ATTEMPTS, samplingScheduler, scheduledExecutor
                        ).start();
                    }
                },
                30,
                samplingScheduler, scheduledExecutor).start();
    }

    /**
     * Waits one second on scheduledExecutor and pings again, which re-enters stage selection in
     * checkDongleMode.
     */
    private void onDongleSuccessfullyReconnected() {
        scheduledExecutor.schedule(new Runnable() {
            @Override
            public void run() {
                checkDongleMode();
            }
        }, 1, TimeUnit.SECONDS);
    }

    /**
     * Selects the DongleReconnector paths in manualReconnect and finalReboot; when false, those
     * paths fall back to the reconnectRunnable polling loop.
     */
    private boolean DEV_MODE = true;
    /**
     * Battery level read in finalReboot before a stage's final reboot; null selects the
     * not-retrieved path.
     */
    private Float voltage;

    /**
     * The DongleReconnector path reconnects once and pings. The other path cancels any pending
     * poll before scheduling a new one, so only one reconnectRunnable is pending.
     */
    private void manualReconnect() {
        if (DEV_MODE) {
            reconnectDongle(new TApiClosure<Void>() {
                @Override
                public Void action() {
                    onDongleSuccessfullyReconnected();
                    return null;
                }
            });
        } else {
            maybeDisableReconnect();
            postManualReconnect();
        }
    }

    /**
     * Start erasing application
     */
    private void eraseApplication() {
        MobileLogger.t(TAG, "Erasing application");

        byte[] payload = new byte[1];
        payload[0] = EUpdateOperation.Erase_Application_Area.getCode();

        DongleRequest eraseApplicationRequest = DongleRequest.create(EDongleCommand.UPDATE_FIRMWARE, payload);

        samplingScheduler.queuePriority(eraseApplicationRequest, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                UpdateFirmwareResponse updateFirmwareResponse = DongleCommunicationUtils.isValidResponse(response, code, UpdateFirmwareResponse.class);

                // Example: 150 bytes give 2 full packets and 22 leftover bytes, so
                // iMaxSequenceNumber is 3. Both counters restart at 0 for each stage.
                if (updateFirmwareResponse != null) {
                    int bigPackets = mCurrentImage.length / FIRMWARE_PACKET_SIZE;
                    int smallPackets = mCurrentImage.length % FIRMWARE_PACKET_SIZE;
                    iMaxSequenceNumber = bigPackets + (smallPackets == 0 ? 0 : 1);
                    iSequenceNumber = 0;
                    bSequenceNumber = 0;
                    downloadFinished = false;
                    downloadApplication();
                } else {
                    onError(SDKExceptionCategory.FirmwareInstallErrorType.ERASE_APPLICATION_FAILURE.addCauseAndGetSDKException
                            (SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                }
            }
        });
    }

    /**
     * Download the current image to the dongle packet by packet
     */
    private void downloadApplication() {
        MobileLogger.t(TAG, "DL: " + iSequenceNumber + '/' + iMaxSequenceNumber);

        // Flag is set at the fourth packet (index 3) of any stage and cleared only when the APP
        // stage finishes. Once set, it therefore marks a flash that has not yet completed the APP
        // stage.
        if (iSequenceNumber == 3 && mCtx != null) {
            MobileLogger.d(TAG, "setting 'FW update started' flag");
            SharedPreferenceUtils.setBool(mCtx, "pref_key_fw_update_started", true);
        }

        UpdateFirmwareRequest.UpdateFirmwareData packageData = new UpdateFirmwareRequest.UpdateFirmwareData();

        // Packet iSequenceNumber of the image, tagged with the wrapping byte counter.
        packageData.imageData = firmwareImagePacketForSequenceNumber(iSequenceNumber, mCurrentImage);
        packageData.sequenceNumber = bSequenceNumber;

        DongleRequest downloadImageRequest = UpdateFirmwareRequest.create(EUpdateOperation.Download_Image_Block, packageData);

        samplingScheduler.queuePriority(downloadImageRequest, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                UpdateFirmwareResponse updateFirmwareResponse = DongleCommunicationUtils.isValidResponse(response, code, UpdateFirmwareResponse.class);

                if (updateFirmwareResponse != null) {
                    if (updateFirmwareResponse.bootloaderResponseCode == EDongleResponse.OK) {
                        // Example with 3 packets: indexes 0 and 1 advance, and index 2 satisfies 2
                        // >= 3 - 1 and finishes. With a one-packet image, index 0 finishes at
                        // once.
                        if (iSequenceNumber >= iMaxSequenceNumber - 1) {
                            downloadFinished = true;
                        }

                        if (downloadFinished) {
                            finishDownload();
                        } else {
                            bSequenceNumber++;
                            iSequenceNumber++;

                            // Progress counts the packets acknowledged before the last one. For a
                            // lone 150-byte image it reaches 128 / 150 after the second packet,
                            // and finishDownload sets 1.0 only after the APP stage.
                            downloadedImagesSize = downloadedImagesSize + FIRMWARE_PACKET_SIZE;
                            currentProgress = Utils.round((float) ((double) downloadedImagesSize / (double) totalImagesSize), 5);
                            refreshProgress();

                            // The next packet is queued from inside the response callback, so
                            // packets go strictly one at a time.
                            downloadApplication();
                        }
                    } else {
                        // A parsed reply with a non-OK bootloader code fails with a plain
                        // FIRMWARE_UPDATE_ERROR message.
                        onError("Unexpected response: " + updateFirmwareResponse.bootloaderResponseCode);
                    }
                } else {
                    onError(SDKExceptionCategory.FirmwareInstallErrorType.DOWNLOAD_PACKAGES_TO_VDC_FAILURE.addCauseAndGetSDKException
                            (SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                }
            }
        });
    }

    /**
     * Finish downloading application binary to dongle
     */
    private void finishDownload() {
        MobileLogger.t(TAG, "Finishing download");

        // Checksum over the whole current image, sent with bSequenceNumber of the last packet.
        long crc32 = DongleCommunicationUtils.getFirmwareChecksum(mCurrentImage);

        UpdateFirmwareRequest.UpdateFirmwareData packageData = new UpdateFirmwareRequest.UpdateFirmwareData();
        packageData.checksum = crc32;
        packageData.sequenceNumber = bSequenceNumber;

        DongleRequest finishImageDownloadRequest = UpdateFirmwareRequest.create(EUpdateOperation.Finish_Download_Operation, packageData);

        samplingScheduler.queuePriority(finishImageDownloadRequest, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                UpdateFirmwareResponse updateFirmwareResponse = DongleCommunicationUtils.isValidResponse(response, code, UpdateFirmwareResponse.class);

                if (updateFirmwareResponse != null) {
                    // A non-OK bootloader code here is logged and fails the stage.
                    if (updateFirmwareResponse.bootloaderResponseCode != EDongleResponse.OK) {
                        MobileLogger.w(TAG, "Invalid response code during: " + updateFirmwareResponse.bootloaderResponseCode);
                        onError(SDKExceptionCategory.FirmwareInstallErrorType.FINAL_CHECKSUM_ERROR.addCauseAndGetSDKException
                                (SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                        return;
                    }
                    updateFinished = true;

                    // Only the APP stage completes the progress and clears the started flag; SBL
                    // and PBL stages reboot and carry on.
                    if (mUpdateMode == EFirmwareType.APP) {
                        if (mCtx != null) {
                            MobileLogger.d(TAG, "removing 'FW update started' flag");
                            SharedPreferenceUtils.setBool(mCtx, "pref_key_fw_update_started", false);
                        }
                        currentProgress = 1.0f;
                        refreshProgress();
                    }

                    // Every stage ends here. The reboot, reconnect and ping let checkDongleMode
                    // pick the next stage or finish.
                    finalReboot();
                } else {
                    onError(SDKExceptionCategory.FirmwareInstallErrorType.FINAL_CHECKSUM_ERROR.addCauseAndGetSDKException
                            (SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                }
            }
        });
    }

    /**
     * Only the transport code is checked, not the reply content. On OK the communication service
     * is stopped before the closure runs, and every closure passed here then reconnects.
     */
    private void rebootDongle(final TApiClosure<Void> closure) {
        byte[] payload = new byte[1];
        payload[0] = EUpdateOperation.Reboot.getCode();
        DongleRequest rebootDongleRequest = DongleRequest.create(EDongleCommand.UPDATE_FIRMWARE, payload);

        samplingScheduler.queuePriority(rebootDongleRequest, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                if (code == IBTClient.ResponseCode.OK) {
                    samplingScheduler.getCommunicationService().stop();
                    closure.action();
                } else {
                    onError(SDKExceptionCategory.FirmwareInstallErrorType.INVALID_VDC_STATE_AFTER_REBOOT.getSDKException());
                }
            }
        });
    }

    /**
     * Reads the battery level before rebooting, and the value chooses the reconnect strategy. If
     * reading fails, the dongle is still rebooted and the not-retrieved path runs.
     */
    private void finalReboot() {
        MobileLogger.d(TAG, "Getting voltage");
        SDKApi.INSTANCE.getVehicleDataRepo().getBatteryLevel(new TApiCallback<Float>() {
            @Override
            public void onSuccess(Float voltage) {
                FirmwareUpdateManager.this.voltage = voltage;
                MobileLogger.i(TAG, "voltage: " + voltage);
                MobileLogger.i(TAG, "Rebooting dongle");
                rebootDongle(new TApiClosure<Void>() {
                    @Override
                    public Void action() {
                        if (FirmwareUpdateManager.this.voltage != null) {
                            // the reconnection strategy depends on the measured voltage
                            if (FirmwareUpdateManager.this.voltage < 13.0f) {
                                onVoltageBelowSpecifiedLevel();
                            } else {
                                onVoltageAboveSpecifiedLevel();
                            }
                        } else {
                            onVoltageNotRetrieved();
                        }
                        return null;
                    }
                });
            }

            // Listens first, passing 20, then forces with EMERGENCY_MANUAL_RECONNECT_ATTEMPTS
            // attempts. A success at either step pings again after one second, and failure of both
            // goes to onError.
            private void onVoltageNotRetrieved() {
                int reconnectVoltageNotRetrievedTimeout = 20; //seconds

                int WAIT_FOR_RECONNECTION_FAIL_COUNT = 3;
                MobileLogger.i(TAG, "Voltage is not retrieved. " +
                        "Reconnection procedure for:" + reconnectVoltageNotRetrievedTimeout + " seconds " +
                        "and " + WAIT_FOR_RECONNECTION_FAIL_COUNT + " retries");

                if (DEV_MODE) {
                    DongleReconnector.MODE.LISTEN.getDongleReconnector(
                            new TApiCallback<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    MobileLogger.i(TAG, "Dongle successfully reconnected after waiting for reconnection");
                                    onDongleSuccessfullyReconnected();
                                }

                                @Override
                                public void onError(Throwable th) {
                                    DongleReconnector.MODE.FORCE_RECONNECT.getDongleReconnector(
                                            new TApiCallback<Long>() {
                                                @Override
                                                public void onSuccess(Long result) {
                                                    onDongleSuccessfullyReconnected();
                                                }

                                                @Override
                                                public void onError(Throwable th) {
                                                    FirmwareUpdateManager.this.onError(th);
                                                }
                                            },
                                            EMERGENCY_MANUAL_RECONNECT_ATTEMPTS, samplingScheduler, scheduledExecutor
                                    ).start();
                                }
                            },
                            reconnectVoltageNotRetrievedTimeout,
                            samplingScheduler, scheduledExecutor).start();
                } else {
                    postManualReconnect();
                }
            }

            private void onVoltageBelowSpecifiedLevel() {
                MobileLogger.i(TAG, "Voltage is below specified level");
                if (DEV_MODE) {
                    DongleReconnector.MODE.FORCE_RECONNECT.getDongleReconnector(
                            new TApiCallback<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    onDongleSuccessfullyReconnected();
                                }

                                @Override
                                public void onError(Throwable th) {
                                    FirmwareUpdateManager.this.onError(th);
                                }
                            },
                            5, samplingScheduler, scheduledExecutor
                    ).start();
                } else {
                    postManualReconnect();
                }
            }

            private void onVoltageAboveSpecifiedLevel() {
                MobileLogger.i(TAG, "Voltage is above specified level");
                if (DEV_MODE) {
                    DongleReconnector.MODE.LISTEN.getDongleReconnector(
                            new TApiCallback<Long>() {
                                @Override
                                public void onSuccess(Long result) {
                                    onDongleSuccessfullyReconnected();
                                }

                                @Override
                                public void onError(Throwable th) {
                                    DongleReconnector.MODE.FORCE_RECONNECT.getDongleReconnector(
                                            new TApiCallback<Long>() {
                                                @Override
                                                public void onSuccess(Long result) {
                                                    onDongleSuccessfullyReconnected();
                                                }

                                                @Override
                                                public void onError(Throwable th) {
                                                    FirmwareUpdateManager.this.onError(th);
                                                }
                                            },
                                            EMERGENCY_MANUAL_RECONNECT_ATTEMPTS, samplingScheduler, scheduledExecutor
                                    ).start();
                                }
                            },
                            40,
                            samplingScheduler, scheduledExecutor).start();
                } else {
                    postManualReconnect();
                }
            }

            // A failed voltage read is handled like a missing voltage, after the same reboot.
            @Override
            public void onError(Throwable th) {
                rebootDongle(new TApiClosure<Void>() {
                    @Override
                    public Void action() {
                        onVoltageNotRetrieved();
                        return null;
                    }
                });
            }
        });
    }

    /**
     * Reached when the dongle runs its application after a finished stage. The reboot event flag
     * is cleared, the device is updated on the backend, then doFinish runs; each step continues on
     * failure, so the client still gets success.
     */
    private void onUpdateFinishSuccessfully() {
        MobileLogger.t(TAG, "onUpdateFinishSuccessfully");
        clearEventsRebootFlag();
    }

    /**
     * Sets the VDC request to reset the reboot counter event value
     */
    private void clearEventsRebootFlag() {
        MobileLogger.t(TAG, "clearEventsRebootFlag");
        SDKApi.INSTANCE.getVehicleDataRepo().clearEvents_Reboot(new TApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean wasCmdSend) {
                updateDevice();
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.w(TAG, "Error during clearing reboot flag: " + th.getMessage(), th);
                updateDevice();
            }
        });
    }

    private void updateDevice() {
        MobileLogger.t(TAG, "updateDevice");
        SDKApi.INSTANCE.getVehicleDataRepo().updateDevice(new TApiCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                MobileLogger.d(TAG, "Successfully updated device on backend after FW update");
                MobileLogger.INSTANCE.maybeSendLogsToServer();
                doFinish();
            }

            @Override
            public void onError(Throwable th) {
                MobileLogger.w(TAG, "Error during updating device on backend after FW update: " + th.getMessage(), th);
                MobileLogger.INSTANCE.maybeSendLogsToServer();
                doFinish();
            }
        });
    }

    /**
     * Posts FINISHED, leaves firmware update mode and reports success to the callback stored by
     * updateFirmware.
     */
    private void doFinish() {
        MobileLogger.d(TAG, "doFinish");
        if (mCtx != null) {
            SDKApi.INSTANCE.getStorage().DEV_getRealmFileSize();
        }

        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_FINISHED, null);

        MODE.OTHER.setMode();

        mCallback.onSuccess(null);
    }

    /**
     * Slice of 64 bytes starting at iSequenceNumber * 64, cut at the image end. With 150 bytes,
     * index 2 gives bytes 128 to 150, which is 22 bytes. An index whose start lies past the end
     * makes copyOfRange throw.
     */
    static byte[] firmwareImagePacketForSequenceNumber(int iSequenceNumber, byte[] firmwareImage) {

        int posBegin = iSequenceNumber * FIRMWARE_PACKET_SIZE;
        int posEnd = posBegin + FIRMWARE_PACKET_SIZE > firmwareImage.length ? firmwareImage.length : posBegin + FIRMWARE_PACKET_SIZE;

        return Arrays.copyOfRange(firmwareImage, posBegin, posEnd);
    }

    /**
     * Wraps a message as FIRMWARE_UPDATE_ERROR and takes the same path as any other error.
     */
    private void onError(String error) {
        final SDKError sdkError = new SDKError(EError.FIRMWARE_UPDATE_ERROR, error);
        onError(sdkError);
    }

    /**
     * Every error is stored in updateError, so the next good ping ends the flow. While connected,
     * a reboot is scheduled after 1 second, up to RECONNECT_ATTEMPTS times, and the error is
     * reported at once. While disconnected, the error is wrapped as DONGLE_DISCONNECTED and, on
     * the first error of an update, a reconnect begins.
     */
    private void onError(@NonNull Throwable th) {
        MobileLogger.w(TAG, "FirmwareCheckEntity Update error: " + th);
        // Captured before updateError is overwritten, so only a first error while disconnected
        // starts a reconnect; later ones only report.
        boolean firstError = updateError == null;
        updateError = th;
        if (samplingScheduler.isConnectedToDevice()) {
            if (rebootCounter < RECONNECT_ATTEMPTS) {
                MobileLogger.d(TAG, "Rebooting dongle after error");
                rebootCounter++;
                // The handler uses the main Looper, because these callbacks may run on other
                // threads, which do not always have one.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The scheduled reboot leads through a reconnect to a ping, which finds
                        // updateError set and stops instead of resuming the update.
                        rebootDongle();
                    }
                }, 1000);
            } else {
                MobileLogger.w(TAG, "Count of reboot dongle attempts exceeded");
            }
            // Reported at once, before the scheduled reboot runs.
            errorWithoutRestart(th);
        } else {
            errorWithoutRestart(SDKExceptionCategory.FirmwareInstallErrorType.DONGLE_DISCONNECTED.addCauseAndGetSDKException(th));
            if (firstError) {
                manualReconnect();
            }
        }
    }

    /**
     * The client gets the error event and callback at most once per update; isErrorSent is reset
     * when an update starts.
     */
    private void errorWithoutRestart(@NonNull Throwable th) {
        if (!isErrorSent) {
            postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, th);
            isErrorSent = true;
            // reconnectCounter is reset so a later reconnectRunnable cycle counts from zero.
            reconnectCounter = 0;

            MODE.OTHER.setMode();
            mCallback.onError(th);
        } else {
            /*Let's make sure that ERROR event will be posted only once to the client of API.*/
            MobileLogger.w(TAG, IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR.name() + " is send again during one process " + th.toString());
        }
    }

    /**
     * Static relay to the SDK event bus, used for the started, progress, finished and error
     * events.
     */
    private static void postNotification(IEventsInterface.Event subType, Object obj) {
        SDKApi.INSTANCE.postNotification(subType, obj);
    }

    /**
     * Polling loop, rescheduled every mReconnectTime seconds. With RECONNECT_ATTEMPTS 3, polls 1
     * to 3 listen when shouldListenForConnection is set. Poll 4 clears it, and polls 4 to 6
     * connect to the last device. Poll 7 stops the loop without reporting an error. When
     * connected, it cancels, resets the counter and pings after one second.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            IBTClient.State state = samplingScheduler.getCommunicationService().getState();
            reconnectCounter++;
            MobileLogger.d(TAG, "reconnectRunnable, state: " + state + ", counter: " + reconnectCounter);

            if (reconnectCounter > RECONNECT_ATTEMPTS) {
                shouldListenForConnection = false;
                MobileLogger.d(TAG, "reconnectRunnable, forcing manual connection");
            }

            if (reconnectCounter > (RECONNECT_ATTEMPTS * 2)) {
                maybeDisableReconnect();
                return;
            }

            if (samplingScheduler.isConnectedToDevice()) {
                maybeDisableReconnect();
                reconnectCounter = 0;

                onDongleSuccessfullyReconnected();
            } else {
                if (shouldListenForConnection) {
                    // Start or connect is requested only when the service is not already in that
                    // state; the loop then reschedules itself.
                    if (state != IBTClient.State.LISTEN) {
                        samplingScheduler.getCommunicationService().start();
                    }
                } else {
                    if (state != IBTClient.State.CONNECTING) {
                        samplingScheduler.getCommunicationService().connectToLast();
                    }
                }

                postManualReconnect();
            }
        }
    };

    /**
     * cancel(false) does not interrupt a run already in progress; it only drops a pending one.
     */
    private void maybeDisableReconnect() {
        MobileLogger.d(TAG, "disableReconnect");
        if (scheduledFutureReconnect != null) {
            scheduledFutureReconnect.cancel(false);
        }
    }

    private void postManualReconnect() {
        postManualReconnect(mReconnectTime);
    }

    /**
     * Overwrites scheduledFutureReconnect with the new run, so only the latest scheduled run can
     * be cancelled.
     */
    private void postManualReconnect(Integer customTime) {
        MobileLogger.d(TAG, String.format(Locale.US, "posting reconnect after: %1$d", mReconnectTime));

        scheduledFutureReconnect = scheduledExecutor.schedule(
                reconnectRunnable, customTime, TimeUnit.SECONDS);
    }

    /**
     * Get progress of the installation in range from 0 to 1.
     *
     * @return progress of firmware update
     */
    public float getProgress() {
        // Returns the last value posted in a progress event. After an error it stays where the
        // download stopped.
        return currentProgress;
    }
}
