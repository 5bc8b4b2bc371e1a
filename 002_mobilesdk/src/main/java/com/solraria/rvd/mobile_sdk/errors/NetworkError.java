package com.solraria.rvd.mobile_sdk.errors;

import com.solraria.rvd.mobile_sdk.internal.api.NetworkCheckerInterceptor;
import com.solraria.rvd.mobile_sdk.internal.network.NetworkUtils;

import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * Exception to handle network errors
 */
public enum NetworkError implements SDKExceptionType {
    /**
     * Unexpected backend response that represents malformed request
     */
    BAD_REQUEST(400), /**
     * Application was not allowed to use requested backend functionality
     */
    UNAUTHORIZED(401), /**
     * Application was not allowed to use requested backend functionality
     */
    FORBIDDEN(403), /**
     * Unexpected backend "not found" error response that might occur due to wrong domain/configuration or internal error
     */
    NOT_FOUND(404), /**
     * Operation could not be performed due to validation error
     */
    UNPROCESSABLE_ENTITY(422), /**
     * The user has sent too many requests in a given amount of time ("rate limiting")
     */
    TOO_MANY_REQUESTS(429), /**
     * Unexpected backend response
     */
    SERVER_ERROR(500), /**
     * Unexpected backend response
     */
    INTERNAL_SERVER_ERROR(502), /**
     * Unexpected library response - network error
     */
    JSON_PARSING_REQUESTS(1), /**
     * Unexpected library response - network error
     */
    TIMEOUT(408), /**
     * Unexpected backend response
     */
    CONFLICT(409),
    /**
     * Unexpected library response
     */
    EMPTY_RESPONSE(2), /**
     * Unexpected library response
     */
    INVALID_REQUEST(3), /**
     * Please check your network connection
     */
    NO_INTERNET_CONNECTION(4), /**
     * Unexpected library response
     */
    HEADER_DOESNT_EXISTS(5), /**
     * Unable to establish a secure connection to the API
     */
    REQUEST_CANCELLED_INVALID_SSL_CERTIFICATE(6), /**
     * Unexpected library response
     */
    NETWORK_CONNECTION_PROBLEM(7), /**
     * Unexpected library response
     */
    BACKEND_CONNECTION_PROBLEM(8),

    /**
     * Other general network error
     */
    OTHER(9);

    /**
     * Name given to the ad-hoc type built for unmapped response codes; isOtherNetworkError relies
     * on this exact string.
     */
    private static final String OTHER_ERROR = "OTHER";

    /**
     * Mixes HTTP status codes with small library codes, e.g. TIMEOUT is 408 while EMPTY_RESPONSE
     * is 2, so code 1 to 9 never collides with a status.
     */
    private final int errorCode;

    NetworkError(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Creates NetworkError (exception) for defined http error code
     *
     * @param responseCode   HTTP response code from server
     * @param additionalInfo Additional information that may appear in exception message
     * @return NetworkError representing server response
     */
    public static SDKException createUnexpectedNetworkResponse(Integer responseCode, String additionalInfo) {
        // Unboxes responseCode, so a null value throws NullPointerException before any case is
        // tried.
        switch (responseCode) {
            case 400:
                // Unexpected backend response that represents malformed request
                return new SDKException(BAD_REQUEST, additionalInfo);
            case 401:
                // Application was not allowed to use requested backend functionality
                return new SDKException(UNAUTHORIZED, additionalInfo);
            case 403:
                // Application was not allowed to use requested backend functionality
                return new SDKException(FORBIDDEN, additionalInfo);
            case 404:
                // Unexpected backend "not found" error response that might occur due to wrong domain/configuration or internal error
                return new SDKException(NOT_FOUND, additionalInfo);
            case 409:
                // Unexpected backend response
                return new SDKException(CONFLICT, additionalInfo);
            case 422:
                // Operation could not be performed due to validation error
                return new SDKException(UNPROCESSABLE_ENTITY, additionalInfo);
            case 429:
                // The user has sent too many requests in a given amount of time ("rate limiting")
                return new SDKException(TOO_MANY_REQUESTS, additionalInfo);
            case 500:
                // Unexpected backend response
                return new SDKException(SERVER_ERROR, additionalInfo);
            case 502:
                // Unexpected backend response
                return new SDKException(INTERNAL_SERVER_ERROR, additionalInfo);
            case 60001:
                // Please check your network connection
                return new SDKException(NO_INTERNET_CONNECTION, additionalInfo);
            case 60002:
                // Unexpected library response
                return new SDKException(INVALID_REQUEST, additionalInfo);
            // Library code 60003 deliberately maps to the same type as HTTP 400, so the two are
            // indistinguishable afterwards.
            case 60003:
                // Unexpected backend response that represents malformed request
                return new SDKException(BAD_REQUEST, additionalInfo);
            case 60004:
                // Unexpected library response
                return new SDKException(EMPTY_RESPONSE, additionalInfo);
            case 60005:
                // Unexpected library response
                return new SDKException(HEADER_DOESNT_EXISTS, additionalInfo);
            default:
                // Any unmapped code gets an anonymous type named "OTHER" that reports the raw
                // code, e.g. 503 yields error code "04503"; it is not one of this enum's
                // constants.
                return new SDKException(new SDKExceptionType() {
                    @Override
                    public String name() {
                        return OTHER_ERROR;
                    }

                    @Override
                    public int errorCode() {
                        return responseCode;
                    }

                    @Override
                    public SDKExceptionCategory category() {
                        return SDKExceptionCategory.NETWORK_ERROR;
                    }

                    @Override
                    public SDKException create() {
                        return new SDKException(this);
                    }

                    @Override
                    public SDKException causedBy(SDKExceptionType exceptionType) {
                        return new SDKException(this, exceptionType.create());
                    }

                    @Override
                    public SDKException causedBy(Throwable throwable) {
                        return new SDKException(this, throwable);
                    }

                }, additionalInfo);
        }
    }

    /**
     * Wraps Exception to prepare it for being send via response
     */
    public static SDKException wrapException(Throwable t) {
        // An existing SDKException is returned as is, so its category and cause chain are kept.
        if (t instanceof SDKException) {
            return (SDKException) t;
        } else if (t instanceof NetworkCheckerInterceptor.NetworkConnectionException) {
            // Interceptor failures are reported as TIMEOUT with a nested cause, giving codes like
            // "04408-047".
            return TIMEOUT.causedBy(NETWORK_CONNECTION_PROBLEM);
        } else if (t instanceof NetworkCheckerInterceptor.BackendConnectionException) {
            return TIMEOUT.causedBy(BACKEND_CONNECTION_PROBLEM);
        } else if (t instanceof SDKException) {
            return (SDKException) t;
        } else {
            // The stability check runs before the UnknownHostException and SSLException tests, so
            // it wins for any throwable it matches.
            if (NetworkUtils.isNetworkConnectionStabilityIssue(t)) {
                return TIMEOUT.create();
            } else if (t instanceof UnknownHostException) {
                return NO_INTERNET_CONNECTION.create();
            } else if (t instanceof SSLException) {
                return REQUEST_CANCELLED_INVALID_SSL_CERTIFICATE.create();
            } else {
                // Falls back to the "OTHER" type with code 0 and the throwable's message, e.g.
                // error code "040"; the original throwable is not kept as cause.
                return createUnexpectedNetworkResponse(0, t.getMessage());
            }
        }
    }

    /**
     * Checks whether occurred exception ref to unexpected network error.
     */
    public static boolean isOtherNetworkError(SDKException errType) {
        // Matches by name, so any NETWORK_ERROR type whose name() is "OTHER", including the
        // constant OTHER, counts.
        return errType.ofCategory(SDKExceptionCategory.NETWORK_ERROR)
                && errType.getType().name().equals(OTHER_ERROR);
    }

    /**
     * Error code understood by machine. Uniquely identifies error within web service only. Should be used only internally as developers may
     * understand it differently than a customer and it may refer to code refactored or removed later on.
     *
     * @return error code
     */
    @Override
    public int errorCode() {
        return errorCode;
    }

    /**
     * Creates new SDKException.
     *
     * @return corresponding SDKException object to this error
     */
    @Override
    public SDKException create() {
        return new SDKException(this);
    }

    /**
     * Creates new SDKException with information about cause of it.
     *
     * @param throwable cause of SDKException
     * @return new instance of SDKException
     */
    @Override
    public SDKException causedBy(Throwable throwable) {
        return new SDKException(this, throwable);
    }

    /**
     * Creates new SDKException with information about cause of it.
     *
     * @param exceptionType cause of SDKException
     * @return new instance of SDKException
     */
    @Override
    public SDKException causedBy(SDKExceptionType exceptionType) {
        return new SDKException(this, exceptionType.create());
    }

    /**
     * Gets the category of error.
     *
     * @return category of error
     * @see SDKExceptionCategory
     */
    @Override
    public SDKExceptionCategory category() {
        return SDKExceptionCategory.NETWORK_ERROR;
    }
}
