/*
 * Gson adapter that writes Joda DateTime values as ISO-8601 strings. It reads back either ISO
 * strings or digit-only epoch-millisecond strings. Any value that cannot be parsed becomes null
 * after a warning, so a bad date never fails the whole deserialisation.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

/**
 *
 * custom adapter for Gson parser - datetime parses itself to string in ISO format.
 */
class DateTimeTypeAdapter extends TypeAdapter<DateTime> {
    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("DATE-TIME");
    /**
     * ISODateTimeFormat.dateTime() prints the full date and time with milliseconds and offset, and
     * parsing expects that same full form.
     */
    private final DateTimeFormatter formatter = ISODateTimeFormat.dateTime();

    @Override
    public void write(JsonWriter out, DateTime date) throws IOException {
        if (date == null) {
            out.nullValue();
        } else {
            out.value(formatter.print(date));
        }
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case NULL:
                in.nextNull();
                return null;

            default:
                String date = in.nextString();
                if (Utils.isNotEmpty(date)) {
                    // Digit-only input is read as milliseconds since the epoch, so 1000 gives one
                    // second past the epoch. A number too large for a long throws here and yields
                    // null.
                    if (date.matches("[\\d]+")) {
                        try {
                            long t = Long.parseLong(date);
                            return new DateTime(t);
                        } catch (Exception e) {
                            logger.atWarning().withCause(e).log("Error while parsing.");
                            return null;
                        }
                    } else {
                        try {
                            return formatter.parseDateTime(date);
                        } catch (IllegalArgumentException e) {
                            logger.atWarning().withCause(e).log("Can't parse string to date.");
                        }
                    }
                }
                // Empty strings and ISO strings that fail to parse both end up at this null.
                return null;
        }
    }
}
