/*
 * Logs every OkHttp request before it is sent and the matching response after it returns. Each
 * entry has the method, URL, headers, elapsed time and a bounded text view of the body. Bodies
 * whose Content-Type is application/octet-stream are shown as BIN. Request bodies over 2 KiB are
 * replaced by a notice. Response bodies are read through peekBody, which reads at most 2 KiB and
 * leaves the body readable for later consumers. Both entries are written at debug level with the
 * extra "I_O" argument.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Log request and response
 */
public class LoggingInterceptor implements Interceptor {

    private static final String TAG = "NET";

    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    private static final String CT_APP_OCTET_STREAM = "application/octet-stream";

    private static final String FORMAT_REQ = "-> Req %s %s \nHeaders: %s\nBody: %s";

    /**
     * The arguments are method, URL, elapsed milliseconds to one decimal, status code, status
     * message, headers, the DEV_LOG_BODY_COUNT limit and the body text.
     */
    private static final String FORMAT_RES = "<- Res for %s %s in %.1fms [%s, %s] \nHeaders: %s\nBody(%d): %s";

    /**
     * Skip request/response logging when payload is larger than
     */
    private static final long DEV_LOG_BODY_COUNT = 2L * 1024L; // 2k

    /**
     * Enable logging headers
     */
    private static final boolean DEV_LOG_HEADERS = true;

    /**
     * Printed in place of headers when DEV_LOG_HEADERS is false.
     */
    private static final String STR_DISABLE_DATE = "--";

    @Override
    public Response intercept(final Chain chain) throws IOException {
        final Request request = chain.request();

        // Taken before proceed, so the logged time covers the rest of the chain. Dividing the
        // difference by 1e6 gives milliseconds, e.g. 12,345,678 ns is logged as 12.3ms.
        final long t1 = System.nanoTime();

        MobileLogger.d(TAG, null,
                String.format(Locale.US, FORMAT_REQ, request.method(), request.url(),
                        DEV_LOG_HEADERS ? request.headers() : STR_DISABLE_DATE,
                        isBinaryData(request.headers()) ? "BIN"
                                : (request.body() != null ? bodyToString(request) : "NULL")),
                "I_O");

        final Response response = chain.proceed(request);

        final long t2 = System.nanoTime();

        MobileLogger.d(TAG, null,
                String.format(Locale.US, FORMAT_RES,
                        response.request().method(), response.request().url(),
                        (t2 - t1) / 1e6d, response.code(), response.message(),
                        DEV_LOG_HEADERS ? response.headers() : STR_DISABLE_DATE,
                        DEV_LOG_BODY_COUNT,
                        isBinaryData(response.headers()) ? "BIN"
                                : (response.body() != null ? bodyToString(response) : "NULL")),
                "I_O");
        return response;
    }

    /**
     * Get request body in a string
     * @param request
     * @return body string
     */
    @SuppressWarnings("deprecation")
    private static String bodyToString(final Request request) {
        try {
        	// OkHttp reports an unknown length as -1, which passes this check, so such bodies are
        	// still copied in full.
        	if (request.body().contentLength() > DEV_LOG_BODY_COUNT) {
        		return "Body too large";
			}
            // The body is written into an in-memory Buffer, which is then decoded as UTF-8.
            final Request copy = request.newBuilder().build();
			final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException ioEx) {
            return "did not work: " + ioEx.getMessage();
        }
    }
    
    /**
     * Get response body in a String
     * @param response
     * @return body string
     */
    @SuppressWarnings("deprecation")
    private static String bodyToString(final Response response){
    	try{
    		final Response copy = response.newBuilder().build();
    		
    		final Buffer buffer = new Buffer();
    		
        	// Reads up to DEV_LOG_BODY_COUNT bytes into a separate body, leaving the original
        	// response body unconsumed for downstream code.
        	final ResponseBody rb = copy.peekBody(DEV_LOG_BODY_COUNT);
        	
        	return rb.string();
        } catch (final IOException e){
            return "did not work: " + e.getMessage();
        }
    }
    
    /**
     * Determine if headers has BINARY data - dont print all response
     * @param headers
     * @return true when BINARY data headers
     */
    @SuppressWarnings("SimplifiableIfStatement")
    private boolean isBinaryData(final Headers headers){
    	// Only a case-insensitive exact match on application/octet-stream counts; a value carrying
    	// parameters does not.
    	boolean ret = false;
    	if (headers != null){
    		final String strContentType = headers.get(HEADER_CONTENT_TYPE);
    		if (strContentType != null) {
				ret = strContentType.equalsIgnoreCase(CT_APP_OCTET_STREAM);
			}
		}
    	return ret;
    }
}
