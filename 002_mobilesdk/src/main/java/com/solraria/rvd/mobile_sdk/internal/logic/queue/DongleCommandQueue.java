package com.solraria.rvd.mobile_sdk.internal.logic.queue;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.VDCClientFactory;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Queue of {@link DongleRequest}s. It can work in two modes - {@link QueueType#HIGH_PRIORITY} and {@link QueueType#NORMAL_PRIORITY}.
 * Requests sent to queue with {@link QueueType#HIGH_PRIORITY} are executed first.
 *
 */
public class DongleCommandQueue {

    /**
     * Logs under the sampling scheduler category rather than this class name.
     */
    private static final MobileLogger logger = MobileLogger.forSamplingScheduler().inClass("Sampling-Scheduler");

    private final IBTClient btClient;
    private final ConcurrentLinkedQueue<SchedulerRequest> normalPriorityQueue;
    private final ConcurrentLinkedQueue<SchedulerRequest> highPriorityQueue;
    private final ExecutorService commandExecutorService;
    private final ExecutorService clientCallbackExecutorService;
    /**
     * Non-null while a request is written and awaiting its response; executeNextCommand uses it to
     * keep one request in flight at a time.
     */
    private transient volatile SchedulerRequest executingCommand;

    public DongleCommandQueue(Context ctx) {
        this.btClient = VDCClientFactory.createDefault(ctx);
        this.normalPriorityQueue = new ConcurrentLinkedQueue<>();
        this.highPriorityQueue = new ConcurrentLinkedQueue<>();
        // A single thread serialises the selection and writing of requests.
        this.commandExecutorService = Executors.newSingleThreadExecutor();
        // Client callbacks run on a separate pool so a slow callback does not hold up the command
        // thread.
        this.clientCallbackExecutorService = Executors.newCachedThreadPool();
    }

    public void stop() {
        logger.atDebug().log("Stopping sampling scheduler.");
        cancelAllRequestsWaitingForExecution();
        if (btClient != null) {
            btClient.stop();
        }
    }


    /**
     * Every waiting request with a callback receives a CANCELLED response with a null
     * DongleResponse before the queue is emptied.
     */
    public void cancellAll(QueueType queueType) {
        ConcurrentLinkedQueue<SchedulerRequest> queue = null;
        switch (queueType) {
            case HIGH_PRIORITY:
                queue = highPriorityQueue;
                break;
            case NORMAL_PRIORITY:
                queue = normalPriorityQueue;
                break;
            default:
                // The exception is created but not thrown, so an unhandled type leaves queue null
                // and the iteration below then fails.
                new RuntimeException("Not implemented!");
        }

        for (Iterator<SchedulerRequest> iterator = queue.iterator(); iterator.hasNext();) {
            final SchedulerRequest request = iterator.next();
            if (!request.finish())
                continue;
            if (request.clientCallback == null)
                continue;
            clientCallbackExecutorService.submit(() -> request.clientCallback.onResponse(null, IBTClient.ResponseCode.CANCELLED, request.dongleRequest));
        }
        // Requests added after the iteration starts are cleared without getting a CANCELLED
        // callback.
        queue.clear();
    }

    public boolean isEmpty() {
        return highPriorityQueue.isEmpty() && normalPriorityQueue.isEmpty();
    }

    /**
     * Normal requests are cancelled first, then high priority requests.
     */
    public void cancelAllRequestsWaitingForExecution() {
        cancellAll(QueueType.NORMAL_PRIORITY);
        cancellAll(QueueType.HIGH_PRIORITY);
    }

    public synchronized boolean isConnectedToDevice() {
        return btClient != null && btClient.isCommunicationPossible() && btClient.getState() == IBTClient.State.CONNECTED;
    }

    public boolean isSupported(EDongleCommand dongleCommand) {
        int[] deviceFirmwareVersion = SDKApi.INSTANCE.getVehicleDataRepo().getPairedDeviceInfo().getDeviceFirmwareVersion();
        return dongleCommand.isSupported(deviceFirmwareVersion);
    }

    /**
     * Blocking call on the high priority queue; waits up to 30 seconds and throws on timeout or on
     * an invalid response.
     */
    @Nullable
    public <T extends DongleResponse> T execute(@NonNull DongleRequest request) throws SDKException {
        return (T) getResponse(execute(request, QueueType.HIGH_PRIORITY), request);
    }

    /**
     * A missing result, response or response value is reported as a timeout; otherwise the
     * response must pass isValidResponse.
     */
    private DongleResponse getResponse(IBTClient.WriteResult result, DongleRequest request) throws SDKException {
        if (result == null || result.getResponse() == null || result.getResponse().response == null) {
            throw DongleCommandError.REQUEST_TIMEOUT.duringRequest(request);
        } else {
            if (!DongleCommunicationUtils.isValidResponse(result.getResponse(), result.getResponseCode()))
                throw DongleCommandError.createUnexpectedDeviceResponse(request.cmd, result.getResponse(), result.getResponseCode());
        }

        return result.getResponse();
    }

    /**
     * Returns null when the request or its cmd is null; the public caller then reports a timeout.
     */
    private IBTClient.WriteResult execute(@NonNull DongleRequest request, @NonNull QueueType queueType) {
        if (request == null || request.cmd == null) {
            return null;
        }
        // Each call uses its own lock and condition, so the callback can wake only this waiting
        // caller.
        final ReentrantLock executeLock = new ReentrantLock();
        final Condition condition = executeLock.newCondition();
        // A one-element array lets the callback lambda store the result for the waiting thread.
        final IBTClient.WriteResult[] result = {null};
        final long time = System.currentTimeMillis();
        logger.atDebug().log("Executing request {} at time {}[ms]", request, time);

        try {
            logger.atDebug().log("Locking request at time {}[ms]", System.currentTimeMillis());
            executeLock.lock();
            switch (queueType) {
                case HIGH_PRIORITY:
                    execute(request, (response, responseCode, dongleRequest) -> {
                        logger.atDebug().log("Got request response after {}[ms]", System.currentTimeMillis() - time);
                        result[0] = new IBTClient.WriteResult(response, responseCode, dongleRequest);
                        logger.atDebug().log("Singaling condition at time {}[ms]", System.currentTimeMillis());
                        // signal may be called only while holding the lock, which the caller
                        // keeps until it reaches await.
                        executeLock.lock();
                        condition.signal();
                        executeLock.unlock();
                    });
                    break;
                case NORMAL_PRIORITY:
                    queue(request, (response, responseCode, dongleRequest) -> {
                        logger.atDebug().log("Got request response after {}[ms]", System.currentTimeMillis() - time);
                        result[0] = new IBTClient.WriteResult(response, responseCode, dongleRequest);
                        executeLock.lock();
                        condition.signal();
                        executeLock.unlock();
                    });
                    break;
            }

            // The timeout ends the wait; result[0] stays null if no response has arrived.
            condition.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            logger.atDebug().withCause(e).log("Got InterruptedException at time {}[ms]", System.currentTimeMillis());
        } finally {
            // Runs on interrupt as well; the interrupt flag is not restored.
            executeLock.unlock();
        }
        logger.atDebug().log("Unlocked request at time {}[ms]", System.currentTimeMillis());

        if (result[0] != null && result[0].getResponse() != null && result[0].getResponse().response == null) {
        }

        // a timed-out request leaves no result; the caller reports the timeout
        final EDongleResponse response = result[0] != null && result[0].getResponse() != null
                ? result[0].getResponse().response : null;
        if (response == EDongleResponse.OK
                || response == EDongleResponse.BOOTLOADER_S_OK
                || response == EDongleResponse.Bootloader_P_OK
                || response == EDongleResponse.EOLOk) {
        }
        return result[0];
    }

    /**
     * Puts a {@link DongleRequest} in the queue. {@link #executeNextCommand()} will be called in order to start the execution.
     * Request is created with {@link QueueType#NORMAL_PRIORITY}. Each {@link com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand} is executed
     * just after another {@link com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand} has finished its execution.
     *
     * @param request to execute.
     * @param callback client callback.
     */
    public void queue(@NonNull DongleRequest request, IBTClient.WriteCallback callback) {
        // The request is added to the queue before the scheduler is prompted, so the executor task
        // can find it.
        normalPriorityQueue.add(new SchedulerRequest(request, callback, QueueType.NORMAL_PRIORITY));
        executeNextCommand();
    }


    /**
     * Adds {@link DongleRequest} to the end of {@link #highPriorityQueue}
     * and starts its processing.
     * <br>When invoked, the new request will be added to {@link #highPriorityQueue},
     * request is HIGH_PRIORITY.
     * <p>After the request is added to {@link #highPriorityQueue},
     * the {@link #executeNextCommand()} will be called, to process the queue's first element.
     * <p>The caller needs to implement {@link IBTClient.WriteCallback} in order to obtain the message.
     * @param request the {@link DongleRequest} command to be executed
     */
    public void execute(@NonNull DongleRequest request, IBTClient.WriteCallback callback) {
        // Appended at the tail, so it runs after any high priority requests already waiting.
        final SchedulerRequest schedulerRequest = new SchedulerRequest(request, callback, QueueType.HIGH_PRIORITY);
        highPriorityQueue.add(schedulerRequest);
        executeNextCommand();
    }


    public synchronized IBTClient getBtClient() {
        return btClient;
    }

    /**
     * Executes the next command in the {@link #highPriorityQueue} if such exists, otherwise the first
     * element from the {@link #normalPriorityQueue}
     * <p> When one msg is sent, the request's state will be changed to {@link SchedulerRequestState#SENT}
     * <p>A new request cannot be sent because {@link #executingCommand} is set to != null,
     * <p>Once executed, the request's onResponse will be called.
     */
    private void executeNextCommand() {
        // Checked without synchronisation; the executor task checks again before writing.
        if (executingCommand != null)
            return;
        commandExecutorService.execute(() -> {
            final SchedulerRequest highPriorityRequest = highPriorityQueue.peek();
            final SchedulerRequest normalPriorityRequest = normalPriorityQueue.peek();
            // Only a request still in state CREATED at the head counts as work, so a SENT head
            // request is never written twice.
            final boolean hasNextCommand = (highPriorityRequest != null && highPriorityRequest.state == SchedulerRequestState.CREATED) || (normalPriorityRequest != null && normalPriorityRequest.state == SchedulerRequestState.CREATED);
            if (!hasNextCommand)
                return;
            SchedulerRequest requestToExecute;
            // The high priority head is chosen when it is still CREATED.
            if (highPriorityRequest != null && highPriorityRequest.state == SchedulerRequestState.CREATED) {
                requestToExecute = highPriorityRequest;
            } else {
                requestToExecute = normalPriorityRequest;
            }

            //check if we have no already executed command. This can happen if the previous one has been executed too fast and finished execution before this method.
            //In this case onResponse was already called and executingCommand was set to null
            if (executingCommand == null) {
                requestToExecute.execute();
            }
        });
    }

    /**
     * Implementation of {@link IBTClient.WriteCallback}. Every single {@link DongleRequest} is wrapped by SchedulerRequest.
     */
    private class SchedulerRequest implements IBTClient.WriteCallback {

        private final DongleRequest dongleRequest;
        private final IBTClient.WriteCallback clientCallback;
        private final QueueType queueType;
        private volatile SchedulerRequestState state;

        public SchedulerRequest(DongleRequest request, IBTClient.WriteCallback clientCallback, QueueType queueType) {
            this.dongleRequest = request;
            this.clientCallback = clientCallback;
            this.queueType = queueType;
            this.state = SchedulerRequestState.CREATED;
        }

        public void execute() {
            // Set before the write so that another executeNextCommand call does nothing until
            // onResponse clears it.
            executingCommand = this;
            this.state = SchedulerRequestState.SENT;
            btClient.write(this.dongleRequest.data, this);
        }

        @Override
        public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
            // The request leaves the queue before its client callback is submitted, so a cancel the
            // callback causes (a reboot stops the link) cannot answer it a second time.
            if (!finish()) {
                // Cancelled while in flight: its caller already got CANCELLED; the dongle has
                // answered now, so the next request may be written.
                if (executingCommand == this) {
                    executingCommand = null;
                    executeNextCommand();
                }
                return;
            }
            // Clears executingCommand and removes the request from the queue matching its own
            // type.
            removeThisCommandFromQueue();
            if (this.clientCallback != null) {
                clientCallbackExecutorService.submit(() -> this.clientCallback.onResponse(response, code, request));
            }
            executeNextCommand();
        }

        private synchronized boolean finish() {
            if (state == SchedulerRequestState.EXECUTED)
                return false;
            state = SchedulerRequestState.EXECUTED;
            return true;
        }

        private void removeThisCommandFromQueue() {
            executingCommand = null;
            switch (queueType) {
                case HIGH_PRIORITY:
                    highPriorityQueue.remove(this);
                    break;
                case NORMAL_PRIORITY:
                    normalPriorityQueue.remove(this);
                    break;
                default:
                    throw new IllegalStateException("Implementation error! Not all QueueType cases implemented!");
            }
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SchedulerRequest{");
            sb.append("dongleRequest=").append(dongleRequest);
            sb.append(", clientCallback=").append(clientCallback);
            sb.append(", queueType=").append(queueType);
            sb.append(", state=").append(state);
            sb.append('}');
            return sb.toString();
        }
    }

    enum SchedulerRequestState {
        /**
         * Only created.
         */
        CREATED,

        /**
         * Written to the device.
         */
        SENT,

        /**
         * Phone received response to given message.
         */
        EXECUTED;
    }

    /**
     * Priority of a queued request.
     */
    public static enum QueueType {
        /**
         * Messages with NORMAL priority, will wait for all HIGH priority messages to be sent.
         */
        NORMAL_PRIORITY,

        /**
         * Messages with HIGH priority, will be sent before all NORMAL priority messages.
         */
        HIGH_PRIORITY;
    }

    public static enum CancelProcess {
        BINDING,

        FIRMWARE_UPDATE,

        DISCONNECTION;
    }

}
