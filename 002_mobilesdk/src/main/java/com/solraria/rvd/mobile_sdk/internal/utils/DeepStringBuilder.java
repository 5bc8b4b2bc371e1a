/*
 * Turns any object into text. It recurses into arrays (primitive ones too, through reflection),
 * collections and maps, prints throwables with their full stack trace and uses toString for
 * everything else. An instance wraps a StringBuilder seeded with a prefix, and the static append
 * can write into any StringBuilder.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A string builder that renders arrays, collections and maps with their elements (recursively),
 * and throwables with their stack trace.
 */
public class DeepStringBuilder {
    private final StringBuilder sb;

    public DeepStringBuilder(String str) {
        sb = new StringBuilder(str);
    }

    public DeepStringBuilder append(Object obj) {
        append(obj, sb);
        return this;
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    public static void append(Object obj, StringBuilder sb) {
        if (obj == null) {
            sb.append("null");
        } else if (obj.getClass().isArray()) {
            sb.append('[');
            for (int i = 0; i < Array.getLength(obj); i++) {
                if (i != 0) sb.append(", ");
                append(Array.get(obj, i), sb);
            }
            sb.append(']');
        } else if (obj instanceof Collection) {
            sb.append('[');
            for (Iterator<?> it = ((Collection<?>) obj).iterator(); it.hasNext(); ) {
                append(it.next(), sb);
                if (it.hasNext()) sb.append(", ");
            }
            sb.append(']');
        } else if (obj instanceof Map) {
            sb.append('{');
            // Entries print as key=value in the map's own iteration order: a map from "a" to a
            // list [1] gives "{a=[1]}".
            for (Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) obj).entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<?, ?> entry = it.next();
                append(entry.getKey(), sb);
                sb.append('=');
                append(entry.getValue(), sb);
                if (it.hasNext()) sb.append(", ");
            }
            sb.append('}');
        } else if (obj instanceof Throwable) {
            StringWriter stackTrace = new StringWriter();
            ((Throwable) obj).printStackTrace(new PrintWriter(stackTrace));
            // printStackTrace also writes the causes and ends each line with a separator, so the
            // text ends with a line break.
            sb.append(stackTrace);
        } else {
            sb.append(obj);
        }
    }
}
