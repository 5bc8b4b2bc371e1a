/*
 * Builds a started SDK the way an app would, and provides blocking helpers around its callbacks
 * and events. The constructor starts the backend, stores its discovery URL in the default
 * preferences, turns on the device stub mode, grants the Bluetooth permissions, enables the
 * adapter and initialises through the service. The instance registers itself as a listener and
 * records every event. The factories build stages on top of it: connected selects a subscription
 * and waits for the refused licence, and behindLicenceCheck then logs on to the vehicle. Every
 * wait polls while idling the main looper, and close must run after each use.
 */
package com.solraria.rvd.mobile_sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.stubs.backend.BackendStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the app's part of a start, as the example does it. Starts the backend stand-in, points the SDK at
 * it, selects the dongle emulator, binds RvdIntentService, calls initializeRvdApi and records every event.
 */
public final class StartedSdk implements IEventsInterface.IEventListener {

    public final BackendStandIn backend;
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, as events arrive on SDK threads; tests clear it to watch only a later run.
     */
    public final List<IEventsInterface.Event> events = new CopyOnWriteArrayList<>();
    public final RvdApi api;

    private StartedSdk() throws Exception {
        backend = new BackendStandIn().start();
        // commit() writes synchronously, so the URL is in place before the service initialises.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("client_config_key_sd_stage_url", backend.serviceDiscoveryUrl()).commit();
        // A static flag; close() resets it, so it does not leak into other tests.
        SDKPublicDevConst.DEV_USE_DEVICE_STUB_MODE = true;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        RvdIntentService service = Robolectric.setupService(RvdIntentService.class);
        CompletableFuture<RvdApi> started = new CompletableFuture<>();
        service.initializeRvdApi(CollectionMode.LOCALLY_SCHEDULED, new Callback<RvdApi>() {
            @Override
            public void onSuccess(RvdApi result) {
                // The listener is added before the future completes, so it is registered by the
                // time the constructor returns and misses no event after initialisation.
                result.addNotificationListener(StartedSdk.this);
                started.complete(result);
            }

            @Override
            public void onError(Throwable error) {
                started.completeExceptionally(error);
            }
        });
        // Waits while running the main looper, as the callback may be delivered through it.
        api = await(started);
    }

    /** An initialised SDK; the dongle connects and signs in on its own afterwards. */
    public static StartedSdk initialised() throws Exception {
        return new StartedSdk();
    }

    /** Started, connected and signed in, with the first subscription of the catalogue selected and the licence checked. */
    public static StartedSdk connected() throws Exception {
        return connected(0);
    }

    /** As connected(), with the catalogue's subscription at the given place selected. */
    public static StartedSdk connected(int subscription) throws Exception {
        StartedSdk sdk = new StartedSdk();
        try {
            sdk.waitFor(IEventsInterface.Event.APPLICATION_AVAILABLE);
            List<Subscription> offered = sdk.<AvailableSubscriptions>call(sdk.api::getAvailableSubscriptions).getSubscriptions();
            sdk.<Void>call(callback -> sdk.api.saveSelectedSubscription(offered.get(subscription), callback));
            // Cleared so that only this connect's licence check can satisfy the wait for
            // LICENSE_INVALID.
            sdk.events.clear();
            sdk.api.connectManuallyToDongle(null);
            sdk.waitFor(IEventsInterface.Event.LICENSE_INVALID);
            return sdk;
        } catch (Exception | AssertionError e) {
            sdk.close();
            throw e;
        }
    }

    /**
     * Connected, then the state that a passed licence check leaves (LicenseChecker.logon): the vehicle logged on
     * through the dongle, its VIN in the SDK state and CAR_CONNECTED posted. The check itself stays in force: the
     * licence server refuses, so the test starts here, behind it.
     */
    public static StartedSdk behindLicenceCheck() throws Exception {
        return behindLicenceCheck(0);
    }

    /** As behindLicenceCheck(), with the catalogue's subscription at the given place selected. */
    public static StartedSdk behindLicenceCheck(int subscription) throws Exception {
        StartedSdk sdk = connected(subscription);
        try {
            sdk.logOnBehindTheCheck();
            return sdk;
        } catch (Exception | AssertionError e) {
            sdk.close();
            throw e;
        }
    }

    /** The state a passed licence check leaves (LicenseChecker.logon), once the connected dongle's check has refused. */
    public void logOnBehindTheCheck() throws Exception {
        VehicleDataRepository vehicle = SDKApi.INSTANCE.getVehicleDataRepo();
        StartedSdk.<LogonToVehicleResponse>call(callback -> vehicle.logonToVehicle(callback));
        SDKApiState.getInstance().setVehicleVin(StartedSdk.<String>call(callback -> vehicle.getVehicleVin(callback)));
        SDKApi.INSTANCE.postNotification(IEventsInterface.Event.CAR_CONNECTED);
        // Polls until the API reports the vehicle connected after CAR_CONNECTED has been posted.
        waitFor("the vehicle to connect", api::isVehicleConnected);
    }

    @Override
    public void onNotification(IEventsInterface.Event event, Object argument) {
        events.add(event);
    }

    public boolean seen(IEventsInterface.Event event) {
        return events.contains(event);
    }

    /**
     * The shape of an API method that takes a callback, so lambdas and method references can be
     * passed to call().
     */
    public interface Call<T> {
        void run(Callback<T> callback) throws Exception;
    }

    /** Runs an API call and waits for its callback; an error callback is thrown. */
    public static <T> T call(Call<T> call) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        call.run(new Callback<T>() {
            @Override
            public void onSuccess(T value) {
                result.complete(value);
            }

            @Override
            public void onError(Throwable error) {
                result.completeExceptionally(error);
            }
        });
        // The callback may come on any thread; the future carries its result or error back to the
        // test thread.
        return await(result);
    }

    /** Waits for a result while running the main looper, as the app's main thread would. */
    public static <T> T await(CompletableFuture<T> future) throws Exception {
        waitFor("a callback", future::isDone);
        // waitFor has already seen the future done, so get with 1 ms only unwraps it. An error
        // callback surfaces as ExecutionException wrapping the original.
        return future.get(1, TimeUnit.MILLISECONDS);
    }

    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // The default limit is 30 s.
        waitFor(what, 30, condition);
    }

    /** Waits for a condition while running the main looper; past the time it fails, naming what it waited for. */
    public static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        // Multiplying by 1000L keeps the arithmetic in long, so a large seconds value cannot
        // overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that holds is never
            // reported as a timeout.
            if (System.currentTimeMillis() > end) throw new AssertionError("Waited " + seconds + " s in vain for " + what);
            // idle() runs whatever is queued on the main looper, so callbacks posted there are
            // delivered while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the SDK to post the event. */
    public void waitFor(IEventsInterface.Event event) throws InterruptedException {
        // This matches any earlier post of the event still in the list, which is why callers clear
        // events before a run.
        waitFor("the event " + event, () -> seen(event));
    }

    public void close() {
        try {
            // Destroy is skipped when the SDK is already down, since a second destroy throws
            // IllegalStateException.
            if (SDKApi.INSTANCE.isInitialized()) {
                api.destroy();
            }
        } finally {
            // In finally, so the backend is stopped and the stub flag reset even when destroy
            // throws.
            backend.stop();
            SDKPublicDevConst.DEV_USE_DEVICE_STUB_MODE = false;
        }
    }
}
