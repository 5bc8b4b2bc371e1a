/*
 * Switches the static SDKPublicDevConst.DEV_USE_DEVICE_STUB_MODE on, then creates a
 * DongleCommandQueue, whose client is then a StubBTClient. The test starts that client, waits for
 * the connection and runs three requests through execute, checking the command, status and parsed
 * strings. The flag is shared by the whole process, so its old value is saved first and restored
 * in finally.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solraria.rvd.mobile_sdk.SDKPublicDevConst;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetStringResponse;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.StubBTClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * With the stub switch on, the queue's own client is StubBTClient, and requests are answered by
 * the dongle emulator (DongleEmulatorImpl / DongleResponseGenerator).
 */
@RunWith(RobolectricTestRunner.class)
public class DongleCommandQueueTest {

    @Test
    public void stubDongleAnswersPingSerialNumberAndVin() throws Exception {
        boolean stubMode = SDKPublicDevConst.DEV_USE_DEVICE_STUB_MODE;
        SDKPublicDevConst.DEV_USE_DEVICE_STUB_MODE = true;
        // The queue's client has already been chosen by the time the assertion below runs, so the
        // flag must be set before this line.
        DongleCommandQueue queue = new DongleCommandQueue(RuntimeEnvironment.getApplication());
        try {
            assertTrue(queue.getBtClient() instanceof StubBTClient);
            // as MobileAuthenticator does: start() makes the stub connect itself
            queue.getBtClient().start();
            // The connection is made asynchronously after start and is polled for up to 100 × 50
            // ms, that is 5 s.
            for (int i = 0; i < 100 && !queue.isConnectedToDevice(); i++) {
                Thread.sleep(50);
            }
            assertTrue(queue.isConnectedToDevice());

            // execute returns the answer directly. It is assigned as a plain DongleResponse for
            // the ping and as a GetStringResponse for the string commands, without a cast.
            DongleResponse ping = queue.execute(DongleRequest.create(EDongleCommand.PING_DONGLE));
            assertEquals(EDongleCommand.PING_DONGLE, ping.cmd);
            assertEquals(EDongleResponse.OK, ping.response);
            // DongleResponseGenerator answers the serial as "00000000" + "6666" + NUL and the VIN
            // as its field vin
            GetStringResponse serial = queue.execute(DongleRequest.create(EDongleCommand.GET_SERIAL_NUMBER));
            assertEquals("000000006666", serial.string);
            GetStringResponse vin = queue.execute(DongleRequest.create(EDongleCommand.GET_VIN));
            assertEquals("WBAPX31010C015475", vin.string);
        } finally {
            // The queue is stopped and the flag restored even when an assertion fails, so later
            // tests see the old mode.
            queue.stop();
            SDKPublicDevConst.DEV_USE_DEVICE_STUB_MODE = stubMode;
        }
    }
}
