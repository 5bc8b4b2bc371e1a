/*
 * Runs the dongle link on up to three worker threads, at most one of each. An accept thread waits
 * for the dongle, a connect thread opens a link to a chosen address, and a connected thread owns
 * the open socket. The synchronized start, connect, connected and onStop cancel any thread that no
 * longer fits before starting the next. Worker threads take the same monitor before touching the
 * thread fields, so a replaced thread never overwrites its successor. Each cancel sets a flag and
 * then closes the socket, which unblocks the pending call. The flag tells the thread to end
 * quietly instead of reporting a failure.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.BluetoothDongle;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.BluetoothDeviceImpl;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * The dongle over Bluetooth RFCOMM (Serial Port Profile). {@link #start()} waits for the dongle to
 * connect to the phone, {@link #connect(String)} connects to a chosen dongle; either way one
 * thread then reads the socket and hands each whole frame (length byte + that many bytes) to
 * {@link #onRead(int, byte[])}.
 */
public class DefaultBTClient extends AbstractBTClient {

    private static final MobileLogger logger = MobileLogger.forBluetoothClient().inClass("BTC");

    /** The standard Serial Port Profile UUID. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String SERVICE_NAME = "RvdSdk";

    /**
     * Null on devices without Bluetooth. isCommunicationPossible checks for this before the
     * adapter is used.
     */
    private final BluetoothAdapter adapter;
    /**
     * These three thread fields are read and written only under the client monitor. Each is null
     * while its thread is not running.
     */
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * volatile because getConnectedDevice reads it without the monitor. It is null whenever no
     * link is up.
     */
    private volatile BluetoothDongle connectedDevice;

    public DefaultBTClient(@NonNull Context ctx) {
        super(ctx);
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public synchronized void start() {
        super.start();
        cancelConnectThread();
        cancelConnectedThread();
        // An accept thread that is already waiting is kept rather than replaced. With Bluetooth
        // off, no thread is started, yet the state still becomes LISTEN.
        if (acceptThread == null && isCommunicationPossible()) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(State.LISTEN);
    }

    @Override
    public synchronized void connect(String address) {
        logger.atDebug().log("connect to: {}", address);
        // With Bluetooth off or absent, the attempt fails at once through connectionFailed and no
        // thread is started.
        if (!isCommunicationPossible()) {
            connectionFailed();
            return;
        }
        onConnecting();
        cancelConnectThread();
        cancelConnectedThread();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(State.CONNECTING, new BluetoothDeviceImpl(device));
    }

    /**
     * Called by a worker thread that already holds the client monitor. Because the lock is
     * reentrant, the whole switch to the new link runs as one step.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnectThread();
        cancelConnectedThread();
        // Listening is cancelled too, since a link from either path ends the wait for an incoming
        // connection.
        cancelAcceptThread();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        BluetoothDeviceImpl dongle = new BluetoothDeviceImpl(device);
        // connectedDevice is set before the callbacks run, so getConnectedDevice already answers
        // inside onConnected.
        connectedDevice = dongle;
        onConnected(dongle);
        setState(State.CONNECTED, dongle);
    }

    @Override
    protected synchronized void onStop() {
        cancelConnectThread();
        cancelConnectedThread();
        cancelAcceptThread();
    }

    @Override
    protected void doWrite(byte[] buffer) throws Exception {
        ConnectedThread thread;
        // The thread is fetched under the monitor but written to outside it, so a slow socket
        // write does not block start, connect or stop.
        synchronized (this) {
            thread = connectedThread;
        }
        if (thread == null) {
            throw new IOException("Not connected");
        }
        thread.write(buffer);
    }

    @Override
    public boolean isCommunicationPossible() {
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public BluetoothDongle getConnectedDevice() {
        return connectedDevice;
    }

    @Override
    public List<BluetoothDongle> getPairedDongleDevices() {
        if (!isCommunicationPossible()) {
            // Returns null, not an empty list, when Bluetooth is off. unpairDongleDevices reads
            // that null as failure.
            return null;
        }
        List<BluetoothDongle> ret = new ArrayList<>();
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            BluetoothDeviceImpl dongle = new BluetoothDeviceImpl(device);
            if (dongle.getName() != null && checkIfItIsDongleDevice(dongle)) {
                ret.add(dongle);
            }
        }
        return ret;
    }

    /**
     * Removes the phone's bonds with every paired dongle (there is no public API for this, so the
     * framework's removeBond is called).
     */
    @Override
    public boolean unpairDongleDevices() {
        List<BluetoothDongle> dongles = getPairedDongleDevices();
        if (dongles == null) {
            return false;
        }
        // Starts true and is cleared by any dongle that fails, while the loop still tries all the
        // remaining dongles.
        boolean ret = true;
        for (BluetoothDongle dongle : dongles) {
            BluetoothDevice device = ((BluetoothDeviceImpl) dongle).device;
            try {
                // removeBond is looked up by reflection and its Boolean result is ANDed in. A
                // missing method or a call that throws ends in the catch.
                ret &= (Boolean) device.getClass().getMethod("removeBond").invoke(device);
            } catch (Exception e) {
                logger.atWarning().withCause(e).log("Unable to unpair {}", dongle.getAddress());
                ret = false;
            }
        }
        return ret;
    }

    private void cancelAcceptThread() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    private void cancelConnectThread() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    private void cancelConnectedThread() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
        // The device is cleared even when no connected thread exists, so getConnectedDevice
        // returns null after any cancel path.
        connectedDevice = null;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            logger.atDebug().withCause(e).log("close failed");
        }
    }

    /** Waits for the dongle to open an RFCOMM connection to the phone. */
    private class AcceptThread extends Thread {
        private volatile boolean cancelled;
        private BluetoothServerSocket serverSocket;

        @Override
        public void run() {
            BluetoothSocket socket;
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(SERVICE_NAME, SPP_UUID);
                // Blocks until the dongle connects or cancel closes the server socket.
                socket = serverSocket.accept();
            } catch (IOException | SecurityException e) {
                if (!cancelled) {
                    logger.atInfo().withCause(e).log("Listening for the dongle failed");
                }
                synchronized (DefaultBTClient.this) {
                    // Clears the field only if no newer accept thread has taken its place, so a
                    // later start can listen again.
                    if (acceptThread == this) {
                        acceptThread = null;
                    }
                }
                return;
            } finally {
                // The server socket is closed in every case, so each accept thread takes at most
                // one incoming connection.
                closeQuietly(serverSocket);
            }
            synchronized (DefaultBTClient.this) {
                // If cancel arrived after accept returned, the new socket is closed and the
                // client's state is left unchanged.
                if (cancelled) {
                    closeQuietly(socket);
                    return;
                }
                acceptThread = null;
                connected(socket, socket.getRemoteDevice());
            }
        }

        void cancel() {
            cancelled = true;
            closeQuietly(serverSocket);
        }
    }

    /** Opens an RFCOMM connection to the chosen dongle. */
    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private volatile boolean cancelled;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                // Discovery is stopped first because a running scan slows down connection
                // attempts.
                adapter.cancelDiscovery();
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
            } catch (IOException | SecurityException e) {
                closeQuietly(socket);
                // Only a failure that cancel did not cause clears the field and calls
                // connectionFailed. A cancelled attempt ends silently.
                if (!cancelled) {
                    logger.atInfo().withCause(e).log("Connecting to {} failed", device.getAddress());
                    synchronized (DefaultBTClient.this) {
                        if (connectThread == this) {
                            connectThread = null;
                        }
                    }
                    connectionFailed();
                }
                return;
            }
            synchronized (DefaultBTClient.this) {
                if (cancelled) {
                    closeQuietly(socket);
                    return;
                }
                // This must be cleared before connected is called. Otherwise connected's
                // cancelConnectThread would cancel this thread and close the socket just handed
                // over.
                connectThread = null;
                connected(socket, device);
            }
        }

        void cancel() {
            cancelled = true;
            closeQuietly(socket);
        }
    }

    /** Reads frames from, and writes requests to, the connected dongle. */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private volatile boolean cancelled;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024];
            // Holds the bytes of a frame that is not yet complete, carried over between reads of
            // up to 1024 bytes.
            byte[] pending = new byte[0];
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    int read = in.read(buffer);
                    // End of stream becomes an IOException so it takes the same lost-connection
                    // path as a read error.
                    if (read < 0) {
                        throw new IOException("End of stream");
                    }
                    byte[] joined = Arrays.copyOf(pending, pending.length + read);
                    System.arraycopy(buffer, 0, joined, pending.length, read);
                    pending = joined;
                    // a frame is its length byte plus the number of bytes that byte gives
                    int frameLength;
                    // Example: pending 03 AA BB CC 02 01 gives frameLength 4, so 03 AA BB CC goes
                    // out as one frame. The rest, 02 01, needs 3 bytes and waits for the next
                    // read. A length byte of 0 gives a one-byte frame and 255 gives a 256-byte
                    // frame. The & 0xFF stops the byte from reading as negative.
                    while (pending.length > 0 && pending.length >= (frameLength = (pending[0] & 0xFF) + 1)) {
                        byte[] frame = Arrays.copyOf(pending, frameLength);
                        pending = Arrays.copyOfRange(pending, frameLength, pending.length);
                        // The frame passed on still starts with its length byte.
                        onRead(frame.length, frame);
                    }
                }
            } catch (IOException e) {
                // cancel closes the socket, which makes the read fail. The flag keeps that failure
                // from being reported as a lost link.
                if (!cancelled) {
                    logger.atInfo().withCause(e).log("Connection lost");
                    synchronized (DefaultBTClient.this) {
                        // Clears the state only if this is still the current thread, so a link
                        // that has already been replaced is not wiped by its old reader.
                        if (connectedThread == this) {
                            connectedThread = null;
                            connectedDevice = null;
                        }
                    }
                    closeQuietly(socket);
                    connectionLost();
                }
            }
        }

        /**
         * Synchronized on the thread object, so two writers cannot interleave their bytes on the
         * socket.
         */
        synchronized void write(byte[] buffer) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(buffer);
            out.flush();
        }

        /**
         * Closing the socket makes the blocked read in run fail, which ends the thread without a
         * report.
         */
        void cancel() {
            cancelled = true;
            closeQuietly(socket);
        }
    }
}
