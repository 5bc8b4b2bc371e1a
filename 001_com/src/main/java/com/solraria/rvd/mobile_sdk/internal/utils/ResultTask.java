package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.VisibleForTesting;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorHelper;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;

/**
 * Abstract class for process service. If you extends this class please use cancel() method on you cancel your action before move to background.
 * cancel will send onError SDKError with EError.TASK_CANCELLED.
 *
 * @param <T> Type result of action, result can be Void, String or object and is send by callback in {@link #onSuccess(Object)}.
 *            Exceptions are by callback in {@link #onError(Throwable)}. Exception can be intentionaly
 *            by {@link #cancel()} or raised.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public abstract class ResultTask<T> {
	/**
	 * May be null; onSuccess and onError then skip the callback and only run the hooks and
	 * logging.
	 */
	protected TApiCallback<T> resultCallback;
	private boolean canceled;
	private String mProcessReference;
	/**
	 * Process reference and tags are added to every log line written by this task.
	 */
	private String[] mTags;

	protected ResultTask(@Nullable TApiCallback<T> callback) {
		this(callback, null, null);
	}

	protected ResultTask(@Nullable TApiCallback<T> callback, @Nullable String processReference, @Nullable String[] tags) {
		this.resultCallback = callback;
		mProcessReference = processReference;
		mTags = tags;
	}

	public abstract void start();

	/**
	 * Turns an exception thrown by start() into an onError report instead of letting it reach the
	 * caller.
	 */
	public void startSafe() {
		try {
			start();
		} catch (Exception ex) {
			onError(ex);
		}
	}


	/**
	 * Method used for specifying component code
	 *
	 * @return String with component code
	 */
	protected abstract String componentCode();

	/**
	 * Runs on both success and error; on error it receives null.
	 */
	protected void afterTaskDone(@Nullable T results) {
	}

	protected void afterError(Throwable throwable) {
	}

	/**
	 * Method called when process fails.
	 * It contain few default actions:
	 * 1. logs error
	 * 2. call to method {@link #afterTaskDone(Object)} // null
	 * 3. call to method {@link #afterError(Throwable)} // calls implementation from child
	 * 4. checks correctness of callback - calls {@link TApiCallback#onError(Throwable)} only if callback isn't null.
	 *
	 * @param throwable error passed to the callback
	 */
	@CallSuper
	final protected void onError(Throwable throwable) {
		// Order: log, then afterTaskDone(null), then afterError, then the callback, so subclass
		// cleanup is done before the caller hears of the failure.
		w("Error: " + throwable);

		afterTaskDone(null);
		afterError(throwable);

		if (ErrorHelper.isNotNull(resultCallback)) {
			resultCallback.onError(throwable);
		}
	}

	/**
	 * Method called When process is done.
	 *
	 * @param results Returned object. Can be null
	 */
	@CallSuper
	@VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
	public void onSuccess(T results) {
		t("onSuccess, results: " + results);
		// The hook runs before the callback, matching the order used in onError.
		afterTaskDone(results);
		if (ErrorHelper.isNotNull(resultCallback)) {
			resultCallback.onSuccess(results);
		}
	}

	protected void postNotification(IEventsInterface.Event subType) {
		this.postNotification(subType, null);
	}

	protected void postNotification(IEventsInterface.Event subType, Object obj) {
		i("posting event: " + subType + ", object: " + obj);
		// Events go through the shared SDKApi instance, not through this task's callback.
		SDKApi.INSTANCE.postNotification(subType, obj);
	}

	/**
	 * The method marks the task as canceled and reports
	 * SDKError with EError.TASK_CANCELLED through {@link #onError(Throwable)}.
	 */
	protected void cancel() {
		// The flag is set before the error is reported, so code reacting to the error already sees
		// isCanceled() true.
		canceled = true;
		d("cancel");
		onError(new SDKError(EError.TASK_CANCELLED));
	}

	/**
	 * Returns true if the processing is canceled.
	 *
	 * @return canceled flag
	 */
	protected boolean isCanceled() {
		return canceled;
	}

	//*
	// ===============================================================================================
	// Logging
	// ===============================================================================================
	// */

	protected void t(String msg) {
		MobileLogger.t(componentCode(), mProcessReference, msg, mTags);
	}

	protected void d(String msg) {
		MobileLogger.d(componentCode(), mProcessReference, msg, mTags);
	}

	protected void i(String msg) {
		MobileLogger.i(componentCode(), mProcessReference, msg, mTags);
	}

	protected void i(String msg, Throwable th) {
		MobileLogger.i(componentCode(), mProcessReference, msg, th, mTags);
	}

	protected void w(String msg) {
		MobileLogger.w(componentCode(), mProcessReference, msg, null, mTags);
	}

	protected void w(String msg, Throwable th) {
		MobileLogger.w(componentCode(), mProcessReference, msg, th, mTags);
	}

}
