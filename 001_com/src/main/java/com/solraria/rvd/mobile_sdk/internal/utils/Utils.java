package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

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

/**
 * Class contains all necessary cmmon methods which can be used in all modules of the SDK (core and extension)
 * Or it may contain methods assigned to use in concrete modules.
 */
public class Utils {

	@CheckResult
	public static boolean isNullOrEmpty(CharSequence str) {
		return (str == null || str.length() == 0);
	}

	@CheckResult
	public static boolean isNullOrEmpty(byte[] byteArray) {
		return (byteArray == null || byteArray.length == 0);
	}

	@CheckResult
	public static boolean isNotEmpty(CharSequence str) {
		return (str != null && str.length() > 0);
	}

	@CheckResult
	public static <T> boolean isNotEmpty(T[] array) {
		return isNotEmpty(array, 1);
	}

	/**
	 * minSize lets a caller require more than one element, e.g. minSize 2 rejects a one-element
	 * array.
	 */
	@CheckResult
	public static <T> boolean isNotEmpty(T[] array, int minSize) {
		return (array != null && array.length >= minSize);
	}

	@CheckResult
	public static boolean isNotEmpty(boolean[] array) {
		return (array != null && array.length > 0);
	}

	@CheckResult
	public static boolean isNotEmpty(byte[] array) {
		return (array != null && array.length > 0);
	}

	@CheckResult
	public static boolean isNotEmpty(int[] array) {
		return (array != null && array.length > 0);
	}

	@CheckResult
	public static boolean isNotEmpty(short[] array) {
		return (array != null && array.length > 0);
	}

	@CheckResult
	public static boolean isNotEmpty(Collection<?> c) {
		return isNotEmpty(c, 1);
	}

	@CheckResult
	public static boolean isNotEmpty(Collection<?> c, int minSize) {
		return (c != null && c.size() >= minSize);
	}

	@CheckResult
	public static boolean isNotEmpty(Map<?, ?> map) {
		return (map != null && !map.isEmpty());
	}

	/**
	 * Appends a single {@code int} value to an array of primitive type {@code int}
	 *
	 * @param a first array
	 * @param b single int value to be appended to array
	 * @return concatenated arrays
	 */
	@CheckResult
	public static int[] concatArray(int[] a, int b) {
		return concatArray(a, new int[]{b});
	}

	/**
	 * Concatenates two arrays of primitive type {@code int}
	 *
	 * @param a first array
	 * @param b second array
	 * @return concatenated arrays
	 */
	@CheckResult
	public static int[] concatArray(int[] a, int[] b) {
		// Neither array may be null; an empty array is allowed and simply adds nothing.
		int aLen = a.length;
		int bLen = b.length;
		int[] c = new int[aLen + bLen];
		System.arraycopy(a, 0, c, 0, aLen);
		System.arraycopy(b, 0, c, aLen, bLen);
		return c;
	}

	/**
	 * Concatenates into array tail of single {@code byte} and an array of {@code byte}
	 *
	 * @param a first array
	 * @param b single byte value to be appended to array
	 * @return concatenated arrays
	 * @see {@code concatArray(byte,byte...)}
	 */
	@CheckResult
	public static byte[] concatArray(byte[] a, byte b) {
		return concatArray(a, new byte[]{b});
	}

	/**
	 * Concatenates into one array single {@code byte} and {@code b} which is an array of {@code byte}
	 *
	 * @param a first byte single {@code byte} value
	 * @param b a second parameter is the array of {@code byte} values that are variable
	 *          length parameters defined by ellipsis ... operator
	 * @return concatenated arrays
	 * @see {@code concatArray(byte[],byte[])}
	 */
	@CheckResult
	public static byte[] concatArray(byte a, byte... b) {
		return concatArray(new byte[]{a}, b);
	}

	/**
	 * Concatenates two arrays of primitive type {@code byte}
	 *
	 * @param a first array
	 * @param b second array
	 * @return concatenated arrays
	 */
	@CheckResult
	public static byte[] concatArray(byte[] a, byte[] b) {
		int aLen = a.length;
		int bLen = b.length;
		byte[] c = new byte[aLen + bLen];
		System.arraycopy(a, 0, c, 0, aLen);
		System.arraycopy(b, 0, c, aLen, bLen);
		return c;
	}

	/**
	 * Concatenates an array of {@code short} and single {@code short} value
	 *
	 * @param a a first array of {@code short} values
	 * @param b single {@code short} value to be appended to array
	 * @return concatenated array
	 */
	@CheckResult
	public static short[] concatArray(short[] a, short b) {
		// Copies into a new array one longer; for {1,2} and 3 the result is {1,2,3}.
		int aLen = a.length;
		short[] c = new short[aLen + 1];
		System.arraycopy(a, 0, c, 0, aLen);
		c[aLen] = b;
		return c;
	}

	/**
	 * Concatenates two arrays of primitive type {@code short}
	 *
	 * @param a a first array
	 * @param b a second array
	 * @return concatenated array
	 */
	@CheckResult
	public static short[] concatArray(short[] a, short[] b) {
		int aLen = a.length;
		int bLen = b.length;
		short[] c = new short[aLen + bLen];
		System.arraycopy(a, 0, c, 0, aLen);
		System.arraycopy(b, 0, c, aLen, bLen);
		return c;
	}

	/**
	 * Concatenates an array of objects derived from {@code Object} class with a single
	 * object value of the same type. Single object value is appended after the array.
	 * <p>
	 * New array is created with length incremented by 1. As array of objects is observed
	 * the tool {@code Arrays.copyOf()} is applied for this purpose.
	 *
	 * @param first a list of objects presented as array
	 * @param rest  single object value to be added to the array
	 * @return concatenates an array of objects + single object of the same type as array
	 */
	@CheckResult
	public static <T> T[] concatArray(T[] first, T rest) {
		int len = first.length + 1;
		// Arrays.copyOf keeps the runtime component type of first, so the result is a T[] and not
		// an Object[].
		T[] ret = Arrays.copyOf(first, len);
		ret[len - 1] = rest;
		return ret;
	}

	/**
	 * Concatenates two arrays of objects derived from {@code Object} class and even an array of objects
	 * list can be appended.
	 * <p>
	 * New array is created with the total length of all arrays. As array of objects is observed
	 * the tool {@code Arrays.copyOf()} is applied for this purpose.
	 *
	 * @param first a list of objects presented as array
	 * @param rest  list of objects presented as array which are appended to the target array
	 * @return concatenates an array of objects + list of objects of the same type as array
	 */
	@CheckResult
	public static <T> T[] concatArray(T[] first, T[]... rest) {
		int totalLen = first.length;
		for (T[] array : rest) {
			totalLen += array.length;
		}
		// Result length is the sum of all lengths, e.g. 2 + 3 + 1 = 6; rest arrays are copied
		// after first in order.
		T[] result = Arrays.copyOf(first, totalLen);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	/**
	 * Concatenates list of arrays to a single array
	 *
	 * @param arrayList list of arrays to be concatenated
	 * @return one array joined from all arrays received as list, or null if the list is empty
	 */
	@CheckResult
	public static byte[] concatArray(List<byte[]> arrayList) {
		// Returns null, not an empty array, when the list is null or empty; a null element in the
		// list throws.
		byte[] result = null;

		if (Utils.isNotEmpty(arrayList)) {
			int length = 0;
			for (byte[] array : arrayList) {
				length += array.length;
			}

			result = new byte[length];

			int pos = 0;

			for (byte[] array : arrayList) {
				System.arraycopy(array, 0, result, pos, array.length);
				pos += array.length;
			}
		}
		return result;
	}

	/**
	 * Checks if the string is not null or empty.
	 * Throws IllegalStateException with message "Empty value" otherwise.
	 */
	public static void assertNotEmpty(CharSequence seq) {
		assertNotEmpty(null, seq);
	}

	/**
	 * Checks if the string is not null or empty.
	 * Throws IllegalStateException with {@code msg} as its message otherwise.
	 *
	 * @param msg message to be used in the exception if string is empty
	 * @param seq string to be checked
	 */
	public static void assertNotEmpty(String msg, CharSequence seq) {
		// null and an empty string both fail; a null msg falls back to "Empty value".
		if (!isNotEmpty(seq)) {
			throw new IllegalStateException(msg != null ? msg : "Empty value");
		}
	}

	/**
	 * Simple method which takes an array {@code array} and
	 * a value of generic type {@code value}. With a loop go through the elements
	 * of the array and return the index of the array at which a match is found.
	 * If no match is found method returns -1.
	 *
	 * @param <T>   generic type
	 * @param array array to iterate through
	 * @param value the wanted value in the array
	 * @return -1 if match is not found or else the index of the array at which the match occurs
	 */
	@CheckResult
	public static <T> int arrayContains(T[] array, T value) {
		// Returns the first matching index; a null element in the array throws when reached.
		if (array != null && !(array.length == 0)) {
			for (int i = 0; i < array.length; i++) {
				if (array[i].equals(value)) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	@CheckResult
	public static int arrayContainsAt(int[] array, int value) {
		if (array != null && !(array.length == 0)) {
			for (int i = 0; i < array.length; i++) {
				if (array[i] == value) {
					return i;
				}
			}
			return -1;
		} else {
			return -1;
		}
	}

	/**
	 * Method returns dump string which normally you can find in an exception
	 * (see {@code StackTraceElement}.
	 * <p/>
	 * In first iteration method checks for pre-defined exception.
	 * If throwable {@code tr} is one of the listed exception then
	 * short information without dump info is returned.
	 * <p/>
	 * In second iteration method prepares standard dump information
	 *
	 * @param tr throwable from which information shall be extracted
	 * @return string for the dump normally presented as in case of an exception
	 */
	@CheckResult
	public static String getStackTraceString(Throwable tr) {
		if (tr == null) {
			return "";
		}

		// The cause chain is searched, so a wrapped network error also gives the short form
		// instead of a full trace.
		for (Throwable t = tr; t != null; t = t.getCause()) {
			if (t instanceof UnknownHostException) {
				// An unknown host gives an empty string, not a name.
				return "";
			}
			if (t instanceof SocketTimeoutException) {
				return "SocketTimeoutException";
			}
			if (t instanceof SSLHandshakeException) {
				return "SSLHandshakeException";
			}
		}

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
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
		for (int i = 0; i < ret.length; i++) {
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
		for (int i = 0; i < ret.length; i++) {
			// Unboxing throws NullPointerException on a null element.
			ret[i] = array[i];
		}
		return ret;
	}

	@CheckResult
	public static List<Integer> toList(int... array) {
		if (array == null) {
			return null;
		}

		List<Integer> ret = new ArrayList(array.length);

		for (int element : array) {
			ret.add(element);
		}
		return ret;
	}

	@CheckResult
	public static String toString(Iterable<?> iter) {
		if (iter == null) {
			return "null";
		}
		// Elements are joined with ", " without brackets; an empty iterable gives "".
		String ret = "";

		boolean add = false;

		for (Object element : iter) {
			if (add) {
				ret += ", ";
			} else {
				add = true;
			}
			ret += element;
		}
		return ret;
	}


	@CheckResult
	public static String mask(@Nullable String str) {
		return mask(str, 2);
	}

	/**
	 * Método auxiliar que dada una cadena de caracteres, enmascara todos aquellos caracteres que van a
	 * partir de la posición startWith, cambiándolos por '*'.
	 */
	@CheckResult
	public static String mask(@Nullable String str, int startWith) {
		// Empty input returns null, not an empty string.
		if (isNullOrEmpty(str)) {
			return null;
		}
		String out = "";
		for (int i = 0; i < str.length(); i++) {
			// Only the first startWith characters stay visible; "abcd" with 2 gives "ab**".
			if (i >= startWith) {
				out += '*';
			} else {
				out += str.charAt(i);
			}
		}
		return out;
	}


	@CheckResult
	public static String fileSize(long size) {
		// Integer division truncates: 1536 gives "1KiB" and 3145727 gives "2MiB".
		if (size < 1024) {
			return String.valueOf(size) + 'B';
		} else if (size < 1048576) {
			return String.valueOf(size / 1024) + "KiB";
		} else {
			return String.valueOf(size / 1048576) + "MiB";
		}
	}

	@CheckResult
	public static float round(float value, int places) {
		if (places < 0) {
			throw new IllegalArgumentException();
		}

		// Infinities are returned as they are because BigDecimal cannot represent them; NaN is not
		// handled here.
		if (value == Float.POSITIVE_INFINITY || value == Float.NEGATIVE_INFINITY) {
			return value;
		}

		// BigDecimal(float) keeps the exact binary value, so a value printed as 2.675 may round to
		// 2.67 rather than 2.68.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(places, RoundingMode.HALF_UP);
		return (float) bd.doubleValue();
	}

	@CheckResult
	public static int[] toInta(HasIntCode[] array) {
		// A null or empty array gives null, not an empty int array.
		if (Utils.isNotEmpty(array)) {
			int[] inta = new int[array.length];
			for (int i = 0; i < array.length; i++) {
				inta[i] = array[i].getCode();
			}
			return inta;
		}
		return null;
	}


	@CheckResult
	public static String createRandomFileName(String ext) {
		// The name comes from the current time to the millisecond, so two calls in the same
		// millisecond give the same name.
		return RSDateUtils.yyyyMMddHHmmssSSS().format(new Date()) + (isNotEmpty(ext) ? '.' + ext : "");
	}


	@CheckResult
	public static String getMD5(@NonNull InputStream is) throws NoSuchAlgorithmException, IOException {
		byte[] buffer = new byte[1024];
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		int numRead = 0;
		// Reads until -1, and the stream is closed afterwards, but only when no exception was
		// thrown.
		while (numRead != -1) {
			numRead = is.read(buffer);
			if (numRead > 0)
				messageDigest.update(buffer, 0, numRead);
		}
		is.close();
		byte[] digest = messageDigest.digest();

		String result = "";

		for (byte acDigest : digest) {
			// Adding 0x100 and dropping the first digit pads each byte to two hex digits, e.g.
			// 0x0a gives "10a" and then "0a".
			result += Integer.toString((acDigest & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	@RestrictTo(RestrictTo.Scope.LIBRARY)
	@CheckResult
	public static boolean isMockObject(Object obj) {
		// Detects a mock by the class name Mockito generates for its proxies.
		return (obj != null && obj.getClass().getName().contains("EnhancerByMockito"));
	}

	private static Pattern patternVin;

	/**
	 * Seventeen letters or digits with I, O and Q excluded; with CASE_INSENSITIVE, lower-case
	 * letters are accepted too.
	 */
	private static final String VIN_REGEX =
			"^[A-HJ-NPR-Z\\d]{17}$";

	@CheckResult
	public static boolean isValidVin(@Nullable String vin) {
		if (Utils.isNullOrEmpty(vin)) {
			return false;
		}
		if (vin.length() != 17) {
			return false;
		}
		// Compiled lazily on first use and then reused.
		if (patternVin == null) {
			patternVin = Pattern.compile(VIN_REGEX, Pattern.CASE_INSENSITIVE);
		}

		return patternVin.matcher(vin).matches();
	}

}
