/*
 * Runs a firmware update of a paired Bluetooth dongle as a chain of asynchronous callbacks over
 * the shared DongleCommandQueue. An updateFirmware call stores the images and the caller's
 * callback, connects if needed and pings the dongle. checkDongleMode is the hub that every reboot
 * and reconnect returns to: from the reported mode it either prepares for reflash and reboots,
 * erases and streams the current image in 144-byte packets, or finishes. After each image's
 * checksum is accepted the dongle is rebooted, a reconnect strategy chosen by battery voltage
 * brings it back, and the next ping moves on, so a three-image update writes SBL, then PBL, then
 * APP as the dongle passes through its bootloaders. The mode, image, packet counters and flags are
 * plain fields shared by all these callbacks; updateFirmware and eraseApplication reset them.
 * Errors go through onError, which may reboot the dongle, and errorWithoutRestart, which reports
 * to the caller once per update.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.FirmwareInstallError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logger.backend.LoggerBackend;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EUpdateOperation;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.logic.request.UpdateFirmwareRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.UpdateFirmwareResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.TOnActionCallback;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class FirmwareUpdateManager {
    private static MobileLogger logger = MobileLogger.forFirmwareUpdateManager().inClass("UPDATE-MANAGER");

    /**
     * Each Download_Image_Block request carries at most this many bytes of the current image; the
     * same value sets the packet count in eraseApplication and the progress step in
     * tryDownloadImageBlock.
     */
    static final int FIRMWARE_PACKET_SIZE = 144;

    /**
     * Seconds between runs of reconnectRunnable via postManualReconnect; the test value below
     * replaces it when the constructor gets testMode true.
     */
    private static final int RECONNECT_TIME = 10;

    private static final int RECONNECT_TIME_TEST = 1;
    /**
     * Attempt count handed to the FORCE_RECONNECT fallback in reconnectDongle; reconnectRunnable
     * also uses it, switching from listening to connecting after 3 runs and stopping after 6.
     */
    private static final int RECONNECT_ATTEMPTS = 3;
    private static final int EMERGENCY_MANUAL_RECONNECT_ATTEMPTS = 3;

    private final String dongleSerialNumber;
    private final Context mCtx;
    private boolean updateFinishedSuccessfully = false;
    private boolean downloadFinished = false;
    /**
     * iSequenceNumber indexes the packet inside mCurrentImage, while bSequenceNumber is the same
     * count kept as a byte for the request, so it wraps modulo 256 (after 127 comes -128) while
     * the int keeps counting; iMaxSequenceNumber is the packet count set in eraseApplication.
     */
    private byte bSequenceNumber = 0;
    private int iSequenceNumber = 0;
    private int iMaxSequenceNumber = 0;
    /**
     * One counter for both reflash reboots started from onOkState and error reboots started from
     * onError; each path stops rebooting once it reaches 3.
     */
    private int rebootCounter = 0;
    private int rebootErrorCounter = 0;

    /**
     * Which image is being flashed; the checkDongleMode handlers move it forward from SBL to PBL
     * to APP, and mCurrentImage is kept in step with it.
     */
    private EFirmwareType mUpdateMode;
    private TApiCallback<Void> mCallback;
    private byte[] mAPPImage;
    private byte[] mPBLImage;
    private byte[] mSBLImage;
    private byte[] mCurrentImage;

    /**
     * Progress is downloadedImagesSize divided by totalImagesSize, where the total is the sum of
     * all images given to updateFirmware.
     */
    private long totalImagesSize = 0;
    private long downloadedImagesSize = 0;

    /**
     * Every dongle command goes through this queue's execute, and its answer comes back in a
     * WriteCallback, so each step of the update starts the next one from inside a response
     * handler.
     */
    DongleCommandQueue samplingScheduler;

    private ScheduledExecutorService scheduledExecutor;
    private ScheduledFuture<?> scheduledFutureReconnect;

    private float currentProgress;
    /**
     * When true, reconnectRunnable puts the Bluetooth client into LISTEN instead of dialing out;
     * it is set when the primary bootloader is about to take the APP image.
     */
    private boolean shouldListenForConnection;
    private int reconnectCounter = 0;
    /**
     * Holds the first error of an update; while non-null, the next successful ping reports it
     * instead of continuing the flash.
     */
    private Throwable updateError;
    private boolean isErrorSent;
    private int mReconnectTime;
    /**
     * The battery reading is kept in a field so the reboot closure in finalReboot, which runs
     * later, can pick the reconnect strategy from it.
     */
    private Float voltage;

    public FirmwareUpdateManager(Context ctx, String dongleSerialNumber) {
        this(ctx, false, dongleSerialNumber);
    }

    public FirmwareUpdateManager(Context ctx, boolean testMode, String dongleSerialNumber) {
        this.dongleSerialNumber = dongleSerialNumber;

        mCtx = ctx;
        isErrorSent = false;
        samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
        // A single thread, so the delayed start, the one-second wait after reconnects, the
        // reconnectors and reconnectRunnable all run one after another on it.
        scheduledExecutor = Executors.newScheduledThreadPool(1);
        mReconnectTime = testMode ? RECONNECT_TIME_TEST : RECONNECT_TIME;
    }

     /**
      * Returns the slice for one packet: bytes from sequenceNumber*144 up to 144 more, clamped to
      * the image end. For a 300-byte image, index 0 gives bytes 0-143, index 1 bytes 144-287 and
      * index 2 the last 12 bytes 288-299.
      */
     static byte[] firmwareImagePacketForSequenceNumber(int sequenceNumber, byte[] firmwareImage) {
        int from = sequenceNumber * FIRMWARE_PACKET_SIZE;
        // Clamping keeps the last, shorter packet from reading past the array, which copyOfRange
        // would otherwise pad with zeros.
        int to = from + FIRMWARE_PACKET_SIZE > firmwareImage.length ? firmwareImage.length : from + FIRMWARE_PACKET_SIZE;

        return Arrays.copyOfRange(firmwareImage, from, to);
    }

    private static void postNotification(IEventsInterface.Event subType, Object obj) {
        SDKApi.INSTANCE.postNotification(subType, obj);
    }

    public void updateFirmware(
            @NonNull byte[] firmwareImage,
            @NonNull TApiCallback<Void> callback
    ) {
        // The callback is stored before validation so that onError can report an invalid argument
        // to this caller.
        mCallback = callback;
        isErrorSent = false;
        // With a single image a missing one is INVALID_IMAGE, whereas the three-image overload
        // reports NO_FIRMWARE_TO_INSTALL.
        if(Utils.isNullOrEmpty(firmwareImage)) {
            onError(FirmwareInstallError.INVALID_IMAGE.causedBy(new IllegalArgumentException("Empty APP image")));
            return;
        }

        totalImagesSize = firmwareImage.length;
        logger.atInfo().log("Starting firmware update, image size APP: " + Utils.fileSize(totalImagesSize));

        updateFinishedSuccessfully = false;
        downloadFinished = false;
        updateError = null;
        rebootCounter = 0;
        mCallback = callback;
        mCurrentImage = firmwareImage;
        // In APP mode the primary bootloader erases and writes this image directly; if the dongle
        // reports its secondary bootloader, the update fails unless an earlier three-image call on
        // this instance left mPBLImage set.
        mUpdateMode = EFirmwareType.APP;

        beforeStart();
    }

    public void updateFirmware(
            @NonNull byte[] appImage,
            @NonNull byte[] pblImage,
            @NonNull byte[] sblImage,
            @NonNull TApiCallback<Void> callback
    ) {
        mCallback = callback;
        isErrorSent = false;
        if(Utils.isNullOrEmpty(appImage)) {
            onError(FirmwareInstallError.NO_FIRMWARE_TO_INSTALL.causedBy(new IllegalArgumentException("Empty APP image")));
            return;
        }
        if(Utils.isNullOrEmpty(pblImage)) {
            onError(FirmwareInstallError.NO_FIRMWARE_TO_INSTALL.causedBy(new IllegalArgumentException("Empty PBL image")));
            return;
        }
        if(Utils.isNullOrEmpty(sblImage)) {
            onError(FirmwareInstallError.NO_FIRMWARE_TO_INSTALL.causedBy(new IllegalArgumentException("Empty SBL image")));
            return;
        }

        logger.atDebug().log("Starting firmware update, image size APP: {}, PBL: {}, SBL: {}.",
                Utils.fileSize(appImage.length), Utils.fileSize(pblImage.length), Utils.fileSize(sblImage.length));

        // The denominator spans all three images, so progress climbs across SBL, PBL and APP
        // instead of restarting per image.
        totalImagesSize = appImage.length + pblImage.length + sblImage.length;

        updateFinishedSuccessfully = false;
        updateError = null;
        downloadFinished = false;
        rebootCounter = 0;
        mCallback = callback;
        mAPPImage = appImage;
        mPBLImage = pblImage;
        mSBLImage = sblImage;
        // SBL is written first; the secondary bootloader state later switches to PBL, and the
        // primary bootloader state after that switches to APP.
        mCurrentImage = mSBLImage;
        mUpdateMode = EFirmwareType.SBL;

        beforeStart();
    }

    private void beforeStart() {
        // With the link already up the update starts at once; otherwise a connection is attempted
        // first.
        if (samplingScheduler.isConnectedToDevice()) {
            start();
        } else {
            List <BluetoothDongle> devices = samplingScheduler.getBtClient().getPairedDongleDevices();
            if (!Utils.isNotEmpty(devices)) {
                // No paired dongle is reported straight to the callback, without onError, so no
                // notification is posted, no reboot is tried and updateError stays null.
                mCallback.onError(FirmwareInstallError.DONGLE.causedBy(DongleCommandError.NO_PAIRED_DEVICE.create()));
            } else {
                // Only the first paired dongle in the list is tried.
                String address = devices.get(0).getAddress();

                logger.atDebug().log("Trying to connect to " + address);

                samplingScheduler.getBtClient().connect(address);

                // start runs after a fixed 10 seconds whether or not the connect succeeded; if it
                // did not, the ping in checkDongleMode fails and goes to onError.
                scheduledExecutor.schedule(() -> {
                    start();
                }, 10, TimeUnit.SECONDS);
            }
        }
    }

    private void start() {
        logger.atDebug().log("Starting firmware installation.");

        // The Bluetooth client is switched into firmware-update mode before the first command;
        // doFinish and errorWithoutRestart switch it back with MODE.OTHER.
        MODE.FIRMWARE_UPDATE.setMode();
        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_STARTED, null);
        currentProgress = 0f;
        refreshProgress();

        checkDongleMode();
    }

    private void refreshProgress() {
        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_PROGRESS_CHANGED, currentProgress);
    }

    /**
     * Pings the dongle and branches on the mode it reports; this is the point every reboot and
     * reconnect returns to, so the same handlers drive each stage of a multi-image update.
     */
    private void checkDongleMode() {
        logger.atTrace().log("Checking dongle mode");

        samplingScheduler.execute(DongleRequest.create(EDongleCommand.PING_DONGLE), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                if(DongleCommunicationUtils.isValidResponseOk(response, code)) {
                    // A stored error from an earlier step stops the flow here; errorWithoutRestart
                    // only logs it again if it was already reported.
                    if(updateError != null) {
                        errorWithoutRestart(updateError);
                        return;
                    }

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
                            onError(FirmwareInstallError.CANNOT_GET_DONGLE_STATE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                            break;
                    }
                } else {
                    onError(FirmwareInstallError.CANNOT_GET_DONGLE_STATE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                }
            }

            // Reached after a PBL image was written: the next image becomes APP. In SBL mode
            // nothing changes, so the SBL image is erased and written here.
            private void onPrimaryBootloaderState() {
                logger.atDebug().log("mode: Primary bootloader");

                if (mUpdateMode == EFirmwareType.PBL) {
                    mUpdateMode = EFirmwareType.APP;
                    mCurrentImage = mAPPImage;
                }

                if (mUpdateMode == EFirmwareType.APP) {
                    logger.atDebug().log("Is should listening for connection: {}.", true);
                    shouldListenForConnection = true;
                }
                eraseApplication();
            }

            // The secondary bootloader always takes the PBL image, whatever mode was set before.
            private void onSecondaryBootloaderState() {
                logger.atDebug().log("mode: Secondary Bootloader");

                if (mPBLImage == null) {
                    onError(FirmwareInstallError.NO_FIRMWARE_TO_INSTALL.causedBy(new IllegalArgumentException("Empty PBL image")));
                    return;
                }
                mUpdateMode = EFirmwareType.PBL;
                mCurrentImage = mPBLImage;
                eraseApplication();
            }

            // The application is running: if an image was already written the update is wrapped
            // up, otherwise the dongle is sent back into its bootloader.
            private void onOkState() {
                logger.atDebug().log("mode: APP");

                if (updateFinishedSuccessfully) {
                    onUpdateFinishSuccessfully();
                } else {
                    // Up to 3 reflash attempts; the counter is shared with onError, so error
                    // reboots use up the same budget.
                    if (rebootCounter < 3) {
                        rebootCounter++;
                        prepareForReflash();
                    } else {
                        onError(FirmwareInstallError.REBOOT_TO_BOOTLOADER_FAILED.create());
                    }
                }
            }
        });
    }

    /**
     * Asks the dongle to prepare for reflash and, on a valid response, reboots it into the
     * bootloader.
     */
    private void prepareForReflash() {
        logger.atTrace().log("Preparing for reflash.");

        samplingScheduler.execute(DongleRequest.create(EDongleCommand.UPDATE_FIRMWARE, new byte[]{EUpdateOperation.Prepare_For_Reflash.getCode()}), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                UpdateFirmwareResponse fur = DongleCommunicationUtils.isValidResponse(response, code, UpdateFirmwareResponse.class);
                if(fur != null) {
                    rebootDongle();
                } else {
                    onError(FirmwareInstallError.PREPARE_FOR_REFLASH_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                }
            }
        });
    }


    /**
     * Resets the reconnect counters, then reconnects; once the dongle is back, checkDongleMode
     * reads the new mode.
     */
    private void rebootDongle() {
        rebootDongle(seconds -> {
            logger.atDebug().log("Starting to reboot dongle. shouldListenForConnection: " + shouldListenForConnection);

            this.reconnectCounter = 0;
            this.rebootErrorCounter = 0;

            manualReconnect();
        });
    }

    /**
     * Waits first with a LISTEN reconnector given 30, and only if that fails tries FORCE_RECONNECT
     * with RECONNECT_ATTEMPTS; the closure runs on success of either, and a final failure goes to
     * onError.
     */
    private void reconnectDongle(final TOnActionCallback closure) {
        DongleReconnector.MODE.LISTEN.getDongleReconnector(new TApiCallback<Long>() {
            @Override
            public void onSuccess(Long obj) {
                closure.onAction(void.class);
            }

            @Override
            public void onError(Throwable th) {
                DongleReconnector.MODE.FORCE_RECONNECT.getDongleReconnector(new TApiCallback<Long>() {
                    @Override
                    public void onSuccess(Long obj) {
                        closure.onAction(void.class);
                    }

                    @Override
                    public void onError(Throwable th) {
                        FirmwareUpdateManager.this.onError(th);
                    }
                }, RECONNECT_ATTEMPTS, samplingScheduler, scheduledExecutor).start();
            }
        }, 30, samplingScheduler, scheduledExecutor).start();
    }

    private void onDongleSuccessfullyReconnected() {
        logger.atTrace().log("Dongle successfully reconnected");

        // Waits one second on the executor after the link returns before pinging.
        scheduledExecutor.schedule(() -> {
            checkDongleMode();
        }, 1, TimeUnit.SECONDS);
    }

    private void manualReconnect() {
        reconnectDongle(seconds -> {
            onDongleSuccessfullyReconnected();
        });
    }

    /**
     * Erases the dongle's application area, then sets up the packet counters for mCurrentImage and
     * starts streaming it.
     */
    private void eraseApplication() {
        logger.atTrace().log("Erasing application");

        samplingScheduler.execute(DongleRequest.create(EDongleCommand.UPDATE_FIRMWARE, new byte[]{EUpdateOperation.Erase_Application_Area.getCode()}), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                UpdateFirmwareResponse fur = DongleCommunicationUtils.isValidResponse(response, code, UpdateFirmwareResponse.class);
                if(fur != null) {
                    int sizeQuotient = mCurrentImage.length / FIRMWARE_PACKET_SIZE;
                    int sizeRemainder = mCurrentImage.length % FIRMWARE_PACKET_SIZE;
                    // Ceiling division: a 300-byte image gives 300/144 = 2 with remainder 12, so 3
                    // packets; an exact multiple such as 288 gives 2.
                    iMaxSequenceNumber = sizeQuotient + (sizeRemainder == 0 ? 0 : 1);
                    iSequenceNumber = 0;
                    bSequenceNumber = 0;
                    downloadFinished = false;

                    downloadApplication();
                } else {
                    onError(FirmwareInstallError.ERASE_APPLICATION_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                }
            }
        });
    }

    private void downloadApplication() {
        logger.atTrace().log("Download: {}/{}", iSequenceNumber, iMaxSequenceNumber);

        // The started flag is written once, when the fourth packet (index 3) goes out, and cleared
        // in finishDownload only for the APP image.
        if(iSequenceNumber == 3 && mCtx != null) {
            logger.atDebug().log("Setting 'FW update started' flag");
            SharedPreferenceUtils.setBool(mCtx, "pref_key_fw_update_started", true);
        }

        UpdateFirmwareRequest.UpdateFirmwareData updateFirmwareData = new UpdateFirmwareRequest.UpdateFirmwareData();
        updateFirmwareData.imageData = firmwareImagePacketForSequenceNumber(iSequenceNumber, mCurrentImage);
        updateFirmwareData.sequenceNumber = bSequenceNumber;

        // The start of the update is recorded on every packet with the latest version for the
        // current mode from the saved firmware check.
        FirmwareCheck firmwareCheck = SDKApi.INSTANCE.getFirmwareRepo().getSavedFirmware();
        switch (mUpdateMode){
            case APP:
                FirmwareUpdateCheck.read().started(mUpdateMode, firmwareCheck.latestAPPVersion);
                break;
            case PBL:
                FirmwareUpdateCheck.read().started(mUpdateMode, firmwareCheck.latestPBLVersion);
                break;
            case SBL:
                FirmwareUpdateCheck.read().started(mUpdateMode, firmwareCheck.latestSBLVersion);
                break;
        }

        // A budget of 3 means at most 4 sends of this packet before the update fails.
        tryDownloadImageBlock(updateFirmwareData, 3);
    }

    private void tryDownloadImageBlock(UpdateFirmwareRequest.UpdateFirmwareData data, int retryCount) {
        DongleRequest downloadImageBlockRequest = UpdateFirmwareRequest.create(EUpdateOperation.Download_Image_Block, data);
        samplingScheduler.execute(downloadImageBlockRequest, (response, code, request) -> {
            UpdateFirmwareResponse fur = DongleCommunicationUtils.isValidResponse(response, code, UpdateFirmwareResponse.class);

            if(fur == null) {
                // A missing or invalid response with one of these codes is retried; any other code
                // fails the update at once without retrying.
                if(code == IBTClient.ResponseCode.ERROR_DURING_WRITING ||
                        code == IBTClient.ResponseCode.ERROR_TIMEOUT ||
                        code == IBTClient.ResponseCode.OK ||
                        code == IBTClient.ResponseCode.ERROR_BUSY_REPEAT_EXCEEDED) {
                    if(retryCount > 0) {
                        logger.atWarning().log("Failed to download block, retry left: {}" , retryCount);
                        tryDownloadImageBlock(data, retryCount - 1);
                        return;
                    }
                } else {
                    logger.atWarning().log("Illegal response, canceling retry requests.");
                }

                logger.atError().log("Failed to download block, no retry left.");
                onError(FirmwareInstallError.DOWNLOAD_PACKAGES_TO_VDC_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                return;
            }

            // A valid response whose bootloader code is not OK also uses up the retry budget.
            if(fur.bootloaderResponseCode != EDongleResponse.OK) {
                if(retryCount > 0) {
                    logger.atWarning().log("Failed to download block, retry left: {}" , retryCount);
                    tryDownloadImageBlock(data, retryCount - 1);
                    return;
                }

                logger.atError().log("Failed to download block, no retry left.");
                onError(FirmwareInstallError.DOWNLOAD_PACKAGES_TO_VDC_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(downloadImageBlockRequest.cmd, response, code)));
                return;
            }

            // Compares against the last index: with 3 packets the update finishes after index 2 is
            // acknowledged, and a one-packet image finishes after index 0.
            if (iSequenceNumber >= iMaxSequenceNumber - 1) {
                downloadFinished = true;
            }

            if (downloadFinished) {
                finishDownload();
            } else {
                // Both counters advance together only after the dongle has accepted the packet, so
                // a retry resends the same index.
                bSequenceNumber++;
                iSequenceNumber++;

                // Each accepted packet adds a full 144 bytes and the last packet adds nothing;
                // with a total of 300, the first packet gives 144/300 = 0.48, rounded by
                // Utils.round with 5.
                downloadedImagesSize += FIRMWARE_PACKET_SIZE;

                currentProgress = Utils.round((float)((double)downloadedImagesSize / (double)totalImagesSize), 5);
                refreshProgress();

                downloadApplication();
            }
        });
    }

    /**
     * Sends the checksum of the whole current image with the sequence number of the last packet;
     * the dongle's answer decides whether the image is accepted.
     */
    private void finishDownload() {
        logger.atTrace().log("Finishing download.");

        long checksum = DongleCommunicationUtils.getFirmwareChecksum(mCurrentImage);
        UpdateFirmwareRequest.UpdateFirmwareData updateFirmwareData = new UpdateFirmwareRequest.UpdateFirmwareData();
        updateFirmwareData.checksum = checksum;
        updateFirmwareData.sequenceNumber = bSequenceNumber;

        samplingScheduler.execute(UpdateFirmwareRequest.create(EUpdateOperation.Finish_Download_Operation, updateFirmwareData), (response, code, request) -> {
            UpdateFirmwareResponse fur = DongleCommunicationUtils.isValidResponse(response, code, UpdateFirmwareResponse.class);
            if(fur == null) {
                onError(FirmwareInstallError.FINAL_CHECKSUM_ERROR.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                return;
            }

            if(fur.bootloaderResponseCode != EDongleResponse.OK) {
                // A non-OK code here means the dongle did not accept the downloaded image.
                logger.atWarning().log("Invalid response code during: {}.", fur.bootloaderResponseCode);
                onError(FirmwareInstallError.FINAL_CHECKSUM_ERROR.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.UPDATE_FIRMWARE, response, code)));
                return;
            }

            // This flag is never cleared between images, so the next time the ping reports the
            // application running, onOkState finishes the update instead of reflashing.
            updateFinishedSuccessfully = true;
            FirmwareUpdateCheck.read().ended(mUpdateMode);


            // Only the APP image clears the started flag and sets progress to 1.0; after SBL or
            // PBL progress stays partial.
            if (mUpdateMode == EFirmwareType.APP) {
                if(mCtx != null) {
                    logger.atDebug().log("Removing 'FW update started'.");
                    SharedPreferenceUtils.setBool(mCtx, "pref_key_fw_update_started", false);
                }

                currentProgress = 1.0f;
                refreshProgress();
            }

            // The dongle reboots to leave the bootloader, and the reconnect that follows runs
            // checkDongleMode for the next stage.
            finalReboot();
        });
    }

    /**
     * Sends the Reboot operation; only ResponseCode.OK counts, and the response content is not
     * checked. The Bluetooth client is stopped before the closure runs, so the reconnect logic
     * starts from a closed link.
     */
    private void rebootDongle(final TOnActionCallback closure) {
        samplingScheduler.execute(DongleRequest.create(EDongleCommand.UPDATE_FIRMWARE, new byte[]{EUpdateOperation.Reboot.getCode()}), new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                if (code == IBTClient.ResponseCode.OK) {
                    samplingScheduler.getBtClient().stop();
                    closure.onAction(null);
                } else {
                    onError(FirmwareInstallError.INVALID_VDC_STATE_AFTER_REBOOT.create());
                }
            }
        });
    }

    /**
     * Reads the battery level first, because the reconnect strategy after the final reboot depends
     * on it.
     */
    private void finalReboot() {
        logger.atDebug().log("Getting voltage");

        SDKApi.INSTANCE.getVehicleDataRepo().getBatteryLevel(new TApiCallback<Float>() {
            @Override
            public void onSuccess(Float obj) {
                voltage = obj;
                logger.atInfo().log("Current voltage: {}.", obj);
                logger.atInfo().log("Rebooting dongle");

                rebootDongle(seconds -> {
                    if (voltage != null) {
                        // Below 13 the manager goes straight to FORCE_RECONNECT with 5; at 13 or
                        // more it listens with 40 and then forces with 3; a missing reading
                        // listens with 20 and then forces with 3.
                        if (voltage < 13) {
                            onVoltageBelowSpecifiedLevel();
                        } else {
                            onVoltageAboveSpecifiedLevel();
                        }
                    } else {
                        onVoltageNotRetrieved();
                    }
                });
            }

            @Override
            public void onError(Throwable th) {
                // A failed battery read still reboots the dongle, taking the no-voltage path.
                rebootDongle(seconds -> onVoltageNotRetrieved());
            }

            private void onVoltageNotRetrieved() {
                int secondsToWait = 2 * 10;
                int retries = EMERGENCY_MANUAL_RECONNECT_ATTEMPTS;

                logger.atInfo().log("Voltage is not retrieved. Reconnection procedure for: {} seconds and {} retries", secondsToWait, retries);

                DongleReconnector.MODE.LISTEN.getDongleReconnector(new TApiCallback<Long>() {
                    @Override
                    public void onSuccess(Long obj) {
                        logger.atInfo().log("Dongle successfully reconnected after waiting for reconnection");
                        onDongleSuccessfullyReconnected();
                    }

                    @Override
                    public void onError(Throwable th) {
                        DongleReconnector.MODE.FORCE_RECONNECT.getDongleReconnector(new TApiCallback<Long>() {
                            @Override
                            public void onSuccess(Long obj) {
                                onDongleSuccessfullyReconnected();
                            }

                            @Override
                            public void onError(Throwable th) {
                                FirmwareUpdateManager.this.onError(th);
                            }
                        }, retries, samplingScheduler, scheduledExecutor).start();
                    }
                }, secondsToWait, samplingScheduler, scheduledExecutor).start();
            }

            private void onVoltageBelowSpecifiedLevel () {
                logger.atInfo().log("Voltage is below specified level");

                DongleReconnector.MODE.FORCE_RECONNECT.getDongleReconnector(new TApiCallback<Long>() {
                    @Override
                    public void onSuccess(Long obj) {
                        onDongleSuccessfullyReconnected();
                    }

                    @Override
                    public void onError(Throwable th) {
                        FirmwareUpdateManager.this.onError(th);
                    }
                }, 5, samplingScheduler, scheduledExecutor).start();
            }

            private void onVoltageAboveSpecifiedLevel () {
                logger.atInfo().log("Voltage is above specified level");

                int waitDuration = 40;
                int retries = 3;

                DongleReconnector.MODE.LISTEN.getDongleReconnector(new TApiCallback<Long>() {
                    @Override
                    public void onSuccess(Long obj) {
                        onDongleSuccessfullyReconnected();
                    }

                    @Override
                    public void onError(Throwable th) {
                        DongleReconnector.MODE.FORCE_RECONNECT.getDongleReconnector(new TApiCallback<Long>() {
                            @Override
                            public void onSuccess(Long obj) {
                                onDongleSuccessfullyReconnected();
                            }

                            @Override
                            public void onError(Throwable th) {
                                FirmwareUpdateManager.this.onError(th);
                            }
                        }, retries, samplingScheduler, scheduledExecutor).start();
                    }
                }, waitDuration, samplingScheduler, scheduledExecutor).start();
            }
        });
    }


    /**
     * Reached from onOkState once the application runs after a successful write; the remaining
     * steps happen in order through callbacks.
     */
    private void onUpdateFinishSuccessfully() {
        logger.atTrace().log("Update finished successfully.");
        clearEventsRebootFlag();
    }

    private void clearEventsRebootFlag() {
        logger.atInfo().log("Clear events reboot flag.");

        // updateDevice runs whether the clear succeeds or fails; a failure is only logged.
        SDKApi.INSTANCE.getVehicleDataRepo().clearEvents_Reboot(new TApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean wasCmdSend) {
                updateDevice();
            }

            @Override
            public void onError(Throwable th) {
                logger.atWarning().withCause(th).log("Error during clearing reboot flag.");
                updateDevice();
            }
        });
    }

    private void updateDevice() {
        logger.atTrace().log("Started updating device.");

        // The backend firmware version is updated and logs are uploaded before success is
        // reported.
        FirmwareUpdateCheck.read().updateBackendFirmwareVersion(dongleSerialNumber);
        LoggerBackend.instance().uploadLogs();

        doFinish();
    }

    private void doFinish() {
        logger.atDebug().log("Firmware installation finished.");

        // The notification is posted and the client leaves update mode before the caller's success
        // callback runs.
        postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_FINISHED, null);
        MODE.OTHER.setMode();
        mCallback.onSuccess(null);
    }

    /**
     * Records the error and, while the link is up, schedules up to 3 reboots after a one-second
     * delay on a Handler on the main Looper, because this may run on threads without one. The error is
     * still reported at once. When disconnected, the error is wrapped as DONGLE_DISCONNECTED and,
     * on the first error of an update, a reconnect is started.
     */
    private void onError(@NonNull Throwable th) {
        logger.atWarning().withCause(th).log("Firmware installation error.");

        final boolean firstError;
        // The lock makes reading and setting updateError one step, so when errors arrive from more
        // than one thread, only one of them counts as the first.
        synchronized (this) {
            firstError = updateError == null;
            // onError may be called more than once; the backend firmware version
            // is updated only on the first call.
            if (updateError == null) {
                FirmwareUpdateCheck.read().updateBackendFirmwareVersion(dongleSerialNumber);
                logger.atWarning().withCause(th).log("Finished updating backend firmware version.");
            } else {
                logger.atInfo().log("onError in firmware update called again, skipping updating firmware backend version");
            }
            updateError = th;
        }

        if (samplingScheduler.isConnectedToDevice()) {
            // While connected, an error triggers a reboot within the shared budget of 3; after the
            // reboot, the ping in checkDongleMode sees updateError and stops there.
            if (rebootCounter < 3) {
                logger.atDebug().log("Rebooting dongle after error.");
                rebootCounter++;

                final Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rebootDongle();
                    }
                }, 1000);
            } else {
                logger.atWarning().log("Count of reboot dongle attempts exceeded. Reboot count: {}", rebootCounter);
            }

            // The error is reported whether or not a reboot was scheduled; isErrorSent keeps later
            // reports from reaching the caller.
            errorWithoutRestart(th);
        } else {
            errorWithoutRestart(FirmwareInstallError.DONGLE_DISCONNECTED.causedBy(th));
            // Only the first error of an update starts a reconnect; later errors while
            // disconnected are only reported, and errorWithoutRestart drops them.
            if (firstError) {
                manualReconnect();
            }
        }
    }

    /**
     * The callback and the notification fire at most once per update. isErrorSent is reset when
     * an update starts.
     */
    private void errorWithoutRestart(@NonNull Throwable th) {
        if (!isErrorSent) {
            postNotification(IEventsInterface.Event.FIRMWARE_INSTALLATION_ERROR, th);
            isErrorSent = true;
            // Resets the reconnect run count so a later reconnect loop starts from zero.
            reconnectCounter = 0;

            MODE.OTHER.setMode();
            mCallback.onError(th);
        } else {
            logger.atWarning().withCause(th).log("Firmware installation error is send again during one process.");
        }
    }

    /**
     * Cancels the pending reconnect run without interrupting one already executing.
     */
    private void maybeDisableReconnect() {
        logger.atDebug().log("Disable scheduled reconnect.");

        if (scheduledFutureReconnect != null) {
            scheduledFutureReconnect.cancel(false);
        }
    }

    /**
     * Polling loop: each run counts itself, stops once connected and pings via
     * onDongleSuccessfullyReconnected, otherwise nudges the client and schedules itself again
     * after mReconnectTime.
     */
    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            IBTClient.State state = samplingScheduler.getBtClient().getState();

            reconnectCounter++;
            logger.atDebug().log("Reconnecting: reconnectRunnable, state:{}, counter: {}.", state, reconnectCounter);

            // After 3 runs without a link, listening gives way to dialing the last dongle.
            if (reconnectCounter > RECONNECT_ATTEMPTS) {
                shouldListenForConnection = false;
                logger.atDebug().log("Reconnecting: reconnectRunnable, forcing manual connection");
            }

            // After 6 runs the loop cancels the pending future and does not reschedule, so it
            // ends.
            if (reconnectCounter > 2 * RECONNECT_ATTEMPTS) {
                maybeDisableReconnect();
            } else {
                if (samplingScheduler.isConnectedToDevice()) {
                    maybeDisableReconnect();
                    reconnectCounter = 0;

                    onDongleSuccessfullyReconnected();
                } else {
                    if (shouldListenForConnection) {
                        // The client is restarted only when it is not already in the wanted state,
                        // so an attempt in progress is not cut off.
                        if (state != IBTClient.State.LISTEN) {
                            samplingScheduler.getBtClient().start();
                        }
                    } else {
                        if (state != IBTClient.State.CONNECTING) {
                            samplingScheduler.getBtClient().connectToLast();
                        }
                    }

                    postManualReconnect();
                }
            }
        }
    };

    private void postManualReconnect() {
        postManualReconnect(mReconnectTime);
    }

    private void postManualReconnect(Integer customTime) {
        logger.atDebug().log("Posting reconnect after: {} seconds.", customTime);
        // The future is kept so maybeDisableReconnect can cancel the most recently scheduled run.
        scheduledFutureReconnect = scheduledExecutor.schedule(reconnectRunnable, customTime, TimeUnit.SECONDS);
    }

    /**
     * Returns the last value set in start, tryDownloadImageBlock or finishDownload.
     */
    public float getProgress() {
        return this.currentProgress;
    }

    private interface CommunicationServiceHandler {
        void setMode();
    }

    /**
     * Switches the shared Bluetooth client into or out of firmware-update mode; FIRMWARE_UPDATE is
     * set in start, and OTHER is set on success or on the first reported error.
     */
    enum MODE implements CommunicationServiceHandler {
        FIRMWARE_UPDATE() {
            @Override
            public void setMode() {
                SDKApi.INSTANCE.getSamplingScheduler().getBtClient().setFirmwareUpdateMode(true);
            }
        },
        OTHER() {
            @Override
            public void setMode() {
                SDKApi.INSTANCE.getSamplingScheduler().getBtClient().setFirmwareUpdateMode(false);
            }
        };
    }
}
