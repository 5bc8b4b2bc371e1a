/*
 * Manages the request and reply exchange with a Bluetooth dongle, while subclasses supply the
 * transport through doWrite, onRead, onStop and the connection callbacks. write() allows only one
 * outstanding request at a time: it records the request and its callback, then arms a 15-second
 * timeout on a single-thread scheduler. onRead splits incoming bytes into messages and routes each
 * one to dongle logging, to vehicle-movement events or to the pending request. Depending on the
 * reply, the request may be resent once on NAK, repeated on a timer after busy replies, retried
 * after an automatic logon, collected from several fault-code parts, or ended by a stop-and-logon
 * recovery before its callback hears the result. State changes are published on a second executor,
 * and getState() blocks while a lost or failed connection is still being marked disconnected.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.bluetooth;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.BluetoothDisconnectionReason;
import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKConst;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.VehicleDataMapper;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEndOfMessageFlag;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEvents;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EUpdateOperation;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LoggingMessageResponse;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.EDongleCryptoMarker;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.VDCClientParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Facade for manage connection to bluetooth device.
 */
public abstract class AbstractBTClient implements IBTClient {

    /**
     * Separate loggers for client events, for raw request and reply traffic, and for messages the
     * dongle itself emits.
     */
    private static final MobileLogger logger = MobileLogger.forBluetoothClient().inClass("BTC");
    private static final MobileLogger ioLogger = MobileLogger.forBluetoothClient().inClass("I_O");
    private static final MobileLogger lcpLogger = MobileLogger.forBluetoothClient().inClass("LCP");

    /**
     * When true, a NAK reply causes the last request to be resent once, as limited by
     * canRepeatNak.
     */
    private static final boolean DEV_REPEAT_ON_NAK = true;
    private static final boolean DEV_ENHANCE_LOGGING = false;
    /**
     * When true, every matching or NAK reply counts as a busy reply and goes straight to the
     * recovery branch. That branch reports ERROR_BUSY_REPEAT_EXCEEDED without sending
     * STOP_COMMUNICATION or logon.
     */
    private static boolean DEV_FORCE_BUSY_RESPONSE = false;
    /**
     * Context
     */
    protected Context mCtx;
    /**
     * VDCClientParams - parameters for connection
     */
    private VDCClientParams params;
    /**
     * Device State.
     */
    private State mState = State.NONE;
    /**
     * last connected bt device
     */
    private BluetoothDongle bluetoothDevice;
    /**
     * waiting for current request user response
     */
    private boolean waitingForResponse;
    /**
     * last posted request for client
     */
    private DongleRequest lastDongleRequest;
    /**
     * last callback, posted by user
     */
    private WriteCallback lastCallback;
    /**
     * last response, received to client
     */
    private byte[] lastResponse;
    /**
     * Handler
     */
    protected final ScheduledExecutorService mScheduler;
    /**
     * Scheduled timeout, ping, reconnect and busy-repeat tasks
     */
    private ScheduledFuture<?> scheduledFutureTimeout;
    /**
     * Each handle is kept so the matching maybeDisable or maybeCancel method can cancel it with
     * cancel(false), which lets a task that is already running finish.
     */
    private ScheduledFuture<?> scheduledFuturePing;
    private ScheduledFuture<?> scheduledFutureReconnect;
    private ScheduledFuture<?> scheduledFutureBusyRepeat;
    /**
     * When set, isSessionUpholdEnabled returns false, so no session-uphold ping is scheduled or
     * sent.
     */
    private boolean isForceDisableAutoPing;
    /**
     * State notifications run on this executor, apart from mScheduler, which runs the timeouts,
     * pings and repeats.
     */
    private ScheduledExecutorService stateExecutor;
    /**
     * While true, a lost or failed connection neither restarts the client nor schedules a
     * reconnect.
     */
    private boolean isFirmwareUpdate;
    /**
     * Counts busy replies to the current request. write() resets it to 0, and recovery starts once
     * it passes 30.
     */
    private int busyRepeatCounter;
    /**
     * Holds the parts of a multi-message manufacturer fault-code reply until the end marker or a
     * non-OK reply arrives. It is created on first use and cleared on each write() and each
     * timeout resend.
     */
    private List<byte[]> collectedManufacturerFaultCodes;
    /**
     * Updated from every EVENTS message; read by isCarMoving().
     */
    private boolean isCarMoving;
    /**
     * Called only on a change from moving to stopped; may be null.
     */
    private VehicleListener vehicleListener;

    /**
     * Set when busy-repeat recovery starts and cleared when the logon step of that recovery
     * answers.
     */
    private boolean inRecoveryMode;
    /**
     * The pending request, callback and last response are saved here because recovery clears the
     * live fields. Its own writes need the client free, and the original caller is answered from
     * these copies afterwards.
     */
    private WriteCallback beforeRecoveryCallback;
    private DongleRequest beforeRecoveryRequest;
    private byte[] beforeRecoveryLastResponse;
    /**
     * Saved the same way before an automatic logon, so the original request can be written again
     * or failed once the logon answers.
     */
    private WriteCallback beforeReloginCallback;
    private DongleRequest beforeReloginRequest;
    private byte[] beforeReloginLastResponse;

    /**
     * Set when the client was stopped manually.
     */
    private boolean mStopped;

    /**
     * number of repeats of the current request after a timeout.
     */
    private int mNumberOfRequestRepeats;
    /**
     * Allows one NAK-triggered resend. It is cleared when the resend goes out and set again when a
     * reply is passed on through the delivery branch.
     */
    private boolean canRepeatNak = true;


    /**
     * Both executors have a single thread, so timeout, busy-repeat and ping tasks run one at a
     * time, and so do state notifications. params starts from the defaults of
     * VDCClientParams.create().
     */
    protected AbstractBTClient(@NonNull Context ctx) {
        mCtx = ctx;
        params = VDCClientParams.create();
        mScheduler = Executors.newScheduledThreadPool(1);
        stateExecutor = Executors.newScheduledThreadPool(1);
    }


    protected void setState(@NonNull State state) {
        setState(state, null);
    }

    /**
     * Stores mState under connectionLostLockAfterError and hands the notification to
     * stateExecutor. Outside test mode CONNECTED is delayed by 1000 ms; every other state is sent
     * at once.
     */
    protected void setState(@NonNull State state, Object obj) {
        try {
            logger.atDebug().log("setState: " + state);
            connectionLostLockAfterError.lock();
            //must be executed in sync
            mState = state;
            stateExecutor.schedule(new ChangeStateRunnable(state, obj), state == State.CONNECTED
                    ? SDKApi.INSTANCE.isTestMode() ? 0 : 1000
                    : 0, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so a caller blocked in getState() since lockStatusForChangeUpdate() is
            // released even if scheduling throws; signal() runs while the lock is still held, as
            // Condition requires.
            statusIsSetAfterChange = true;
            stateMustBeSetAfterError.signal();
            connectionLostLockAfterError.unlock();
        }
    }

    /**
     * Publishes a state to listeners, then starts the session-uphold ping for CONNECTED or cancels
     * any scheduled ping for every other state.
     */
    private class ChangeStateRunnable implements Runnable {
        private final State state;
        private final Object obj;

        ChangeStateRunnable(@NonNull State state, Object obj) {
            this.state = state;
            this.obj = obj;
        }

        @Override
        public void run() {
            logger.atDebug().log("execute setState() state: " + state + ", object: " + obj);
            // A delayed CONNECTED post is dropped if the state has changed since it was scheduled.
            if (state == State.CONNECTED && mState != State.CONNECTED) {
                return;
            }
            postDeviceState(state, obj);
            switch (state) {
                case CONNECTED:
                    if (isSessionUpholdEnabled()) {
                        maybePostSessionUphold();
                    }
                    break;
                default:
                    maybeDisablePing();
                    break;
            }
        }
    }

    /**
     * These make getState() wait while a lost or failed connection is being handled.
     * lockStatusForChangeUpdate() clears statusIsSetAfterChange, and the next setState() sets it
     * and signals the condition.
     */
    ReentrantLock connectionLostLockAfterError = new ReentrantLock();
    Condition stateMustBeSetAfterError = connectionLostLockAfterError.newCondition();
    /**
     * Volatile so the flag can be read without the lock; it starts true, so getState() does not
     * block before the first loss.
     */
    volatile boolean statusIsSetAfterChange = true;

    /**
     * Return the current connection state.
     */
    @Override
    public synchronized State getState() {
        // Waits in a loop, which also covers spurious wakeups, until the flag is set again. An
        // interrupt ends the wait silently and the current mState is returned.
        connectionLostLockAfterError.lock();
        try {
            while (!statusIsSetAfterChange) {
                stateMustBeSetAfterError.await();
            }
        } catch (InterruptedException e) {

        } finally {
            connectionLostLockAfterError.unlock();
        }
        return mState;
    }

    @Override
    public synchronized void start() {
        // Only clears the stopped flag, which lets afterConnectionLostOrFailed restart the client
        // after a later loss.
        mStopped = false;
    }

    @Override
    public synchronized void stop() {
        logger.atDebug().log("stop");
        mStopped = true;
        maybeDisablePing();
        maybeCancelTimeout();
        maybeCancelBusyRepeat();
        maybeDisableReconnect();
        onStop();
        setState(State.NONE);
    }


    /**
     * Subclass hook that stop() calls after the timers are cancelled and before the state becomes
     * NONE.
     */
    protected abstract void onStop();


    @Override
    public void setFirmwareUpdateMode(boolean value) {
        isFirmwareUpdate = value;
    }

    @Override
    public void setParams(VDCClientParams newParams) {
        // Replaces the parameters that the ping and reconnect checks read later. A ping already
        // scheduled keeps its old delay until it is scheduled again.
        params = newParams;
    }

    @Override
    public void connectToLast() {
        // Reconnects to the device recorded by onConnected(). It throws IllegalStateException when
        // no device was recorded or its address is empty, and it clears the stopped flag first.
        logger.atDebug().log("connectToLast, bluetoothDevice: " + bluetoothDevice);
        if (null != bluetoothDevice && Utils.isNotEmpty(bluetoothDevice.getAddress())) {
            mStopped = false;
            connect(bluetoothDevice.getAddress());
        } else {
            logger.atDebug().log("Empty last device address");
            throw new IllegalStateException("Empty last device address");
        }
    }

    //region Abstract callbacks
    protected void onConnecting() {
        // A new connection attempt cancels any scheduled reconnect.
        maybeDisableReconnect();
    }

    protected void onConnected(BluetoothDongle device) {
        // The recorded device is used later by connectToLast() and isReconnectPossible().
        bluetoothDevice = device;
    }
    //endregion

    //region Communication region
    @Override
    public boolean write(byte[] buffer, @NonNull WriteCallback callback) {
        // Validates, records and sends a single request. It returns true once doWrite accepts the
        // bytes. It returns false for a null buffer, a client that is not CONNECTED, a request
        // that cannot be built, another request still awaiting its reply, or a send failure. Each
        // of these failures except an unbuildable request is also reported through the callback.
        try {
            //null, check for init
            if (null == buffer) {
                logger.atInfo().log("Trying to send empty request");
                callback.onResponse(null, ResponseCode.ERROR_EMPTY_REQUEST, null);
                return false;
            }
            //disconnected, don't make anything
            if (getState() != State.CONNECTED) {
                logger.atInfo().log("Trying to make request when disconnected");
                callback.onResponse(null, ResponseCode.ERROR_DISCONNECTED, null);
                return false;
            }
            //parsing request
            DongleRequest bufferRequest;
            //create request
            try {
                // The VehicleDataMapper parse is tried first; if it throws, the raw bytes are
                // wrapped with DongleRequest.create instead.
                bufferRequest = VehicleDataMapper.getRequest(buffer);
            } catch (Exception e) {
                logger.atWarning().withCause(e).log("Error during parsing request to upper class: " + e.getMessage());
                bufferRequest = DongleRequest.create(buffer);
            }
            ioLogger.atTrace().log("{}", bufferRequest);

            if (null == bufferRequest) {
                logger.atInfo().log("Couldn't createReal request: " + Arrays.toString(buffer));
                return false;
            }
            // Requests are not queued: a second write while one is pending fails at once with
            // ERROR_DURING_WRITING, and the pending request is left untouched.
            if (waitingForResponse) {
                logger.atWarning().log("Operation not possible, waiting for other response");
                callback.onResponse(null, ResponseCode.ERROR_DURING_WRITING, bufferRequest);
                return false;
            }

            //start waiting for response
            waitingForResponse = true;
            // Recorded before doWrite, so the reply handler and the timeout task find the request
            // and callback in place.
            lastDongleRequest = bufferRequest;
            lastCallback = callback;
            // Each new request starts with a busy count of 0 and an empty fault-code collection.
            busyRepeatCounter = 0;
            if (collectedManufacturerFaultCodes != null) {
                collectedManufacturerFaultCodes.clear();
            }

            //write to concrete client
            try {
                // The DONGLE_WRITE event is posted only after doWrite returns without throwing.
                doWrite(buffer);
                postDeviceState(IEventsInterface.Event.DONGLE_WRITE, buffer);
                //clear old timers
                maybeCancelTimeout();
                // Timers still armed from the previous request are cancelled before this request
                // arms its own.
                maybeCancelBusyRepeat();
                //execute
                if (lastDongleRequest.cmd == EDongleCommand.UPDATE_FIRMWARE
                        && Utils.isNotEmpty(bufferRequest.params)
                        && bufferRequest.params[0] == EUpdateOperation.Reboot.code) {
                    // A firmware Reboot request is an UPDATE_FIRMWARE command whose first
                    // parameter is the Reboot code. It is completed at once: the pending fields
                    // are cleared before the callback gets OK with a null response, and no timeout
                    // is armed.
                    logger.atDebug().log("Reboot command was sent");
                    DongleRequest copyOfRequest = lastDongleRequest;
                    WriteCallback copyOfCallback = lastCallback;
                    //for reboot no need to wait for the response
                    waitingForResponse = false;
                    lastDongleRequest = null;
                    lastCallback = null;
                    if (copyOfCallback != null) {
                        copyOfCallback.onResponse(null, ResponseCode.OK, copyOfRequest);
                    }
                } else {
                    // A fresh request gets one timeout resend (see timeoutHandlerRunnable) and a
                    // 15-second wait.
                    mNumberOfRequestRepeats = 0;
                    scheduledFutureTimeout = mScheduler.schedule(timeoutHandlerRunnable, 15000L, TimeUnit.MILLISECONDS);
                }
                return true;
            } catch (Exception e) {
                // A send failure is handled as a lost connection, which also answers the callback.
                onErrorDuringWriting(e);
            }
        } catch (Exception e) {
            logger.atError().withCause(e).log("Error during createReal dongle request: " + e.getMessage());
            callback.onResponse(null, ResponseCode.ERROR_DURING_WRITING, null);
        }
        return false;
    }

    /**
     * Sends the raw bytes over the transport; an exception makes the caller treat the connection
     * as lost.
     */
    protected abstract void doWrite(byte[] buffer) throws Exception;


    /**
     * Entry point for bytes read by the subclass; only the first bytes entries of buffer are used.
     * The first byte, read unsigned, is the length of the rest of the message. If it equals bytes
     * - 1 the chunk is one message; otherwise splitMessages breaks it into several, which are
     * handled in order. For example, a 7-byte chunk starting with 6 goes straight to handleRead.
     */
    protected void onRead(int bytes, byte[] buffer) {
        if (bytes > 0 && null != buffer && buffer.length > 0) {
            try {
                byte[] bufferCopy = Arrays.copyOf(buffer, bytes);
                // The fixed DONGLE_MESSAGE_1 is dropped before any parsing.
                if (canBeSkipped(bufferCopy))
                    return;

                //try to parse response
                short bufferCodeShort = DongleCommunicationUtils.ubyteToShort(bufferCopy[0]);
                //check if full isn't equals, continue
                if (bufferCodeShort + 1 != bytes) {
                    logger.atDebug().log("read " + bytes + " bytes, from buffer first: " + bufferCodeShort + ", array: " + DongleCommunicationUtils.ubyteToHexStr(bufferCopy));
                    List<byte[]> parsedBuffers = DongleCommunicationUtils.splitMessages(bufferCopy);
                    for (byte[] buff : parsedBuffers) {
                        handleRead(buff);
                    }
                } else {
                    handleRead(bufferCopy);
                }
            } catch (Exception e) {
                // A failure while parsing drops the rest of this chunk; it is only logged, and the
                // pending request keeps waiting for its timeout.
                logger.atError().withCause(e).log("Error during createReal dongle response: " + e.getMessage());
            }
        } else {
            // Zero-length or null reads are only logged.
            logger.atInfo().log("read, empty response, bytes: " + bytes + ", buffer: " + Arrays.toString(buffer));
        }
    }

    /**
     * Parses one framed message and dispatches it. Dongle log messages go to the LCP logger,
     * EVENTS updates the moving flag, and any other message is taken as the reply to the pending
     * request if one exists. Each message that parses is first posted as DONGLE_READ.
     */
    private void handleRead(byte[] array) {
        DongleResponse dongleResponse = DongleCommunicationUtils.toDongleResponse(array);
        String ddmString = String.valueOf(dongleResponse);
        ioLogger.atTrace().log("{}", ddmString);

        if (null != dongleResponse && !Utils.isNullOrEmpty(ddmString)) {
            //post state
            postDeviceState(IEventsInterface.Event.DONGLE_READ, array);
            if (isDongleMessage(dongleResponse)) {
                handleDongleMessage(dongleResponse);
            } else if (dongleResponse.cmd == EDongleCommand.EVENTS) {
                // The listener is called only when the flag changes from moving to stopped, while
                // CAR_MOVING is posted for every EVENTS message.
                boolean wasCarMoving = isCarMoving;
                isCarMoving = EEvents.isVehicleMoving(dongleResponse);
                if (wasCarMoving && !isCarMoving && vehicleListener != null) {
                    vehicleListener.onVehicleStopped();
                }
                logger.atDebug().log("CAR_MOVING: " + isCarMoving);
                postDeviceState(IEventsInterface.Event.CAR_MOVING, isCarMoving);
            } else if (waitingForResponse) {
                handleDongleResponse(dongleResponse);
            } else {
                //no request is waiting for a response
                logger.atWarning().log("Got response from device, but not request was made, response: " + dongleResponse);
            }

        } else {
            //empty response
            logger.atWarning().log("Empty parsed response or string representation, raw: " + Arrays.toString(array) + ", str: " + ddmString);
        }
    }

    /**
     * True for the encrypted and unencrypted logging-message commands, which never answer a
     * request.
     */
    private static boolean isDongleMessage(@NonNull DongleResponse dongleResponse) {
        return dongleResponse.cmd == EDongleCommand.LOGGING_MESSAGE_ENCRYPTED
                || dongleResponse.cmd == EDongleCommand.LOGGING_MESSAGE_UN_ENCRYPTED;
    }

    /**
     * Logs a message emitted by the dongle. Encrypted ones are logged as a crypto marker plus the
     * Base64 of their params instead of their text; if encoding throws, the plain loggingData is
     * kept.
     */
    private void handleDongleMessage(@NonNull DongleResponse dongleResponse) {
        LoggingMessageResponse loggingMessageResponse = DongleCommunicationUtils.isValidResponse(dongleResponse, ResponseCode.OK, LoggingMessageResponse.class);
        if (null != loggingMessageResponse) {
            String lcpString = loggingMessageResponse.loggingData;
            if (loggingMessageResponse.cmd == EDongleCommand.LOGGING_MESSAGE_ENCRYPTED) {
                try {
                    // Produces "?" followed by the marker shortcut, a colon and the Base64 text.
                    lcpString = String.format(Locale.US, "?%1$s:%2$s", EDongleCryptoMarker.AES_256__AES_CMAC.shortcut, AndroidUtils.base64_encode(loggingMessageResponse.params));
                } catch (Exception e) {
                    logger.atInfo().withCause(e).log("Error while base64Encode, str: '" + lcpString + "'");
                }
            }
            if (Utils.isNullOrEmpty(lcpString)) {
                logger.atInfo().log("Empty Dongle message, response: " + loggingMessageResponse);
            } else {
                lcpLogger.atTrace().log("{}", lcpString);
            }
        } else {
            //show as raw
            lcpLogger.atWarning().log("Unable to parse log response: " + dongleResponse);
        }
    }

    /**
     * Matches a reply to the pending request by command, accepting NAK for any command, and
     * chooses one outcome: a busy repeat or recovery, a longer wait on pending, an automatic logon
     * on NotLoggedOn, one NAK resend, or delivery to the callback. After any matched reply the
     * session-uphold ping countdown is restarted.
     */
    private void handleDongleResponse(@NonNull final DongleResponse dongleResponse) {
        if (null == lastDongleRequest) {
            logger.atWarning().log("Waiting for response , but last cmd is empty");
        } else {

            if (DEV_FORCE_BUSY_RESPONSE || lastDongleRequest.cmd == dongleResponse.cmd || dongleResponse.cmd == EDongleCommand.NAK) {

                //response arrived, able to get next request
                maybeCancelTimeout();

                // The timeout is cancelled for every matched reply, and each branch that keeps
                // waiting arms a new one, either directly or through write().
                // SDKConst.DEV_TEST_BUSY_REPEAT_EXCEED makes any matched reply count as busy.
                if (DEV_FORCE_BUSY_RESPONSE || dongleResponse.response == EDongleResponse.BusyRepeatRequest || SDKConst.DEV_TEST_BUSY_REPEAT_EXCEED) {
                    busyRepeatCounter++;
                    // The first 30 busy replies each lead to a resend after 1 second, and the 31st
                    // starts recovery. Since write() resets the counter, a request that is always
                    // busy is sent 31 times before recovery.
                    if (DEV_FORCE_BUSY_RESPONSE || busyRepeatCounter > 30) {
                        logger.atWarning().log("BusyRepeatRequest exceeded, request: " + lastDongleRequest + ", starting recovery procedure...");
                        // The test flag is cleared so a forced busy exceed happens only once.
                        SDKConst.DEV_TEST_BUSY_REPEAT_EXCEED = false;

                        // The pending request moves to the beforeRecovery fields and the client is
                        // freed, so that write() accepts the STOP_COMMUNICATION and logon requests
                        // below.
                        inRecoveryMode = true;
                        maybeCancelBusyRepeat();
                        beforeRecoveryCallback = lastCallback;
                        beforeRecoveryRequest = lastDongleRequest;
                        beforeRecoveryLastResponse = Utils.isNotEmpty(lastResponse) ? Arrays.copyOf(lastResponse, lastResponse.length) : null;
                        lastDongleRequest = null;
                        lastCallback = null;
                        lastResponse = null;
                        waitingForResponse = false;

                        // With busy responses forced, the caller is answered at once and no
                        // STOP_COMMUNICATION or logon is sent.
                        if (DEV_FORCE_BUSY_RESPONSE) {
                            inRecoveryMode = false;
                            if (beforeRecoveryCallback != null) {
                                beforeRecoveryCallback.onResponse(beforeRecoveryLastResponse != null ? DongleCommunicationUtils.toDongleResponse(beforeRecoveryLastResponse) : null, ResponseCode.ERROR_BUSY_REPEAT_EXCEEDED, beforeRecoveryRequest);
                            }
                        } else {
                            //stop communication, log on again, then report the error
                            write(DongleRequest.create(EDongleCommand.STOP_COMMUNICATION).data, new WriteCallback() {
                                // The STOP_COMMUNICATION result is not checked; logon is written
                                // whatever it returned, even an immediate error.
                                @Override
                                public void onResponse(@SuppressWarnings(value = "unused") DongleResponse response, @NonNull ResponseCode responseCode, @Nullable DongleRequest request) {
                                    //write logon command
                                    write(DongleRequest.create(EDongleCommand.LOGON_TO_VEHICLE, new byte[]{0}).data, new WriteCallback() {
                                        @Override
                                        public void onResponse(@SuppressWarnings(value = "unused") DongleResponse response, @NonNull ResponseCode responseCode, @Nullable DongleRequest request) {
                                            // The logon result is not checked either: the original
                                            // caller always gets ERROR_BUSY_REPEAT_EXCEEDED with
                                            // the response saved before recovery.
                                            inRecoveryMode = false;
                                            if (beforeRecoveryCallback != null) {
                                                beforeRecoveryCallback.onResponse(beforeRecoveryLastResponse != null ? DongleCommunicationUtils.toDongleResponse(beforeRecoveryLastResponse) : null, ResponseCode.ERROR_BUSY_REPEAT_EXCEEDED, beforeRecoveryRequest);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    } else {
                        logger.atDebug().log("got BusyRepeat response code, repeating last request, try: " + busyRepeatCounter);
                        // The resend runs on mScheduler after 1000 ms; the timeout was cancelled
                        // above and is armed again by the resend.
                        scheduledFutureBusyRepeat = mScheduler.schedule(busyRepeatHandlerRunnable, 1000L, TimeUnit.MILLISECONDS);
                    }
                } else if (dongleResponse.response == EDongleResponse.ResponsePending) {
                    // A pending reply resets the timeout-resend allowance and waits 30 seconds
                    // instead of 15.
                    logger.atDebug().log("Got PENDING response code, extending timeout");
                    mNumberOfRequestRepeats = 0;
                    scheduledFutureTimeout = mScheduler.schedule(timeoutHandlerRunnable, 30000L, TimeUnit.MILLISECONDS);
                } else if (dongleResponse.response == EDongleResponse.NotLoggedOn && hasNotLoggedOnResponse(dongleResponse)) {
                    // Applies only to commands listed in hasNotLoggedOnResponse; NotLoggedOn for
                    // any other command falls through to the delivery branch.
                    logger.atInfo().log("NotLoggedOn response, trying to auto-login, last request" + lastDongleRequest);
                    //need to write loggon request and post callback
                    beforeReloginCallback = lastCallback;
                    beforeReloginRequest = lastDongleRequest;
                    beforeReloginLastResponse = Utils.isNotEmpty(lastResponse) ? Arrays.copyOf(lastResponse, lastResponse.length) : null;
                    lastDongleRequest = null;
                    lastCallback = null;
                    lastResponse = null;
                    waitingForResponse = false;

                    write(DongleRequest.create(EDongleCommand.LOGON_TO_VEHICLE, new byte[]{0}).data, new IBTClient.WriteCallback() {
                        @Override
                        public void onResponse(@SuppressWarnings(value = "unused") DongleResponse response, @NonNull ResponseCode responseCode, @Nullable DongleRequest request) {
                            // After a valid logon, CAR_CONNECTED is posted and the saved request
                            // is written again with its original callback, so the caller receives
                            // the retried request's result. Otherwise the caller gets
                            // ERROR_DISCONNECTED with the response saved before the logon.
                            if (DongleCommunicationUtils.isValidResponseOk(response, responseCode)) {
                                SDKApi.INSTANCE.postNotification(IEventsInterface.Event.CAR_CONNECTED);
                                //write the prev request
                                write(beforeReloginRequest.data, beforeReloginCallback);
                            } else {
                                if (beforeReloginCallback != null) {
                                    beforeReloginCallback.onResponse(beforeReloginLastResponse != null ? DongleCommunicationUtils.toDongleResponse(beforeReloginLastResponse) : null, ResponseCode.ERROR_DISCONNECTED, beforeReloginRequest);
                                }
                            }
                        }
                    });
                } else {
                    // canRepeatNak limits this to one resend. A second NAK in a row reaches the
                    // delivery branch and is passed to the caller with ResponseCode.OK and the NAK
                    // message as the response.
                    if (DEV_REPEAT_ON_NAK && dongleResponse.cmd == EDongleCommand.NAK && canRepeatNak) {
                        canRepeatNak = false;
                        logger.atDebug().log("got NAK response code, repeating last request");
                        // waitingForResponse is cleared first, so write() accepts the resend of
                        // the same request.
                        waitingForResponse = false;
                        // Going through write() also resets the busy count and the timeout-resend
                        // allowance, and arms a fresh 15-second timeout.
                        write(lastDongleRequest.data, lastCallback);
                    } else {
                        lastResponse = dongleResponse.data;
                        //post to user
                        canRepeatNak = true;
                        //do silent collect to array if last request equal to get_manufacturer_specific
                        if (lastDongleRequest.cmd == EDongleCommand.GET_MANUFACTURER_SPECIFIC_FAULT_CODES) {
                            if (collectedManufacturerFaultCodes == null) {
                                collectedManufacturerFaultCodes = new ArrayList<>(4);
                            }
                            boolean isWaitingForManufacturer = true;
                            if (dongleResponse.response == EDongleResponse.OK) {
                                if (dongleResponse.params[0] == EEndOfMessageFlag.EndOfMessages.getCode()) {
                                    isWaitingForManufacturer = false;
                                } else {
                                    collectedManufacturerFaultCodes.add(dongleResponse.data);
                                }
                            } else {
                                isWaitingForManufacturer = false;
                                collectedManufacturerFaultCodes.add(dongleResponse.data);
                            }
                            if (!isWaitingForManufacturer) {
                                //collected all codes, send them back
                                lastResponse = Utils.concatArray(collectedManufacturerFaultCodes);
                                collectedManufacturerFaultCodes.clear();
                                maybeCancelBusyRepeat();
                                postResponse();
                            } else {
                                // Each intermediate part arms another 15 seconds but leaves the
                                // resend count as it was.
                                scheduledFutureTimeout = mScheduler.schedule(timeoutHandlerRunnable, 15000L, TimeUnit.MILLISECONDS);
                            }
                        } else {
                            // Cancels any busy-repeat task still scheduled before the caller is
                            // answered.
                            maybeCancelBusyRepeat();
                            postResponse();
                        }
                    }
                }
                //session uphold
                maybePostSessionUphold();
            } else {
                // A reply for another command leaves the pending request, and the timeout, in
                // place.
                logger.atWarning().log("Got different code from response!");
            }
        }
    }

    private void postResponse() {
        // Pending state is copied into locals and cleared before the callback runs. That way a
        // callback that calls write() again finds the client free. lastCallback is cleared as
        // well.
        WriteCallback copyOfCallback = lastCallback;
        DongleRequest copyOfRequest = lastDongleRequest;
        byte[] copyOfLastResponse = Utils.isNotEmpty(lastResponse) ? Arrays.copyOf(lastResponse, lastResponse.length) : null;
        lastDongleRequest = null;
        lastCallback = null;
        lastResponse = null;
        waitingForResponse = false;
        if (copyOfCallback != null) {
            // The response passed on is rebuilt from the copied bytes; for manufacturer fault
            // codes these are the concatenated parts.
            copyOfCallback.onResponse(DongleCommunicationUtils.toDongleResponse(copyOfLastResponse), ResponseCode.OK, copyOfRequest);
        }
    }

    /**
     * Lists the commands for which a NotLoggedOn reply triggers an automatic logon and retry;
     * every other command returns false.
     */
    private static boolean hasNotLoggedOnResponse(@NonNull DongleResponse dongleResponse) {
        boolean ret = false;
        switch (dongleResponse.cmd) {
            case GET_EMISSIONS_RELATED_STORED_FAULT_CODES:
            case GET_EMISSIONS_RELATED_PENDING_FAULT_CODES:
            case GET_SUPPORTED_LIVE_READINGS:
            case GET_LIVE_READING:
            case GET_VIN:
            case GET_LEVEL_1_RAW_PID_DATA:
            case GET_MANUFACTURER_SPECIFIC_FAULT_CODES:
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Checks whether a dongle message can be skipped.
     *
     * @param bytes Data response
     * @return true - if message can be skipped
     */
    private static boolean canBeSkipped(byte[] bytes) {
        // Compares the read byte for byte with DONGLE_MESSAGE_1; the length check only saves the
        // Arrays.equals call for reads of another size.
        if (bytes.length == DONGLE_MESSAGE_1.length
                && Arrays.equals(bytes, DONGLE_MESSAGE_1)) {
            return true;
        }
        return false;
    }

    /**
     * Fixed byte sequence that onRead discards without parsing.
     */
    private static final byte[] DONGLE_MESSAGE_1 = {85, 4, 0, 56, 0, 0, -60};


    @Override
    public void setForceDisableAutoPing(boolean forceDisableAutoPing) {
        // Takes effect at the next check: a ping already scheduled still runs, but pingRunnable
        // finds uphold disabled and sends nothing.
        this.isForceDisableAutoPing = forceDisableAutoPing;
    }
    //endregion

    //region Connection state methods
    protected void connectionLost() {
        // getState() callers are blocked first, so none reads the old state before
        // afterConnectionLostOrFailed sets NONE.
        lockStatusForChangeUpdate();
        afterConnectionLostOrFailed(BluetoothDisconnectionReason.CONNECTION_WITH_DONGLE_LOST);
    }

    /**
     * The flag stays clear until the next setState(), which afterConnectionLostOrFailed performs
     * first of all.
     */
    protected void lockStatusForChangeUpdate() {
        connectionLostLockAfterError.lock();
        statusIsSetAfterChange = false;
        connectionLostLockAfterError.unlock();
    }

    /**
     * Same handling as connectionLost, with a failed connection attempt given as the reason.
     */
    protected void connectionFailed() {
        lockStatusForChangeUpdate();
        afterConnectionLostOrFailed(BluetoothDisconnectionReason.CANT_CONNECT_TO_DONGLE);
    }

    /**
     * NONE is set first, which releases getState() waiters. Then the pending request gets
     * ERROR_DISCONNECTED and DONGLE_STATE_DISCONNECTED is posted with the reason. Unless a
     * firmware update is running or stop() was called, the client restarts when communication is
     * possible, and a reconnect may be scheduled.
     */
    private void afterConnectionLostOrFailed(BluetoothDisconnectionReason disconnectType) {
        logger.atTrace().log("afterConnectionLostOrFailed, type: " + disconnectType);
        setState(State.NONE);
        clearWaitingFlowAndSendError(ResponseCode.ERROR_DISCONNECTED);
        postDeviceState(IEventsInterface.Event.DONGLE_STATE_DISCONNECTED, disconnectType);
        logger.atDebug().log("isFirmwareUpdate: " + isFirmwareUpdate + ", mStopped: " + mStopped);
        //do autoReconnect, if service isn't stopping
        if (!isFirmwareUpdate && !mStopped) {
            if (isCommunicationPossible()) {
                start();
            } else {
                logger.atInfo().log("BT is probably disabled, listening is not possible");
            }
            maybePostReconnect();
        }
    }

    //endregion

    //region Posting area
    private static void postDeviceState(IEventsInterface.Event event) {
        postDeviceState(event, null);
    }

    private static void postDeviceState(IEventsInterface.Event event, Object obj) {
        // Every event and state notification is sent through SDKApi's postNotification.
        SDKApi.INSTANCE.postNotification(event, obj);
    }

    /**
     * Maps a connection state to the events listeners receive. NONE, and any state not listed here
     * such as LISTEN, posts both the dongle-disconnected and car-disconnected events.
     */
    private static void postDeviceState(@NonNull State mState, Object obj) {
        switch (mState) {
            case CONNECTED:
                // The link is up; MobileAuthenticator posts DONGLE_STATE_CONNECTED once the dongle is authenticated.
                postDeviceState(IEventsInterface.Event.DONGLE_STATE_CONNECTING_ENDED, obj);
                break;
            case CONNECTING:
                postDeviceState(IEventsInterface.Event.DONGLE_STATE_CONNECTING, obj);
                break;
            case NONE:
            default:
                postDeviceState(IEventsInterface.Event.DONGLE_STATE_DISCONNECTED, obj);
                postDeviceState(IEventsInterface.Event.CAR_DISCONNECTED);
                break;
        }
    }
    //endregion

    //region SESSION UPHOLD POST / DISABLE / POST RUNNABLE
    private boolean isSessionUpholdEnabled() {
        // Needs a positive interval, a configured uphold command, and no forced disable.
        return params.sessionUpholdInterval > 0 && params.sessionUpholdCmd != null && !isForceDisableAutoPing;
    }

    /**
     * Queues the uphold command through the sampling scheduler, with no callback, rather than
     * writing it directly, and only while CONNECTED. It does not reschedule itself; the next ping
     * is set by maybePostSessionUphold.
     */
    private final Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            if (getState() == State.CONNECTED && isSessionUpholdEnabled()) {
                DongleRequest sessionUpholdRequest = DongleRequest.create(params.sessionUpholdCmd);
                SDKApi.INSTANCE.getSamplingScheduler().queue(sessionUpholdRequest, null);
            }
        }
    };

    /**
     * Replaces the scheduled ping, so the ping fires sessionUpholdInterval ms after the last
     * CONNECTED notification or matched reply, whichever came later.
     */
    private void maybePostSessionUphold() {
        //1. disable old ping
        maybeDisablePing();
        //2. post ping if possible
        if (isSessionUpholdEnabled()) {
            //post ping
            scheduledFuturePing = mScheduler.schedule(pingRunnable, params.sessionUpholdInterval, TimeUnit.MILLISECONDS);
        }
    }

    private void maybeDisablePing() {
        if (null != scheduledFuturePing) {
            scheduledFuturePing.cancel(false);
        }
    }
    //endregion

    //region reconnect methods
    private boolean isReconnectEnabled() {
        return params.reconnectInterval > 0 && params.autoReconnect && false;
    }

    /**
     * Also needs the LISTEN state and a recorded device address.
     */
    private boolean isReconnectPossible() {
        return isReconnectEnabled() && getState() == State.LISTEN
                && null != bluetoothDevice && Utils.isNotEmpty(bluetoothDevice.getAddress());
    }

    private Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Schedules reconnectRunnable after reconnectInterval ms when isReconnectPossible allows it.
     */
    protected void maybePostReconnect() {
        logger.atDebug().log("maybePostReconnect");
        if (isReconnectPossible()) {
            logger.atDebug().log("posting reconnect after: " + params.reconnectInterval);
            scheduledFutureReconnect = mScheduler.schedule(reconnectRunnable, params.reconnectInterval, TimeUnit.MILLISECONDS);
        }
    }

    private void maybeDisableReconnect() {
        if (isReconnectEnabled() && null != scheduledFutureReconnect) {
            scheduledFutureReconnect.cancel(false);
        }
    }
    //endregion

    //region Timeout methods
    /**
     * clear old schedule timeout method
     */
    private void maybeCancelTimeout() {
        if (null != scheduledFutureTimeout) {
            scheduledFutureTimeout.cancel(false);
        }
    }

    /**
     * Fires when no matched reply arrived in time. While mNumberOfRequestRepeats is below 1, it
     * clears any partial fault-code collection, resends the pending request once and arms another
     * 15 seconds; after that it fails the request with ERROR_TIMEOUT. A plain request is therefore
     * sent twice, and the error comes about 30 seconds after write().
     */
    private Runnable timeoutHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            //if waiting for response and got timeout
            if (waitingForResponse) {
                //if repeats are available - we do repeats
                if (mNumberOfRequestRepeats < 1) {
                    mNumberOfRequestRepeats++;
                    logger.atTrace().log("Got Timeout, lastRequest: " + lastDongleRequest + ", numberOfRequestRepeats: " + mNumberOfRequestRepeats + ", trying to repeat: " + (null != lastDongleRequest));
                    if (lastDongleRequest != null) {
                        try {
                            if (collectedManufacturerFaultCodes != null) {
                                collectedManufacturerFaultCodes.clear();
                            }
                            doWrite(lastDongleRequest.data);
                            ioLogger.atTrace().log("{}", lastDongleRequest);
                            postDeviceState(IEventsInterface.Event.DONGLE_WRITE, lastDongleRequest.data);
                            //post next timeout try
                            scheduledFutureTimeout = mScheduler.schedule(timeoutHandlerRunnable, 15000L, TimeUnit.MILLISECONDS);
                        } catch (Exception e) {
                            onErrorDuringWriting(e);
                        }
                    } else {
                        logger.atWarning().log("Last request for Timeout have been cleared, not repeating");
                    }
                } else {
                    //no repeats left, report the timeout
                    clearWaitingFlowAndSendError(ResponseCode.ERROR_TIMEOUT);
                }
            }
        }
    };

    /**
     * Resends the pending request after a busy reply and arms the normal 15-second timeout. The
     * busy counter is not changed here, so it keeps counting across resends.
     */
    private Runnable busyRepeatHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                logger.atTrace().log("BusyRepeat handler, lastRequest: " + lastDongleRequest);
                if (lastDongleRequest != null) {
                    doWrite(lastDongleRequest.data);
                    ioLogger.atTrace().log("{}", lastDongleRequest);
                    postDeviceState(IEventsInterface.Event.DONGLE_WRITE, lastDongleRequest.data);
                    //post next timeout try
                    scheduledFutureTimeout = mScheduler.schedule(timeoutHandlerRunnable, 15000L, TimeUnit.MILLISECONDS);
                } else {
                    logger.atWarning().log("Last request for BusyRepeatRequest have been cleared, not repeating");
                }

            } catch (Exception exc) {
                onErrorDuringWriting(exc);
            }
        }
    };

    private void maybeCancelBusyRepeat() {
        if (null != scheduledFutureBusyRepeat) {
            scheduledFutureBusyRepeat.cancel(false);
        }
    }
    //endregion

    //region error logic
    private void onErrorDuringWriting(@NonNull Throwable exc) {
        logger.atWarning().withCause(exc).log("Error during writing request: " + exc.getMessage());
        connectionLost();
        clearWaitingFlowAndSendError(ResponseCode.ERROR_DURING_WRITING);
    }

    /**
     * Ends the pending request with the given error. Timers are cancelled, and state is copied and
     * cleared before the callback, so the callback may start a new write(); the last recorded
     * response, if any, goes with the error. With nothing pending, it only cancels the timers.
     */
    private void clearWaitingFlowAndSendError(ResponseCode code) {
        logger.atInfo().log("clearWaitingFlowAndSendError, error: " + code);
        //clear old timers
        maybeCancelTimeout();
        maybeCancelBusyRepeat();
        //clear states
        waitingForResponse = false;
        WriteCallback copyOfCallback = lastCallback;
        DongleRequest copyOfRequest = lastDongleRequest;
        byte[] copyOfLastResponse = Utils.isNotEmpty(lastResponse) ? Arrays.copyOf(lastResponse, lastResponse.length) : null;
        lastDongleRequest = null;
        lastCallback = null;
        lastResponse = null;

        //report the error to the waiting caller
        if (copyOfCallback != null) {
            copyOfCallback.onResponse(copyOfLastResponse != null ? DongleCommunicationUtils.toDongleResponse(copyOfLastResponse) : null, code, copyOfRequest);
        }
    }
    //endregion

    @Override
    public boolean checkIfItIsDongleDevice(BluetoothDongle bluetoothDevice) {
        logger.atDebug().log("checkIfItIsDongleDevice: " + bluetoothDevice);
        // Matches the upper-cased device name against RVD_NAME_PATTERN; a null device returns
        // false.
        return null != bluetoothDevice && RVD_NAME_PATTERN.matcher(bluetoothDevice.getName().toUpperCase()).matches();
    }

    @Override
    public boolean isCarMoving() {
        // Value from the last EVENTS message; false until one arrives.
        return isCarMoving;
    }

    /**
     * Called when the dongle reports that the moving vehicle has stopped.
     */
    public interface VehicleListener {
        void onVehicleStopped();
    }

    /**
     * Replaces any earlier listener; null stops the stopped-vehicle notifications.
     */
    public void setVehicleListener(VehicleListener vehicleListener) {
        this.vehicleListener = vehicleListener;
    }
}
