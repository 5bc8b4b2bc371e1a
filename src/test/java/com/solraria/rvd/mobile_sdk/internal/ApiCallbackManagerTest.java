package com.solraria.rvd.mobile_sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solraria.rvd.mobile_sdk.Callback;

import org.junit.Test;

public class ApiCallbackManagerTest {

    static class Recorder extends Callback<String> {
        String result;

        Recorder(RvdCallbackGroup group) {
            super(group);
        }

        @Override
        public void onSuccess(String value) {
            result = value;
        }

        @Override
        public void onError(Throwable error) {
            result = "error";
        }
    }

    @Test
    public void aCancelledGroupDropsItsCallbacksAndLeavesOthers() {
        ApiCallbackManager manager = new ApiCallbackManager();
        RvdCallbackGroup cancelled = manager.getNewCallbackGroup();
        Recorder dropped = new Recorder(cancelled);
        Recorder kept = new Recorder(manager.getNewCallbackGroup());

        manager.cancelCallbacks(cancelled);
        manager.getManagedCallback(dropped).onSuccess("late");
        manager.getManagedCallback(kept).onSuccess("ok");

        assertNull(dropped.result);
        assertEquals("ok", kept.result);
    }
}
