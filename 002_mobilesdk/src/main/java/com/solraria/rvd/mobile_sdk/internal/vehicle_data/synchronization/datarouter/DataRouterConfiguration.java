/*
 * Stores the data-router settings: send interval, buffer byte budget and items per send package.
 * One lazily loaded instance is kept in a static field and read from the SDK's Paper book, with
 * defaults when nothing is stored. Each setter changes its field and immediately writes the whole
 * object back under the same key.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter;

import com.solraria.rvd.mobile_sdk.internal.utils.PaperEx;

public class DataRouterConfiguration {
    private static final String STORE_KEY = "data-router-configuration";
    /**
     * Cached after the first read, so later changes on disk made by other means are not picked up.
     */
    private static DataRouterConfiguration instance;

    /**
     * Defaults apply only when no stored object exists: 300 seconds, 1 MiB, and 2000 items.
     */
    private int intervalTimeInSeconds = 5 * 60;
    private int bufferSizeInBytes = 1024 * 1024;
    private int bufferItemsCountPerSendPackage = 2000;

    private DataRouterConfiguration() {
    }

    public static DataRouterConfiguration read() {
        if(instance == null) {
            // Paper returns the given fresh instance when the key is missing.
            instance = PaperEx.sdkBook().read(STORE_KEY, new DataRouterConfiguration());
        }

        return instance;
    }

    /**
     * The entire object is persisted, so one setter call also saves the current values of the
     * other fields.
     */
    private void write() {
        PaperEx.sdkBook().write(STORE_KEY, this);
    }

    public int getIntervalTimeInSeconds() {
        return intervalTimeInSeconds;
    }

    public void setIntervalTimeInSeconds(int intervalTimeInSeconds) {
        this.intervalTimeInSeconds = intervalTimeInSeconds;
        this.write();
    }

    public int getBufferSizeInBytes() {
        return bufferSizeInBytes;
    }

    public void setBufferSizeInBytes(int bufferSizeInBytes) {
        this.bufferSizeInBytes = bufferSizeInBytes;
        this.write();
    }

    public int getBufferItemsCountPerSendPackage() {
        return bufferItemsCountPerSendPackage;
    }

    public void setBufferItemsCountPerSendPackage(int bufferItemsCountPerSendPackage) {
        this.bufferItemsCountPerSendPackage = bufferItemsCountPerSendPackage;
        write();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("DataRouterConfiguration{");
        sb.append("intervalTimeInSeconds=").append(intervalTimeInSeconds);
        sb.append(", bufferSizeInBytes=").append(bufferSizeInBytes);
        sb.append('}');
        return sb.toString();
    }
}
