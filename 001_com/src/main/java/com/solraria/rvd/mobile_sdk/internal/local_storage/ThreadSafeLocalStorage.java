/*
 * Keeps one Realm database behind a single-threaded executor, so opening, closing, reopening and
 * transactions run one after another on a single worker thread. init queues the open.
 * TransactionTask subclasses passed to addTask then run their work between beginTransaction and
 * commitTransaction, and report through onSuccess or onError. shutDown queues a close and then
 * stops the executor, after which addTask returns false. clearDatabase chains close, file deletion
 * and reopen, and passes the deletion result to its callback. A ReentrantLock is held around
 * closing, deletion and each transaction body.
 */
package com.solraria.rvd.mobile_sdk.internal.local_storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.internal.utils.TCallback;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmResults;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.locks.ReentrantLock;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class ThreadSafeLocalStorage {
    /**
     * createConfig uses this name, so the shared instance, compactRealm and clearRealm all act on
     * the same file.
     */
    private static final String REALM_FILENAME = "rvdsdk.realm";

    private final static String TAG = "DBE";

    /**
     * Volatile because it is written on the executor thread and read by isInitialized from
     * callers' threads.
     */
    private volatile boolean mInitialized = false;
    /**
     * Set to null by shutDown, which makes addTask return false and makes maybeClose run its
     * callback at once.
     */
    private ExecutorService executor;
    /**
     * Opened on the executor thread in maybeInit, and used only from tasks that run on that same
     * executor.
     */
    private Realm realm;
    private ReentrantLock mLock = new ReentrantLock();

    public ThreadSafeLocalStorage(@NonNull Context ctx) {
        // One worker runs tasks in the order they were submitted, so a task queued after init runs
        // only after the Realm is open.
        executor = Executors.newSingleThreadExecutor();

        // Realm.init must run before createConfig or getInstance is used.
        Realm.init(ctx);
    }

    /**
     * With deleteRealmIfMigrationNeeded, a schema that differs from the stored file causes the
     * file to be deleted and recreated, and its data is lost.
     */
    private static RealmConfiguration createConfig() {
        return new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .name(REALM_FILENAME)
                .modules(Realm.getDefaultModule(), new SdkRealmModule())
                .build();
    }

    public void init(@Nullable final Runnable callback) {
        maybeInit(callback);
    }

    /**
     * Returns at once and does the open later on the executor thread; the callback also runs on
     * that thread.
     */
    private void maybeInit(@Nullable final Runnable callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // The Realm is reopened only when it is missing or closed, so a repeated init does
                // not open a second instance and just runs the callback.
                if (realm == null || realm.isClosed()) {
                    realm = Realm.getInstance(createConfig());
                    mInitialized = true;
                }

                if (callback != null)
                    callback.run();
            }
        });
    }

    /**
     * True only after maybeInit has opened the Realm; maybeClose sets it back to false.
     */
    public boolean isInitialized() {
        return mInitialized && realm != null;
    }

    private void checkInit() {
        if (!isInitialized())
            throw new IllegalStateException("LocalStorage is not initialized");
    }

    /**
     * If nothing is open or the executor is gone, the callback runs at once on the caller's
     * thread. Otherwise the close waits behind the queued tasks and the callback runs on the
     * executor thread.
     */
    private void maybeClose(@NonNull final Runnable callback) {
        System.out.println("maybeClose");
        if (!mInitialized || realm == null || executor == null) {
            callback.run();
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    if (realm != null && !realm.isClosed()) {
                        mLock.lock();
                        try {
                            realm.close();
                            mInitialized = false;
                        } finally {
                            mLock.unlock();
                        }
                    }
                    callback.run();
                }
            });
        }
    }

    public void shutDown(@Nullable final Runnable callback) {
        // The executor is shut down only after the queued close has run, so the close always gets
        // to execute.
        maybeClose(new Runnable() {
            @Override
            public void run() {
                // shutdown stops new submissions but still lets tasks already in the queue run.
                if (executor != null)
                    executor.shutdown();
                executor = null;

                if (callback != null)
                    callback.run();
            }
        });
    }

    /**
     * Throws IllegalStateException when the storage is not open. Otherwise it returns the file
     * length in bytes, or 0 if the file is missing or reading it throws.
     */
    public long DEV_getRealmFileSize() {
        checkInit();
        try {
            final File realmFile = new File(realm.getPath());

            if (realmFile.exists()) {
                System.out.println("Realm file size: " + Utils.fileSize(realmFile.length()));
                return realmFile.length();
            } else {
                System.out.println("Realm file not exist");
            }
        } catch (Exception e) {
            System.out.println("Exception during checking Realm file size: " + e.getMessage());
        }

        return 0;
    }

    /**
     * Static; it works on the file through a fresh configuration and does not use the open
     * instance.
     */
    public static boolean compactRealm() {
        System.out.println("Compacting DB...");
        boolean res = Realm.compactRealm(createConfig());
        return res;
    }

    /**
     * The throws clause allows IllegalStateException; clearDatabase closes the Realm before
     * calling this.
     */
    public static boolean clearRealm() throws IllegalStateException {
        System.out.println("Clearing DB...");
        boolean res = Realm.deleteRealm(createConfig());
        return res;
    }

    /**
     * The order is close, delete, reopen, then callback(ret). If any step throws, the callback
     * gets false, no reopen is queued, and the storage stays closed.
     */
    public void clearDatabase(@Nullable final TCallback<Boolean> callback) {
        System.out.println("clearDatabase");
        maybeClose(new Runnable() {
            @Override
            public void run() {
                mLock.lock();
                try {
                    final boolean ret = clearRealm();
                    System.out.println("Cleared: " + ret);
                    // The lock is released before the reopen is queued.
                    mLock.unlock();
                    maybeInit(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.run(ret);
                        }
                    });
                } catch (Exception e) {
                    System.out.println("Error during closing DB: " + e.getMessage());
                    // If the exception came after the unlock above, for example a rejected
                    // maybeInit submission, the lock is no longer held, so it is released only
                    // when still owned.
                    if (mLock.isHeldByCurrentThread())
                        mLock.unlock();
                    if (callback != null)
                        callback.run(false);
                }
            }
        });
    }

    /**
     * Returns true once the task is queued, not once it has run; the outcome reaches the caller
     * through onSuccess or onError.
     */
    public boolean addTask(@NonNull TransactionTask tt) {
        if (executor != null) {
            try {
                executor.submit(tt);
                return true;
            } catch (RejectedExecutionException e) {
                System.out.println("There is no enough space for another thread, task: " + tt);
                return false;
            }
        } else {
            System.out.println("Executor already was shutdown, task: " + tt);
            return false;
        }
    }

    /**
     * An inner class, so each task shares the outer instance's realm and lock. Subclasses supply
     * run(realm), onSuccess and onError.
     */
    public abstract class TransactionTask<R> implements Runnable {
        private final static String TAG = "DBE_TT";

        @Override
        public void run() {
            try {
                if (realm != null && !realm.isClosed()) {
                    final R ret;

                    mLock.lock();
                    try {
                        realm.beginTransaction();
                        // The qualified call selects the abstract run(Realm) overload rather than
                        // calling this no-argument run again.
                        ret = TransactionTask.this.run(realm);
                        realm.commitTransaction();
                    } finally {
                        mLock.unlock();
                    }

                    // Called after the commit and after the lock is released, so the success
                    // handler runs without holding the lock.
                    this.onSuccess(ret);
                } else {
                    this.onError(new IllegalStateException("Class not initialized or Realm already closed"));
                }

            } catch (Exception e) {
                // Any exception ends up here, including one thrown by onSuccess. In that case
                // onError runs after onSuccess has already been called.
                Log.e(TAG, "Error while doing transaction: " + e.getMessage());

                mLock.lock();
                try {
                    // Only a transaction that is still open is cancelled, so a failure after the
                    // commit leaves the committed data in place.
                    if (realm != null
                            && realm.isInTransaction())
                        realm.cancelTransaction();
                } finally {
                    mLock.unlock();
                }

                onError(e);
            }
        }

        /**
         * Runs on the executor thread inside an open transaction; a normal return commits, and a
         * thrown exception cancels it.
         */
        protected abstract R run(@NonNull Realm realm) throws Exception;

        protected abstract void onSuccess(R result);

        protected abstract void onError(Throwable t);

        /**
         * Intended for use inside run(realm). It throws IllegalStateException when the storage is
         * not open.
         */
        protected <S extends RealmModel> RealmResults<S> findAll(final Class<S> tClass) {
            checkInit();

            return realm.where(tClass).findAll();
        }

        protected <S extends RealmModel> S findFirst(final Class<S> tClass) {
            checkInit();

            return realm.where(tClass).findFirst();
        }

        /**
         * The int and long overloads match the type of the field being compared. findFirst returns
         * null when no object matches.
         */
        protected <S extends RealmModel> S findByFieldName(final Class<S> tClass, final String idName, final int id) {
            checkInit();

            return realm.where(tClass).equalTo(idName, id).findFirst();
        }

        protected <S extends RealmModel> S findByFieldName(final Class<S> tClass, final String idName, final long id) {
            checkInit();

            return realm.where(tClass).equalTo(idName, id).findFirst();
        }
    }
}
