/*
 * Runs DefaultBTClient against Robolectric's shadow RFCOMM socket. Setup grants the Bluetooth
 * permissions, enables the shadow adapter, takes the socket for the test address and UUID,
 * connects the client and polls until it reports CONNECTED. Each test reads the client's writes
 * from the socket's output sink and feeds replies into its input feeder. Replies reach the shared
 * callback, which queues the response and code for the test thread. Timeouts are triggered by
 * running the client's scheduled tasks directly instead of waiting for them.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetStringResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * DefaultBTClient over Robolectric's shadow RFCOMM socket: the test reads what the client writes
 * to the socket and feeds the dongle's bytes into it.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultBTClientTest {

    /**
     * This is the standard Serial Port Profile UUID, used for the RFCOMM socket that is looked up
     * for the test address.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String ADDRESS = "00:11:22:33:44:55";

    /**
     * Capacity 4 is more than either test needs. add throws if the queue is full, so unpolled
     * extra callbacks would surface as an error.
     */
    private final BlockingQueue<Object[]> answers = new ArrayBlockingQueue<>(4);
    /**
     * The callback ignores the request and keeps only the response and the code, at indexes 0 and
     * 1.
     */
    private final IBTClient.WriteCallback callback = (response, code, request) -> answers.add(new Object[]{response, code});
    private DefaultBTClient client;
    private ShadowBluetoothSocket socket;
    private DataInputStream written;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The two Bluetooth permissions are granted on the shadow application before the client
        // connects.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // the shadow device hands out one socket, the same one the client's connect thread gets
        socket = shadowOf(adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(SPP_UUID));
        // Everything the client writes lands in this sink. Wrapping it in a DataInputStream allows
        // readFully to read exact frame lengths.
        written = new DataInputStream(socket.getOutputStreamSink());
        client = new DefaultBTClient(app);
        client.connect(ADDRESS);
        // Connecting runs on the client's own thread, so the state is polled for up to 100 × 50
        // ms, that is 5 s.
        for (int i = 0; i < 100 && client.getState() != IBTClient.State.CONNECTED; i++) {
            Thread.sleep(50);
        }
        assertEquals(IBTClient.State.CONNECTED, client.getState());
    }

    @After
    public void stop() {
        client.stop();
    }

    @Test
    public void writesTheRequestAndParsesTheFrameReadBack() throws Exception {
        DongleRequest request = DongleRequest.create(EDongleCommand.GET_SERIAL_NUMBER);
        assertTrue(client.write(request.data, callback));
        // readFully blocks until the whole request length has been written, so this check also
        // waits for the client's writer.
        assertArrayEquals(request.data, readWritten(request.data.length));

        byte[] reply = DongleCommunicationUtils.makeResponse(EDongleCommand.GET_SERIAL_NUMBER, EDongleResponse.OK,
                DongleCommunicationUtils.asciiStringToBytea("SN123"));
        OutputStream dongle = socket.getInputStreamFeeder();
        // the frame arrives in two pieces and is joined by its length byte
        dongle.write(Arrays.copyOf(reply, 3));
        dongle.flush();
        Thread.sleep(100);
        dongle.write(Arrays.copyOfRange(reply, 3, reply.length));
        dongle.flush();

        // Parsing happens on the client's reader thread, so the answer is polled with a 5 s wait.
        Object[] answer = answers.poll(5, TimeUnit.SECONDS);
        assertEquals(IBTClient.ResponseCode.OK, answer[1]);
        assertEquals("SN123", ((GetStringResponse) answer[0]).string);
    }

    @Test
    public void unansweredRequestIsResentOnceThenReportedAsTimeout() throws Exception {
        DongleRequest request = DongleRequest.create(EDongleCommand.GET_VIN);
        assertTrue(client.write(request.data, callback));
        assertArrayEquals(request.data, readWritten(request.data.length));

        runScheduledTasksNow(); // first 15 s timeout: the request is written again
        assertArrayEquals(request.data, readWritten(request.data.length));
        // After the resend, no callback may have run yet, so a poll without waiting must find
        // nothing.
        assertNull(answers.poll());

        // The second run of the scheduled tasks ends the retry. The callback then gets
        // ERROR_TIMEOUT with a null response.
        runScheduledTasksNow(); // second 15 s timeout: the caller gets the error
        Object[] answer = answers.poll(5, TimeUnit.SECONDS);
        assertEquals(IBTClient.ResponseCode.ERROR_TIMEOUT, answer[1]);
        assertNull(answer[0]);
    }

    private byte[] readWritten(int length) throws Exception {
        byte[] bytes = new byte[length];
        written.readFully(bytes);
        return bytes;
    }

    /** Runs the client's delayed tasks (its timeouts) now instead of waiting out their delay. */
    private void runScheduledTasksNow() {
        // Reaches the client's mScheduler and treats it as a ScheduledThreadPoolExecutor. Tasks
        // run here on the test thread but stay in the queue. A one-shot task that has already run
        // is done, so running it again does nothing, and the second call only takes effect through
        // the task scheduled after the first.
        for (Runnable task : ((ScheduledThreadPoolExecutor) client.mScheduler).getQueue()) {
            task.run();
        }
    }
}
