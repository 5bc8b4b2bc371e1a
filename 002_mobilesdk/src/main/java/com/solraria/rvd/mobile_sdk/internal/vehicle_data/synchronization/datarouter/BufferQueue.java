/*
 * Keeps a persistent FIFO of items on disk, using a tape2 QueueFile in the app's files directory.
 * Each item is stored as Gson JSON bytes and read back through the subclass's getClassType. Items
 * are appended with add, which evicts the oldest entry once the element limit is passed, and read
 * with peek or poolAll. They are dropped from the head with remove. The public operations are
 * synchronized on the instance. If the file cannot be opened even after recreating it, queue stays
 * null, and every operation then does nothing or returns empty.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.squareup.tape2.QueueFile;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BufferQueue<T extends DataRouterBuffer.BufferedItem> {
    private static final MobileLogger logger = MobileLogger.forVehicleData().inClass("Buffer-Queue");
    /**
     * Assumed average serialized size, used only to turn a byte budget into an element count.
     */
    private static final int DEFAULT_ELEMENT_SIZE_IN_BYTES = 100;

    private final Gson gson = new Gson();
    private final String bufferFilename;
    private final int maxBufferElements;
    /**
     * Null means the buffer is disabled for this session; every method checks it first.
     */
    private QueueFile queue;

    /**
     * Tells Gson which concrete type to deserialize stored JSON into.
     */
    public abstract Type getClassType();

    public BufferQueue(String bufferFilename, int maxBufferSizeInBytes) {
        this.bufferFilename = bufferFilename;
        // The limit counts items, not bytes, and uses integer division: 1048576 bytes / 100 gives
        // 10485 elements. A budget under 100 gives 0.
        this.maxBufferElements = maxBufferSizeInBytes / DEFAULT_ELEMENT_SIZE_IN_BYTES;
        this.queue = create(bufferFilename);
    }

    // Opens the QueueFile for the buffer file; a broken file is deleted and recreated
    private static QueueFile create(String bufferFilename) {
        QueueFile queue = null;
        try {
            File queueFile = getBufferFile(bufferFilename);
            queue = new QueueFile.Builder(queueFile).build();
            logger.atTrace().log("Created BufferQueue with bufferFilename: '{}'", bufferFilename);
        } catch (IOException error) {
            logger.atError().withCause(error).log("Error while creating BufferQueue! Deleting buffer and starting from scratch!");
            // previous queue is broken. Setup a new empty one.
            File queueFile = new File(SDKApi.INSTANCE.getContext().getFilesDir(), bufferFilename);
            queueFile.delete();

            try {
                queueFile = new File(SDKApi.INSTANCE.getContext().getFilesDir(), bufferFilename);
                queue = new QueueFile.Builder(queueFile).build();
            } catch (IOException error2) {
                logger.atError().withCause(error2).log("Error while creating BufferQueue! BufferQueue will be disabled for this session");
            }
        }
        // Can be null when both attempts failed.
        return queue;
    }

    /**
     * Deletes the file, then reopens it, leaving an empty queue or null if reopening fails.
     */
    public void clear() {
        deleteBufferFile(bufferFilename);
        queue = create(bufferFilename);
    }

    protected static void deleteBufferFile(String bufferFilename) {
        try {
            logger.atWarning().log("Deleting buffer with bufferFilename: '{}'", bufferFilename);
            // Delete the buffer file
            File buffer = getBufferFile(bufferFilename);
            buffer.delete();
        } catch (Throwable error) {
            logger.atWarning().withCause(error).log("Error while deleting buffer file!");
        }
    }

    private static File getBufferFile(String bufferFilename) {
        // Without a context the parent is null, so the File resolves the bare filename against the
        // process working directory.
        File filesDir = SDKApi.INSTANCE.getContext() == null ? null : SDKApi.INSTANCE.getContext().getFilesDir();
        logger.atTrace().log("Buffer file is '{}', in directory '{}'", bufferFilename, filesDir);
        return new File(filesDir, bufferFilename);
    }

    private void logTraceStats(String prefix) {
        // Percentage of the element limit in use. For example, 5243 items out of 10485 logs about
        // 50.0.
        double fillPercent = (double) queue.size() / (double) maxBufferElements * 100;
        logger.atTrace().log("{} There is {} item(s) in buffer, buffer is filled in {}.", prefix, queue.size(), fillPercent);
    }

    // Adds an item as JSON to the BufferQueue, dropping the oldest item when the buffer is full.
    public synchronized void add(T item) {
        if (queue == null) {
            return;
        }
        byte[] itemBytes;
        try {
            if(item == null) {
                logger.atTrace().log("Tried to add null to BufferQueue. Skippping!");
                return;
            }
            // Serialized with the platform default charset; peek and poolAll decode with the same
            // default.
            itemBytes = gson.toJson(item).getBytes();
            queue.add(itemBytes);

            logTraceStats("Added item to BufferQueue. " + new String(itemBytes));

            // Each add exceeds the limit by at most one item, so removing a single oldest entry
            // restores the bound.
            if (queue.size() > maxBufferElements) {
                remove();
                logTraceStats("BufferQueue had too many bytes, removed oldest item.");
            }
        } catch (IOException error) {
            logger.atError().withCause(error).log("Error while adding item to BufferQueue!");
        }
    }

    /**
     * Returns up to n of the oldest items without removing them, so the caller can later drop them
     * with remove(n).
     */
    public synchronized List<T> peek(int n) {
        List<T> output = new ArrayList<>();
        if (queue == null) {
            return output;
        }
        try {
            // Clamping keeps the iterator from running past the end when fewer than n items exist.
            n = Math.min(n, queue.size());
            Iterator<byte[]> iterator = queue.iterator();

            for(int i = 0; i < n; i++) {
                byte[] bytes = iterator.next();
                T item = gson.fromJson(new String(bytes), getClassType());
                output.add(item);
            }
        } catch (Throwable error) {
            logger.atError().withCause(error).log("Error while peeking items from BufferQueue!");
        }

        return output;
    }

    // Removes the oldest item from BufferQueue.
    public synchronized void remove() {
        if (queue == null) {
            return;
        }
        try {
            queue.remove();
            logTraceStats( "Removed item from BufferQueue.");
        } catch (IOException error) {
            logger.atError().withCause(error).log("Error while adding item to BufferQueue!");
        }
    }

    // Removes n of the oldest item from BufferQueue.
    public synchronized void remove(int n) {
        if (queue == null) {
            return;
        }
        try {
            // Clamped so a request for more items than are stored removes everything rather than
            // failing.
            n = Math.min(n, queue.size());
            queue.remove(n);
            logTraceStats( "Removed " + n + " item(s) from BufferQueue.");
        } catch (IOException error) {
            logger.atError().withCause(error).log("Error while adding item to BufferQueue!");
        }
    }

    public synchronized int size() {
         return queue == null ? 0 : queue.size();
    }

    /**
     * Decodes every item and then clears the file. If an IOException occurs while iterating, clear
     * is not reached, so the items stay stored and the returned list is partial.
     */
    public synchronized List<T> poolAll() {
        if (queue == null) {
            return new ArrayList<>();
        }
        List<T> result = new ArrayList<>(queue.size());

        try {
            Iterator<byte[]> iterator = queue.iterator();
            while(iterator.hasNext()) {
                byte[] bytes = iterator.next();
                T item = gson.fromJson(new String(bytes), getClassType());
                result.add(item);
            }
            queue.clear();
        } catch (IOException error) {
            logger.atError().withCause(error).log("Error while polling all items from BufferQueue!");
        }
        // Logged on both success and failure paths.
        logTraceStats(String.format("Polled all (%d) item(s) from buffer. BufferQueue should be empty now. ", result.size()));

        return result;
    }
}
