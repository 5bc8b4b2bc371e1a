package com.solraria.rvd.example;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solraria.rvd.mobile_sdk.AvailableSubscriptions;
import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.Callback;
import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.IEventsInterfaceTyped;
import com.solraria.rvd.mobile_sdk.RvdApi;
import com.solraria.rvd.mobile_sdk.RvdIntentService;
import com.solraria.rvd.mobile_sdk.SDKPublicDevConst;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.stubs.backend.BackendStandIn;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's part, under Robolectric: starts the backend stand-in, points the SDK at it, selects the dongle
 * emulator, binds the SDK's service through IEventsInterfaceTyped.initSDK, prints the events and a few results.
 * Run: mvn -B -q test-compile exec:java@example
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp extends IEventsInterfaceTyped {

    public static void main(String[] args) {
        // Makes Robolectric instrument the Android jars itself instead of using pre-instrumented
        // ones; it has to be set before the runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(ExampleApp.class);
        result.getFailures().forEach(failure -> System.out.println("Example failed: " + failure.getTrace()));
        // The exit status follows the test result: 0 when it passed, 1 when it failed, so a build
        // step can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendStandIn backend = new BackendStandIn().start();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the URL is stored before the SDK is started below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("client_config_key_sd_stage_url", backend.serviceDiscoveryUrl()).commit();
        // Set before initSDK, so the flag is already in force when the SDK starts.
        SDKPublicDevConst.DEV_USE_DEVICE_STUB_MODE = true;
        // The phone's part: Bluetooth is on and the app may use it.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Android's part of binding: the service answers bindService with its binder.
        RvdIntentService service = Robolectric.setupService(RvdIntentService.class);
        // Any bindService call for this component now receives the binder returned by the
        // service's onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RvdIntentService.class), service.onBind(null));

        CompletableFuture<RvdApi> started = new CompletableFuture<>();
        initSDK(new Callback<RvdApi>() {
            @Override
            public void onSuccess(RvdApi api) {
                // The listener is added before the future completes, so it is in place before the
                // test starts waiting for dongle and licence events.
                api.addNotificationListener(ExampleApp.this);
                started.complete(api);
            }

            @Override
            public void onError(Throwable error) {
                started.completeExceptionally(error);
            }
        }, app, CollectionMode.LOCALLY_SCHEDULED);
        // An initSDK error surfaces here as an ExecutionException from the future and fails the
        // test.
        RvdApi api = await(started, 20);
        System.out.println("SDK started, version " + api.getSdkVersion() + "; service discovery answered by the stand-in: "
                + backend.requests().contains("GET /sd.json"));
        await(dongleConnected, 60);
        // Waited for only after the dongle connects; it completes on LICENSE_INVALID or
        // LICENSE_UNVERIFIABLE, the two licence events this class handles.
        await(licenceChecked, 60);

        CompletableFuture<Object> info = new CompletableFuture<>();
        // forward records errors as text, so a failed call prints "error: ..." here rather than
        // stopping the run.
        api.getDongleInformation(forward(info));
        System.out.println("Dongle information: " + await(info, 30));
        CompletableFuture<Object> subscriptions = new CompletableFuture<>();
        api.getAvailableSubscriptions(forward(subscriptions));
        System.out.println("Available subscriptions: " + ((AvailableSubscriptions) await(subscriptions, 30)).getSubscriptions());
        CompletableFuture<Object> about = new CompletableFuture<>();
        api.getAboutInformation(forward(about));
        System.out.println("About: " + await(about, 30));

        api.destroy();
        backend.stop();
    }

    /**
     * Completed from event handlers and awaited in run; a second complete call is ignored, so
     * repeated events do no harm.
     */
    private final CompletableFuture<Void> dongleConnected = new CompletableFuture<>();
    private final CompletableFuture<Void> licenceChecked = new CompletableFuture<>();

    private boolean signedIn;

    /** Posted on every backend call that has a valid token: printed once. */
    @Override
    protected void onAUTHENTICATION_SUCCESS() {
        if (!signedIn) {
            signedIn = true;
            System.out.println("Event AUTHENTICATION_SUCCESS (token obtained through the dongle's challenge response)");
        }
    }

    @Override
    protected void onDONGLE_STATE_CONNECTED(BluetoothDongle dongle) {
        System.out.println("Event DONGLE_STATE_CONNECTED: " + dongle);
        dongleConnected.complete(null);
    }

    @Override
    protected void onUPDATE_AVAILABLE(FirmwareCheck check) {
        System.out.println("Event UPDATE_AVAILABLE: " + check);
    }

    @Override
    protected void onUPDATE_NOT_AVAILABLE() {
        System.out.println("Event UPDATE_NOT_AVAILABLE");
    }

    /** No subscription is set up for this dongle yet: the app selects the first one and connects again. */
    @Override
    protected void onAPPLICATION_AVAILABLE(List<Subscription> subscriptions) {
        System.out.println("Event APPLICATION_AVAILABLE: " + subscriptions);
        // Expects a non-empty list; the next connection attempt is made only after the choice has
        // been saved.
        SDKApi.INSTANCE.saveSelectedSubscription(subscriptions.get(0), new Callback<Void>() {
            @Override
            public void onSuccess(Void nothing) {
                System.out.println("Subscription selected: " + subscriptions.get(0).getUuid());
                SDKApi.INSTANCE.connectManuallyToDongle(null);
            }

            @Override
            public void onError(Throwable error) {
                System.out.println("Selecting the subscription failed: " + error);
            }
        });
    }

    @Override
    protected void onAUTHENTICATION_ERROR(SDKException error) {
        System.out.println("Event AUTHENTICATION_ERROR: " + error);
    }

    @Override
    protected void onLICENSE_INVALID() {
        System.out.println("Event LICENSE_INVALID");
        licenceChecked.complete(null);
    }

    @Override
    protected void onLICENSE_UNVERIFIABLE() {
        System.out.println("Event LICENSE_UNVERIFIABLE");
        licenceChecked.complete(null);
    }

    /**
     * Errors complete the future normally with a string rather than exceptionally, so await
     * returns them instead of throwing.
     */
    private static <T> Callback<T> forward(CompletableFuture<Object> future) {
        return new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                future.complete(result);
            }

            @Override
            public void onError(Throwable error) {
                future.complete("error: " + error);
            }
        };
    }

    /** Waits for a result while running the main looper, as the app's main thread would. */
    private static <T> T await(CompletableFuture<T> future, int seconds) throws Exception {
        // Multiplying by 1000L keeps the deadline in long arithmetic; at about 20 ms per pass, a
        // 30-second wait polls roughly 1500 times.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            // Robolectric runs tasks queued on the main looper only when it is idled, so this is
            // what lets work posted there run while the test thread waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Once the loop ends, the future is either done or the time is up. For a timeout the 1 ms
        // get throws TimeoutException; for an exceptional result it throws ExecutionException.
        return future.get(1, TimeUnit.MILLISECONDS);
    }
}
