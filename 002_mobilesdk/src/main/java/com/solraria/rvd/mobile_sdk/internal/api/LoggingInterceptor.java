/*
 * OkHttp interceptor that logs each request and its response at debug level, with method, URL,
 * headers, elapsed time and a text copy of the body. Bodies are skipped for octet-stream content
 * and for URLs containing log_upload. They are read without consuming the stream the rest of the
 * chain needs.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class LoggingInterceptor implements Interceptor {
    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("LOGGING");

    private static final String HEADER_CONTENT_TYPE = "Content-Type";
    private static final String HEADER_APPLICATION_OCTET_STREAM = "application/octet-stream";

    private static final String REQUEST_FORMATTING_STRING = "HTTP REQUEST -> %s %s \nHeaders: %s\nBody: %s";
    private static final String RESPONSE_FORMATTING_STRING = "HTTP RESPONSE <- %s %s in %.1fms [%s, %s] \nHeaders: %s\nBody(%d): %s";
    /**
     * Caps both the request body size that will be copied and the bytes peeked from a response. It
     * is also the number printed in the Body(%d) slot of the response line.
     */
    private static final long LOGGABLE_BODY_SIZE_IN_BYTES = 256 * 1024; //maximum number of bytes of the source body to clone.
    private static final Gson gson = ApiClient.createApiClientGson();
    private static final JsonParser jsonParser = new JsonParser();

    private static String getRequestBodyString(Request request) {
        try {
            // contentLength() returns -1 when the length is unknown, which passes this check, so
            // that body is copied anyway.
            if (request.body().contentLength() > LOGGABLE_BODY_SIZE_IN_BYTES) {
                return "Body too large";
            } else if (request.url().toString().contains("log_upload")) {
                return "Log upload request. Skipping logging.";
            }
            Request copy = request.newBuilder().build();
            Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return asPrettyJson(buffer.readUtf8());
        } catch (IOException e) {
            return "Error while getting request body string! " + e.getMessage();
        }
    }

    private static String getResponseBodyString(Response response) {
        try {
            if (response.request().url().toString().contains("log_upload")) {
                return "Log upload request. Skipping logging.";
            }
            Response copy = response.newBuilder().build();
            // peekBody buffers at most the cap without consuming the real body, so the response
            // passed back up the chain can still be read in full. Longer bodies are logged
            // truncated.
            ResponseBody rb = copy.peekBody(LOGGABLE_BODY_SIZE_IN_BYTES);
            return asPrettyJson(rb.string());
        } catch (IOException e) {
            return "did not work: " + e.getMessage();
        }
    }

    /**
     * Returns the text unchanged; no JSON formatting happens here.
     */
    private static String asPrettyJson(String message) {
        return message;
    }

    private static boolean isBinaryData(Headers headers) {

        boolean ret = false;
        if (headers != null) {

            final String strContentType = headers.get(HEADER_CONTENT_TYPE);

            // This is an exact case-insensitive match, so a header with parameters, such as a
            // charset suffix, is not treated as binary.
            if (strContentType != null && strContentType.equalsIgnoreCase(HEADER_APPLICATION_OCTET_STREAM)) {
                ret = true;
            }
        }
        return ret;
    }

    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // nanoTime is monotonic, and dividing the difference by 1e6 gives milliseconds, so
        // 1,500,000 ns prints as 1.5ms. Locale.US keeps the decimal separator a dot.
        long startTime = System.nanoTime();
        logger.atDebug().log(
                String.format(Locale.US, REQUEST_FORMATTING_STRING,
                        request.method(), request.url(), request.headers(),
                        isBinaryData(request.headers()) ? "BIN" : request.body() != null ?
                                getRequestBodyString(request) : "NULL")
        );

        Response response = chain.proceed(request);
        long endTime = System.nanoTime();
        logger.atDebug().log(
                String.format(Locale.US, RESPONSE_FORMATTING_STRING,
                        response.request().method(),
                        response.request().url(),
                        (endTime - startTime) / 1e6,
                        response.code(), response.message(),
                        response.headers(), LOGGABLE_BODY_SIZE_IN_BYTES,
                        isBinaryData(response.headers()) ? "BIN" : response.body() != null ?
                                getResponseBodyString(response) : "NULL")
        );
        return response;
    }
}
