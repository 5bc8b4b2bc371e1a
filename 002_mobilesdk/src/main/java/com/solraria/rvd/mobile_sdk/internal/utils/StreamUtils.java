/*
 * Byte-stream helpers built on one copy loop. streamCopy moves an input stream to an output stream
 * in fixed-size chunks. The byte-array and string readers copy into an in-memory buffer through
 * it, which also closes the source stream. Conversions default to UTF-8.
 */
package com.solraria.rvd.mobile_sdk.internal.utils;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class StreamUtils {

  private static final MobileLogger logger = MobileLogger.forSdk().inClass("Stream-Utils");

  public static final int DEF_BUFFER_SIZE = 8*1024;

  public static void streamCopy(InputStream is, OutputStream os) throws IOException, NullPointerException {
    // Uses the 8 KiB buffer and closes both streams when done.
    streamCopy(is, os, DEF_BUFFER_SIZE, true);
  }

  public static void streamCopy(InputStream is, OutputStream os, int bufferSize, boolean close) throws IOException, NullPointerException {
    try {
      byte buf[] = new byte[bufferSize];
      int length;
      // read returns -1 only at end of stream; a zero-length read writes nothing and the loop goes
      // on.
      while ((length = is.read(buf)) >= 0) {
        os.write(buf, 0, length);
      }
    }
    catch (IOException ex) {
      throw ex;
    }
    finally {
      // Closing runs even after a failed copy. A failing close is only logged, so it never
      // replaces the copy's exception.
      if (close) {
        if(is != null) {
          try { is.close(); } catch (IOException e) { logger.atWarning().withCause(e).log("Error during closing input stream."); }
        }
        if(os != null) {
          try { os.close(); } catch (IOException e) { logger.atWarning().withCause(e).log("Error during closing output stream."); }
        }
      }
    }
  }

  public static InputStream stringToStream(String str) throws UnsupportedEncodingException {
    return new ByteArrayInputStream(str.getBytes("UTF-8"));
  }

  public static InputStream stringToStream(String str, String charset) throws UnsupportedEncodingException {
    return new ByteArrayInputStream(str.getBytes(charset));
  }

  public static byte[] streamToByteArray(InputStream is) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    streamCopy(is, baos);
    return baos.toByteArray();
  }

  public static String streamToString(InputStream is) throws IOException {
    return streamToString(is, "UTF-8");
  }

  public static String streamToString(InputStream is, String charset) throws IOException {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The whole stream is buffered before decoding, so a multi-byte character split across read
    // chunks still decodes correctly.
    streamCopy(is, baos);
    return new String(baos.toByteArray(), charset);
  }
}
