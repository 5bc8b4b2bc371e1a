/*
 * Controls live readings from a vehicle dongle: it keeps the requested interval for each reading
 * id, turns those intervals into repeating read tasks for the ids the dongle reports as supported,
 * and turns raw dongle reads into sample notifications. A timer fetches the supported list at once
 * and then every minute. Each result moves the state from STARTING to STARTED, creates missing
 * tasks, serves queued one-shot samples and answers waiting callers. Binding, firmware
 * installation and disconnection events pause the scheduler and drop all readings, while
 * configuration and end events resume it. Most shared maps are read and written under a
 * ReentrantLock that the timer callback also takes.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.processing;

import android.content.Context;
import android.support.annotation.GuardedBy;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.LiveReadingId;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.SamplingParameter;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.SubscriptionCollectionMode;
import com.solraria.rvd.mobile_sdk.SubscriptionDataManagedBy;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.LiveReadingError;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.LiveReadingSampleInternal;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.VehicleDataMapper;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleLiveItemTypeHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleUnitsHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetLiveReadingRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;
import com.solraria.rvd.mobile_sdk.internal.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.LiveReadingsController;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Registers itself as an SDK event listener in its constructor, so dongle, binding and firmware
 * events reach onNotification until onDestroy removes it.
 */
public class LiveReadingsControllerImpl implements IEventsInterface.IEventListener, LiveReadingsController {

    private static final MobileLogger logger = MobileLogger.forVehicleData().inClass("LiveReadings-Controller");

    private SDKApi mSdk;

    /**
     * Requested interval in milliseconds per numeric reading id. It is kept even while an id is
     * unsupported, so each supported list refresh can recreate the task. Only the stop paths clear
     * it.
     */
    private Map<Integer, Integer> mapLiveReadingsIntervals;
    /**
     * Id of the most recent GetLiveReadingRequest seen on a dongle write. A NoResponse or
     * NotAvailable read is recorded under this id, not under an id carried by the response.
     */
    private int lastLiveReadingId;
    private Context mCtx;

    /**
     * Static, so the value is shared by every instance. afterLicenseChanged refreshes it, and
     * afterSupportedLiveReadingsUpdated uses it to choose encryption for recreated tasks.
     */
    private static SubscriptionCollectionMode mCollectionMode;
    private static SubscriptionDataManagedBy mDataManagedBy;
    private VehicleDataRepository vehicleRepository;

    /**
     * A new Timer is built on every start because a cancelled java.util.Timer cannot schedule
     * again.
     */
    private Timer checkLiveReadingsTimer;
    private CheckLiveReadingsTimerTask checkLiveReadingsTimerTask;

    /**
     * Period of the supported list refresh; the first run has zero delay.
     */
    private static final int CHECK_LIVE_READING_TIME = 60000; //milliseconds

    /**
     * Minimum gap between two frequency-too-high notifications from doSanityCheck.
     */
    private static final long SANITY_CHECK_TIME_BETWEEN_2_NOTIFS = 500; //milliseconds
    /**
     * Elapsed realtime of the last such notification; starts at 0.
     */
    private long lastSanityCheckNotif;
    /**
     * Assumed duration of one dongle read. It is both the smallest accepted interval and the cost
     * of each read summed in doSanityCheck.
     */
    private static final long SANITY_CHECK_READING_TIME = 175; //milliseconds

    /**
     * Static flag set by afterLicenseChanged. While it is set, getAvailableLiveReading in STARTED
     * restarts the timer to fetch a fresh list and then resets the flag.
     */
    private static boolean licenseIsChanged = false;

    /**
     * Reentrant, so startTimerTask can take it again while startLiveReading, sampleLiveReading or
     * getAvailableLiveReading already hold it.
     */
    private final ReentrantLock mLock = new ReentrantLock();
    @GuardedBy("mLock")
    private final Set<Integer> missedLiveReadings;
    @GuardedBy("mLock")
    private Map<LiveReadingId, Boolean> mapSupportedLiveReadings;
    /**
     * One-shot sample requests made before a supported list exists;
     * afterSupportedLiveReadingsUpdated drains them.
     */
    private List<SingleRunTask> listLiveReadings;
    @GuardedBy("mLock")
    private Map<Integer, LiveReadingScheduler.LiveReadingScheduledTask> mapLiveReadingsTasks;

    /**
     * Wraps the SDK sampling scheduler; tasks are registered there under getLRId names.
     */
    private final LiveReadingScheduler liveReadingScheduler;

    /**
     * Returns the static flag, so the value is the same for every instance.
     */
    public Boolean isLicenseIsChanged() {
        return licenseIsChanged;
    }

    /**
     * Callers of getAvailableLiveReading waiting for the next timer result. Each gets a copy of
     * the list on success, or the error on failure, and then the list is cleared.
     */
    private List<TApiCallback<Map<LiveReadingId, Boolean>>> availableLRcallbacks;
    /**
     * Read at BINDING_FINISHED or BINDING_STOPPED to decide whether to start the timer again.
     */
    private boolean wasStartedBeforeBinding;
    /**
     * Set between FIRMWARE_INSTALLATION_STARTED and its end events. While it is set, configuration
     * events do not resume the scheduler.
     */
    private boolean isFirmwareUpdateTriggered;
    /**
     * Starts from the SDK binding status and follows BINDING_STARTED and the finish or stop
     * events.
     */
    private boolean isBindingTriggered;

    /**
     * Scheduler task name for a reading id; for example, id 12 gives LiveReadingTask_12. Creating
     * and removing a task must use the same name.
     */
    private static String getLRId(int lrID) {
        return "LiveReadingTask_"+lrID;
    }

    /**
     * Copies the map into a new LinkedHashMap in the source's iteration order, so callers and
     * notifications never hold the controller's own map. Null or empty input gives an empty map.
     */
    @NonNull
    private static Map<LiveReadingId, Boolean> asSafeCopy(@Nullable Map<LiveReadingId, Boolean> src) {
        Map<LiveReadingId, Boolean> ret = new LinkedHashMap<>((src == null || src.size() == 0)?0:src.size());
        if(src != null) {
            for (LiveReadingId v : src.keySet()) {
                ret.put(v, src.get(v));
            }
        }
        return ret;
    }

    /**
     * Starts in STOPPED with no timer, so nothing is read from the dongle until a start, sample or
     * available-list call starts the timer. The listener is registered last, after every
     * collection exists, so an early event finds them initialized.
     */
    public LiveReadingsControllerImpl(Context ctx, SDKApi sdk, CollectionMode mode, SubscriptionCollectionMode collectionMode) {
        mSdk = sdk;
        mCtx = ctx;
        vehicleRepository = sdk.getVehicleDataRepo();
        mMode = mode;
        mState = CurrentStateOfLiveReadingsController.STOPPED;
        mCollectionMode = collectionMode;
        mapSupportedLiveReadings = new HashMap<>();
        mapLiveReadingsTasks = new HashMap<>(4);
        mapLiveReadingsIntervals = new HashMap<>(4);
        missedLiveReadings = new HashSet<>(2);
        isBindingTriggered = sdk.getBindingStatusInternal().inProgress;

        listLiveReadings = new ArrayList<>(8);
        availableLRcallbacks = new ArrayList<>(2);

        liveReadingScheduler = new LiveReadingScheduler(mSdk.getSamplingScheduler());

        logger.atTrace().log("Registering event listener.");
        mSdk.getNotificationManager().addEventListener(this,
                EventDispatcher.Subscriber.LIB, IEventsInterface.EventType.DONGLE, IEventsInterface.EventType.BINDING, IEventsInterface.EventType.FIRMWARE_INSTALLATION);
    }

    /**
     * Builds a plain sample. The id is looked up from the record's numeric id through the SDK's
     * item type holder, the timestamp is the wall clock at parse time, and the encrypted flag is
     * false.
     */
    public static LiveReadingSampleInternal createLiveReadingObject(GetLiveReadingResponse lrresponse) {

        LiveReadingId id = SDKApi.INSTANCE.getObdDongleLiveItemTypeHolder().getValueById(lrresponse.liveReadingRecord.liveReadingID);
        LiveReadingSampleInternal liveReadingSampleInternal = new LiveReadingSampleInternal(id,
                (new Date()).getTime(),
                lrresponse.liveReadingRecord.getValueAsString(),
                lrresponse.liveReadingRecord.units,
                ObdDongleUnitsHolder.isValueWithoutUnit(lrresponse.liveReadingRecord.units),
                lrresponse.data,
                lrresponse.params,
                false
        );
        return liveReadingSampleInternal;
    }

    /**
     * Refreshes the static subscription modes, sets the license flag and stops every reading,
     * which leaves the state STOPPED. Any failure is only logged.
     */
    public void afterLicenseChanged() {
        try {
            SDKApi sdk = SDKApi.INSTANCE;
            mCollectionMode = sdk.getCollectionMode();
            mDataManagedBy = sdk.getDataManagedBy();
            licenseIsChanged = true;
            clearAndStopLiveReadings();
        } catch (Exception e) {
            logger.atWarning().log("Failed to resolve live readings after subscription change");
        }
    }

    /**
     * For encrypted records the id, value and units are null and only the raw data and params are
     * carried, with both the no-unit and encrypted flags true.
     */
    public static LiveReadingSampleInternal createLiveReadingEncryptedObject(GetLiveReadingResponse lrresponse) {
        LiveReadingSampleInternal liveReadingSampleInternal = new LiveReadingSampleInternal(null,
                (new Date()).getTime(),
                null,
                null,
                true,
                lrresponse.data,
                lrresponse.params,
                true);
        return liveReadingSampleInternal;
    }

    @Override
    public void onDestroy(){
        logger.atTrace().log("On live readings controller destroy.");
        // Stopping the timer ends the periodic supported list refresh; the scheduled tasks are
        // removed too, so none keeps queuing on the stopped command queue.
        stopTimerTask();
        removeAllTasks();
        mSdk.removeNotificationListener(this);
    }

    /**
     * Set by stopScheduling and cleared on DONGLE_STATE_CONNECTED. Only the loop in
     * maybeStartSchedulingParametersFromSubscription checks it.
     */
    private boolean isSchedulingStopped = false;

    /**
     * Takes effect only at the next parameter check in
     * maybeStartSchedulingParametersFromSubscription; readings already started keep running.
     */
    @Override
    public void stopScheduling() {
        isSchedulingStopped = true;
    }

    /**
     * Sets STARTING before scheduling, so calls that arrive before the first result queue their
     * work instead of being served. Failures to schedule are only logged.
     */
    private void startTimerTask() {
        try {
            mLock.lock();
            mState = CurrentStateOfLiveReadingsController.STARTING;
            mLock.unlock();
            checkLiveReadingsTimer = new Timer();
            checkLiveReadingsTimerTask = new CheckLiveReadingsTimerTask();
            checkLiveReadingsTimer.schedule(checkLiveReadingsTimerTask, 0, CHECK_LIVE_READING_TIME);
        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Failed to start live readings timer task");
            e.printStackTrace();
        }
    }

    /**
     * Public entry point: it runs the caller condition checks, and encryption follows the SDK
     * payload setting.
     */
    @Override
    public void startLiveReading(@NonNull LiveReadingId id, @IntRange(from=SANITY_CHECK_READING_TIME) int interval) {
        boolean encrypted = mSdk.isVehicleDataPayloadEncrypted();
        startLiveReading(id, interval, false, encrypted);
    }

    /**
     * @param intervalInMillis - in millisecond
     * @param initiatedInternally - true when scheduled by the SDK itself; the caller condition checks are skipped
     */
    private void startLiveReading(@NonNull LiveReadingId id, @IntRange(from=SANITY_CHECK_READING_TIME) int intervalInMillis, boolean initiatedInternally, boolean encrypted) {
        try {
            if(!initiatedInternally) {
                // A failed condition is reported as a LIVE_READINGS_ERROR notification, not
                // thrown.
                SDKException e = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.NOT_MANAGED_COLLECTION_MODE,
                        SDKExceptionUtils.Condition.NOT_APPLICATION_CONTROLLED_VDC_MODE,
                        SDKExceptionUtils.Condition.NOT_DURING_BINDING,
                        SDKExceptionUtils.Condition.NOT_DURING_FIRMWARE_UPDATE);
                if(e != null) {
                    postNotif(IEventsInterface.Event.LIVE_READINGS_ERROR, e);
                    return;
                }
            }

            logger.atDebug().log("Start live reading, id: {}, interval: {}, encrypted: {}", id, intervalInMillis, encrypted);
            // Any existing task for this id is removed first, so a restart replaces its interval.
            // Because this happens before the interval check, a rejected interval leaves the id
            // without a task while its earlier stored interval stays.
            removeTask(id.id);

            // For example, 100 ms is rejected with LIVE_READINGS_FREQUENCY_TOO_HIGH, while 175 ms
            // is accepted.
            if (intervalInMillis < SANITY_CHECK_READING_TIME) {
                logger.atInfo().log("Illegal interval value: ", intervalInMillis);
                postNotif(IEventsInterface.Event.LIVE_READINGS_FREQUENCY_TOO_HIGH, id);
                return;
            }
            mapLiveReadingsIntervals.put(id.id, intervalInMillis);

            mLock.lock();
            try {
                // STOPPED falls through into STARTED: the timer starts and the support check runs
                // at once. That check fails while no list has arrived, so
                // afterSupportedLiveReadingsUpdated creates the task later. In STARTING only the
                // stored interval matters.
                switch (mState) {
                    case STOPPED:
                        startTimerTask();
                    case STARTED:
                        if (isSupported(id.id))
                            createAndRunTask(id.id, intervalInMillis, encrypted);
                        break;
                }
            } finally {
                mLock.unlock();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks only the two mode conditions; binding and firmware update are not checked here,
     * unlike when starting.
     */
    @Override
    public void stopLiveReading(@NonNull LiveReadingId id) {

        SDKException e = SDKExceptionUtils.areSatisfiedOrReturnException(
                SDKExceptionUtils.Condition.NOT_MANAGED_COLLECTION_MODE,
                SDKExceptionUtils.Condition.NOT_APPLICATION_CONTROLLED_VDC_MODE
                );

        logger.atTrace().log("Trying to stop live reading ",id.id);

        if(e!=null) {
            postNotif(IEventsInterface.Event.LIVE_READINGS_ERROR,e);
            return;
        }

        // In STOPPED there is nothing scheduled, so the call returns without touching the maps.
        if (mState == CurrentStateOfLiveReadingsController.STOPPED)
            return;

        boolean wasStarted;

        mLock.lock();
        try {
            wasStarted = mapLiveReadingsIntervals.containsKey(id.id);
            if (wasStarted)
                mapLiveReadingsIntervals.remove(id.id);

        } finally {
            mLock.unlock();
        }
        logger.atTrace().log("Is going to remove live reading '{}' task: ", id.id, wasStarted);

        // Once the last stored reading is gone, the timer stops and LIVE_READINGS_STOPPED is
        // posted.
        if (wasStarted) {
            removeTask(id.id);
            if (mapLiveReadingsTasks.size() == 0 && mapLiveReadingsIntervals.isEmpty())
                onAllLiveReadingsStopped();
        }
    }

    /**
     * After the mode checks, clears intervals and tasks, stops the timer, posts
     * LIVE_READINGS_STOPPED and cancels queued normal priority dongle commands.
     */
    @Override
    public void stopAllLiveReadings() {
        SDKException e = SDKExceptionUtils.areSatisfiedOrReturnException(
                        SDKExceptionUtils.Condition.NOT_MANAGED_COLLECTION_MODE,
                        SDKExceptionUtils.Condition.NOT_APPLICATION_CONTROLLED_VDC_MODE);
        if(e!=null) {
            postNotif(IEventsInterface.Event.LIVE_READINGS_ERROR,e);
            return;
        }
        logger.atDebug().log("Stop all live readings.");
        clearAndStopLiveReadings();
    }

    /**
     * Requests one read whose result goes only to the callback. An id the dongle does not support
     * gets onSuccess(null) rather than an error.
     */
    @Override
    public void sampleLiveReading(@NonNull LiveReadingId id, final @NonNull TApiCallback<LiveReadingSample> callback) {
        logger.atDebug().log("Sample live reading, id: ", id);

        SDKException e = SDKExceptionUtils.areSatisfiedOrReturnException(SDKExceptionUtils.Condition.NOT_MANAGED_COLLECTION_MODE,
                SDKExceptionUtils.Condition.NOT_APPLICATION_CONTROLLED_VDC_MODE,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.VEHICLE_CONNECTED,
                SDKExceptionUtils.Condition.NOT_DURING_BINDING,
                SDKExceptionUtils.Condition.NOT_DURING_FIRMWARE_UPDATE);
        if(e!=null) {
            postNotif(IEventsInterface.Event.LIVE_READINGS_ERROR, e);
            return;
        }

        // In STOPPED or STARTING the request waits in listLiveReadings until the supported list
        // arrives and is served from there. Only STOPPED starts the timer. In STARTED it is
        // served at once.
        mLock.lock();
        try {
            switch (mState) {
                case STOPPED:
                    startTimerTask();
                case STARTING:
                    listLiveReadings.add(new SingleRunTask(id, callback));
                    break;
                case STARTED:
                    if (isSupported(id.id))
                        createAndRunSingleTask(id.id, callback);
                    else {
                        callback.onSuccess(null);
                    }
                    break;
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Acts only when both the SDK and the cached subscription report MANAGED. Each sampling
     * parameter becomes an internally started reading, which skips the caller condition checks.
     */
    @Override
    public void maybeStartSchedulingParametersFromSubscription() {
        logger.atDebug().log("Maybe start scheduling parameters from subscription.");

        if (mSdk.getCollectionMode() != SubscriptionCollectionMode.MANAGED) {
            logger.atDebug().log("Collection mode is not MANAGED. Skipping.");
            return;
        }

        Subscription app = mSdk.getSdkConfigurationRepo().getApplicationFromCache();

        if (app != null && app.getCollectionMode() != null && app.getCollectionMode() == SubscriptionCollectionMode.MANAGED) {
            logger.atDebug().log("Parameters scheduled by BE.");
            ObdDongleLiveItemTypeHolder pidHolder = mSdk.getObdDongleLiveItemTypeHolder();
            if (Utils.isNotEmpty(app.getSamplingParameters()) && pidHolder != null) {
                for (SamplingParameter param : app.getSamplingParameters()) {
                    // Checked once per parameter, so stopScheduling can halt the loop partway and
                    // leave the earlier parameters started.
                    if (isSchedulingStopped) {
                        logger.atWarning().log("Scheduling live readings stopped.");
                        return;
                    }

                    // Parameter ids unknown to the holder are logged and skipped.
                    LiveReadingId pid = mSdk.getObdDongleLiveItemTypeHolder().getValueById(param.parameter);
                    if (pid == null) {
                        logger.atWarning().log("Live reading value with id={} not found and won't be scheduled!", param.parameter);
                    } else {
                        // When a data-managed-by value is present, the SDK payload setting decides
                        // encryption; when it is absent, the reading is requested encrypted.
                        if (app.getDataManagedBy() != null) {
                            boolean encrypted = SDKApi.INSTANCE.isVehicleDataPayloadEncrypted();
                            // The interval is cast to int; values under 175 ms are then rejected
                            // by startLiveReading with a frequency notification.
                            startLiveReading(pid, (int) param.intervalInMillis, true, encrypted);
                        } else {
                            startLiveReading(pid, (int) param.intervalInMillis, true, true);
                        }
                    }
                }
            } else {
                logger.atInfo().log("Illegal empty data, parameters: {}, holder: {}", app.getSamplingParameters(), pidHolder);
            }
        }
    }

    /**
     * Intervals are cleared before tasks, so no list refresh can recreate a task. Then the state
     * becomes STOPPED and normal priority commands already queued are cancelled. Stops,
     * disconnection, binding, firmware and license changes all use this path.
     */
    private void clearAndStopLiveReadings() {
        mapLiveReadingsIntervals.clear();
        removeAllTasks();
        onAllLiveReadingsStopped();
        SDKApi.INSTANCE.getSamplingScheduler().cancellAll(DongleCommandQueue.QueueType.NORMAL_PRIORITY);
    }

    /**
     * In STARTED the cached list is returned; in every other state the callback waits for the next
     * timer result. Errors from the binding or firmware checks go to the callback.
     */
    @Override
    public void getAvailableLiveReading(@NonNull final TApiCallback<Map<LiveReadingId, Boolean>> callback) {
        logger.atTrace().log("Getting available live readings.");

        if(!SDKExceptionUtils.areSatisfiedOrCallOnError(callback, SDKExceptionUtils.Condition.NOT_DURING_BINDING, SDKExceptionUtils.Condition.NOT_DURING_FIRMWARE_UPDATE))
            return;

        Map<LiveReadingId, Boolean> ret=null;
        mLock.lock();
        try {
            switch (mState) {
                case STOPPED:
                    availableLRcallbacks.add(callback);
                    startTimerTask();
                    break;
                case STARTED:
                    // After a license change the cached list is not returned. The timer restarts
                    // so the list is fetched again, and the flag is reset.
                    if (licenseIsChanged){
                        stopTimerTask();
                        licenseIsChanged = false;
                        availableLRcallbacks.add(callback);
                        startTimerTask();
                    } else {
                        ret = asSafeCopy(mapSupportedLiveReadings);
                    }
                    break;
                default:
                    availableLRcallbacks.add(callback);
                    break;
            }
        }finally {
            mLock.unlock();
        }
        // The callback runs after the lock is released, on the caller's thread, with a copy of the
        // list.
        if(ret!=null) {
            callback.onSuccess(ret);
        }
    }

    /**
     * STOPPED means no timer, STARTING means a timer is scheduled but no list has arrived yet, and
     * STARTED means a list has arrived.
     */
    enum CurrentStateOfLiveReadingsController {
        STOPPED, STARTING, STARTED
    }

    /**
     * Moves from STOPPED to STARTING in startTimerTask, from STARTING to STARTED on the timer's
     * first success, and back to STOPPED in onAllLiveReadingsStopped.
     */
    private CurrentStateOfLiveReadingsController mState;

    /**
     * LOCALLY_SCHEDULED enables the car-stop resampling of missed readings in onCarStopped.
     */
    private final CollectionMode mMode;

    /**
     * Runs on the timer's thread. While the device is disconnected, binding or installing
     * firmware, it only logs, so the state stays STARTING and queued callers wait for a later run.
     */
    private class CheckLiveReadingsTimerTask extends TimerTask {
        @Override
        public void run() {
            logger.atDebug().log("Checking live readings timer task.");
            if (mSdk.getSamplingScheduler().isConnectedToDevice() && !mSdk.isBindingInProgress() && !mSdk.isFirmwareInstallationInProgress())
                vehicleRepository.getAvailableLiveReadingParsed(new TApiCallback<Map<LiveReadingId, Boolean>>() {
                    @Override
                    public void onSuccess(Map<LiveReadingId, Boolean> obj) {

                        mLock.lock();
                        try {
                            // The whole map is replaced by a copy under the lock; the notification
                            // gets its own HashMap.
                            mapSupportedLiveReadings = asSafeCopy(obj);
                            postNotif(IEventsInterface.Event.AVAILABLE_LIVE_READINGS_RECEIVED, new HashMap<>(obj));
                            switch (mMode) {
                                case LOCALLY_SCHEDULED:
                                    if (mState == CurrentStateOfLiveReadingsController.STARTED)
                                    {
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // STARTED is set before afterSupportedLiveReadingsUpdated runs, so the
                            // tasks it creates exist in the started state and later calls are
                            // served directly.
                            mState = CurrentStateOfLiveReadingsController.STARTED;
                            afterSupportedLiveReadingsUpdated();
                            notifyAvailableLiveReadingsCallbacks(obj);
                        }
                        finally {
                            mLock.unlock();
                        }
                    }

                    // Every queued caller gets the same copy, and then the list is cleared. It
                    // runs while mLock is held.
                    private void notifyAvailableLiveReadingsCallbacks(Map<LiveReadingId, Boolean> obj) {
                        if(availableLRcallbacks != null && availableLRcallbacks.size() >0) {
                            Map<LiveReadingId, Boolean> anotherCopy = asSafeCopy(obj);
                            for (TApiCallback<Map<LiveReadingId, Boolean>> v : availableLRcallbacks) {
                                v.onSuccess(anotherCopy);
                            }
                            availableLRcallbacks.clear();
                        }
                    }

                    // The state is left unchanged and the timer keeps running, so the next run, a
                    // minute later, tries again. Callers that were waiting fail with this error.
                    @Override
                    public void onError(Throwable err) {
                        postNotif(IEventsInterface.Event.LIVE_READINGS_ERROR, err);
                        logger.atWarning().withCause(err).log("Error during getting available live readings:.");
                        mLock.lock();
                        try {
                            if (availableLRcallbacks != null && availableLRcallbacks.size() > 0) {
                                for (TApiCallback<Map<LiveReadingId, Boolean>> v : availableLRcallbacks) {
                                    v.onError(err);
                                }
                                availableLRcallbacks.clear();
                            }
                        } finally {
                            mLock.unlock();
                        }
                    }
                });
            else
                logger.atDebug().log("Live readings timer task not started.");
        }
    }

    /**
     * Stops the timer and sets STOPPED under the lock; the notification is posted after the lock
     * is released.
     */
    private void onAllLiveReadingsStopped() {
        logger.atDebug().log("On all live readings stopped. Stopping timer and posting notification.");
        mLock.lock();
        try {
            stopTimerTask();
            mState = CurrentStateOfLiveReadingsController.STOPPED;
        } finally {
            mLock.unlock();
        }
        postNotif(IEventsInterface.Event.LIVE_READINGS_STOPPED);
    }

    /**
     * Cancels both the task and the timer; the null checks cover a timer that was never started.
     * The state is not changed here.
     */
    private void stopTimerTask() {

        if (checkLiveReadingsTimerTask != null) checkLiveReadingsTimerTask.cancel();
        if (checkLiveReadingsTimer != null) checkLiveReadingsTimer.cancel();

    }

    /**
     * Unschedules each task by its getLRId name, then clears the map. Intervals are untouched, so
     * a later refresh can recreate the tasks unless a caller has cleared the intervals first.
     */
    private void removeAllTasks() {
        logger.atDebug().log("Removing all tasks.");

        mLock.lock();
        try {
            if (mapLiveReadingsTasks != null) {
                for (Integer key : mapLiveReadingsTasks.keySet()) {
                    liveReadingScheduler.removeTask(getLRId(key));
                }
                mapLiveReadingsTasks.clear();

            }
        }finally {
            mLock.unlock();
        }
    }

    /**
     * Does nothing when the id has no task.
     */
    private void removeTask(int liveReading) {
        mLock.lock();
        try {
            if (mapLiveReadingsTasks != null && mapLiveReadingsTasks.containsKey(liveReading)) {
                liveReadingScheduler.removeTask(getLRId(liveReading));
                mapLiveReadingsTasks.remove(liveReading);
            }
        }finally {
            mLock.unlock();
        }
    }

    /**
     * Builds a scheduler task that repeats a GetLiveReadingRequest at the interval and records it
     * in the map; addTask must follow for it to run.
     */
    private LiveReadingScheduler.LiveReadingScheduledTask createTask(int liveReadingId, int intervalInMillis, boolean encrypted) {
        LiveReadingScheduler.LiveReadingScheduledTask task = liveReadingScheduler.createScheduleTask(
                getLRId(liveReadingId),
                intervalInMillis,
                GetLiveReadingRequest.create(liveReadingId, encrypted));
        mapLiveReadingsTasks.put(liveReadingId, task);
        return task;
    }

    /**
     * Posts LIVE_READINGS_STARTED when this becomes the only task, that is, the first running
     * reading. Each add reruns the sanity check over all tasks.
     */
    private void createAndRunTask(int liveReading, int interval, boolean encrypted) {
        logger.atDebug().log("Create and run task, id: {}, interval: {}, encrypted: {}.", liveReading, interval, encrypted);
        LiveReadingScheduler.LiveReadingScheduledTask task = createTask(liveReading, interval, encrypted);
        liveReadingScheduler.addTask(task);
        if (mapLiveReadingsTasks.size() == 1)
            postNotif(IEventsInterface.Event.LIVE_READINGS_STARTED);
        doSanityCheck();
    }

    /**
     * Queues one GetLiveReadingRequest only while connected; when not connected it returns without
     * calling the callback. A valid response becomes a sample, and anything else becomes a
     * READ_FAILURE error.
     */
    private void createAndRunSingleTask(int liveReading, final @NonNull TApiCallback<LiveReadingSample> callback) {
        logger.atDebug().log("Create and run single task, id: ", liveReading);
        if (mSdk.getSamplingScheduler().isConnectedToDevice()) {
            mSdk.getSamplingScheduler().queue(GetLiveReadingRequest.create(liveReading),
                    (response, code, request) -> {
                        GetLiveReadingResponse liveResponse = DongleCommunicationUtils.isValidResponse(response, code, GetLiveReadingResponse.class);
                        if (liveResponse != null) {
                            callback.onSuccess(createLiveReadingObject(liveResponse));
                        } else {
                            callback.onError(LiveReadingError.READ_FAILURE.causedBy(DongleCommandError.createUnexpectedDeviceResponse(EDongleCommand.GET_LIVE_READING, response, code)));
                        }
                    });
        }
    }

    /**
     * Sends dongle traffic to the two parsers and turns connection, binding and firmware events
     * into pause, clear and resume steps.
     */
    @Override
    public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {
        switch (event) {
            case DONGLE_WRITE:
                onDongleWrite(msg);
                break;
            case DONGLE_READ:
                onDongleRead(msg);
                break;
            case DONGLE_STATE_DISCONNECTED:
                // Disconnection pauses the scheduler and drops every reading and interval, so
                // readings must be started again after reconnecting.
                pauseCurrentLiveReadings(DongleCommandQueue.CancelProcess.DISCONNECTION);
                clearAndStopLiveReadings();
                break;
            case DONGLE_STATE_CONNECTED:
                // Re-enables the subscription scheduling loop after an earlier stopScheduling.
                isSchedulingStopped = false;
                break;
            case DONGLE_NOT_CONFIGURED:
            case DONGLE_CONFIGURED:
                if (isFirmwareUpdateTriggered) {
                    logger.atWarning().log("Firmware update is in progress. Cannot resume live readings task.");
                    return;
                }

                // The scheduler resumes only after the dongle reports it is not in bootloader
                // mode; if the check fails, it stays paused.
                vehicleRepository.isInBootloader(new TApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean isInBootloader) {
                        if (!isInBootloader) {
                            resumeCurrentLiveReadings();
                        } else {
                            logger.atWarning().log("Dongle connected in bootloader mode. Cannot resume live readings task");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        logger.atError().log("Cannot determine if dongle is in bootloader mode.");
                    }
                });


                break;
            case BINDING_STARTED:
                logger.atDebug().log("Binding/Pre-binding started.");
                isBindingTriggered = true;
                pauseCurrentLiveReadings(DongleCommandQueue.CancelProcess.BINDING);
                clearAndStopLiveReadings();
                if(event == IEventsInterface.Event.BINDING_STARTED) {
                    wasStartedBeforeBinding = mState != CurrentStateOfLiveReadingsController.STOPPED;
                    stopTimerTask();
                }
                break;

            case BINDING_FINISHED:
            case BINDING_STOPPED:
                logger.atDebug().log("Binding/Pre-binding finished.");
                isBindingTriggered = false;
                // Resumes the scheduler, but the readings cleared when binding started are not
                // restored here; only the timer may restart.
                resumeCurrentLiveReadings();
                if((event == IEventsInterface.Event.BINDING_FINISHED || event == IEventsInterface.Event.BINDING_STOPPED)&& wasStartedBeforeBinding) {
                    startTimerTask();
                    wasStartedBeforeBinding = false;
                }
                break;
            case FIRMWARE_INSTALLATION_STARTED:
                logger.atDebug().log("Firmware installation started. Pausing live readings.");
                // The flag blocks resuming on configuration events until the installation ends.
                isFirmwareUpdateTriggered = true;
                pauseCurrentLiveReadings(DongleCommandQueue.CancelProcess.FIRMWARE_UPDATE);
                clearAndStopLiveReadings();
                break;

            case FIRMWARE_INSTALLATION_FINISHED:
            case FIRMWARE_INSTALLATION_ERROR:
                logger.atDebug().log("Firmware installation ended. Resuming live readings.");
                isFirmwareUpdateTriggered = false;
                // Both success and error resume the scheduler; the readings cleared when
                // installation started are not restored.
                resumeCurrentLiveReadings();
                break;
        }
    }

    /**
     * Only byte-array messages that map to a GetLiveReadingRequest update lastLiveReadingId; all
     * others are ignored.
     */
    private void onDongleWrite(Object msg) {
        if (msg == null || !(msg instanceof byte[])) return;
        DongleRequest dongleRequest = VehicleDataMapper.getRequest((byte[]) msg);
        if (dongleRequest != null && dongleRequest instanceof GetLiveReadingRequest) {
            lastLiveReadingId = ((GetLiveReadingRequest) dongleRequest).liveReadingID;
        }
    }

    /**
     * Parses each raw dongle read. An OK live reading response becomes a LIVE_READINGS_RECEIVED
     * notification, which is how scheduled results reach listeners.
     */
    private void onDongleRead(Object msg) {
        if (msg == null || !(msg instanceof byte[])) return;

        DongleResponse dongleResponse = DongleCommunicationUtils.toDongleResponse((byte[]) msg);
        if (dongleResponse != null) {
            if (dongleResponse.cmd == EDongleCommand.GET_LIVE_READING && dongleResponse instanceof GetLiveReadingResponse) {
                GetLiveReadingResponse lrresponse = (GetLiveReadingResponse) dongleResponse;
                LiveReadingSampleInternal liveReadingSampleInternal;
                switch (dongleResponse.response) {
                    case OK:
                        // An OK response without a record posts nothing.
                        if (lrresponse.liveReadingRecord != null) {
                            if (!lrresponse.liveReadingRecord.encrypted) {
                                liveReadingSampleInternal = createLiveReadingObject(lrresponse);
                                postNotif(IEventsInterface.Event.LIVE_READINGS_RECEIVED, liveReadingSampleInternal);
                            } else {
                                liveReadingSampleInternal = createLiveReadingEncryptedObject(lrresponse);
                                postNotif(IEventsInterface.Event.LIVE_READINGS_RECEIVED, liveReadingSampleInternal);
                            }
                        }
                        break;
                    // Busy, not logged on, no config loaded and pending responses are dropped
                    // silently; only an unknown code is logged.
                    case BusyRepeatRequest:
                        break;
                    case NoResponse:
                    case NotAvailable:
                        // remembered and sampled again in onCarStopped
                        logger.atDebug().log("Missed sample, response: {}, lastLiveReadingId: {}", dongleResponse, lastLiveReadingId);
                        mLock.lock();
                        try {
                            missedLiveReadings.add(lastLiveReadingId);
                        }finally {
                            mLock.unlock();
                        }
                        break;
                    case NotLoggedOn:
                        break;
                    case NoDiagConfigLoaded:
                        break;
                    case ResponsePending:
                        break;
                    default: {
                        IllegalStateException ex = new IllegalStateException("Unexpected response: " + dongleResponse.response);
                        logger.atWarning().withCause(ex).log("Unexpected dongle response.");
                        break;
                    }
                }
            }
        }
    }


    // pauses the scheduled live readings; the process argument is not used
    public void pauseCurrentLiveReadings(DongleCommandQueue.CancelProcess process) {
        liveReadingScheduler.pauseLiveReadings();
    }

    // resumes the scheduled live readings
    public void resumeCurrentLiveReadings() {
        liveReadingScheduler.resumeLiveReadings();
    }

    private void postNotif(IEventsInterface.Event event) {
        postNotif(event,null);
    }

    /**
     * Every event goes to the SDK; only received samples are left out of the debug log.
     */
    private void postNotif(IEventsInterface.Event event, Object msg) {
        if (event != null && event != IEventsInterface.Event.LIVE_READINGS_RECEIVED)
            logger.atDebug().log("Posting notification: ", event);

        mSdk.postNotification(event,msg);
    }

    // Posts LIVE_READINGS_FREQUENCY_TOO_HIGH when the summed read time of all tasks within the longest interval
    // exceeds that interval, at most once per SANITY_CHECK_TIME_BETWEEN_2_NOTIFS.
    private void doSanityCheck() {
        logger.atTrace().log("Starting sanity check.");
        long time = 0;
        long maxTime = 0;

        LiveReadingScheduler.LiveReadingScheduledTask[] values;
        // The tasks are copied out under the lock, so the arithmetic runs without holding it.
        mLock.lock();
        try {
            Collection<LiveReadingScheduler.LiveReadingScheduledTask> x = mapLiveReadingsTasks.values();
            values = x.toArray(new LiveReadingScheduler.LiveReadingScheduledTask[x.size()]);
        } finally {
            mLock.unlock();
        }
        for (LiveReadingScheduler.LiveReadingScheduledTask task : values) {
            long i = task.getIntervalInMillis();
            if (i > maxTime)
                maxTime = i;
        }

        logger.atDebug().log("Max interval: ", maxTime);

        // For example, intervals of 1000, 500 and 250 ms give 175 + 350 + 700 = 1225 ms of reads
        // in 1000 ms, which is above the maximum, so it posts. Integer division rounds down: 300
        // and 1000 ms give 3*175 + 175 = 700, so there is no notification.
        for (LiveReadingScheduler.LiveReadingScheduledTask task : values) {
            time += ((maxTime / task.getIntervalInMillis()) * SANITY_CHECK_READING_TIME);
        }

        logger.atDebug().log("Total time: " + time);
        long now = AndroidUtils.getElapsedRealtime();
        if (time > maxTime && (now - lastSanityCheckNotif) > SANITY_CHECK_TIME_BETWEEN_2_NOTIFS) {
            postNotif(IEventsInterface.Event.LIVE_READINGS_FREQUENCY_TOO_HIGH);
            lastSanityCheckNotif = now;
        }
    }

    /**
     * Scans the keys linearly for the numeric id and returns the mapped Boolean. It returns false
     * when the id is absent or no list has arrived. It synchronizes on the instance, not on mLock.
     */
    private synchronized boolean isSupported(int liveReadingId) {
        boolean supported = false;
        if (mapSupportedLiveReadings != null) {
            for (LiveReadingId id : mapSupportedLiveReadings.keySet()) {
                if (id.id == liveReadingId) {
                    supported = mapSupportedLiveReadings.get(id);
                    break;
                }
            }
        }
        return supported;
    }


    /**
     * The stored intervals are matched against the new list. Missing tasks are
     * created, and tasks for ids no longer supported are removed while their intervals are kept.
     */
    private synchronized void afterSupportedLiveReadingsUpdated() {
        if (Utils.isNotEmpty(mapLiveReadingsIntervals))
            for (Integer liveReading : mapLiveReadingsIntervals.keySet()) {
                if (isSupported(liveReading)) {
                    if (mapLiveReadingsTasks.get(liveReading) == null) {
                        // In MANAGED mode, encryption depends only on whether the data is managed by RVD.
                        boolean encrypted = mCollectionMode == SubscriptionCollectionMode.MANAGED
                                ? SDKApi.INSTANCE.getDataManagedBy() == SubscriptionDataManagedBy.RVD
                                : mSdk.isVehicleDataPayloadEncrypted();
                        createAndRunTask(liveReading, mapLiveReadingsIntervals.get(liveReading), encrypted);
                    }
                } else {
                    removeTask(liveReading);
                }
            }
        // Queued one-shot samples are served in arrival order: supported ids are read, and the
        // others are answered with null.
        for (SingleRunTask entity : listLiveReadings) {
            if (isSupported(entity.id.id))
                createAndRunSingleTask(entity.id.id, entity.callback);
            else
                entity.callback.onSuccess(null);
        }
        listLiveReadings.clear();
    }

    /**
     * Only in LOCALLY_SCHEDULED mode: each missed id that is still supported is queued once with
     * no callback, then the set is emptied, which also drops unsupported ids. In other modes the
     * set is left as it is.
     */
    @Override
    public void onCarStopped() {
        mLock.lock();
        try {
            logger.atTrace().log("On car stopped, missed readings: ", missedLiveReadings);
            if (Utils.isNotEmpty(missedLiveReadings) && mMode == CollectionMode.LOCALLY_SCHEDULED) {
                for (int id : missedLiveReadings) {
                    //one sample of live reading in car stop
                    if (isSupported(id)) {
                        mSdk.getSamplingScheduler().queue(GetLiveReadingRequest.create(id), null);
                    }
                }

                missedLiveReadings.clear();
            }
        }finally {
            mLock.unlock();
        }

    }

    /**
     * Pairs a requested id with its callback while the request waits in listLiveReadings.
     */
    public class SingleRunTask {
        final LiveReadingId id;
        final TApiCallback<LiveReadingSample> callback;
        SingleRunTask(LiveReadingId id, final @NonNull TApiCallback<LiveReadingSample> callback) {
            this.id = id;
            this.callback = callback;
        }
    }
}
