/*
 * Writes SDK log entries to logcat and saves them as Realm records through the shared storage task
 * queue, then reads them back to export, list or prune them. Every storage operation is a
 * TransactionTask posted to the storage from SDKApi.INSTANCE.getStorage(), and its outcome reaches
 * the caller only through the TApiCallback in onSuccess or onError. A null storage makes each read
 * method report STORAGE_NOT_AVAILABLE straight away. init must run before gatherAllLogsToFile,
 * getLogs and getSplittedLogs, and before log outside test mode, because checkInit throws
 * otherwise.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging.repository.logger_local_storage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.ThreadSafeLocalStorage;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.GatheredLogs;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LogEntity;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.domain.LoggerRepository;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.repository.AbstractLogger;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.repository.LogLSModel;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocalStorageLogger extends AbstractLogger implements LoggerRepository {

    // tags, process reference and message, tab separated
    private static final String LOGCAT_MESSAGE_FORMAT =
                    "\t%1$s\t%2$s\t%3$s";
    /**
     * Set by init and used only to locate the external cache directory that exported files are
     * written to.
     */
    private Context mCtx;
    /**
     * Read by checkInit; once init sets it, nothing here resets it, not even onDestroy.
     */
    private boolean inited = false;
    /**
     * When true, log only prints to standard output and deleteLogs does nothing.
     */
    private boolean testMode;

    @Override
    public void init(Context ctx, boolean testMode) {

        this.mCtx = ctx;
        this.inited = true;
        this.testMode = testMode;
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public void onLocalStoragePermissionGranted(boolean value) {
        Log.d("MLOG", "Not implemented");
    }

    /**
     * Throws IllegalStateException so that no public method runs before init has supplied the
     * context.
     */
    private void checkInit() {
        if(!inited)
            throw new IllegalStateException("Log not initialized");
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void log(@NonNull final LogEntity logEntity) {


        // Test mode skips canBeLogged and the init check, so entries print even before init.
        if(testMode) {
            System.out.println(logEntity);
        } else if(canBeLogged(logEntity)) {

            // The check comes after the level filter, so an entry that is filtered out never
            // throws, even before init.
            checkInit();

            // The component code becomes the logcat tag, and the text is the tab-separated tags,
            // process reference and message.
            Log.println(toLogcatLevel(logEntity.level), logEntity.componentCode, toLogcatMessage(logEntity));


            ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
            // With no storage the entry still reaches logcat but is not persisted.
            if(storage != null) {
                // The write runs later on the storage queue, so log returns before the record
                // exists, and a failure is only logged and never reaches the caller.
                storage.addTask(storage.new TransactionTask() {
                    @Override
                    protected Object run(@NonNull Realm realm) throws Exception {
                        // Copies each LogEntity field into a new managed object, storing the level
                        // as its bit value and the tags in Realm form; LogDataMapper.toEntity
                        // reverses this.
                        LogLSModel logModel = realm.createObject(LogLSModel.class);
                        logModel.realmSet$componentCode(logEntity.componentCode);
                        logModel.realmSet$level(logEntity.level.bit);
                        logModel.realmSet$msg(logEntity.message);
                        logModel.realmSet$time(logEntity.time);
                        logModel.realmSet$processRef(logEntity.processRef);
                        logModel.realmSet$tags(LogLSModel.toRealmTags(logEntity.tags));

                        return null;
                    }

                    @Override
                    protected void onSuccess(Object ret) {

                    }

                    @Override
                    protected void onError(Throwable th) {
                        Log.e("MLOG", "Error during putting log to local storage: "+th.getMessage());
                    }
                });
            }
        }
    }

    @Override
    public void gatherAllLogsToFile(@NonNull final TApiCallback<GatheredLogs> callback) {

        // Dumps every stored log, oldest first, into one new file under the external cache logs
        // directory and returns the file, the record count and the newest stored time.
        checkInit();

        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if(storage != null) {
            storage.addTask(storage.new TransactionTask<GatheredLogs>() {
                @Override
                protected GatheredLogs run(@NonNull Realm realm) throws Exception {
                    RealmQuery<LogLSModel> rq = realm.where(LogLSModel.class);
                    long count = rq.count(); // fast method
                    Log.d("MLOG", "query count: " + count);

                    RealmResults<LogLSModel> logs = rq.findAllSorted("time");


                    File fCache = mCtx.getExternalCacheDir();
                    File fDir = new File(fCache, "/logs/");
                    File f = new File(fDir, Utils.createRandomFileName("log"));
                    Log.d("MLOG", "Temp file path: " + f.getAbsolutePath());
                    FileOutputStream fos = null;
                    try {
                        // mkdirs also returns false when the directory already exists, so its
                        // result is only logged and not checked.
                        Log.d("MLOG", "Logs cache mkdirs: " + fDir.mkdirs());
                        // The file name is random, so append mode normally starts a new empty
                        // file.
                        fos = new FileOutputStream(f, true);

                        BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos, Charset.forName("UTF-8")));
                        // Stays 0 when the store is empty, which gives an empty file, count 0 and
                        // timestamp 0.
                        long lastTimeStamp = 0L;
                        if(logs.size() > 0) {
                            for (LogLSModel log : logs) {
                                bufferedWriter.write(log.toString());
                                bufferedWriter.newLine();
                            }
                            // Results are sorted by ascending time, so the last element holds the
                            // newest timestamp.
                            LogLSModel model = logs.get(logs.size() - 1);
                            lastTimeStamp = model.realmGet$time();
                        }
                        // Closing the writer flushes it and closes fos, and the GatheredLogs is
                        // built only after that.
                        bufferedWriter.close();
                        GatheredLogs ret = new GatheredLogs(f, count, lastTimeStamp);
                        Log.d("MLOG", "Gathered logs: " + ret);
                        return ret;

                    } catch (IOException ioe) {
                        if(fos != null) {
                            try {
                                fos.close();
                            }catch (IOException ioe2) {
                                Log.d("MLOG", "Error during closing output stream: "+ioe2);
                            }
                        }
                        // Rethrown so that the task's onError passes the failure on to the
                        // callback.
                        throw ioe;
                    }
                }

                @Override
                protected void onSuccess(GatheredLogs ret) {
                    callback.onSuccess(ret);
                }

                @Override
                protected void onError(Throwable th) {
                    Log.w("MLOG", "Error while deleting logs: "+th);
                    callback.onError(th);
                }
            });
        } else
            // NO STORAGE
            callback.onError(SDKExceptionCategory.SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));

    }

    @Override
    public boolean deleteLogs(final long timeStampTo, @NonNull final TApiCallback<Long> callback) {

        // A non-positive timestamp or test mode skips all work and calls no callback; the method
        // returns false on every path, and the deletion result comes only through the callback.
        if(timeStampTo > 0 && !testMode) {

            MobileLogger.t("MLOG", null, "deleteLogs to: " + timeStampTo, TAGS);
            checkInit();
            ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
            if(storage != null) {
                storage.addTask(storage.new TransactionTask<Boolean>() {

                    // Written inside run and read in onSuccess, so the callback gets the number of
                    // matched records rather than the boolean that run returns.
                    private long count;

                    @Override
                    protected Boolean run(@NonNull Realm realm) throws Exception {
                        // lessThan is strict: with timeStampTo 1000, a record at 999 is deleted
                        // but one at 1000 is kept.
                        RealmQuery<LogLSModel> query = realm.where(LogLSModel.class).lessThan("time", timeStampTo);
                        count = 0;
                        if(query != null) {
                            count = query.count(); // fast method
                            Log.d("MLOG", "Found " + count + " logs to delete");
                        }

                        boolean ret = true ;

                        // When nothing matched, the query is not executed and ret stays true.
                        if(count > 0) {
                            RealmResults<LogLSModel> logs = query.findAll();
                            long now = AndroidUtils.getElapsedRealtime();
                            ret = logs.deleteAllFromRealm();
                            long now2 = AndroidUtils.getElapsedRealtime();
                            Log.d("MLOG", "Delete done in " + (now2 - now) + " [ms], success: " + ret);
                        }

                        return ret;
                    }

                    @Override
                    protected void onSuccess(Boolean ret) {
                        // Passes count even when deleteAllFromRealm reported false, since ret is
                        // not consulted here.
                        callback.onSuccess(count);
                    }

                    @Override
                    protected void onError(Throwable th) {
                        callback.onError(th);
                    }
                });
            } else
                // NO STORAGE
                callback.onError(SDKExceptionCategory.SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
        }

        return false;
    }

    @Override
    public void getLogs(long timestampFrom, @NonNull TApiCallback<List<LogEntity>> callback) {
        // A limit of 0 makes LogDataMapper map every matching record.
        getLogs(timestampFrom, 0, callback);
    }

    @Override
    public void getLogs(final long timestampFrom, final int limit, @NonNull final TApiCallback<List<LogEntity>> callback) {

        checkInit();

        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if(storage != null) {

            storage.addTask(storage.new TransactionTask<RealmResults<LogLSModel>>() {
                @Override
                protected RealmResults<LogLSModel> run(@NonNull Realm realm) {
                    // greaterThan is strict, so a record whose time equals timestampFrom is left
                    // out.
                    RealmQuery<LogLSModel> query = realm.where(LogLSModel.class).greaterThan("time", timestampFrom);
                    long count = query.count(); // fast method
                    Log.d("MLOG", "Found "+count+" logs");
                    RealmResults<LogLSModel> results = query.findAllSorted("time");

                    return results;
                }

                @Override
                protected void onSuccess(RealmResults<LogLSModel> ret) {
                    // Mapping happens in onSuccess from the RealmResults returned by run; with no
                    // matches the callback receives null, not an empty list.
                    callback.onSuccess(LogDataMapper.toEntities(ret, limit));
                }

                @Override
                protected void onError(Throwable th) {
                    Log.w("MLOG", "Error while deleting logs: "+th);
                    callback.onError(th);
                }
            });
        }else
            // NO STORAGE
            callback.onError(SDKExceptionCategory.SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));
    }

    @Override
    public void getSplittedLogs(final int splitCount, @NonNull final TApiCallback<List<GatheredLogs>> callback) {
        checkInit();

        // If the device is not paired, the helper reports the error to the callback itself and
        // this method returns without queueing anything.
        if(!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.DEVICE_PAIRED)) return;

        ThreadSafeLocalStorage storage = SDKApi.INSTANCE.getStorage();
        if(storage != null) {
            storage.addTask(storage.new TransactionTask<List<GatheredLogs>>() {
                @Override
                protected List<GatheredLogs> run(@NonNull Realm realm) throws Exception {
                    RealmQuery<LogLSModel> rq = realm.where(LogLSModel.class);
                    long count = rq.count(); // fast method
                    Log.d("MLOG", "query count: " + count);

                    RealmResults<LogLSModel> logsRealm = rq.findAllSorted("time");

                    List<ArrayList<LogLSModel>> logsChopped = new java.util.ArrayList<>();

                    // i advances by splitCount; for example, 25 logs with splitCount 10 give
                    // chunks of indexes 0–9, 10–19 and 20–24.
                    for ( int i = 0; i < logsRealm.size(); i += splitCount) {
                        ArrayList<LogLSModel> tmp = null;
                        // When i + splitCount equals the size, the else branch takes the same
                        // range, so no chunk runs past the end.
                        if(i + splitCount < logsRealm.size()) {
                            // Copies the sublist into its own ArrayList, so each chunk is
                            // independent of the RealmResults view.
                            tmp = new ArrayList<>(logsRealm.subList(i, i + splitCount));
                        }else{
                            tmp = new ArrayList<>(logsRealm.subList(i, logsRealm.size()));
                        }
                        logsChopped.add(tmp);
                    }


                    File fCache = mCtx.getExternalCacheDir();
                    List<GatheredLogs> gatheredLogs = new ArrayList<>();

                    for(int i = 0; i < logsChopped.size(); i++) {

                        // Unlike gatherAllLogsToFile, these files go directly into the external
                        // cache directory and not into the logs subdirectory.
                        File f = new File(fCache, Utils.createRandomFileName("log"));
                        Log.d("MLOG", "Temp file path: " + f.getAbsolutePath());
                        FileOutputStream fos = null;

                        try {
                            fos = new FileOutputStream(f, true);

                            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(fos, Charset.forName("UTF-8")));
                            // Each chunk keeps the time order, so its last element carries the
                            // chunk's newest timestamp.
                            LogLSModel model = logsChopped.get(i).get(logsChopped.get(i).size() - 1);
                            long lastTimeStamp = model.realmGet$time();
                            if(logsChopped.get(i).size() > 0) {
                                for (LogLSModel log : logsChopped.get(i)) {
                                    bufferedWriter.write(log.toString());
                                    bufferedWriter.newLine();
                                }
                            }
                            bufferedWriter.close();
                            // The count recorded is this chunk's size, not the total across all
                            // chunks.
                            GatheredLogs ret = new GatheredLogs(f, logsChopped.get(i).size(), lastTimeStamp);
                            gatheredLogs.add(ret);
                            Log.d("MLOG", "Gathered logs: " + ret);

                        } catch (IOException ioe) {
                            if(fos != null) {
                                try {
                                    fos.close();
                                }catch (IOException ioe2) {
                                    Log.d("MLOG", "Error during closing output stream: "+ioe2);
                                }
                            }
                            // An IOException on any chunk stops the loop, files already written
                            // stay on disk, and the callback receives only the error.
                            throw ioe;
                        }
                    }

                    return gatheredLogs;

                }

                @Override
                protected void onSuccess(List<GatheredLogs> ret) {
                    callback.onSuccess(ret);
                }

                @Override
                protected void onError(Throwable th) {
                    Log.w("MLOG", "Error while deleting logs: "+th);
                    callback.onError(th);
                }
            });
        } else
            // NO STORAGE
            callback.onError(SDKExceptionCategory.SDKInstanceErrorType.STORAGE_NOT_AVAILABLE.wrapSDKError(new SDKError(EError.STORAGE_NOT_AVAILABLE)));

    }

    /**
     * Locale.US keeps formatting the same on every device locale, and the format string starts
     * with a tab, so the message begins with one.
     */
    private String toLogcatMessage(LogEntity entity) {

        return String.format(Locale.US, LOGCAT_MESSAGE_FORMAT,
                        LogEntity.formatTags(entity.tags),
                        LogEntity.formatProcRef(entity.processRef), entity.message);

    }
}
