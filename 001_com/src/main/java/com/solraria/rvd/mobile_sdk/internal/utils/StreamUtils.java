package com.solraria.rvd.mobile_sdk.internal.utils;

import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Universal library for various operations which are implying {@link java.io.InputStream}'s
 */

public class StreamUtils {

	private static final String TAG = "SDK";

	/**
	 * Default size of buffer used for streams
	 */
	public static final int DEF_BUFFER_SIZE = (8 * 1024);

	public static void streamCopy(InputStream input, OutputStream output) throws NullPointerException, IOException {
		streamCopy(input, output, DEF_BUFFER_SIZE, true);
	}

	/**
	 * Copies all data from input to output, optionally closing both streams afterwards.
	 */
	@SuppressWarnings("ConstantConditions")
	public static void streamCopy(InputStream input, OutputStream output, int bufSize, boolean closeStreams) throws IOException, NullPointerException {
		try {
			// A bufSize of zero makes read return 0 each time without ending the loop; a negative
			// one throws at allocation.
			byte[] buf = new byte[bufSize];
			int n;
			// read returns -1 only at end of stream; a 0-byte read just writes nothing.
			while ((n = input.read(buf)) >= 0)
				output.write(buf, 0, n);

		} catch (IOException ex) {
			throw ex;

		} finally {
			// Streams are closed even when copying fails; a failure to close is logged, not
			// thrown, so it cannot hide the copy's exception.
			if (closeStreams) {
				if (input != null) {
					try {
						input.close();
					} catch (IOException ignored) {
						MobileLogger.w(TAG, null, ignored.getMessage(), ignored, "UTILS");
					}
				}

				if (output != null) {
					try {
						output.close();
					} catch (IOException ignored) {
						MobileLogger.w(TAG, null, ignored.getMessage(), ignored, "UTILS");
					}
				}
			}
		}
	}

	/**
	 * Creates a stream from input string
	 *
	 * @param str string to be converted
	 * @throws UnsupportedEncodingException
	 */
	public static InputStream stringToStream(String str) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(str.getBytes("UTF-8"));
	}

	/**
	 * Create a stream from an input string
	 *
	 * @param str     string to be converted
	 * @param charset charset to be used for the conversion
	 * @throws UnsupportedEncodingException
	 */
	public static InputStream stringToStream(String str, String charset) throws UnsupportedEncodingException {
		return new ByteArrayInputStream(str.getBytes(charset));
	}

	/**
	 * Method converts data from stream into byte array
	 *
	 * @param is input stream
	 * @return array of extracted bytes
	 * @throws java.io.IOException
	 */
	public static byte[] streamToByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The two-argument streamCopy closes the input, so the caller's stream is closed on
		// return.
		streamCopy(is, output);
		return output.toByteArray();
	}

	/**
	 * Method converts data from stream into String (UTF-8 encoding)
	 *
	 * @param is input stream
	 * @return string with stream data
	 * @throws java.io.IOException
	 */
	public static String streamToString(InputStream is) throws IOException {
		return streamToString(is, "UTF-8");
	}

	/**
	 * Method converts data from stream into String
	 *
	 * @param is input stream
	 * @param charset charset used to decode the data
	 * @return string with stream data
	 * @throws java.io.IOException
	 */
	public static String streamToString(InputStream is, String charset) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		streamCopy(is, output);
		// The charset name is resolved only here; an unknown name throws
		// UnsupportedEncodingException after the stream was read and closed.
		return new String(output.toByteArray(), charset);
	}
}
