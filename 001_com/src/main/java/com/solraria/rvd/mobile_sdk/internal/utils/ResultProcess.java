package com.solraria.rvd.mobile_sdk.internal.utils;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.TApiClosure;
import com.solraria.rvd.mobile_sdk.errors.SDKStateError;

import java.util.Timer;
import java.util.TimerTask;

/**
 * ResultProcess is class that can be used for any type of process, that needs period action done.
 * Every actions done by this class are done with same interval.
 */
public abstract class ResultProcess<T> extends ResultTask<T> {

	/**
	 * Closure whose action() result is reported on every run, periodic or on demand.
	 */
	protected TApiClosure<T> mClosure;

	private ResultProcess.TaskScheduler scheduler = new ResultProcess.TaskScheduler(new Timer());

	private Integer interval;
	private Integer initialDelay;
	private Boolean isOn = false;
	private Boolean isWorking = false;
	private final Object workLock = new Object();

	/**
	 * Runs doWork on the scheduler's timer after initialDelay, then every interval milliseconds,
	 * reporting to resultCallback.
	 */
	public void start() {
		scheduler.setTaskAndRun(new TimerTask() {
			@Override
			public void run() {
				doWork(resultCallback);
			}

			// Cancelling while an action runs reports PROCESS_CANCELLED before the timer task
			// itself is cancelled.
			@Override
			public boolean cancel() {
				if (isWorking) {
					resultCallback.onError(SDKStateError.PROCESS_CANCELLED.create());
				}
				return super.cancel();
			}
		}, initialDelay, interval);
	}

	/**
	 * initialDelay and interval are passed unchanged to Timer.schedule, so both are in
	 * milliseconds.
	 */
	protected ResultProcess(TApiClosure task, TApiCallback<T> scheduledCallback, Integer initialDelay, Integer interval) {
		super(scheduledCallback);
		mClosure = task;
		this.interval = interval;
		this.initialDelay = initialDelay;
	}

	/**
	 * Method  that do actual work. Also setup isWorking flag
	 */
	private void doWork(TApiCallback callback) {
		//* Synchronized for isWorking. we can allow only one action at time!
		boolean busy;
		synchronized (workLock) {
			busy = isWorking;
			isWorking = true;
		}
		if (!busy) {
			// Success and failure both reach the given callback, and isWorking is reset in
			// finally so a throwing action does not block later runs.
			T result;
			try
			{
				result = mClosure.action();
				callback.onSuccess(result);
			} catch (Exception e)
			{
				callback.onError(e);
			} finally
			{
				synchronized (workLock) {
					isWorking = false;
				}
			}
		} else {
			// A call arriving while another action runs is not queued; it gets IN_PROGRESS at
			// once.
			callback.onError(SDKStateError.IN_PROGRESS.create());
		}
	}

	/**
	 * Method do work only when it isn't in progress allready.
	 */
	public void doTaskOnDemand(TApiCallback<T> forceCallback) {
		// Uses the caller's callback rather than resultCallback, so the forced result goes only to
		// that caller.
		doWork(forceCallback);
	}

	@Override
	public void cancel() {
		scheduler.stop();
		super.cancel();
	}

	/**
	 * Holds the single timer and the task currently scheduled on it.
	 */
	public class TaskScheduler {
		Timer timer;
		TimerTask task;

		public TaskScheduler(Timer timer) {
			this.timer = timer;
		}

		public void setTaskAndRun(TimerTask task, Integer initialDelay, Integer interval) {
			synchronized (this) {
				// Any previous task is stopped before the new one is scheduled, so only one
				// periodic task exists.
				if (this.task != null) {
					stop();
					timer = new Timer();
				}
				this.task = task;
				timer.schedule(task, initialDelay, interval);
				isOn = true;
			}
		}

		public void stop() {
			synchronized (this) {
				// Cancels the whole timer, not only the current task.
				timer.cancel();
				if (task != null) {
					task.cancel();
				}
				isOn = false;
			}
		}

		public Timer getTimer() {
			return timer;
		}

		public void setTimer(Timer timer) {
			this.timer = timer;
		}

		public TimerTask getTask() {
			return task;
		}

		public void setTask(TimerTask task) {
			this.task = task;
		}
	}


	/**
	 * Schedules the work again with the new timing; setTaskAndRun stops the old schedule
	 * first.
	 */
	public void rescheduleTaskWith(Integer initialDelay, Integer interval) {
		this.initialDelay = initialDelay;
		this.interval = interval;
		start();
	}
}
