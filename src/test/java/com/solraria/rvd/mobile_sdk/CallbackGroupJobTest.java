package com.solraria.rvd.mobile_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.solraria.rvd.mobile_sdk.internal.RvdCallbackGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class CallbackGroupJobTest {

    /** An app's callback in a group; records what reaches it. */
    static class Heard<T> extends Callback<T> {
        final List<Object> results = new CopyOnWriteArrayList<>();

        Heard(CallbackGroup group) {
            super((RvdCallbackGroup) group);
        }

        @Override
        public void onSuccess(T result) {
            results.add(result);
        }

        @Override
        public void onError(Throwable error) {
            results.add(error);
        }
    }

    @Test
    public void aCancelledGroupHearsNothingWhileOtherGroupsGetTheirResults() throws Exception {
        StartedSdk sdk = StartedSdk.initialised();
        try {
            RvdApi api = sdk.api;
            sdk.waitFor(IEventsInterface.Event.APPLICATION_AVAILABLE);
            CallbackGroup screen = api.createCallbackGroup();
            CallbackGroup other = api.createCallbackGroup();
            assertNotEquals(screen.getGroupId(), other.getGroupId());

            long served = catalogueRequests(sdk);
            // cancelled while its backend call is under way, and for calls made afterwards
            Heard<AvailableSubscriptions> inFlight = new Heard<>(screen);
            api.getAvailableSubscriptions(inFlight);
            api.cancelCallbacksInGroup(screen);
            Heard<DongleInformation> later = new Heard<>(screen);
            api.getDongleInformation(later);

            Heard<AvailableSubscriptions> offered = new Heard<>(other);
            api.getAvailableSubscriptions(offered);
            Heard<DongleInformation> dongle = new Heard<>(other);
            api.getDongleInformation(dongle);
            StartedSdk.waitFor("the other group's catalogue", () -> offered.results.size() == 1
                    && catalogueRequests(sdk) == served + 2);
            long settled = System.currentTimeMillis() + 500;
            StartedSdk.waitFor("500 ms to pass", () -> System.currentTimeMillis() > settled);

            assertEquals(0, inFlight.results.size() + later.results.size());
            assertEquals(2, ((AvailableSubscriptions) offered.results.get(0)).getSubscriptions().size());
            assertEquals("000000006666", ((DongleInformation) dongle.results.get(0)).sn);
        } finally {
            sdk.close();
        }
    }

    private static long catalogueRequests(StartedSdk sdk) {
        return sdk.backend.requests().stream().filter(r -> r.endsWith("/applications")).count();
    }
}
