/*
 * Finds the app's external files directory and reads text files. canFileBeStored checks both the
 * storage state and that the directory resolves. readFileToString opens a stream on the file and
 * leaves the conversion, with the given charset, to StreamUtils.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * The app's directory on the external storage (no permission needed); files put there
     * override the bundled raw data. Null when the storage is not available.
     */
    @Nullable
    public static File getStorageDirectory(@NonNull Context context) {
        return context.getExternalFilesDir(null);
    }

    /**
     * True when the external storage is mounted writable and the storage directory exists.
     */
    public static boolean canFileBeStored(@NonNull Context context) {
        // MEDIA_MOUNTED means mounted read-write, so storage that is mounted read-only fails this
        // check.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && getStorageDirectory(context) != null;
    }

    public static String readFileToString(@NonNull File file, @NonNull String charsetName) throws IOException {
        return StreamUtils.streamToString(new FileInputStream(file), charsetName);
    }
}
