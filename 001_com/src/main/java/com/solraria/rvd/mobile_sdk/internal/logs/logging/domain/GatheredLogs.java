/*
 * Holds the result of gathering logs into one file, as passed to the gather and split callbacks of
 * LoggerRepository: the file, a count and a timestamp, all fixed at construction.
 */
package com.solraria.rvd.mobile_sdk.internal.logs.logging.domain;

import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.io.File;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class GatheredLogs {
    public final File file;
    public final long count;
    public final long lastTimeStamp;

    public GatheredLogs(File file, long count, long lastTimeStamp) {
        this.file = file;
        this.count = count;
        this.lastTimeStamp = lastTimeStamp;
    }

    public byte[] testData;
    public void setTestData(byte[] testData){
        this.testData = testData;
    }

    @Override
    public String toString() {
        return "GatheredLogs{" +
                "file=" + file +
                ", count=" + count +
                ", lastTimeStamp=" + lastTimeStamp +
                ", fSize=" + (((file != null) && file.exists()) ? Utils.fileSize(file.length()) : 0) +
                '}';
    }
}
