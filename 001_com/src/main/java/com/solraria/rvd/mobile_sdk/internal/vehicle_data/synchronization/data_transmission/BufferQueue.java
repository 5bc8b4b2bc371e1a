package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.google.gson.Gson;
import com.squareup.tape2.QueueFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract class for buffering items for later processing.
 *
 * Items need to implement {@link BufferedItem}; they are serialized to JSON
 * and stored in a file-backed queue.
 *
 *
 * All public methods are synchronized, so the buffer can be filled from one
 * thread and {@link #poll()}ed from another.
 *
 * <p/>
 * This example show how can this class be implemented:
 * <pre>
 * {@code
 * class HeroBuffer extends BufferQueue<Hero> {
 *
 *      public HeroBuffer (int bufferQueueSizeInBytes) {
 *          super(HeroBuffer.class.getSimpleName(), bufferQueueSizeInBytes);
 *      }
 *
 *      @Override
 *      public Type getClassType() {
 *          return Hero.class;
 *      }
 * }
 * }
 * </pre>
 *
 * In this example, {@code Hero} parameter class is used for generic item.
 *
 */
public abstract class BufferQueue<T extends BufferedItem> {

    /**
     * Assumed size of a single element, used to derive the maximum element count.
     */
    private final static int DEFAULT_ELEMENT_SIZE_IN_BYTES = 100;
    private String TAG = BufferQueue.class.getSimpleName();

    private QueueFile queue;

    private final Gson gson = new Gson();
    private final int maxBufferElements;

    public abstract Type getClassType();

    public BufferQueue(String bufferFilename, int maxBufferSizeInBytes) {

        // Capacity is counted in items, not bytes: 10000 bytes gives 100 items, and any size under
        // 100 gives 0, so every add is followed by removing the oldest item.
        maxBufferElements = maxBufferSizeInBytes / DEFAULT_ELEMENT_SIZE_IN_BYTES;

        //init queue
        try {
            File queueFile = new File(SDKApi.INSTANCE.getContext().getFilesDir(), bufferFilename);
            // If building the file queue fails, the error is only logged and queue stays null, so
            // later calls on this buffer fail.
            queue = new QueueFile.Builder(queueFile).build();
            MobileLogger.t(TAG, "Created BufferQueue.");
        } catch (IOException e) {
            MobileLogger.e(TAG, "Error while creating BufferQueue!", e);
        }
    }

    private void logTraceStats(String msg) {

        // Fill can exceed 100% just after an add, before the oldest item is dropped.
        double bufferFillInPercent = (((double)queue.size()) / maxBufferElements) * 100.0;
        String baseStatsLogMsg = "%s There is %d item(s) in buffer, buffer is filled in %f%%.";

        String traceMessage = String.format(baseStatsLogMsg,
                msg,
                queue.size(),
                bufferFillInPercent);

        MobileLogger.t(TAG,traceMessage);
    }

    /**
     * Adds given bufferedItem into buffer.
     * @param t  bufferedItem to add into buffer
     */
    public synchronized void add(T t) {

        try {
            // Items are stored as their Gson JSON text in the platform default charset; reads
            // decode with the same default.
            byte[] bytes = gson.toJson(t).getBytes();
            queue.add(bytes);

            logTraceStats("Added item to BufferQueue. " + new String(bytes));

            // Only one item is dropped per add, which keeps the count at most maxBufferElements as
            // long as each add goes through here.
            if(queue.size() > maxBufferElements) {
                remove();
                logTraceStats("BufferQueue had too many bytes, removed oldest item.");
            }

        } catch (IOException e) {
            MobileLogger.e(TAG, "Error while adding item to BufferQueue!",e);
        }
    }

    /**
     * Pick first item in buffer.
     * @return first bufferedItem in buffer, or null, if buffer is empty.
     */
    public synchronized T peek() {

        byte[] bytes;
        try {
            bytes = queue.peek();
            if (bytes == null) {
                return null;
            }
            return gson.fromJson(new String(bytes), getClassType());
        } catch (IOException e) {
            MobileLogger.e(TAG, "Error while peeking item from BufferQueue!",e);
        }
        return null;
    }

    /**
     * Pick up first n items in buffer.
     * @return list of first n bufferedItems in buffer.
     */
    public synchronized List<T> peek(int first) {

        byte[] bytes;

        List<T> bufferedItemCollection = new ArrayList<>();

        try {

            int sizeOfBuffer = queue.size();
            // Asking for more items than are stored returns all of them; zero or a negative count
            // returns an empty list.
            int peekLimit = (Math.min(first, sizeOfBuffer));

            Iterator<byte[]> iterator = queue.iterator();

            for(int i = 0; i < peekLimit; i++) {
                bytes = iterator.next();
                T bufferedItem = gson.fromJson(new String(bytes), getClassType());

                bufferedItemCollection.add(bufferedItem);
            }

            return bufferedItemCollection;

        } catch (Throwable e) {
            MobileLogger.e(TAG, "Error while peeking items from BufferQueue!",e);
        }
        return bufferedItemCollection;
    }

    /**
     * Remove first item in buffer.
     */
    public synchronized void remove() {
        try {
            queue.remove();

            logTraceStats("Removed item from BufferQueue.");

        } catch (IOException e) {
            MobileLogger.e(TAG, "Error while adding item to BufferQueue!",e);
        }
    }

    /**
     * @param numberOfItemsToRemove numberOfItemsToRemove to remove from buffer.
     */
    public synchronized void remove(int numberOfItemsToRemove) {

        //check if we have enough items for removal.
        try {

            int sizeOfBuffer = queue.size();
            int removeLimit = (Math.min(numberOfItemsToRemove, sizeOfBuffer));

            // Capping at the current size keeps the queue from being asked to remove more elements
            // than it holds.
            queue.remove(removeLimit);
            logTraceStats("Removed " + removeLimit +  "item(s) from BufferQueue.");

        } catch (IOException e) {
            MobileLogger.e(TAG, "Error while adding item to BufferQueue!",e);
        }
    }

    /**
     * Gives first item in buffer and removes withn from buffer.
     * @return first item in buffer, or null, if buffer is empty.
     */
    public synchronized T poll() {
        try {
            byte[] bytes = queue.peek();
            if (bytes == null) {
                return null;
            }
            // The item is parsed before removal, so a parse failure leaves it in the queue.
            T t = gson.fromJson(new String(bytes), getClassType());
            remove();

            logTraceStats("Polled item from BufferQueue.");
            return t;

        } catch (IOException e) {
            // Unlike the other methods, this failure only goes to the stack trace, not
            // MobileLogger.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Clears buffer.
     */
    public synchronized void clear() {
        try {
            queue.clear();
        } catch (IOException e) {
            MobileLogger.e(TAG, "Error while clearing BufferQueue!",e);
        }
    }

    /**
     * Returns number of items in buffer.
     * @return number of items in buffer.
     */
    public synchronized int size() {
        return queue.size();
    }

    /**
     * Polls all data from buffer.
     * After call of this method, buffer will be empty.
     * @return list of all bufferedItems or empty list if buffer is empty.
     */
    public synchronized List<T> poolAll() {

        byte[] bytes;

        // Reads the size before the try block, outside the IOException handling.
        List<T> dataList = new ArrayList<>(queue.size());

        try {
            Iterator<byte[]> iterator = queue.iterator();

            while (iterator.hasNext()) {

                bytes = iterator.next();
                T data = gson.fromJson(new String(bytes), getClassType());

                dataList.add(data);
            }

            // The queue is cleared only after every item is read; if reading fails, the items stay
            // stored and the returned list holds what was read before the failure.
            queue.clear();
        } catch (IOException e) {
            MobileLogger.e(TAG, "Error while polling all items from BufferQueue!",e);
        }

        logTraceStats(String.format("Polled all (%d) item(s) from buffer. " +
                "BufferQueue should be empty now. ",dataList.size()));

        return dataList;
    }
}
