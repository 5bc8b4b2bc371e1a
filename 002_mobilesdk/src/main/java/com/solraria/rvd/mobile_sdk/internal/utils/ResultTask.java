/*
 * Base for asynchronous SDK tasks that report one outcome to an optional callback. Subclasses
 * implement start and finish by calling onSuccess or onError. Both run afterTaskDone first, so
 * cleanup there sees null on failure; onError then runs afterError before the callback. The
 * canceled flag is only recorded and exposed to subclasses, and nothing in this class checks it.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

public abstract class ResultTask<T> {
  private static final MobileLogger logger = MobileLogger.forSdk().inClass("Result-Task");

  protected final TApiCallback<T> resultCallback;
  private boolean canceled;

  protected ResultTask(@Nullable TApiCallback<T> callback) {
    resultCallback = callback;
  }

  public abstract void start();

  protected void afterTaskDone(@Nullable T results) { }

  protected void afterError(Throwable throwable) { }

  @CallSuper
  public final void onError(Throwable throwable) {
    logger.atWarning().withCause(throwable).log("Error during task.");
    // Passing null keeps afterTaskDone as the single cleanup hook for both outcomes.
    afterTaskDone(null);
    afterError(throwable);
    if (resultCallback != null)
      resultCallback.onError(throwable);
  }

  @CallSuper
  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  public void onSuccess(T results) {
    logger.atTrace().log("Task finished successfuly. Results: ", results);
    afterTaskDone(results);
    if (resultCallback != null)
      resultCallback.onSuccess(results);
  }

  protected void postNotification(IEventsInterface.Event subType) {
    postNotification(subType, null);
  }

  protected void postNotification(IEventsInterface.Event subType, Object obj) {
    logger.atInfo().log("Posting event in task: {}, object: {}.", subType, obj);
    // Events go out through the SDK-wide singleton, not through resultCallback, so they are posted
    // even when the callback is null.
    SDKApi.INSTANCE.postNotification(subType, obj);
  }

  protected void cancel() {
    canceled = true;
    logger.atDebug().log("Task canceled.");
  }

  protected boolean isCanceled() {
    return canceled;
  }
}
