/*
 * Runs a repeating timer that asks a data-router transmitter to send buffered vehicle data, and
 * passes each sent payload to the result callback given at construction. start() subscribes to SDK
 * events, settles the buffer size from shared preferences and starts a transmitter, but no timer
 * runs until an APPLICATION_SET_UP or NETWORK_AVAILABLE event calls scheduleTransmitter. That
 * method picks the interval from the collection mode. Each tick backs off on network timeouts and
 * resets after a success. Losing the network stops the timer and getting it back restarts it, with
 * the ON/OFF state shared through synchronized accessors.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.implementation;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.local_storage.SharedPreferenceUtils;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.TaskScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.DataRouterTransmissionScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.DataRouterTransmitter;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model.VehicleData;

import java.net.URL;
import java.util.TimerTask;

/**
 * Acts as the SDK event listener and the scheduler, and reuses the ResultTask callback for both
 * sent data and scheduling errors.
 */
public class DataRouterTransmissionSchedulerImpl extends ResultTask<VehicleData> implements IEventsInterface.IEventListener, DataRouterTransmissionScheduler {
    /**
     * Used as the log tag and as the component code.
     */
    private static final String TAG = DataRouterTransmissionSchedulerImpl.class.getSimpleName();
    /**
     * 1048576 bytes is 1024 × 1024; it is used only when preferences hold no usable size.
     */
    public static final int DEFAULT_BUFFER_SIZE_IN_BYTES = 1048576;
    /**
     * Shared-preference key under which the chosen buffer size is saved.
     */
    public static final String BUFFER_SIZE_KEY = "DataRouterTransmitterBufferSize";
    /**
     * Base interval used until managed mode replaces it with the application's configured value.
     */
    private static final Integer DEFAULT_INTERVAL_TIME_IN_SECS = 300;
    /**
     * Overwritten in start() by the saved size when that size is non-zero.
     */
    public int bufferSize = DEFAULT_BUFFER_SIZE_IN_BYTES;
    /**
     * Read and written only through the synchronized getState/setState; starts OFF until a
     * schedule is set.
     */
    private State state = State.OFF;
    private IntervalModifier currentModifier = Interval.ONE;
    private DataRouterTransmitter transmitter;
    private TaskScheduler<TimerTask> scheduler;
    /**
     * Starts at 300 × 1 = 300, and is recomputed from baseInterval whenever the multiplier
     * changes.
     */
    private long interval = DEFAULT_INTERVAL_TIME_IN_SECS * currentModifier.getCurrentValue();
    /**
     * The multiplier is applied to this value, not to interval, so a value set through
     * configureInterval is lost on the next back-off or reset.
     */
    private long baseInterval = DEFAULT_INTERVAL_TIME_IN_SECS;
    /**
     * Set on network loss and cleared only when scheduleTransmitter runs while the state is OFF;
     * it decides whether NETWORK_AVAILABLE restarts anything.
     */
    private boolean isPausedBecauseLackOfInternetConnection = false;

    /**
     * Resets the multiplier to ONE, so interval begins equal to baseInterval (300).
     */
    public DataRouterTransmissionSchedulerImpl(TApiCallback<VehicleData> callback) {
        super(callback);
        setDefaultInterval();
    }

    @Override
    public void onNotification(@NonNull IEventsInterface.Event event, @Nullable Object msg) {
        // Events other than these three are ignored.
        switch (event) {
            case APPLICATION_SET_UP:
                MobileLogger.t(TAG, "Application set up event");
                scheduleTransmitter();
                break;
            case NETWORK_UNAVAILABLE:
                MobileLogger.t(TAG, "Connection to internet lost. Canceling scheduling if is on");
                isPausedBecauseLackOfInternetConnection = true;
                // Only a running timer is stopped, but the flag is set either way, so a later
                // NETWORK_AVAILABLE still calls scheduleTransmitter.
                if (getState() == State.ON) {
                    stop();
                }
                break;
            case NETWORK_AVAILABLE:
                // Without a prior loss, a NETWORK_AVAILABLE event does nothing, so it does not
                // start a schedule that was never set up.
                if (isPausedBecauseLackOfInternetConnection) {
                    MobileLogger.t(TAG, "Network is available again. Restarting.");
                    scheduleTransmitter();
                }
                break;
            default:
                break;
        }
    }

    private synchronized void scheduleTransmitter() {
        MobileLogger.d(TAG, "Starting scheduling.");
        // An ON state means a timer already exists, so a second set-up or network event does not
        // replace it.
        if (getState() == State.OFF) {
            isPausedBecauseLackOfInternetConnection = false;
            // Managed mode reads the interval from the cached application configuration; every
            // other mode keeps the current interval.
            if (SDKApi.INSTANCE.getCollectionMode() == CollectionMode.MANAGED) {
                onManagedMode();
            } else {
                onDeviceControlledMode();
            }
        } else {
            MobileLogger.w(TAG, "Scheduler is turned on already");
        }
    }

    private synchronized void onManagedMode() {
        try {
            // Resets both base and effective interval, which also discards any earlier back-off
            // multiplier value from the interval (though currentModifier itself is left as is).
            baseInterval = SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache().getTransmissionScheduleInterval();
            interval = baseInterval;
            scheduleSendData(interval);
            MobileLogger.t(TAG, "Scheduling in managed mode. Setting interval from current application (" + interval + ")");
        } catch (Exception e) {
            // A failure reading the configuration is reported through the result callback, and the
            // state stays OFF because scheduleSendData was never reached.
            resultCallback.onError(e);
        }
    }

    private synchronized void onDeviceControlledMode() {
        // The current interval may be the default, a value from configureInterval, or a backed-off
        // value.
        MobileLogger.t(TAG, "Collection mode is device controlled. Scheduling with default interval (" + interval + ")");
        setState(State.ON);
        scheduleSendData(interval);
    }

    /**
     * A step in the back-off chain: getAdaptedInterval gives the next step after a timeout,
     * getDefaultInterval gives the step to return to after a success, and getCurrentValue gives
     * the multiplier.
     */
    interface IntervalModifier {
        IntervalModifier getAdaptedInterval();

        IntervalModifier getDefaultInterval();

        Integer getCurrentValue();
    }

    @Override
    public void start() {
        MobileLogger.d(TAG, "Starting scheduler.");
        SDKApi.INSTANCE.addNotificationListener(this, new IEventsInterface.EventType[]{IEventsInterface.EventType.LICENSE,
                IEventsInterface.EventType.LIVE_READING, IEventsInterface.EventType.NETWORK});
        // A stored 0 counts as unset; in that case the current bufferSize, by default 1048576, is
        // written back so later starts read it.
        int setBufferSize = getBufferSizeFromPreferences();
        if (setBufferSize != 0) {
            bufferSize = setBufferSize;
        } else {
            setBufferSizeToPreferences(bufferSize);
        }
        // The first transmitter has no URL; configureBufferSizeAndStart can later supply one.
        DataRouterTransmitter newTransmitter = new DataRouterTransmitterImpl(resultCallback, null, getCurrentBufferForSize(bufferSize));
        startNewTransmitter(newTransmitter);
    }

    private int getBufferSizeFromPreferences() {
        return SharedPreferenceUtils.getInt(SDKApi.INSTANCE.getContext(), BUFFER_SIZE_KEY);
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    @Override
    public void configureBufferSize(TApiCallback<Void> callback, Integer size) {
        MobileLogger.d(TAG, "Configuring buffer size with value: " + size);
        // When the state is ON, the transmitter is rebuilt with its current URL and the new size,
        // and only then is the size saved; when it is OFF, nothing is changed and NOT_STARTED is
        // returned through the callback.
        if (getState() == State.ON) {
            configureBufferSizeAndStart(callback, getCurrentURL(), size);
            setBufferSizeToPreferences(size);
        } else {
            callback.onError(SDKExceptionCategory.DataTelegramErrorType.NOT_STARTED.getSDKException());
        }
    }

    private void setBufferSizeToPreferences(int size) {
        SharedPreferenceUtils.setInt(SDKApi.INSTANCE.getContext(), BUFFER_SIZE_KEY, size);
    }

    @Override
    public void configureBufferSizeAndStart(TApiCallback<Void> callback, URL url, Integer size) {
        MobileLogger.d(TAG, "Configuring buffer size with value: " + size + ", and url: " + url);
        // Replaces the transmitter in any state and does not save the size, so the next start()
        // goes back to the saved one.
        startNewTransmitter(new DataRouterTransmitterImpl(resultCallback, url, getCurrentBufferForSize(size)));
        // The callback is optional here, since configureBufferSize passes its own callback.
        if (callback != null) callback.onSuccess(null);
    }

    private DataRouterBuffer getCurrentBufferForSize(int size) {
        return new DataRouterBuffer(size);
    }

    @Override
    public URL getCurrentURL() {
        // Null until start() or configureBufferSizeAndStart has created a transmitter.
        if (transmitter != null) return transmitter.getCurrentURL();
        else return null;
    }

    private synchronized void startNewTransmitter(DataRouterTransmitter transmitter) {
        MobileLogger.d(TAG, "Starting new transmitter.");
        // The old transmitter is stopped before the swap, so two transmitters are never started
        // together by this method.
        if (this.transmitter != null) {
            this.transmitter.stop();
        }
        this.transmitter = transmitter;
        this.transmitter.start();
    }

    @Override
    public void configureInterval(Integer interval) {
        MobileLogger.d(TAG, "Configuring scheduler interval with value: " + interval);
        // Managed mode takes its interval from the configuration, so setting it by hand is refused
        // with an exception.
        if (SDKApi.INSTANCE.getCollectionMode() == CollectionMode.MANAGED) {
            throw new IllegalStateException();
        }
        // Only the effective interval changes; baseInterval stays, and rescheduling turns the
        // state ON even if the scheduler was stopped.
        this.interval = interval;
        scheduleSendData(interval);
    }

    private void refreshInterval() {
        // For example, a base of 300 with the FOUR step gives 300 × 4 = 1200.
        interval = baseInterval * currentModifier.getCurrentValue();
    }

    private void adaptInterval() {
        // Moves one step along the chain; the new interval takes effect only when the caller
        // reschedules.
        currentModifier = currentModifier.getAdaptedInterval();
        refreshInterval();
        MobileLogger.t(TAG, "Adapting interval to state:" + currentModifier);
    }

    private void setDefaultInterval() {
        // Every step's default is ONE, so this always gives interval = baseInterval.
        currentModifier = currentModifier.getDefaultInterval();
        refreshInterval();
        MobileLogger.t(TAG, "Setting default interval to value: " + interval);
    }

    @Override
    public void stop() {
        setState(State.OFF);
        MobileLogger.t(TAG, "Stopping scheduler.");
        // Only the timer is stopped; the transmitter keeps running and is replaced, not stopped,
        // by the next startNewTransmitter.
        scheduler.stop();
    }

    @Override
    public synchronized State getState() {
        return state;
    }

    private synchronized void setState(State value) {
        state = value;
    }

    @Override
    public DataRouterTransmitter getCurrentTransmitter() {
        return transmitter;
    }

    private void scheduleSendData(long interval) {
        // Turns the state ON before the timer is created, so the event handlers see the schedule
        // as running.
        setState(State.ON);
        MobileLogger.d(TAG, "Scheduling sending data telegram with interval:" + interval);
        // Each reschedule builds a new TaskScheduler with a fresh task, after stopping the old
        // one, so a changed interval replaces the old timer.
        if (scheduler != null) scheduler.stop();
        scheduler = new TaskScheduler<>();
        scheduler.setTask(getCurrentTask(), interval);
    }

    private TimerTask getCurrentTask() {
        return new TimerTask() {
            @Override
            public void run() {
                MobileLogger.d(TAG, "Trying to send data");
                // Ticks that happen before any transmitter exists only log a warning.
                if (transmitter != null) {
                    transmitter.tryToSendData(new TApiCallback<VehicleData>() {
                        @Override
                        public void onSuccess(VehicleData vehicleData) {
                            resultCallback.onSuccess(vehicleData);
                            // After any successful send the multiplier drops back to ONE, so one
                            // success after several timeouts returns the interval to the base
                            // straight away.
                            if (currentModifier.getCurrentValue() != currentModifier.getDefaultInterval().getCurrentValue()) {
                                setDefaultInterval();
                                scheduleSendData(interval);
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Back off on network timeouts by stretching the interval
                            if (SDKExceptionUtils.isNetworkTimeout(throwable)) {
                                // Each timeout moves the multiplier one step along ONE, TWO, FOUR,
                                // SIX and reschedules with the new value: the base, then two, four,
                                // and six times it, where it stays because SIX adapts to itself.
                                adaptInterval();
                                scheduleSendData(interval);
                            }
                        }
                    });
                } else {
                    // No callback is called here, so a missing transmitter shows up only in the
                    // log.
                    MobileLogger.w(TAG, "Transmitter not created");
                }
            }
        };
    }

    // Multiplier applied to the base interval
    enum Interval implements IntervalModifier {

        /**
         * Initial and default step with multiplier 1; a timeout moves it to TWO.
         */
        ONE {
            @Override
            public IntervalModifier getAdaptedInterval() {
                return Interval.TWO;
            }

            @Override
            public IntervalModifier getDefaultInterval() {
                return Interval.ONE;
            }

            @Override
            public Integer getCurrentValue() {
                return 1;
            }
        },
        TWO {
            @Override
            public IntervalModifier getAdaptedInterval() {
                return Interval.FOUR;
            }

            @Override
            public IntervalModifier getDefaultInterval() {
                return Interval.ONE;
            }

            @Override
            public Integer getCurrentValue() {
                return 2;
            }
        },
        FOUR {
            @Override
            public IntervalModifier getAdaptedInterval() {
                return Interval.SIX;
            }

            @Override
            public IntervalModifier getDefaultInterval() {
                return Interval.ONE;
            }

            @Override
            public Integer getCurrentValue() {
                return 4;
            }
        },
        /**
         * Last step: a timeout leaves it at SIX, so with a base of 300 the interval stops growing
         * at 1800.
         */
        SIX {
            @Override
            public IntervalModifier getAdaptedInterval() {
                return Interval.SIX;
            }

            @Override
            public IntervalModifier getDefaultInterval() {
                return Interval.ONE;
            }

            @Override
            public Integer getCurrentValue() {
                return 6;
            }
        }

    }

}
