/*
 * Runs periodic and one-shot vehicle live readings from a connected dongle through a small
 * STOPPED, STARTING and STARTED state machine. Start requests are first stored as reading id to
 * interval entries. A Timer task then asks the vehicle repository for the supported-readings map,
 * once at once and then every minute. Each successful answer moves the state to STARTED, schedules
 * or drops stored readings, runs queued one-shot samples and answers waiting availability
 * callbacks, depending on the collection mode. Dongle, binding and firmware events reaching
 * onNotification pause or resume sampling, turn raw dongle reads into sample notifications and
 * record missed samples, which onCarStopped queues again. The maps shared with the timer thread
 * are held under mLock.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.processing;

import android.content.Context;
import android.support.annotation.GuardedBy;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.DataManagedBy;
import com.solraria.rvd.mobile_sdk.DonglePID;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.IEventsInterface.Event;
import com.solraria.rvd.mobile_sdk.ISDKApi;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.R;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.LiveReadingSampleInternal;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.VehicleDataMapper;
import com.solraria.rvd.mobile_sdk.internal.logic.data.DongleText;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleLiveItemTypeHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.data.ObdDongleUnitsHolder;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetLiveReadingRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetLiveReadingResponse;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logs.notifications.EventDispatcher;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.StreamUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.LiveReadingsController;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.ScheduleTask;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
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

import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.AVAILABLE_LIVE_READINGS_RECEIVED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.BINDING_FINISHED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.BINDING_STOPPED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LIVE_READINGS_ERROR;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LIVE_READINGS_FREQUENCY_TOO_HIGH;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LIVE_READINGS_RECEIVED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LIVE_READINGS_STARTED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LIVE_READINGS_STOPPED;
import static com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.Condition.DEVICE_CONNECTED;
import static com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.Condition.NOT_APPLICATION_CONTROLLED_VDC_MODE;
import static com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.Condition.NOT_DURING_BINDING;
import static com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.Condition.NOT_DURING_FIRMWARE_UPDATE;
import static com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.Condition.NOT_MANAGED_COLLECTION_MODE;
import static com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils.Condition.VEHICLE_CONNECTED;

/**
 * LiveReadingsController implementation.
 */
public class LiveReadingsControllerImpl implements IEventsInterface.IEventListener, LiveReadingsController {
    private static final String TAG = "VEHD";

    /**
     * Period of the availability check in milliseconds, as passed to Timer.schedule: 1 * 60 * 1000
     * = 60000.
     */
    private static final int CHECK_LIVE_READING_TIME = 1 * 60 * 1000;
    /**
     * Smallest accepted sampling interval, in the units of the intervals passed to
     * startLiveReading. doSanityCheck also uses it as the assumed cost of one reading.
     */
    private static final long SANITY_CHECK_READING_TIME = 175L;
    private static final boolean DEV_ADVANCE_LOG = false;
    /**
     * Minimum gap between two LIVE_READINGS_FREQUENCY_TOO_HIGH notifications from doSanityCheck,
     * compared against AndroidUtils.getElapsedRealtime differences.
     */
    private static final long SANITY_CHECK_TIME_BETWEEN_2_NOTIFS = 500;

    private SDKApi mSdk;
    private VehicleDataRepository vehicleRepository;
    private Timer checkLiveReadingsTimer;
    private CheckLiveReadingsTimerTask checkLiveReadingsTimerTask;

    /**
     * Requested interval per reading id. It is stored even while the reading cannot be scheduled
     * yet, so afterSupportedLiveReadingsUpdated can schedule it once a check reports it as
     * supported.
     */
    private Map<Integer, Integer> mapLiveReadingsIntervals;

    /**
     * Latest supported-readings map, replaced by a copy on each successful check. It is empty
     * until then, so isSupported answers false before the first check.
     */
    @GuardedBy("mLock") private Map<DonglePID, Boolean> mapSupportedLiveReadings;
    /**
     * Scheduled task per reading id. Its size decides when LIVE_READINGS_STARTED is posted and, in
     * stopLiveReading, when everything counts as stopped.
     */
    @GuardedBy("mLock") private Map<Integer, ScheduleTask> mapLiveReadingsTasks;
    /**
     * Reading ids whose request got a NotAvailable or NoResponse answer; as a set, repeated misses
     * of one id are kept once.
     */
    @GuardedBy("mLock") private Set<Integer> missedLiveReadings;

    /**
     * One-shot sample requests that arrived before the first successful check. They are drained in
     * afterSupportedLiveReadingsUpdated for the application-controlled device-controlled case.
     */
    private List<SingleRunTask> listLiveReadings;
    /**
     * Callbacks waiting for the supported-readings map. After the next check they all get its
     * result or its error and the list is cleared.
     */
    private List<TApiCallback<Map<DonglePID, Boolean>>> availableLRcallbacks;

    private Context mCtx;
    private final ISDKApi.VDCMode mMode;
    private final ReentrantLock mLock = new ReentrantLock();

    /**
     * Static, so it is shared by all instances. Both the constructor and setLicenseIsChanged
     * overwrite it, and the last write wins.
     */
    private static CollectionMode mCollectionMode;

    /**
     * Id of the last GetLiveReadingRequest seen being written to the dongle. A missed response is
     * recorded against this id.
     */
    private int lastLiveReadingId;
    /**
     * STOPPED means no checker timer. STARTING means a timer was started but no check has
     * succeeded since. STARTED is set only after a successful check.
     */
    private State mState;

    /**
     * The only transitions are: startTimerTask sets STARTING, a successful check sets STARTED, and
     * onAllLiveReadingsStopped sets STOPPED.
     */
    enum State {
        STOPPED, STARTING, STARTED,
    }

    private static DataManagedBy mDataManagedBy;
    /**
     * May be null; getAvailableLiveReading treats null like false. When it is true, the next call
     * in STARTED reruns the check and resets it to false.
     */
    private static Boolean licenseIsChanged;

    /**
     * Elapsed-realtime value of the last frequency notification; it starts at 0.
     */
    private long lastSanityCheckNotif;

    /**
     * Set by FIRMWARE_INSTALLATION_STARTED and cleared by its error or finished events. While set,
     * DONGLE_STATE_CONNECTED does not resume sampling.
     */
    private boolean isFirmwareUpdateTriggered;
    private boolean isBindingTriggered;
    /**
     * Records whether a checker timer was active when BINDING_STARTED arrived, so BINDING_FINISHED
     * or BINDING_STOPPED start it again.
     */
    private boolean wasStartedBeforeBinding;

    /**
     * Pairs a reading with the callback of a one-shot sample requested before the
     * supported-readings map was known.
     */
    public class SingleRunTask {
        final DonglePID id;
        final TApiCallback<LiveReadingSample> callback;

        SingleRunTask(DonglePID id, TApiCallback<LiveReadingSample> callback) {
            this.id = id;
            this.callback = callback;
        }
    }

    /**
     * Starts in STOPPED with no timer. The instance is registered for dongle, binding and firmware
     * events here and stays registered until onDestroy.
     */
    public LiveReadingsControllerImpl(Context ctx, SDKApi sdk, ISDKApi.VDCMode mode, CollectionMode collectionMode) {
        mSdk = sdk;
        mCtx = ctx;
        vehicleRepository = sdk.getVehicleDataRepo();
        mMode = mode;
        mState = State.STOPPED;
        mCollectionMode = collectionMode;

        mapSupportedLiveReadings = new HashMap<>();
        mapLiveReadingsTasks = new HashMap<>(4);
        mapLiveReadingsIntervals = new HashMap<>(4);
        missedLiveReadings = new HashSet<>(2);

        // Takes over a binding that is already running, since its BINDING_STARTED event arrived
        // before this listener existed.
        isBindingTriggered = sdk.getBindingProcessStatus().inProgress;
        listLiveReadings = new ArrayList<>(8);
        availableLRcallbacks = new ArrayList<>(2);

        MobileLogger.t(TAG, "registering event listener");
        mSdk.getNotificationManager().addEventListener(this, EventDispatcher.Subscriber.LIB,
                IEventsInterface.EventType.DONGLE,
                IEventsInterface.EventType.BINDING, IEventsInterface.EventType.FIRMWARE_INSTALLATION);
    }

    /**
     * Loads the DongleText table once from a raw resource, read as UTF-8. Once DongleText reports
     * itself initialised, later calls do nothing. A read or parse failure is posted as
     * LIVE_READINGS_ERROR and logged. A null context only logs.
     */
    public static void maybeInitLiveReadingsMap(Context ctx) {
        if (ctx != null) {
            if (!DongleText.INSTANCE.isInited()) {
                InputStream is = ctx.getResources().openRawResource(R.raw.obd_dongle_text2);
                try {
                    DongleText.INSTANCE.init(StreamUtils.streamToString(is, "UTF-8"));
                } catch (Exception e) {
                    SDKApi.INSTANCE.postNotification(LIVE_READINGS_ERROR, e);
                    MobileLogger.w(TAG, "Error during DongleText initialization: " + e.getMessage());
                }
            }
        } else {
            MobileLogger.i(TAG, "Empty context while initializing live readings map.");
        }
    }

    /**
     * Name under which a reading's task is kept in the sampling scheduler; for example, id 12
     * gives "LiveReadingTask_12". Creating and removing a task must use the same name.
     */
    private static String getLRId(int id) {
        return "LiveReadingTask_" + id;
    }

    /**
     * Copies the entries into a LinkedHashMap in the source's iteration order; null gives an empty
     * map. Callers get copies, so changes to them do not reach mapSupportedLiveReadings.
     */
    private static Map<DonglePID, Boolean> asSafeCopy(@Nullable Map<DonglePID, Boolean> map) {
        Map<DonglePID, Boolean> ret = new LinkedHashMap<>(map != null && map.size() != 0 ? map.size() : 0);

        if (map != null) {
            for (DonglePID key : map.keySet()) {
                ret.put(key, map.get(key));
            }
        }
        return ret;
    }

    /**
     * The reading's DonglePID comes from the record's id through the SDK's item-type holder. The
     * timestamp is the current time in milliseconds. The value is the record's string form, with
     * its units and a flag for whether those units mean "no unit".
     */
    public static LiveReadingSampleInternal createLiveReadingObject(GetLiveReadingResponse response) {
        DonglePID liveReadingID = SDKApi.INSTANCE.getObdDongleLiveItemTypeHolder()
                .getValueById(response.liveReadingRecord.liveReadingID);
        return new LiveReadingSampleInternal(liveReadingID, new Date().getTime(),
                response.liveReadingRecord.getValueAsString(),
                response.liveReadingRecord.units,
                ObdDongleUnitsHolder.isValueWithoutUnit(response.liveReadingRecord.units),
                response.params, false);
    }

    /**
     * An encrypted sample has no PID, value or units; it keeps only the timestamp and the response
     * params, with both flags set to true.
     */
    public static LiveReadingSampleInternal createLiveReadingEncryptedObject(GetLiveReadingResponse response) {
        return new LiveReadingSampleInternal(null, new Date().getTime(), null, null, true, response.params, true);
    }

    public static Boolean isLicenseIsChanged() {
        return licenseIsChanged;
    }

    /**
     * Besides storing the flag, it refreshes the static collection mode and data owner from the
     * SDK singleton, so later scheduling decisions use the current values.
     */
    public static void setLicenseIsChanged(Boolean licenseIsChanged) {
        SDKApi sdkApi = SDKApi.INSTANCE;
        LiveReadingsControllerImpl.mCollectionMode = sdkApi.getCollectionMode();
        LiveReadingsControllerImpl.mDataManagedBy = sdkApi.getDataManagedBy();
        LiveReadingsControllerImpl.licenseIsChanged = licenseIsChanged;
    }

    /**
     * Cancels the checker timer and unregisters this listener.
     */
    @Override
    public void onDestroy() {
        MobileLogger.t(TAG, "onDestroy");
        stopTimerTask();
        mSdk.removeNotificationListener(this);
    }

    /**
     * Sets STARTING under mLock. Callers that already hold mLock lock it again, which the
     * ReentrantLock allows. A new Timer is created each time because a cancelled Timer cannot
     * schedule again. The first check runs with no delay, then every CHECK_LIVE_READING_TIME.
     */
    private void startTimerTask() {
        try {
            mLock.lock();
            mState = State.STARTING;
            mLock.unlock();
            checkLiveReadingsTimer = new Timer();
            checkLiveReadingsTimerTask = new CheckLiveReadingsTimerTask();
            // delay in milliseconds
            checkLiveReadingsTimer.schedule(checkLiveReadingsTimerTask, 0, CHECK_LIVE_READING_TIME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts/modifies live reading.
     *
     * @param id       id of live reading
     * @param interval sampling interval of the live reading
     */
    @Override
    public void startLiveReading(@NonNull final DonglePID id, @IntRange(from = SANITY_CHECK_READING_TIME) final int interval) {
        // Public entry: the managed-mode, VDC-mode, binding and firmware conditions are checked,
        // and an unencrypted reading is requested.
        startLiveReading(id, interval, false);
    }

    /**
     * With internal set to true, the condition checks are skipped; managed scheduling uses this
     * path.
     */
    public void startLiveReading(@NonNull final DonglePID id, @IntRange(from = SANITY_CHECK_READING_TIME) final int interval,
                                 final boolean internal) {
        startLiveReading(id, interval, internal, false);
    }

    /**
     * Interval is checked after the old task is removed. In STOPPED the timer is only started, and
     * the task is created by the first successful check. In STARTING nothing more is done, because
     * that pending check picks the interval up from mapLiveReadingsIntervals. When the task is
     * created later by afterSupportedLiveReadingsUpdated, encryption is decided from the SDK's
     * data owner rather than from this argument.
     */
    private void startLiveReading(@NonNull final DonglePID id, @IntRange(from = SANITY_CHECK_READING_TIME) final int interval,
                                  final boolean internal, final boolean encrypted) {
        try {
            if (!internal) {
                SDKException exception = SDKExceptionUtils.areSatisfiedOrReturnException(NOT_MANAGED_COLLECTION_MODE,
                        NOT_APPLICATION_CONTROLLED_VDC_MODE,
                        NOT_DURING_BINDING,
                        NOT_DURING_FIRMWARE_UPDATE);
                // A failed condition is reported only as a LIVE_READINGS_ERROR notification;
                // nothing is thrown to the caller.
                if (exception != null) {
                    postNotif(LIVE_READINGS_ERROR, exception);
                    return;
                }
            }

            MobileLogger.d(TAG, "startLiveReading, id: " + id + ", interval: " + interval + ", encrypted: " + encrypted);

            // Removing first lets a repeated start with a new interval replace the running task
            // instead of adding a second one.
            removeTask(id.id);

            // For example, 100 is rejected with LIVE_READINGS_FREQUENCY_TOO_HIGH, while 175 is
            // accepted.
            if (interval < SANITY_CHECK_READING_TIME) {
                MobileLogger.i(TAG, "Illegal interval value: " + interval);
                postNotif(LIVE_READINGS_FREQUENCY_TOO_HIGH, id);
                return;
            }

            mapLiveReadingsIntervals.put(id.id, interval);

            // Makes sure the text table is ready before responses for this reading are turned into
            // samples.
            maybeInitLiveReadingsMap(mCtx);

            mLock.lock();
            try {
                switch (mState) {
                    case STOPPED:
                        startTimerTask();
                        break;
                    case STARTED:
                        // Readings not reported as supported keep only their stored interval, so a
                        // later check can schedule them.
                        if (isSupported(id.id)) {
                            createAndRunTask(id.id, interval, encrypted);
                        }
                        break;
                    default:
                        break;
                }
            } finally {
                mLock.unlock();
            }
        } catch (Exception e) {
            // Any exception here is only printed, and the caller gets no error notification.
            e.printStackTrace();
        }
    }

    /**
     * Stops all live reading tasks with given id.
     *
     * @param id of live reading
     */
    @Override
    public void stopLiveReading(@NonNull final DonglePID id) {
        // Unlike starting, stopping is allowed during binding and firmware updates.
        SDKException exception = SDKExceptionUtils.areSatisfiedOrReturnException(NOT_MANAGED_COLLECTION_MODE,
                NOT_APPLICATION_CONTROLLED_VDC_MODE);
        if (exception != null) {
            postNotif(LIVE_READINGS_ERROR, exception);
            return;
        }

        // In STOPPED there is neither a timer nor a task to stop, so nothing is posted.
        if (mState == State.STOPPED) {
            return;
        }

        boolean wasAdded;
        mLock.lock();
        try {
            // An id that was never started is ignored, and no notification is posted for it.
            wasAdded = mapLiveReadingsIntervals.containsKey(id.id);
            if (wasAdded) {
                mapLiveReadingsIntervals.remove(id.id);
            }
        } finally {
            mLock.unlock();
        }

        if (wasAdded) {
            removeTask(id.id);
            // When the last stored reading goes, the checker timer is stopped and the state
            // returns to STOPPED.
            if (mapLiveReadingsTasks.size() == 0 && mapLiveReadingsIntervals.isEmpty()) {
                onAllLiveReadingsStopped();
            }
        }
    }

    /**
     * Stops all possible live readings tasks.
     */
    @Override
    public void stopAllLiveReadings() {
        // Clears every stored interval and task, and posts LIVE_READINGS_STOPPED even if nothing
        // was running.
        SDKException exception = SDKExceptionUtils.areSatisfiedOrReturnException(NOT_MANAGED_COLLECTION_MODE,
                NOT_APPLICATION_CONTROLLED_VDC_MODE);
        if (exception != null) {
            postNotif(LIVE_READINGS_ERROR, exception);
            return;
        }

        MobileLogger.d(TAG, "stopAllLiveReadings");
        clearAndStopLiveReadings();
    }

    @Override
    public void sampleLiveReading(@NonNull final DonglePID id, @NonNull final TApiCallback<LiveReadingSample> callback) {
        MobileLogger.d(TAG, "sampleLiveReading, id: " + id);

        SDKException exception = SDKExceptionUtils.areSatisfiedOrReturnException(NOT_MANAGED_COLLECTION_MODE,
                NOT_APPLICATION_CONTROLLED_VDC_MODE,
                DEVICE_CONNECTED,
                VEHICLE_CONNECTED,
                NOT_DURING_BINDING,
                NOT_DURING_FIRMWARE_UPDATE);
        if (exception != null) {
            postNotif(LIVE_READINGS_ERROR, exception);
            return;
        }

        maybeInitLiveReadingsMap(mCtx);

        mLock.lock();
        try {
            switch (mState) {
                case STOPPED:
                case STARTING:
                    // Queued requests are run only by afterSupportedLiveReadingsUpdated in
                    // device-controlled collection mode with application-controlled VDC mode. A
                    // STARTING state already has a pending check, so only STOPPED starts the
                    // timer.
                    listLiveReadings.add(new SingleRunTask(id, callback));
                    if (mState == State.STOPPED) {
                        startTimerTask();
                    }
                    break;
                case STARTED:
                    if (isSupported(id.id)) {
                        createAndRunSingleTask(id.id, callback);
                    } else {
                        callback.onSuccess(null);
                    }
                    break;
            }
        } finally {
            mLock.unlock();
        }
    }

    @Override
    public void maybeStartSchedulingParametersFromSubscription() {
        MobileLogger.d(TAG, "maybeStartSchedulingParametersFromSubscription");

        if (mSdk.getCollectionMode() == CollectionMode.MANAGED) {
            ApplicationEntity app = mSdk.getSdkConfigurationRepo().getApplicationFromCache();
            if (app != null && app.getCollectionMode() != null && app.getCollectionMode() == CollectionMode.MANAGED) {
                MobileLogger.d(TAG, "Parameters scheduled by BE");

                ObdDongleLiveItemTypeHolder pidHolder = mSdk.getObdDongleLiveItemTypeHolder();
                // An empty parameter list or a missing PID holder schedules nothing and is only
                // logged.
                if (Utils.isNotEmpty(app.getSamplingParameters()) && pidHolder != null) {
                    for (ApplicationEntity.SamplingParameter param : app.getSamplingParameters()) {
                        DonglePID pid = mSdk.getObdDongleLiveItemTypeHolder().getValueById(param.parameter);
                        if (pid != null) {
                            if (app.getDataManagedBy() != null) {
                                boolean encrypted = app.getDataManagedBy() == DataManagedBy.RVD;
                                startLiveReading(pid, (int) param.interval, true, encrypted);
                            } else { // no data owner given: treat the data as encrypted
                                startLiveReading(pid, (int) param.interval, true, true);
                            }
                        }
                    }
                } else {
                    MobileLogger.i(TAG, "Illegal empty data, parameters: " + Arrays.toString(app.getSamplingParameters()) + ", holder: " + pidHolder);
                }
            }
        } else {
            MobileLogger.d(TAG, "Collection mode is not MANAGED. Skipping");
        }
    }

    /**
     * Intervals are cleared before tasks are removed, so a later availability check finds nothing
     * to schedule again.
     */
    private void clearAndStopLiveReadings() {
        mapLiveReadingsIntervals.clear();
        removeAllTasks();
        onAllLiveReadingsStopped();
    }

    /**
     * Gets available live readings from car.
     *
     * @param callback receives the map of {@link DonglePID} and their availability
     */
    @Override
    public void getAvailableLiveReading(@NonNull TApiCallback<Map<DonglePID, Boolean>> callback) {
        MobileLogger.t(TAG, "getAvailableLiveReading");

        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(callback,
                NOT_DURING_BINDING,
                NOT_DURING_FIRMWARE_UPDATE)) {
            return;
        }

        Map<DonglePID, Boolean> ret = null;
        mLock.lock();
        try {
            switch (mState) {
                case STOPPED:
                    availableLRcallbacks.add(callback);
                    startTimerTask();
                    break;
                case STARTED:
                    if (LiveReadingsControllerImpl.licenseIsChanged != null && LiveReadingsControllerImpl.licenseIsChanged) {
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
        } finally {
            mLock.unlock();
        }
        // The callback runs after mLock is released, so its code does not run while the lock is
        // held.
        if (ret != null) {
            callback.onSuccess(ret);
        }
    }

    /**
     * The timer is cancelled and the state set together under the lock; the notification is posted
     * after unlocking.
     */
    private void onAllLiveReadingsStopped() {
        MobileLogger.d(TAG, "onAllLiveReadingsStopped");
        mLock.lock();
        try {
            stopTimerTask();
            mState = State.STOPPED;
        } finally {
            mLock.unlock();
        }
        postNotif(LIVE_READINGS_STOPPED);
    }

    /**
     * Either object may still be null if no timer was ever started, so each one is checked before
     * it is cancelled.
     */
    private void stopTimerTask() {
        if (checkLiveReadingsTimerTask != null) {
            checkLiveReadingsTimerTask.cancel();
        }
        if (checkLiveReadingsTimer != null) {
            checkLiveReadingsTimer.cancel();
        }
    }

    /**
     * Removes all currently running tasks.
     */
    private void removeAllTasks() {
        MobileLogger.d(TAG, "removeAllTasks");
        mLock.lock();
        try {
            if (mapLiveReadingsTasks != null) {
                for (Integer key : mapLiveReadingsTasks.keySet()) {
                    mSdk.getSamplingScheduler().removeTask(getLRId(key));
                }
                mapLiveReadingsTasks.clear();
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Removes the scheduled task of the given live reading, if there is one.
     */
    private void removeTask(int liveReading) {
        mLock.lock();
        try {
            if (mapLiveReadingsTasks != null && mapLiveReadingsTasks.containsKey(liveReading)) {
                mSdk.getSamplingScheduler().removeTask(getLRId(liveReading));
                mapLiveReadingsTasks.remove(liveReading);
            }
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Creates an unencrypted task.
     */
    private ScheduleTask createTask(int id, int interval) {
        return createTask(id, interval, false);
    }

    /**
     * Only registers the task in mapLiveReadingsTasks, replacing any entry for the same id; the
     * caller must still add it to the scheduler.
     */
    private ScheduleTask createTask(int id, int interval, boolean encrypted) {
        ScheduleTask task = mSdk.getSamplingScheduler().createScheduleTask(getLRId(id), interval, GetLiveReadingRequest.create(id, encrypted));
        mapLiveReadingsTasks.put(id, task);
        return task;
    }

    private void createAndRunTask(int id, int interval) {
        createAndRunTask(id, interval, false);
    }

    /**
     * LIVE_READINGS_STARTED is posted only when this task is the only one in the map after
     * insertion, that is, the first running reading. Every new task then triggers a load check.
     */
    private void createAndRunTask(int id, int interval, boolean encrypted) {
        MobileLogger.d(TAG, "createAndRunTask, id: " + id + ", interval: " + interval + ", encrypted: " + encrypted);
        ScheduleTask task = createTask(id, interval, encrypted);
        mSdk.getSamplingScheduler().addTask(task);

        if (mapLiveReadingsTasks.size() == 1) {
            postNotif(LIVE_READINGS_STARTED);
        }
        doSanityCheck();
    }

    /**
     * The request is queued only while the scheduler is connected to the device. A response that
     * fails validation reaches the callback as a READ_FAILURE wrapping an
     * unexpected-device-response error for GET_LIVE_READING.
     */
    private void createAndRunSingleTask(int id, @NonNull final TApiCallback<LiveReadingSample> callback) {
        MobileLogger.d(TAG, "createAndRunSingleTask, id: " + id);

        if (mSdk.getSamplingScheduler().isConnectedToDevice()) {
            mSdk.getSamplingScheduler().queue(GetLiveReadingRequest.create(id), new IBTClient.WriteCallback() {
                @Override
                public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode code, @Nullable DongleRequest request) {
                    GetLiveReadingResponse liveResponse = DongleCommunicationUtils.isValidResponse(response,
                            code, GetLiveReadingResponse.class);
                    if (liveResponse != null) {
                        callback.onSuccess(createLiveReadingObject(liveResponse));
                    } else {
                        callback.onError(SDKExceptionCategory.LiveReadingErrorType.READ_FAILURE.addCauseAndGetSDKException(SDKExceptionCategory.DongleCommandErrorType
                                .createUnexpectedDeviceResponse(EDongleCommand.GET_LIVE_READING,
                                        response, code)));
                    }
                }
            });
        }
    }

    /**
     * Handles events.
     *
     * @param event Event type indicator
     * @param msg   Message body (optional)
     */
    @Override
    public void onNotification(@NonNull Event event, @Nullable Object msg) {
        switch (event) {
            case DONGLE_STATE_DISCONNECTED:
                // A disconnection pauses the scheduler's live readings but keeps all tasks, so a
                // later connection can resume them.
                pauseCurrentLiveReadings(SamplingScheduler.CancelProcess.DISCONNECTION);
                break;
            case DONGLE_STATE_CONNECTED:
                // Sampling resumes on connection only if no firmware update is flagged and the
                // repository reports that the dongle is not in bootloader mode. If that query
                // fails, sampling stays paused.
                if (isFirmwareUpdateTriggered) {
                    MobileLogger.w(TAG, "Firmware update is in progress. Cannot resume live readings task");
                    break;
                }
                vehicleRepository.isInBootloader(new TApiCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean obj) {
                        if (!obj) {
                            resumeCurrentLiveReadings();
                        } else {
                            MobileLogger.w(TAG, "Dongle connected in bootloader mode. Cannot resume live readings task");
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        MobileLogger.e(TAG, "Cannot determine if dongle is in bootloader mode.");
                    }
                });
                break;
            case DONGLE_READ:
                // Raw bytes are parsed into a response. Only GET_LIVE_READING responses are
                // handled here; other commands are ignored.
                if (msg != null && msg instanceof byte[]) {
                    DongleResponse response = DongleCommunicationUtils.toDongleResponse((byte[]) msg);
                    if (response == null) {
                        IllegalStateException ex = new IllegalStateException("Empty response");
                        MobileLogger.w(TAG, ex.getMessage(), ex);
                        postNotif(LIVE_READINGS_ERROR, ex);
                    } else {
                        switch (response.cmd) {
                            case GET_LIVE_READING:
                                if (response instanceof GetLiveReadingResponse) {
                                    GetLiveReadingResponse response2 = (GetLiveReadingResponse) response;
                                    switch (response.response) {
                                        case OK:
                                            // An OK answer without a record is dropped without any
                                            // notification.
                                            if (response2.liveReadingRecord != null) {
                                                if (!response2.liveReadingRecord.encrypted) {
                                                    postNotif(LIVE_READINGS_RECEIVED, createLiveReadingObject(response2));
                                                } else {
                                                    postNotif(LIVE_READINGS_RECEIVED, createLiveReadingEncryptedObject(response2));
                                                }
                                            }
                                            break;
                                        case NotAvailable:
                                        case NoResponse:
                                            // The miss is recorded against the id of the last
                                            // live-reading request written, so it relies on
                                            // lastLiveReadingId still naming that request.
                                            MobileLogger.d(TAG, "Missed sample, response: " + response + ", lastLiveReadingId: " + lastLiveReadingId);
                                            mLock.lock();
                                            try {
                                                missedLiveReadings.add(lastLiveReadingId);
                                            } finally {
                                                mLock.unlock();
                                            }
                                            break;
                                        // These answers are ignored here, without recording a miss
                                        // or posting an error.
                                        case BusyRepeatRequest:
                                        case ResponsePending:
                                        case NotLoggedOn:
                                            break;
                                        default:
                                            IllegalStateException ex = new IllegalStateException("Unexpected response: " + response.response);
                                            MobileLogger.w(TAG, ex.getMessage(), ex);
                                            postNotif(LIVE_READINGS_ERROR, ex);
                                            break;
                                    }
                                } else {
                                    String message = "Response is not instanceOf GetLiveReadingResponse";
                                    MobileLogger.w(TAG, message);
                                    postNotif(LIVE_READINGS_ERROR, message);
                                }
                                break;
                        }
                    }
                }
                break;
            case DONGLE_WRITE:
                // Tracks outgoing live-reading requests so that a later missed response can be
                // matched to a reading id.
                if (msg != null && msg instanceof byte[]) {
                    DongleRequest request = VehicleDataMapper.getRequest((byte[]) msg);
                    if (request != null && request instanceof GetLiveReadingRequest) {
                        lastLiveReadingId = ((GetLiveReadingRequest) request).liveReadingID;
                    }
                }
                break;
            case FIRMWARE_INSTALLATION_STARTED:
                MobileLogger.d(TAG, "Firmware installation started. Pausing live readings");
                isFirmwareUpdateTriggered = true;
                pauseCurrentLiveReadings(SamplingScheduler.CancelProcess.FIRMWARE_UPDATE);
                break;
            // Both the error and the finished events clear the firmware flag and resume sampling.
            case FIRMWARE_INSTALLATION_ERROR:
            case FIRMWARE_INSTALLATION_FINISHED:
                MobileLogger.d(TAG, "Firmware installation ended. Resuming live readings");
                isFirmwareUpdateTriggered = false;
                resumeCurrentLiveReadings();
                break;
            // Both events pause sampling. Only BINDING_STARTED also cancels the checker timer and
            // records whether it had been running, so pre-binding leaves the timer in place.
            case BINDING_PRE_BINDING_STARTED:
            case BINDING_STARTED:
                MobileLogger.d(TAG, "Binding/Pre-binding started");
                isBindingTriggered = true;
                pauseCurrentLiveReadings(SamplingScheduler.CancelProcess.BINDING);
                if (event == Event.BINDING_STARTED) {
                    wasStartedBeforeBinding = mState != State.STOPPED;
                    stopTimerTask();
                }
                break;
            case BINDING_PRE_BINDING_FINISHED:
            case BINDING_FINISHED:
            case BINDING_STOPPED:
                MobileLogger.d(TAG, "Binding/Pre-binding finished");
                isBindingTriggered = false;
                resumeCurrentLiveReadings();
                // Only a full binding finish or stop restarts the timer, and only if it ran
                // before. The restart sets STARTING, so new supported readings are fetched before
                // tasks are scheduled again.
                if ((event == BINDING_FINISHED || event == BINDING_STOPPED)
                    && wasStartedBeforeBinding) {
                    startTimerTask();
                    wasStartedBeforeBinding = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The cause is passed so the scheduler can tell why live readings were paused.
     */
    private void pauseCurrentLiveReadings(SamplingScheduler.CancelProcess process) {
        mSdk.getSamplingScheduler().setPauseAllLiveReadings(process, true);
    }

    /**
     * Resuming passes no cause and clears the pause whatever caused it.
     */
    private void resumeCurrentLiveReadings() {
        mSdk.getSamplingScheduler().setPauseAllLiveReadings(null, false);
    }

    /**
     * Each tick fetches the supported readings only when the device is connected and no binding or
     * firmware installation is running. Otherwise the tick does nothing and the state stays as it
     * was until a later tick.
     */
    private class CheckLiveReadingsTimerTask extends TimerTask {

        @Override
        public void run() {
            MobileLogger.d(TAG, "checkLiveReadingsTimerTask run");

            if (mSdk.getSamplingScheduler().isConnectedToDevice() && !mSdk.isBindingInProgress()
                && !mSdk.isFirmwareInstallationInProgress()) {
                vehicleRepository.getAvailableLiveReadingParsed(new TApiCallback<Map<DonglePID, Boolean>>() {
                    @Override
                    public void onSuccess(final Map<DonglePID, Boolean> obj) {
                        mLock.lock();
                        try {
                            mapSupportedLiveReadings = asSafeCopy(obj);
                            // Listeners get their own HashMap copy, apart from the stored copy.
                            postNotif(AVAILABLE_LIVE_READINGS_RECEIVED, new HashMap<>(obj));

                            switch (mMode) {
                                case LOCALLY_SCHEDULED:
                                    if (mState != State.STARTED) {
                                        break;
                                    }
                                    // falls through
                                case APPLICATION_CONTROLLED:
                                    // TODO: for local scheduling and app controlled modes implement logic
                                    MobileLogger.i(TAG, "This mode is not implemented yet");
                                    break;
                                default:
                                    break;
                            }

                            // STARTED is set before scheduling and before callbacks run. A waiting
                            // callback that calls back into this controller on the same thread
                            // therefore sees STARTED, and the reentrant lock lets it enter.
                            mState = State.STARTED;

                            afterSupportedLiveReadingsUpdated();

                            // Waiting callbacks are answered while mLock is held and share one
                            // copy of the map.
                            notifyAvailableLiveReadingsCallbacks(obj);
                        } finally {
                            mLock.unlock();
                        }
                    }

                    private void notifyAvailableLiveReadingsCallbacks(final Map<DonglePID, Boolean> obj) {
                        if (availableLRcallbacks != null && availableLRcallbacks.size() > 0) {
                            Map<DonglePID, Boolean> anotherCopy = asSafeCopy(obj);
                            for (TApiCallback<Map<DonglePID, Boolean>> callback : availableLRcallbacks) {
                                callback.onSuccess(anotherCopy);
                            }
                            availableLRcallbacks.clear();
                        }
                    }

                    @Override
                    public void onError(final Throwable th) {
                        postNotif(LIVE_READINGS_ERROR, th);
                        MobileLogger.w(TAG, "Error during getting available live readings: " + th.getMessage(), th);

                        mLock.lock();
                        try {
                            if (availableLRcallbacks != null && availableLRcallbacks.size() > 0) {
                                for (TApiCallback<Map<DonglePID, Boolean>> callback : availableLRcallbacks) {
                                    callback.onError(th);
                                }
                                availableLRcallbacks.clear();
                            }
                        } finally {
                            mLock.unlock();
                        }
                    }
                });
            }
        }
    }

    private void postNotif(Event event) {
        postNotif(event, null);
    }

    private void postNotif(Event event, Object obj) {
        // LIVE_READINGS_RECEIVED is left out of the log, since it is posted for every sample.
        if (event != null && event != LIVE_READINGS_RECEIVED) {
            MobileLogger.d(TAG, "post notif: " + event);
        }
        SDKApi sdk = mSdk;
        sdk.postNotification(event, obj);
    }

    /**
     * Worked example: intervals 1000 and 250 give maxTime 1000 and totalTime 1000/1000*175 +
     * 1000/250*175 = 175 + 700 = 875. That is not above 1000, so nothing is posted. Intervals 1000
     * and 200 give 175 + 875 = 1050 > 1000, so LIVE_READINGS_FREQUENCY_TOO_HIGH is posted if more
     * than SANITY_CHECK_TIME_BETWEEN_2_NOTIFS has passed since the last one.
     */
    private void doSanityCheck() {
        long totalTime = 0;
        long maxTime = 0;
        mLock.lock();
        final ScheduleTask[] tasks;
        try {
            Collection<ScheduleTask> tmp = mapLiveReadingsTasks.values();
            // The tasks are copied to an array under the lock, so the arithmetic below runs
            // without holding it.
            tasks = tmp.toArray(new ScheduleTask[tmp.size()]);
        } finally {
            mLock.unlock();
        }

        for (ScheduleTask task : tasks) {
            if ((long) task.getInterval() > maxTime) {
                maxTime = task.getInterval();
            }
        }
        MobileLogger.d(TAG, "maxInterval: " + maxTime);

        for (ScheduleTask task : tasks) {
            // Integer division rounds down; for example, maxTime 1000 and an interval of 300 count
            // as 3 readings, not 3.33.
            totalTime += maxTime / task.getInterval() * SANITY_CHECK_READING_TIME;
        }
        MobileLogger.d(TAG, "totalTime: " + totalTime);

        long now = AndroidUtils.getElapsedRealtime();

        if (totalTime > maxTime && ((now - lastSanityCheckNotif) > SANITY_CHECK_TIME_BETWEEN_2_NOTIFS)) {
            postNotif(LIVE_READINGS_FREQUENCY_TOO_HIGH);
            lastSanityCheckNotif = now;
        }
    }

    /**
     * Searches the keys for a PID with a matching numeric id and returns its mapped flag. An id
     * absent from the map counts as unsupported.
     */
    private synchronized boolean isSupported(int id) {
        if (mapSupportedLiveReadings != null) {
            for (DonglePID pid : mapSupportedLiveReadings.keySet()) {
                if (pid.id == id) {
                    return mapSupportedLiveReadings.get(pid);
                }
            }
        }
        return false;
    }

    /**
     * In MANAGED collection mode, each stored interval gets a task if it is supported and has none
     * yet; an unsupported one loses its task but keeps its interval for later checks. In
     * DEVICE_CONTROLLED mode with APPLICATION_CONTROLLED VDC mode, queued one-shot samples run and
     * the queue is cleared. Other combinations change nothing.
     */
    private synchronized void afterSupportedLiveReadingsUpdated() {
        if (mCollectionMode == CollectionMode.MANAGED) {
            if (Utils.isNotEmpty(mapLiveReadingsIntervals)) {
                for (Integer readingId : mapLiveReadingsIntervals.keySet()) {
                    if (isSupported(readingId)) {
                        if (mapLiveReadingsTasks.get(readingId) == null) {
                            // Encryption here follows the SDK's current data owner, so readings
                            // scheduled by a check share one setting.
                            boolean encrypted = SDKApi.INSTANCE.getDataManagedBy() == DataManagedBy.RVD;
                            createAndRunTask(readingId, mapLiveReadingsIntervals.get(readingId), encrypted);
                        }
                    } else {
                        removeTask(readingId);
                    }
                }
            }
        } else if (mCollectionMode == CollectionMode.DEVICE_CONTROLLED) {
            switch (mMode) {
                case LOCALLY_SCHEDULED:
                    // TODO: for local scheduling sdk shall implement logic
                    break;
                case APPLICATION_CONTROLLED:
                    // Unsupported readings are answered with null, so every queued callback is
                    // answered before the list is cleared.
                    for (SingleRunTask entity : listLiveReadings) {
                        if (isSupported(entity.id.id)) {
                            createAndRunSingleTask(entity.id.id, entity.callback);
                        } else {
                            entity.callback.onSuccess(null);
                        }
                    }
                    listLiveReadings.clear();
                    break;
                default:
                    MobileLogger.i(TAG, "This mode is not implemented yet");
                    break;
            }
        }
    }

    /**
     * Only in LOCALLY_SCHEDULED mode are the missed ids queued again, as one-off requests without
     * callbacks, and the set cleared. Unsupported ids are dropped with the clear. In other modes
     * the set is kept as it is.
     */
    @Override
    public void onCarStopped() {
        mLock.lock();
        try {
            MobileLogger.t(TAG, "onCarStopped, missed readings: " + missedLiveReadings);

            if (Utils.isNotEmpty(missedLiveReadings)) {
                if (mMode == ISDKApi.VDCMode.LOCALLY_SCHEDULED) {
                    for (int id : missedLiveReadings) {
                        if (isSupported(id)) {
                            mSdk.getSamplingScheduler().queue(GetLiveReadingRequest.create(id));
                        }
                    }
                    missedLiveReadings.clear();
                }
            }
        } finally {
            mLock.unlock();
        }
    }
}
