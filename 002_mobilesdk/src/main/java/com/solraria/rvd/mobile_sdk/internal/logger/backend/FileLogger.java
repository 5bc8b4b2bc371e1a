package com.solraria.rvd.mobile_sdk.internal.logger.backend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.solraria.rvd.mobile_sdk.internal.logger.model.ComponentCode;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;

import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This is an internal class for the mobile SDK to store the logs to a file stored in the internal
 * files directory.
 * <p>
 * Each log entry is written as a single line; when the file grows too large it is renamed with a
 * timestamp and a new file is started.
 */

class FileLogger {

    /**
     * Tag used in this class for logging.
     */
    private static final String TAG = ComponentCode.MLOG.name();

    /** DateTimeZone timezoneFormatter */
    private final static DateTimeFormatter timezoneFormatter = DateTimeFormat.forPattern("ZZ");

    /**
     * Tab-separated columns: local date and time with milliseconds, zone offset, level-component,
     * tags, binding reference, message. For example "2020-01-02 03:04:05.006
     * +01:00\tINFO-NET\t#TAG\tref\tmsg".
     */
    private final static String FILE_LOG_LINE_FORMAT = "%1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL %2$s\t%3$s-%4$s\t%5$s\t%6$s\t%7$s\n";

    /**
     * Base name of the log file to write.
     */
    private static final String LOG_FILE_NAME = "rvd-sdk";

    /**
     * Log file extension.
     */
    private static final String LOG_FILE_EXTENSION = "log";

    /**
     * Gives "rvd-sdk.log". Rotated files are named "rvd-sdk.<millis>.log".
     */
    private static final String LOG_FILE_NAME_WITH_EXTENSION = LOG_FILE_NAME + '.' + LOG_FILE_EXTENSION;

    /**
     * Maximum log file size.
     * When it's reached, a new file is created and the current log file is appended with milliseconds time in its name.
     */
    private static final long LOG_FILE_MAXIMUM_SIZE_IN_BYTES = 2 * 1024 * 1024; // 2 MB

    /**
     * Context.
     * It's used for info where the log file is created.
     */
    private final Context context;

    /**
     * Log file.
     */
    private File logFile;

    /**
     * FileWriter for our log file.
     */
    private FileWriter logFileWriter;

    /**
     * Current size of the file.
     */
    private long logFileSize;

    /**
     * Constructor of the logger writer.
     */
    public FileLogger(@NonNull final Context ctx) {
        this.context = ctx;
    }

    /**
     * Creates logger file if not created.
     *
     * @return true if file exists (creation successful or it was already created);
     */
    private boolean openLogFile() {
        // Without a context there is no place for the log file
        if (this.context == null) return false;

        try {
            this.logFile = new File(getLogFilesDirectory(), LOG_FILE_NAME_WITH_EXTENSION);
            if (!this.logFile.exists()) {
                // mkdirs failure is not checked here. FileWriter then throws, and the catch below
                // handles it.
                this.logFile.getParentFile().mkdirs();
            }

            //second parameter is true => Do not rewrite when writing more text.
            this.logFileWriter = new FileWriter(this.logFile, true);

            // Continue counting from the existing file size
            this.logFileSize = this.logFile.length();
            return true;
        } catch (final IOException exception) {
            // Drop the dead file object so we can try it again later.
            this.logFile = null;
            this.logFileWriter = null;

            Log.e(TAG, "Creation of log file failed! Logs won't be written to disk or uploaded to server!", exception);
            return false;
        }
    }

    /**
     * Path where logs are saved
     * Example: /data/data/package-name/files/logs/
     */
    private File getLogFilesDirectory() {
        return new File(this.context.getFilesDir(), "logs");
    }

    /**
     * Closes logger file.
     */
    public boolean closeLogFile() {
        // it's closed already or not yet started to write
        if (this.logFile == null || this.logFileWriter == null) return true;

        try {
            // Flush (just in case).
            this.logFileWriter.flush();
        } catch (final IOException exception) {
            Log.e(TAG, "Writing logs to file failed! Some logs may be lost!", exception);
        }

        // Close the writer (which also close the underlying file descriptor).
        try {
            this.logFileWriter.close();
        } catch (final IOException exception) {
            Log.e(TAG, "Closing logs file failed!", exception);
        }

        // rename log file to include timestamp
        final File renamedLogFileName = new File(getLogFilesDirectory(), LOG_FILE_NAME + "." + DateTime.now().getMillis() + "." + LOG_FILE_EXTENSION);
        final boolean renamedSuccessfully = logFile.renameTo(renamedLogFileName);
        if (!renamedSuccessfully) {
            Log.e(TAG, "Renaming log file failed!");
        }

        // reset fields
        this.logFile = null;
        this.logFileWriter = null;
        return renamedSuccessfully;
    }

    /**
     * Writes a formatted log line to the output file.
     */
    public String log(
            @NonNull final LogLevel level,
            @NonNull final ComponentCode componentCode,
            @NonNull final String formattedTags,
            @NonNull final String bindingProcessReference,
            @NonNull final String formattedMessage,
            final long timestampMillis) {

        // Returns an empty string when the file cannot be opened. Nothing is retried until the
        // next call.
        String loggedLine = "";

        // Create the file from scratch (the descriptor is closed) if not yet created
        if (logFileWriter == null) {
            if (!openLogFile()) {
                return loggedLine;
            }
        }

        // A log entry is represented on a single line with multi-lines trim and '\t' used instead of '\n'
        final String singleLineLogMessage = formattedMessage.replace("\n", "\t").trim();

        loggedLine = String.format(
                Locale.US,
                FILE_LOG_LINE_FORMAT,
                new Date(timestampMillis),                          // %1$tY-%1$tm-%1$td %1$tH:%1$tM:%1$tS.%1$tL
                timezoneFormatter.print(timestampMillis),           // %2$s
                level.backendDescription,                           // %3$s
                componentCode.name(),                               // %4$s
                formattedTags,                                      // %5$s
                bindingProcessReference,                            // %6$s
                singleLineLogMessage                                // %7$s
        );

        try {

            this.logFileWriter.write(loggedLine);
            // Flushing on every line limits loss on a crash, at the cost of a write per entry.
            this.logFileWriter.flush();
            this.logFileSize += loggedLine.length();

            // Check if the file has reached the maximum limit
            if (this.logFileSize > LOG_FILE_MAXIMUM_SIZE_IN_BYTES) {
                // Close the file (the next log will open a new one)
                closeLogFile();
            }
        } catch (IOException e) {
            Log.e(TAG, "Couldn't write log line to file! Reason: ", e);
        }

        return loggedLine;
    }


    public File[] getPreviousLogFiles() {

        if (this.context == null) {
            return new File[0];
        }

        //filter out current log file
        final FilenameFilter previousLogsFilter = (dir, name) -> !name.equals(LOG_FILE_NAME_WITH_EXTENSION);

        File[] files = getLogFilesDirectory().listFiles(previousLogsFilter);
        if (files == null) {
            files = new File[0];
        }

        // Sort files by name - Should be creation date
        Arrays.sort(files, (fileLeft, fileRight) -> fileLeft.getName().compareTo(fileRight.getName()));

        return files;
    }

    public void deleteExpiredLogFiles() {

        final File[] previousLogFiles = getPreviousLogFiles();
        for (final File file : previousLogFiles) {
            try {
                final String[] splittedName = file.getName().split("\\.");
                // Takes the middle name part as epoch millis. Unexpected names throw and are
                // skipped by the catch.
                final DateTime logFileTimestamp = new DateTime(Long.decode(splittedName[1]));

                // The cut-off is 8 days, despite the variable name.
                final long timestampBeforeWeek = DateTime.now().minusDays(8).getMillis();

                if (logFileTimestamp.isBefore(timestampBeforeWeek)) {
                    file.delete();
                    Log.d(TAG, "Deleted expired log file: " + file);
                }
            } catch (final Throwable error) {
                Log.w(TAG, "Error while deleting expired log file: " + file, error);
            }
        }
    }
}
