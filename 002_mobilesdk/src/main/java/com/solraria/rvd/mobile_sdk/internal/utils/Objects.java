/*
 * Null-tolerant equals and hash for model classes, giving the same results as java.util.Objects.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import java.util.Arrays;

/**
 * Null-safe equals and hash helpers for the API models.
 */
public class Objects {

    /**
     * True when both are null or a.equals(b).
     */
    public static boolean equals(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    /**
     * A hash code built from the given values; null values count as 0.
     */
    public static int hash(Object... values) {
        // Same as Arrays.hashCode: hash("a") is 31 * 1 + 97 = 128, and hash() with no values is 1.
        return Arrays.hashCode(values);
    }
}
