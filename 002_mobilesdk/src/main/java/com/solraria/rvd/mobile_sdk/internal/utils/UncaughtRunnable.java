/*
 * Runs uncaughtRun and hands any RuntimeException to the current thread's uncaught-exception
 * handler instead of letting it propagate out of run.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

public abstract class UncaughtRunnable implements Runnable {
  public abstract void uncaughtRun();

  @Override
  public final void run() {
    try {
      uncaughtRun();
    }
    catch (RuntimeException runtimeException) {
      Thread currentThread = Thread.currentThread();
      currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, runtimeException);
    }
  }
}
