/*
 * Sends requests to the dongle one at a time from two FIFO queues, a priority queue and a normal
 * one, and runs periodic tasks that feed the normal queue. maybeRunRequest looks at both queue
 * heads and starts one only when neither is SENT or DONE, with the priority head going first. A
 * job writes through the communication client, and its response removes it from the head, notifies
 * the caller's callback and starts the next job. Periodic tasks run on a single-thread scheduler,
 * enqueue their request unless an equal one is already in the normal queue, and reschedule
 * themselves. Both queues and the task map are shared across threads under one reentrant lock.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.processing;

import android.content.Context;
import android.support.annotation.GuardedBy;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleMessage;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.ScheduleTask;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.VDCClientFactory;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.VDCClientParams;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementation of SamplingScheduler.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class SamplingSchedulerImpl implements IEventsInterface.IEventListener, SamplingScheduler {

    private static final String TAG = "SSCH";

    private static final boolean DEV_ENHANCE_LOGGING = false;

    /**
     * Client made in the constructor with default parameters; every job writes through it.
     */
    private IBTClient communicationService;

    /**
     * Must stay reentrant: maybeRunRequest holds it while a job runs, and a cancelled job's run
     * calls removeMe and maybeRunRequest again on the same thread.
     */
    private final ReentrantLock lock = new ReentrantLock();

    /**
     * Scheduled periodic tasks, keyed by task id.
     */
    @GuardedBy("lock")
    private ConcurrentMap<String, ScheduleTask> tasks = new ConcurrentHashMap<>(16);

    /**
     * Normal FIFO queue; only its head is ever started, so a job found in it is still waiting,
     * cancelled or in flight.
     */
    @GuardedBy("lock")
    private Queue<MyRequestJob> queue;

    /**
     * Checked before the normal queue whenever both heads are idle.
     */
    @GuardedBy("lock")
    private Queue<MyRequestJob> queuePriority;

    /**
     * One thread, so periodic task runs never overlap with each other.
     */
    private ScheduledExecutorService mScheduler;

    /**
     * Read by ScheduleTaskImpl.run without the lock; while true, periodic tasks only reschedule
     * and enqueue nothing.
     */
    private volatile boolean mPaused;

    public SamplingSchedulerImpl(Context ctx) {
        communicationService = VDCClientFactory.createDefault(ctx);
        communicationService.setParams(VDCClientParams.createDefault());

        queue = new LinkedList<>();
        queuePriority = new LinkedList<>();

        // No task can run after onStop shuts this down: execute and schedule are then rejected by
        // the executor.
        mScheduler = Executors.newScheduledThreadPool(1);
        MobileLogger.d(TAG, "registering notification listener");
        // Registered for BINDING events; onNotification reacts only to connect and disconnect.
        SDKApi.INSTANCE.getNotificationManager().addEventListener(this, EventDispatcher.Subscriber.LIB, IEventsInterface.EventType.BINDING);
    }

    /**
     * A connection change drops every normal job not yet sent, so stale periodic readings are not
     * written to the new link.
     */
    @Override
    public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {
        //clear queued periodic tasks when the dongle connects or disconnects
        switch(event) {
            case DONGLE_STATE_CONNECTED:
            case DONGLE_STATE_DISCONNECTED:
                deleteTasks();
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        MobileLogger.d(TAG, "onStop");
        SDKApi.INSTANCE.removeNotificationListener(this);
        // shutdownNow discards pending periodic runs; scheduled futures are not cancelled one by
        // one.
        mScheduler.shutdownNow();
        if(communicationService != null) {
            communicationService.stop();
        }
    }

    /**
     * Checks and returns whether communication with the Dongle is established.
     */
    @Override
    public synchronized boolean isConnectedToDevice() {
        return (communicationService != null) &&
                (communicationService.isCommunicationPossible()) &&
                (communicationService.getState() == IBTClient.State.CONNECTED);
    }

    @Override
    public void queue(@NonNull DongleRequest request) {
        queue(request, null, null);
    }


    /**
     * Records the task id so setPauseAllLiveReadings can tell live-reading jobs from direct
     * requests, whose taskId is null.
     */
    private void queue(@NonNull DongleRequest request, String taskId) {
        queue(request, null, taskId);
    }

    @Override
    public void queue(@NonNull DongleRequest request, IBTClient.WriteCallback callback) {
        queue(request, callback, null);
    }

    private void queue(@NonNull DongleRequest request, IBTClient.WriteCallback callback, String taskId) {
        lock.lock();
        try {
            queue.add(new MyRequestJob(request, callback, false, taskId));
        }finally {
            lock.unlock();
        }
        // Called after releasing the lock; it starts the new job only if both queues are idle.
        maybeRunRequest();
    }

    @Override
    public void queuePriority(@NonNull DongleRequest request) {
        queuePriority(request, null);
    }

    @Override
    public void queuePriority(@NonNull DongleRequest request, IBTClient.WriteCallback callback) {
        lock.lock();
        try {
            queuePriority.add(new MyRequestJob(request, callback, true, null));
        }finally {
            lock.unlock();
        }
        maybeRunRequest();
    }

    /**
     * Adding an existing id first disables and removes the old task. A negative interval is then
     * rejected, so the old task is gone and nothing replaces it. An interval of zero is stored but
     * never runs, because isEnabled is false.
     */
    @Override
    public void addTask(@NonNull ScheduleTask task) {
        boolean shouldRemove;
        lock.lock();
        try {
            shouldRemove = tasks.containsKey(task.getId());
        }finally {
            lock.unlock();
        }
        if (shouldRemove) {
            MobileLogger.i(TAG, "Job with id '"+task.getId()+"' already exists, removing old one");
            removeTask(task.getId());
        }
        if (task.getInterval() < 0) {
            MobileLogger.w(TAG, "Task with illegal interval: "+task);
            return;
        }
        lock.lock();
        try {
            // Runs the task once straight away on the scheduler; later runs come from maybeNext.
            task.maybeNow();
            MobileLogger.t(TAG, "Adding task: "+task);
            tasks.put(task.getId(), task);
        }finally {
            lock.unlock();
        }
    }

    /**
     * Disabling cancels the pending future, so removing the map entry alone would leave the task
     * running.
     */
    @Override
    public void removeTask(String task_id) {
        MobileLogger.t(TAG, "removeTask, id: "+task_id);
        lock.lock();
        try {
            ScheduleTask task = tasks.get(task_id);
            if (task != null) {
                task.disable();
            }
            tasks.remove(task_id);
        }finally {
            lock.unlock();
        }
    }

    @Override
    public synchronized IBTClient getCommunicationService() {
        return communicationService;
    }

    /** Queues a request to stop communication with the dongle. */
    @Override
    public void forceStopCommunication() {
        // Goes into the normal queue, so it waits behind all queued priority jobs and earlier
        // normal jobs.
        queue(DongleRequest.create(EDongleCommand.STOP_COMMUNICATION));
    }

    private void maybeRunRequest() {
        lock.lock();
        try {
            @SuppressWarnings("UnnecessaryLocalVariable") final MyRequestJob jobP = queuePriority.peek();
            final MyRequestJob job = queue.peek();
            // A head counts as busy only when SENT or DONE. Cancelled heads count as free so that
            // running them removes them and reports the cancel. For example, if the priority head
            // is SENT, nothing starts until its onResponse.
            final boolean isQueueFree = (jobP == null || jobP.state == JobState.CREATED || jobP.state == JobState.CANCELLED_BY_BINDING || jobP.state == JobState.CANCELLED_BY_FIRMWARE_UPDATE || jobP.state == JobState.CANCELLED_BY_DISCONNECTION) &&
                    (job == null || job.state == JobState.CREATED || job.state == JobState.CANCELLED_BY_BINDING || job.state == JobState.CANCELLED_BY_FIRMWARE_UPDATE || job.state == JobState.CANCELLED_BY_DISCONNECTION);
            if (!isQueueFree) {
                return;
            }
            // If both heads are free, the priority head wins, even when the normal head is older.
            if (jobP == null) {
                if (job != null) {
                    job.run();
                }
            } else {
                jobP.run();
            }
        } finally {
            lock.unlock();
        }
    }


    /**
     * Pausing cancels only normal jobs still in CREATED state that came from a live-reading task
     * and carry GET_LIVE_READING. Cancelled jobs stay queued and are reported when they reach the
     * head. Unpausing changes only the flag and restores nothing.
     */
    @Override
    public void setPauseAllLiveReadings(CancelProcess process, boolean pause) {
        MobileLogger.d(TAG, "setPauseAllLiveReadings: "+pause);
        mPaused = pause;
        if (mPaused) {
            // cancel queued live reading jobs that have not been sent yet
            lock.lock();
            try {
                if (queue.size() > 0) {
                    for (MyRequestJob jr : queue.toArray(new MyRequestJob[queue.size()])) {
                        // The CancelProcess value picks the cancel state, and that state becomes
                        // the response code the job's callback receives.
                        if (jr.state == JobState.CREATED && ProcessingConst.isLiveReadingTask(jr.taskId) && jr.req.cmd == EDongleCommand.GET_LIVE_READING) {
                            switch (process) {
                                case BINDING:
                                    jr.cancel(JobState.CANCELLED_BY_BINDING);
                                    break;

                                case FIRMWARE_UPDATE:
                                    jr.cancel(JobState.CANCELLED_BY_FIRMWARE_UPDATE);
                                    break;

                                case DISCONNECTION:
                                    jr.cancel(JobState.CANCELLED_BY_DISCONNECTION);
                                    break;
                            }
                        }
                    }
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Only the normal queue is cleared, and only CREATED jobs: a SENT head stays so its response
     * still frees the queue, and cancelled jobs stay to report. Removed jobs are dropped without a
     * call to their callbacks.
     */
    void deleteTasks() {
        lock.lock();
        try {
            if (queue.size() > 0) {
                // Iterates over an array copy because removing from the LinkedList while iterating
                // it directly would throw ConcurrentModificationException.
                for (MyRequestJob jr : queue.toArray(new MyRequestJob[queue.size()])) {
                    if (jr.state == JobState.CREATED) {
                        queue.remove(jr);
                    }
                }
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public ScheduleTask createScheduleTask(String id, long interval, DongleRequest request) {
        return new ScheduleTaskImpl(id, interval, request);
    }

    /**
     * Periodic request runner. Each run queues its request at most once and then schedules the
     * next run interval milliseconds later on the shared scheduler.
     */
    public class ScheduleTaskImpl implements ScheduleTask {

        public final String id;
        public final DongleRequest request;
        private volatile long interval;
        private volatile ScheduledFuture<?> scheduledFuture;
        private volatile boolean canceled = false;

        public ScheduleTaskImpl(String id, long interval, DongleRequest request){
            this.id=id;
            this.interval=interval;
            this.request=request;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public DongleRequest getRequest() {
            return request;
        }

        @Override
        public boolean isDisabled() {
            return canceled;
        }

        @Override
        public void run() {
            // While paused it keeps its timing by rescheduling, but queues nothing.
            if (mPaused) {
                maybeNext();
                return;
            }
            //if already in queue, we dont add it again
            boolean isInQueue = false;
            lock.lock();
            try {
                Iterator<MyRequestJob> iterator = queue.iterator();
                while (iterator.hasNext()) {
                    MyRequestJob j = iterator.next();
                    // Skipping a duplicate keeps the queue from growing when the dongle answers
                    // slower than the interval. For example, at a 500 ms interval with one-second
                    // responses, at most one copy waits.
                    if (DongleMessage.isEqual(j.req, request)) {
                        isInQueue = true;
                        break;
                    }
                }
            } finally {
                lock.unlock();
            }
            if (!isInQueue) {
                queue(request, id);
            }

            // Reschedules even when the request was skipped, so the task keeps its period.
            maybeNext();
        }

        /**
         * Does nothing when disabled or when interval is zero or less.
         */
        @Override
        public void maybeNow() {
            if (isEnabled()) mScheduler.execute(this);
        }

        private synchronized void maybeNext() {
            if (isEnabled()) {
                // Cancels the previous future before scheduling, so at most one future per task is
                // held.
                maybeCancelFutureTask();
                scheduledFuture = mScheduler.schedule(this, interval, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * After this, isEnabled is false, so maybeNow and maybeNext stop scheduling.
         */
        @Override
        public void disable() {
            maybeCancelFutureTask();
            canceled = true;
        }

        private void maybeCancelFutureTask() {
            if (scheduledFuture != null) scheduledFuture.cancel(false);
        }

        /**
         * Replaces the timing: cancels the pending run and runs at once if the new interval is
         * positive. setInterval(0) stops the task without disabling it, and a later positive value
         * restarts it.
         */
        @Override
        public synchronized void setInterval(int newInterval) {
            interval = newInterval;
            maybeCancelFutureTask();
            maybeNow();
        }

        @Override
        public synchronized long getInterval() {
            return interval;
        }

        @Override
        public synchronized boolean isEnabled() {
            return (!canceled && interval > 0);
        }

        @Override
        public String toString() {
            return "ScheduleTask{" + "id='" + id + '\'' + ", request=" + request + '}';
        }
    }

    /**
     * IS_CANCEL marks the three states that cancel accepts and that maybeRunRequest treats as free
     * heads.
     */
    enum JobState {
        CREATED(false), SENT(false), DONE(false), CANCELLED_BY_BINDING(true), CANCELLED_BY_FIRMWARE_UPDATE(true), CANCELLED_BY_DISCONNECTION(true);

        public Boolean IS_CANCEL;

        JobState(Boolean b) {
            IS_CANCEL = b;
        }
    }

    /**
     * One queued write; it is also the client's write callback, so the response lands in
     * onResponse and moves the queue on.
     */
    private class MyRequestJob implements IBTClient.WriteCallback {

        final DongleRequest req;
        final IBTClient.WriteCallback mClientCallback;
        final boolean mPriority;
        volatile JobState state;
        final String taskId;

        MyRequestJob(DongleRequest request, IBTClient.WriteCallback clientCallback, boolean priority, String taskId) {
            req = request;
            mClientCallback = clientCallback;
            mPriority = priority;
            state = JobState.CREATED;
            this.taskId = taskId;
        }

        void run() {
            // Each cancel state removes the job unsent, passes the matching response code with a
            // null response, then tries the next job.
            if (state == JobState.CANCELLED_BY_BINDING) {
                removeMe();
                if (mClientCallback != null)
                    mClientCallback.onResponse(null, IBTClient.ResponseCode.CANCELLED_BY_BINDING, req);
                maybeRunRequest();
            } else if (state == JobState.CANCELLED_BY_FIRMWARE_UPDATE) {
                removeMe();
                if (mClientCallback != null)
                    mClientCallback.onResponse(null, IBTClient.ResponseCode.CANCELLED_BY_FIRMWARE_UPDATE, req);
                maybeRunRequest();
            } else if (state == JobState.CANCELLED_BY_DISCONNECTION) {
                removeMe();
                if (mClientCallback != null)
                    mClientCallback.onResponse(null, IBTClient.ResponseCode.CANCELLED_BY_DISCONNECTION, req);
                maybeRunRequest();
            } else {
                // Marked SENT before the write, so the queue stays busy until onResponse.
                state = JobState.SENT;
                communicationService.write(req.data, this);
            }
        }

        /**
         * Sets DONE, frees the queue head, then calls the caller's callback before starting the
         * next job.
         */
        @Override
        public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {
            state = JobState.DONE;
            removeMe();
            if (mClientCallback != null)
                mClientCallback.onResponse(response, responseCode, request);
            maybeRunRequest();
        }

        /**
         * Polls the head of its own queue; this is correct only because maybeRunRequest runs
         * nothing but queue heads.
         */
        private void removeMe() {
            lock.lock();
            try {
                if (mPriority) {
                    queuePriority.poll();
                } else queue.poll();
            } finally {
                lock.unlock();
            }
        }

        @Override
        public String toString() {
            return "MyRequestJob{" + "req=" + req + ", mPriority=" + mPriority + ", state=" + state + '}';
        }

        /**
         * Throws IllegalArgumentException for CREATED, SENT or DONE; only the three cancel states
         * are accepted.
         */
        void cancel(JobState state) {
            if (!state.IS_CANCEL) throw new IllegalArgumentException();
            this.state = state;
            MobileLogger.d(TAG, "Cancelling: " + req);
        }
    }

}
