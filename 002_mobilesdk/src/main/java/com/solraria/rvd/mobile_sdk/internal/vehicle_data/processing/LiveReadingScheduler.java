package com.solraria.rvd.mobile_sdk.internal.vehicle_data.processing;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Runs each live reading as a self-rescheduling task. A run queues the task's DongleRequest on the
 * shared DongleCommandQueue, and only when the dongle answers is the next run scheduled, one
 * interval later, on a single-thread executor. Tasks are kept by id in a concurrent map guarded by
 * a lock for add and remove. Pausing cancels every task and clears normal-priority queue entries
 * but keeps the map, so resuming restarts the same tasks.
 */
public class LiveReadingScheduler {

    private static final MobileLogger logger = MobileLogger.forSamplingScheduler().inClass("LIVE-READING-SCHEDULER");

    /**
     * Held around the containsKey check and the start-and-put in addTask, and around
     * cancel-and-remove in removeTask.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private final ScheduledExecutorService scheduledExecutorService;
    private final ConcurrentMap<String, LiveReadingScheduledTask> tasks;

    private final DongleCommandQueue samplingScheduler;

    /**
     * Read by run on the executor thread and written by pause and resume from callers, hence
     * volatile.
     */
    private volatile boolean areLiveReadingsPaused;

    public LiveReadingScheduler(DongleCommandQueue samplingScheduler) {
        // One thread runs all tasks, so runs and their rescheduling never execute in parallel on
        // the executor.
        this.scheduledExecutorService = Executors.newScheduledThreadPool(1);

        this.samplingScheduler = samplingScheduler;

        tasks = new ConcurrentHashMap<>(16);
    }

    public LiveReadingScheduledTask createScheduleTask(String id,
                                                       long interval,
                                                       DongleRequest request) {
        return new LiveReadingScheduledTask(id, interval, request);
    }

    public class LiveReadingScheduledTask implements Runnable {

        public final String id;
        public final DongleRequest request;

        private volatile long intervalInMillis;
        private ScheduledFuture<?> scheduledFuture;

        private volatile boolean canceled = false;

        /**
         * Bumped by start, so a response to a request queued before a restart is not followed up.
         */
        private volatile int generation = 0;

        public LiveReadingScheduledTask(String id, long intervalInMillis, DongleRequest request) {
            this.id = id;
            this.intervalInMillis = intervalInMillis;
            this.request = request;
        }

        public String getId() {
            return id;
        }

        public DongleRequest getRequest() {
            return request;
        }

        public boolean isDisabled() {
            return canceled;
        }

        @Override
        public void run() {
            // Also true when the interval is 0 or less, which ends the chain without queuing
            // anything.
            if (isCanceled()) {
                logger.atTrace().log("{}, Trying to start cancelled live readings task", id);
                return;
            }

            // Reached only by a task that is not cancelled while paused, for example one added
            // during the pause. It keeps waking at its interval without sending requests.
            if (areLiveReadingsPaused) {
                logger.atTrace().log("{}, Skipping live reading task ", id);
                continueTask();
                return;
            }

            logger.atTrace().log("{}, Scheduling new task: ", id, request);
            // Re-schedule once the dongle has answered this request
            final int runGeneration = generation;
            // The response and code are ignored, so the next run is scheduled whether the request
            // succeeded or failed.
            samplingScheduler.queue(request, (response, code, queuedRequest) -> {
                // If the task was cancelled and started again while this request was pending,
                // generation moved on. This stale reply then stops, leaving one chain per task;
                // for example, a reply from generation 1 arriving after a restart to 2 is dropped.
                if (runGeneration == generation) {
                    continueTask();
                }
            });
        }

        public void start() {
            // Bumped before clearing the flag, so responses from the previous chain are already
            // ignored once the new run is submitted.
            generation++;
            canceled = false;
            scheduledExecutorService.execute(this);
        }

        private void continueTask() {
            if (isCanceled()) {
                logger.atTrace().log("{}, Trying to start cancelled live readings task", id);
            } else {
                // The delay counts from the dongle's reply. With a 500 ms interval and a reply
                // after 120 ms, consecutive runs start about 620 ms apart.
                scheduledFuture = scheduledExecutorService.schedule(this, intervalInMillis, TimeUnit.MILLISECONDS);
            }
        }

        /**
         * Cancelling the future without interrupting; a run already queued on the dongle still
         * ends in continueTask, which then sees the flag and stops, unless the task was restarted
         * meanwhile, in which case its response is ignored.
         */
        public void cancel() {
            logger.atTrace().log("{}, cancelled", id);
            if (scheduledFuture != null)
                scheduledFuture.cancel(false);

            canceled = true;
        }

        public synchronized long getIntervalInMillis() {
            return intervalInMillis;
        }

        public synchronized boolean isCanceled() {
            return canceled || intervalInMillis <= 0;
        }

        @Override
        public String toString() {
            return "LiveReadingScheduledTask{" +
                "id='" + id + '\'' +
                ", request=" + request +
                ", interval=" + intervalInMillis +
                '}';
        }
    }

    /**
     * A task with an existing id replaces it: the old one is cancelled and removed first.
     */
    public void addTask(@NonNull LiveReadingScheduledTask task) {
        boolean contains;
        lock.lock();
        try {
            contains = tasks.containsKey(task.getId());
        } finally {
            lock.unlock();
        }

        if (contains) {
            logger.atInfo().log("Job with id '{}' already exists, removing old one", task.getId());
            removeTask(task.getId());
        }

        // A negative interval is rejected after any old task with that id was already removed,
        // leaving no task for the id. An interval of 0 passes, but the task's first run returns at
        // once.
        if (task.getIntervalInMillis() < 0) {
            logger.atWarning().log("Task with illegal interval: ", task);
            return;
        }

        lock.lock();
        try {
            // Started before it is put in the map; both happen under the lock.
            task.start();
            logger.atTrace().log("Adding live readings task: ", task);
            tasks.put(task.getId(), task);
        } finally {
            lock.unlock();
        }
    }

    /**
     * An unknown id only logs; the remove is then a no-op.
     */
    public void removeTask(String taskId) {
        logger.atTrace().log("Removing task, id: ", taskId);
        lock.lock();
        try {
            LiveReadingScheduledTask task = tasks.get(taskId);

            if (task != null) {
                task.cancel();
            } else {
                logger.atTrace().log("Failed to delete task {} in ", taskId, tasks);
            }

            tasks.remove(taskId);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Tasks stay in the map; only their futures are cancelled and their flags set.
     */
    public void pauseLiveReadings() {
        logger.atDebug().log("Pausing live readings.");
        areLiveReadingsPaused = true;
        for (LiveReadingScheduledTask task : tasks.values()) {
            task.cancel();
        }
        // Asks the queue to drop all NORMAL_PRIORITY entries, so already queued samples do not
        // keep the dongle busy during the pause.
        samplingScheduler.cancellAll(DongleCommandQueue.QueueType.NORMAL_PRIORITY);
    }

    public void resumeLiveReadings() {
        logger.atDebug().log("Resuming live readings.");
        areLiveReadingsPaused = false;
        for (LiveReadingScheduledTask task : tasks.values()) {
            // start bumps each task's generation, so replies to requests sent before the pause do
            // not start a second chain.
            task.start();
        }
    }

}
