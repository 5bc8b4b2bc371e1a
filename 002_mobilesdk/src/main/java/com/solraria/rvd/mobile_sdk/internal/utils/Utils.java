/*
 * Static helpers used across the SDK. They cover emptiness checks that accept null for strings,
 * arrays, collections and maps, array concatenation, and conversions between int arrays, Integer
 * arrays and lists. They also render values as strings for logs, mask strings, format sizes and
 * floats, hash a stream with MD5 and check VIN format. Narrower overloads delegate to wider ones:
 * single-element concatArray calls the array form, and isNotEmpty calls its minimum-size variant.
 * The only shared state is the VIN pattern, compiled on first use and cached in a static field.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.logic.HasIntCode;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import static java.lang.System.arraycopy;

/**
 * Utility functional methods.
 */
public class Utils {
    private static final String VIN_REGEX = "^[A-HJ-NPR-Z\\d]{17}$";
    /**
     * Null until the first isValidVin call compiles VIN_REGEX into it; later calls reuse the same
     * Pattern.
     */
    private static Pattern patternVin;

    /**
     * Check if passed CharSequence is null or empty. Similar to {@link android.text.TextUtils#isEmpty(CharSequence)}
     * @param str CharSequence to check
     * @return true if passed CharSequence in null or empty
     */
    @CheckResult
    public static boolean isNullOrEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    @CheckResult
    public static boolean isNullOrEmpty(Iterable iterable) {
        // Asks for a fresh iterator and checks hasNext, so any Iterable works, not only
        // Collections.
        return iterable == null || !iterable.iterator().hasNext();
    }

    @CheckResult
    public static boolean isNullOrEmpty(byte[] byteArray) {
        return byteArray == null || byteArray.length == 0;
    }

    @CheckResult
    public static boolean isNotEmpty(CharSequence str) {
        return str != null && str.length() > 0;
    }

    @CheckResult
    public static <T> boolean isNotEmpty(T[] array) {
        // Same as requiring at least one element.
        return isNotEmpty(array, 1);
    }

    @CheckResult
    public static <T> boolean isNotEmpty(T[] array, int minSize) {
        // minSize is a lower bound on length: with minSize 3, length 2 gives false and length 3
        // gives true. With minSize 0 or less, any non-null array passes, even an empty one.
        return array != null && array.length >= minSize;
    }

    @CheckResult
    public static <T> boolean isEmpty(T[] array) {
        // A null array counts as empty.
        return !isNotEmpty(array);
    }

    @CheckResult
    public static boolean isNotEmpty(boolean[] array) {
        return array != null && array.length > 0;
    }

    @CheckResult
    public static boolean isNotEmpty(byte[] array) {
        return array != null && array.length > 0;
    }

    @CheckResult
    public static boolean isNotEmpty(int[] array) {
        return array != null && array.length > 0;
    }

    @CheckResult
    public static boolean isNotEmpty(short[] array) {
        return array != null && array.length > 0;
    }

    @CheckResult
    public static boolean isNotEmpty(Collection<?> c) {
        return isNotEmpty(c, 1);
    }

    @CheckResult
    public static boolean isNotEmpty(Collection<?> c, int minSize) {
        return c != null && c.size() >= minSize;
    }

    @CheckResult
    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }

    @CheckResult
    public static int[] concatArray(int[] a, int b) {
        // Wraps b in a one-element array and delegates, so {1,2} plus 3 gives {1,2,3}.
        return concatArray(a, new int[]{b});
    }

    @CheckResult
    public static int[] concatArray(int[] a, int[] b)
    {
        int al = a.length;
        int bl = b.length;
        // Always a new array of length al + bl: a is copied from index 0 and b from index al. A
        // null a or b throws NullPointerException when its length is read.
        int[] ret = new int[al + bl];
        arraycopy(a, 0, ret, 0, al);
        arraycopy(b, 0, ret, al, bl);
        return ret;
    }

    @CheckResult
    public static byte[] concatArray(byte[] a, byte b) {
        return concatArray(a, new byte[]{b});
    }

    @CheckResult
    public static byte[] concatArray(byte a, byte... b) {
        // Puts the single byte in front, so 1 followed by {2,3} gives {1,2,3}.
        return concatArray(new byte[]{a}, b);
    }

    @CheckResult
    public static byte[] concatArray(byte[] a, byte[] b)
    {
        int al = a.length;
        int bl = b.length;
        byte[] ret = new byte[al + bl];
        arraycopy(a, 0, ret, 0, al);
        arraycopy(b, 0, ret, al, bl);
        return ret;
    }

    @CheckResult
    public static short[] concatArray(short[] a, short b)
    {
        int al = a.length;
        short[] ret = new short[al + 1];
        arraycopy(a, 0, ret, 0, al);
        // The new element takes the last index, al, which the copy of a left free.
        ret[al] = b;
        return ret;
    }

    @CheckResult
    public static short[] concatArray(short[] a, short[] b) {
        int al = a.length;
        int bl = b.length;
        short[] ret = new short[al + bl];
        arraycopy(a, 0, ret, 0, al);
        arraycopy(b, 0, ret, al, bl);
        return ret;
    }

    @CheckResult
    public static <T> T[] concatArray(T[] first, T rest) {
        int totalLength = first.length + 1;
        // Arrays.copyOf keeps first's runtime component type and pads the one extra slot with
        // null, which is then set to rest.
        T[] result = Arrays.copyOf(first, totalLength);
        result[totalLength - 1] = rest;
        return result;
    }

    @CheckResult
    public static <T> T[] concatArray(T[] first, T[]... rest) {
        // Two passes: first sum all lengths to allocate once, then copy each array at a running
        // offset. With lengths 2, 3 and 1, the total is 6 and copies land at offsets 2 and 5.
        int totalLength = first.length;
        for (T[] array : rest) {
            totalLength += array.length;
        }
        T[] result = Arrays.copyOf(first, totalLength);
        int offset = first.length;
        for (T[] array : rest) {
            arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    @CheckResult
    public static byte[] concatArray(List<byte[]> list) {
        // Stays null for a null or empty list, so callers get null, not an empty array.
        byte[] result = null;

        if (isNotEmpty(list)) {
            // Calculate the size
            int size = 0;
            for (byte[] arr : list) {
                // A null element throws NullPointerException here, before anything is allocated.
                size += arr.length;
            }
            int offset = 0;
            result = new byte[size];

            for (byte[] arr : list) {
                arraycopy(arr, 0, result, offset, arr.length);
                offset += arr.length;
            }
        }

        return result;
    }

    public static void assertNotEmpty(CharSequence seq) {
        assertNotEmpty(null, seq);
    }

    public static void assertNotEmpty(String msg, CharSequence seq) {
        if (!isNotEmpty(seq)) {
            // A null or empty sequence throws, using msg when given and "Empty value" otherwise.
            throw new IllegalStateException(msg != null ? msg : "Empty value");
        }
    }

    @CheckResult
    public static <T> int arrayContains(T[] array, T value) {
        if (array == null || array.length == 0) {
            return -1;
        }
        for(int i = 0; i < array.length; i++) {
            // Calls equals on the element, so a null element reached before a match throws
            // NullPointerException; a null value simply matches nothing.
            if (array[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @CheckResult
    public static int arrayContainsAt(int[] array, int value) {
        if (array == null || array.length == 0) {
            return -1;
        }
        for(int i = 0; i < array.length; i++) {
            // Returns the index of the first equal element, or -1 when none match.
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    @CheckResult
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }

        // Walk up the exception cause chain and look for specific exceptions
        Throwable t = tr;
        // The first listed type anywhere in the cause chain decides the result. An
        // UnknownHostException yields "", and a timeout or handshake failure yields only its class
        // name. For example, a RuntimeException caused by a SocketTimeoutException returns
        // "SocketTimeoutException".
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            } else if (t instanceof SocketTimeoutException) {
                return "SocketTimeoutException";
            } else if (t instanceof SSLHandshakeException) {
                return "SSLHandshakeException";
            }
            t = t.getCause();
        }

        // Reached only when no cause matched; the full trace of tr, with its causes, is written
        // into the buffer. flush moves the PrintWriter's content into the StringWriter before it
        // is read.
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    @CheckResult
    public static Integer[] toObject(int[] array) {
        if (array == null) {
            return null;
        }
        Integer[] ret = new Integer[array.length];
        for(int i = 0; i <ret.length; i++) {
            ret[i] = array[i];
        }
        return ret;
    }

    @CheckResult
    public static int[] toPrimitive(Integer[] array) {
        if (array == null) {
            return null;
        }

        int[] ret = new int[array.length];
        for (int i = 0; i < ret.length; i++)
        {
            // Unboxing a null element throws NullPointerException.
            int valueWrapper = array[i];
            ret[i] = valueWrapper;
        }
        return ret;
    }

    @CheckResult
    public static List<Integer> toList(int... array) {
        if (array == null) {
            return null;
        }

        // Pre-sized to the input length, so the list never grows while filling.
        List<Integer> ret = new ArrayList<>(array.length);
        for (int i : array) {
            ret.add(i);
        }
        return ret;
    }

    public static String toString(Map map) {
        if (map == null) {
            return "null";
        }
        String ret = "{";
        for (Object key : map.keySet()) {
            // Every entry gets a trailing comma, so two entries a=1 and b=2 render as "{a:1,b:2,}"
            // and an empty map as "{}". Order follows the map's keySet iteration.
            ret += key + ":" + map.get(key) + ",";
        }
        ret += "}";
        return ret;
    }

    @CheckResult
    public static String toString(Iterable<?> iter) {
        if (iter == null) {
            return "null";
        }
        boolean add = false;
        String ret = "";
        // Joins elements with ", " and adds no brackets; the add flag skips the separator before
        // the first element. An empty iterable gives "", a null one "null".
        for (Object object : iter) {
            if (add) {
                ret += ", ";
            } else {
                add = true;
            }
            ret += object;
        }
        return ret;
    }

    @CheckResult
    public static String mask(@Nullable String str) {
        return mask(str, 2);
    }

    @CheckResult
    public static String mask(@Nullable String str, int startWith) {
        // Null or empty input returns null, not "".
        if (isNullOrEmpty(str)) {
            return null;
        }
        String out = "";
        for(int i = 0; i < str.length(); i++) {
            // Characters below index startWith are kept and the rest become '*', so length is
            // preserved: "ABCDE" with 2 gives "AB***". startWith 0 or less masks everything;
            // startWith at or past the length leaves the text unchanged.
            if (i >= startWith) {
                out  += '*';
            } else {
                out  += str.charAt(i);
            }
        }
        return out;
    }

    @CheckResult
    public static String fileSize(long size) {
        // Integer division truncates: 1536 gives "1KiB" and 5000000 gives "4MiB". Negative sizes
        // fall in this first branch and print as bytes.
        if (size < 1024) {
            return String.valueOf(size) + 'B';
        } else if (size < 1024 * 1024) {
            return String.valueOf(size / 1024) + "KiB";
        } else {
            return String.valueOf(size / (1024 * 1024)) + "MiB";
        }
    }

    /**
     * Round the float value to the specified number of positions after decimal point
     *
     * @param value  the float value
     * @param places After the decimal point
     * @return The rounded value
     */
    @CheckResult
    public static float round(float value, int places) {
        // Negative places are rejected with an exception that has no message.
        if (places < 0) {
            throw new IllegalArgumentException();
        }
        // Only infinities return unchanged. NaN goes on to the BigDecimal constructor, which
        // throws NumberFormatException.
        if (value == Float.POSITIVE_INFINITY
                || value == Float.NEGATIVE_INFINITY) {
            return value;
        }

        // The BigDecimal holds the exact binary value of the float, so HALF_UP rounds that exact
        // value. 1.25f is exact, so with places 1 it gives 1.3. The result is narrowed back to
        // float, so it is the nearest float, not an exact decimal.
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return (float) bd.doubleValue();
    }

    @CheckResult
    public static int[] toInta(HasIntCode[] array) {
        // Null or empty input returns null rather than an empty int[]. Codes keep element order,
        // and a null element throws NullPointerException.
        if (isNotEmpty(array)) {
            int[] inta = new int[array.length];
            for (int i = 0; i < array.length; i++) {
                inta[i] = array[i].getCode();
            }
            return inta;
        }

        return null;
    }

    /**
     * Generate random file name with specified extension (or not). File name will have such structure yyyyMMddHHmmssSSS
     * @param ext Extension. Could be null. If null - file name will be without extension.
     * @return Name
     */
    @CheckResult
    public static String createRandomFileName(String ext) {
        // An ext of "jpg" appends ".jpg"; a null or empty ext adds nothing, and the name comes
        // from the current time.
        return RSDateUtils.yyyyMMddHHmmssSSS().format(new Date()) + (isNotEmpty(ext) ? '.' + ext : "");
    }

    @CheckResult
    public static String getMD5(@NonNull InputStream is) throws NoSuchAlgorithmException, IOException {
        byte[] buffer=new byte[1024];
        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
        int numRead;
        do {
            // Reads 1024-byte chunks until read returns -1; the > 0 check skips zero-length reads.
            numRead = is.read(buffer);
            if (numRead > 0) {
                messageDigest.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
        // The caller's stream is closed here after a full read, so it cannot be read again
        // afterwards.
        is.close();
        byte [] bytea = messageDigest.digest();
        String result = "";
        for (byte aBytea : bytea) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 so a
            // leading zero survives: 0x0A becomes "10a", then "0a". MD5's 16 bytes give 32
            // lowercase hex characters.
            result += Integer.toString((aBytea & 0xff) + 0x100, 16).substring(1);
        }

        return result;
    }

    /**
     * Check if the object is mock
     * @param object to check
     * @return true if object is mock
     */
    @CheckResult
    public static boolean isMockObject(Object object) {
        // Decides by a substring of the runtime class name only.
        return object != null && object.getClass().getName().contains("EnhancerByMockito");
    }

    /**
     * Validate VIN.
     * Validation is based on "format" of VIN(it does not check "checksum" of VIN)
     * VIN is valid if:
     *  - not null , not empty
     *  - match regex ^[A-HJ-NPR-Z\d]{17}$   - '''where:'''
     *  -                                              'A-HJ-NPR-Z' - alphabetical range 'A' to 'Z' with excludes 'I','O','Q'
     *  -                                              'd' - digit
     *  -                                              17 - quantity of symbols
     *
     * @param vin VIN to validate
     * @return true if VIN pass validation
     */
    @CheckResult
    public static boolean isValidVin(@Nullable String vin) {
        if (isNullOrEmpty(vin)) {
            return false;
        }
        // Wrong lengths are rejected before the pattern is compiled or run.
        if(vin.length() != 17){
            return false;
        }
        if(patternVin == null  ){
                // CASE_INSENSITIVE lets lowercase letters match, while i, o and q stay excluded in
                // either case.
                patternVin = Pattern.compile(VIN_REGEX , Pattern.CASE_INSENSITIVE);
        }
        return patternVin.matcher(vin).matches();
    }
}
