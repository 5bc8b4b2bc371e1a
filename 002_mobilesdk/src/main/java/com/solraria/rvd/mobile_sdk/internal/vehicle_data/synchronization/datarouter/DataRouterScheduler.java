/*
 * Buffers vehicle data (GPS locations, live readings and other items) and hands it in batches to a
 * DataRouterTransmitter running on a single-thread scheduled executor. SDK event listeners
 * registered in the constructor drive the lifecycle: binding, firmware, dongle, car and network
 * events start or stop the periodic loop, while car disconnection and the ignition-off vehicle
 * listener trigger a one-off send. The loop is a chain of one-shot tasks. A run reschedules itself
 * only from its callback: with the reset interval on success, or with the increased interval on a
 * network stability error. The fields transmitter, interval and transmitterScheduledFuture are
 * shared between event callbacks and executor tasks, and a null interval tells a running task not
 * to reschedule. Items are buffered only while the SDK collection mode is MANAGED.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter;

import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.BluetoothDisconnectionReason;
import com.solraria.rvd.mobile_sdk.Callback;
import com.solraria.rvd.mobile_sdk.GpsLocation;
import com.solraria.rvd.mobile_sdk.LiveReadingSample;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.SubscriptionCollectionMode;
import com.solraria.rvd.mobile_sdk.SubscriptionDataManagedBy;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.events.OnBindingEvents;
import com.solraria.rvd.mobile_sdk.events.OnCarEvents;
import com.solraria.rvd.mobile_sdk.events.OnDongleEvents;
import com.solraria.rvd.mobile_sdk.events.OnFirmwareEvents;
import com.solraria.rvd.mobile_sdk.events.OnLiveReadingsEvents;
import com.solraria.rvd.mobile_sdk.events.OnNetworkEvents;
import com.solraria.rvd.mobile_sdk.internal.LiveReadingSampleInternal;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.AbstractBTClient;
import com.solraria.rvd.mobile_sdk.internal.network.NetworkUtils;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.model.VehicleData;

import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * This classes holds logic that is responsible for periodic send of data to customer/datarouter.
 * <p/>
 * It runs every X seconds (X - taken from the subscription if set, otherwise from the configuration).
 * If there is nothing to send - then it doesn't do anything - it will check again X seconds later.
 * If when data is processed/collected - a network stability issue occurs, transmission is not stopped,
 * the interval is increased instead.
 * If transmission succeeds, then the interval is reset - so processing will continue usually.
 * <p/>
 * Overall steps that are executed on every processing:
 * - get items from data router buffer (if buffer is empty - then everything is ended here)
 * - remap items to payload models depending on their type (decrypted/encrypted)
 * - fill remaining properties of payload model (eg. vin, cov)
 * - send data to expected customer/datarouter url depending on data managing schema
 * - remove these items from data router buffer (if transmission was successfully)
 */
public class DataRouterScheduler {

    private final static MobileLogger logger =
            MobileLogger.forTransmisionScheduler().inClass("DATA-ROUTER-SCHEDULER");

    private final SDKApi sdk = SDKApi.INSTANCE;
    /**
     * Read once at construction; supplies the buffer size in bytes, the default send interval and
     * the number of items peeked per send.
     */
    private final DataRouterConfiguration configuration = DataRouterConfiguration.read();
    /**
     * A single thread means periodic and one-off tasks start their collectAndSendData calls one
     * after another, never at the same time.
     */
    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    /**
     * Filled by the add methods and by live-reading events, then peeked and trimmed by the
     * transmitter; it survives transmitter restarts, so items wait across stops.
     */
    private final DataRouterBuffer dataRouterBuffer;
    /**
     * Non-null only while the loop is running; stopTransmitter nulls it, and pending callbacks
     * check it before rescheduling.
     */
    private AdaptableInterval interval;
    /**
     * Holds only the next pending run; a non-null value is what isTransmitterStarted treats as
     * started.
     */
    private ScheduledFuture transmitterScheduledFuture;
    /**
     * Replaced on every start and set to null only on car disconnection or a failed creation;
     * stopTransmitter leaves it set, so the ignition-off listener can still send after, for
     * example, a network-unavailable stop.
     */
    private DataRouterTransmitter transmitter = null;

    public DataRouterScheduler() {
        // Buffer capacity comes from configuration in bytes, not in item count.
        this.dataRouterBuffer = new DataRouterBuffer(this.configuration.getBufferSizeInBytes());

        // The ignition-off listener is installed only when the Bluetooth client is an
        // AbstractBTClient; with any other client, ignition off triggers no send.
        if (sdk.getSamplingScheduler().getBtClient() instanceof AbstractBTClient) {
            ((AbstractBTClient) sdk.getSamplingScheduler().getBtClient()).setVehicleListener(() -> {
                logger.atTrace().log("Ignition off - sending items from data buffer");
                // While binding is in progress nothing is sent, matching onBindingStarted, which
                // stops the periodic loop.
                if (sdk.isBindingInProgress()) {
                    logger.atTrace().log("Unable to send items - binding in progress");
                } else {
                    // Null here means no start has succeeded yet, the last createTransmitter
                    // returned null, or the car has disconnected.
                    if (transmitter == null) {
                        logger.atTrace().log("Unable to send items - transmitter is stopped");
                    } else {
                        sendVehicleDataOnce(transmitter);
                    }
                }
            });
        }

        // startTransmitter returns early when already started and stopTransmitter returns early
        // when not started, so repeated events of the same kind change nothing.
        this.sdk.addEventListener()
                .onBindingEvents(new OnBindingEvents() {
                    @Override
                    public void onBindingStarted() {
                        stopTransmitter();
                    }

                    @Override
                    public void onBindingFinished() {
                        startTransmitter();
                    }

                    @Override
                    public void onBindingError(SDKException error) {
                        // A binding error restarts transmission just like a finished binding, so
                        // buffered data is still sent after a failed bind.
                        startTransmitter();
                    }

                    @Override
                    public void onBindingNotNeeded() {
                        startTransmitter();
                    }
                })
                .onFirmwareEvents(new OnFirmwareEvents() {
                    @Override
                    public void onFirmwareInstallationStarted() {
                        stopTransmitter();
                    }

                    @Override
                    public void onFirmwareInstallationFinished() {
                        startTransmitter();
                    }

                    @Override
                    public void onFirmwareInstallationError(SDKException error) {
                        startTransmitter();
                    }
                })
                .onDongleEvents(new OnDongleEvents() {
                    @Override
                    public void onDongleDisconnected(BluetoothDisconnectionReason reason) {
                        // A dongle disconnect only stops the loop; unlike car disconnection, it
                        // keeps the transmitter and makes no final send.
                        stopTransmitter();
                    }
                })
                .onLiveReadingsEvents(new OnLiveReadingsEvents() {
                    @Override
                    public void onLiveReadingsReceived(LiveReadingSample sample) {
                        // The cast requires every sample delivered here to be a
                        // LiveReadingSampleInternal; any other implementation throws
                        // ClassCastException inside the listener.
                        addLiveReadingToBuffer((LiveReadingSampleInternal) sample);
                    }
                })
                .onCarEvents(new OnCarEvents() {
                    @Override
                    public void onCarConnected() {
                        startTransmitter();
                    }

                    @Override
                    public void onCarDisconnected() {
                        // Stop first so no new periodic run is queued, then detach the transmitter
                        // so the ignition-off listener cannot use it. Finally flush what is
                        // buffered once with the old instance; if it was already null,
                        // sendVehicleDataOnce only logs.
                        stopTransmitter();
                        DataRouterTransmitter oldTransmitter = transmitter;
                        transmitter = null;
                        sendVehicleDataOnce(oldTransmitter);
                    }
                })
                .onNetworkEvents(new OnNetworkEvents() {
                    @Override
                    public void onNetworkAvailable() {
                        startTransmitter();
                    }

                    @Override
                    public void onNetworkUnavailable() {
                        stopTransmitter();
                    }
                });
    }

    /**
     * @param gpsLocation gps location parsed from dongle
     */
    public void addGpsLocationsToBuffer(final GpsLocation gpsLocation) {
        // Outside MANAGED mode the item is dropped silently rather than buffered.
        if (shouldAddItemToDataBuffer() == false) {
            return;
        }

        dataRouterBuffer.add(new VehicleDataBufferItem(gpsLocation));
    }

    public void addVehicleDataItemToBuffer(VehicleDataBufferItem vehicleDataBufferItem) {
        if (shouldAddItemToDataBuffer() == false) {
            return;
        }

        dataRouterBuffer.add(vehicleDataBufferItem);
    }

    /**
     * Only drops buffered items; the running loop, the interval and the transmitter are left as
     * they are.
     */
    public void clearDataBuffer() {
        dataRouterBuffer.clear();
    }

    /**
     * @return null if transmitter was not created
     */
    private DataRouterTransmitter createTransmitter() {
        // Re-read from the cache on every start, so a changed subscription takes effect at the
        // next start event; each failed check below makes startTransmitter give up until another
        // start event.
        Subscription subscription = sdk.getSdkConfigurationRepo().getApplicationFromCache();
        if (subscription == null) {
            logger.atInfo().log("Data router won't be started because there is no subscription!");
            return null;
        }

        SubscriptionCollectionMode collectionMode = subscription.getCollectionMode();
        SubscriptionDataManagedBy dataManagedBy = subscription.getDataManagedBy();

        if (collectionMode == null || dataManagedBy == null) {
            logger.atInfo().log("Data router won't be started because collectionMode/dataManagedBy are missing in subscription!");
            return null;
        }

        // DEVICE_CONTROLLED gets no transmitter at all, so periodic sending never starts in that
        // mode.
        if (collectionMode == SubscriptionCollectionMode.DEVICE_CONTROLLED) {
            logger.atTrace().log("Data router won't be started because CollectionMode is set to DEVICE_CONTROLLED!");
            return null;
        }

        // The URL is parsed only for MANAGED plus CUSTOMER; for example, MANAGED plus RVD leaves
        // url null, which the transmitter does not use on that path. Any Throwable from parsing
        // aborts creation.
        URL url = null;
        String urlString = subscription.getCustomerVDCEndpoint();
        if (collectionMode == SubscriptionCollectionMode.MANAGED && dataManagedBy == SubscriptionDataManagedBy.CUSTOMER) {
            try {
                url = new URL(urlString);
            } catch (Throwable e) {
                logger.atTrace().log("Data router won't be started because subscription customer URL '{}' is invalid or missing!", urlString);
                return null;
            }
        }

        String vehicleVin = SDKApiState.getInstance().getVehicleVin();
        if (TextUtils.isEmpty(vehicleVin)) {
            logger.atInfo().log("Data router won't be started because VIN is missing!");
            return null;
        }

        String dongleSerialNumber = SDKApiState.getInstance().getDongleSerialNumber();
        if (TextUtils.isEmpty(dongleSerialNumber)) {
            logger.atInfo().log("Data router won't be started because dongle serial number is missing!");
            return null;
        }

        // Coverage version is null when no paired device info exists and is passed on as is.
        String coverageVersion = sdk.getVehicleDataRepo().getPairedDeviceInfo() == null ? null : sdk.getVehicleDataRepo().getPairedDeviceInfo().coverageVersion;
        // Caps how many buffer items one collectAndSendData call peeks.
        int bufferItemsPerDataset = configuration.getBufferItemsCountPerSendPackage();
        return new DataRouterTransmitter(collectionMode, dataManagedBy, url, vehicleVin, dongleSerialNumber, coverageVersion, dataRouterBuffer, bufferItemsPerDataset);
    }

    private void startTransmitter() {
        if (isTransmitterStarted()) {
            return;
        }

        // A fresh transmitter is built on each start, so a VIN, serial or subscription change is
        // picked up. If creation fails the field becomes null and no future is scheduled, so a
        // later start event tries again.
        transmitter = createTransmitter();
        if (transmitter == null) {
            return;
        }

        Subscription subscription = sdk.getSdkConfigurationRepo().getApplicationFromCache();

        // Subscription interval overrides configuration: for example, configuration 60 and
        // subscription 30 gives 30, and a null subscription interval keeps 60.
        long intervalInSeconds = configuration.getIntervalTimeInSeconds();
        if (subscription != null && subscription.getTransmissionScheduleIntervalInSeconds() != null) {
            intervalInSeconds = subscription.getTransmissionScheduleIntervalInSeconds();
        }
        // A new AdaptableInterval on each start means any back-off grown during an earlier run
        // does not carry over.
        interval = new AdaptableInterval(intervalInSeconds);

        logger.atTrace().log("Starting data router transmitter with interval: {} seconds ", intervalInSeconds);
        // The first run waits a fixed 10 seconds rather than the computed interval; only later
        // runs use the interval.
        scheduleCollectAndSendData(transmitter, 10);
    }

    private void stopTransmitter() {
        if (!isTransmitterStarted()) {
            return;
        }

        if (transmitterScheduledFuture != null) {
            // cancel(false) does not interrupt a run already executing; that run finishes its
            // send, and its callback then sees interval == null and does not reschedule.
            transmitterScheduledFuture.cancel(false);
            transmitterScheduledFuture = null;
        }

        // Clearing interval is what stops an in-flight callback from scheduling again; the
        // transmitter reference is deliberately kept.
        interval = null;

        logger.atTrace().log("Stopped data router transmitter.");
    }

    private void sendVehicleDataOnce(DataRouterTransmitter transmitter) {
        if (transmitter == null) {
            logger.atTrace().log("Data router transmitter is null");
        } else {
            logger.atTrace().log("Trying to send vehicle data once");
            // Queued with zero delay behind any task already on the executor. It is not stored in
            // transmitterScheduledFuture, so stopTransmitter cannot cancel it, and its result is
            // only logged, never rescheduled. Sent items are still removed from the buffer by the
            // transmitter on success.
            scheduledExecutorService.schedule(() -> {
                transmitter.collectAndSendData(new Callback<VehicleData>() {
                    @Override
                    public void onSuccess(VehicleData result) {
                        logger.atInfo().log("Successfully finished vehicle data router task.");
                    }

                    @Override
                    public void onError(Throwable error) {
                        logger.atInfo().withCause(error).log("Failed to send vehicle data on disconnect");
                    }
                });
            }, 0, TimeUnit.SECONDS);
        }
    }

    private boolean isTransmitterStarted() {
        return transmitterScheduledFuture != null;
    }

    /**
     * @param transmitter transmitter used to collect and send the data
     * @param intervalInSeconds how many seconds to wait for next run
     */
    private void scheduleCollectAndSendData(final DataRouterTransmitter transmitter, long intervalInSeconds) {
        // Guards against a stop that happened before this call, so a stopped loop is never
        // revived.
        if (interval == null) {
            return;
        }

        // Each call overwrites the field with the newly scheduled run, so the field always refers
        // to the latest link in the chain.
        transmitterScheduledFuture = scheduledExecutorService.schedule(() -> {
            try {
                transmitter.collectAndSendData(new TApiCallback<VehicleData>() {
                    @Override
                    public void onSuccess(VehicleData vehicleData) {
                        // The check is repeated because stopTransmitter may run while the send is
                        // in flight.
                        if (interval == null) {
                            return;
                        }

                        // Success also covers an empty buffer (the transmitter reports success
                        // with null), so an idle loop keeps polling at the base interval.
                        scheduleCollectAndSendData(transmitter, interval.resetInterval());
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (interval == null) {
                            return;
                        }

                        // Only network stability errors grow the delay; the growth rule lives in
                        // AdaptableInterval, and the log reads the value after it has been
                        // increased.
                        if (NetworkUtils.isNetworkConnectionStabilityIssue(error)) {
                            scheduleCollectAndSendData(transmitter, interval.increaseInterval());

                            logger.atInfo().log("Got network timeout while sending data to data router!" +
                                            " Increasing send interval to {} seconds!",
                                    interval.getInterval(), error);
                        } else {
                            // Any other error schedules nothing, so periodic transmission stays
                            // stopped until the next start event; the old future is cleared so
                            // isTransmitterStarted reports false and that start is not ignored.
                            transmitterScheduledFuture = null;
                            logger.atWarning().withCause(error).log("Got unexpected error during sending data to data router!" +
                                    " Stopping background transmission!");
                        }
                    }
                });
            } catch (Throwable e) {
                // An exception thrown synchronously also ends the loop, because nothing
                // reschedules here; the future is cleared so the next start is not ignored.
                transmitterScheduledFuture = null;
                logger.atError()
.withCause(e).log("Got unexpected error while during data router transmission!");
            }
        }, intervalInSeconds, TimeUnit.SECONDS);
    }

    /**
     * @param sample live reading sample parsed from dongle
     */
    private void addLiveReadingToBuffer(LiveReadingSampleInternal sample) {
        if (shouldAddItemToDataBuffer() == false) {
            return;
        }

        // ignore samples encrypted/decrypted - depending on payload encryption
        // eg: samples are encrypted, but subscription defines that payload should be
        // decrypted -> we should ignore these samples

        boolean shouldEncryptPaylod = SDKApi.INSTANCE.isVehicleDataPayloadEncrypted();
        // Samples whose encryption differs from what the SDK expects are rejected: for example, an
        // encrypted sample while unencrypted payloads are expected is logged and dropped.
        if (sample.encrypted != shouldEncryptPaylod) {
            logger.atWarning().log("Got {} live reading sample from dongle, but subscription defines" +
                            " that payload should be {}. This live reading sample won't be added" +
                            " to buffer: {}",
                    sample.encrypted ? "encryped" : "unencrypted",
                    shouldEncryptPaylod ? "encryped" : "unencrypted",
                    sample);
            return;
        }

        // The item type follows the expected encryption, which equals the sample's own flag after
        // the check above; the transmitter later uses this type to split plain from encrypted
        // payload.
        VehicleDataBufferItem.VehicleDataBufferItemType itemType = shouldEncryptPaylod ?
                VehicleDataBufferItem.VehicleDataBufferItemType.ENCRYPTED_LIVE_READING :
                VehicleDataBufferItem.VehicleDataBufferItemType.LIVE_READING;

        VehicleDataBufferItem item = new VehicleDataBufferItem(sample.params, sample.time, itemType);
        dataRouterBuffer.add(item);
    }

    /**
     * Checks the SDK's current collection mode, not the cached subscription that createTransmitter
     * reads.
     */
    private boolean shouldAddItemToDataBuffer() {
        // transmitter will NOT send anything anywhere if CollectionMode is set to
        // 'DEVICE_CONTROLLED' mode, so don't even try to buffer something

        return sdk.getCollectionMode() == SubscriptionCollectionMode.MANAGED;
    }
}
