package com.solraria.rvd.mobile_sdk.errors;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.errors.interfaces.CauseTypeSpecified;
import com.solraria.rvd.mobile_sdk.errors.interfaces.SDKErrorWrapper;
import com.solraria.rvd.mobile_sdk.errors.interfaces.SDKErrorWrapperWithCause;
import com.solraria.rvd.mobile_sdk.errors.interfaces.SDKExceptionCategorizable;
import com.solraria.rvd.mobile_sdk.errors.interfaces.SDKExceptionFactory;
import com.solraria.rvd.mobile_sdk.errors.interfaces.SDKExceptionFactoryWithCause;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

/**
 * This category contains all the error types that may occur during the usage of the SDK
 */
public enum SDKExceptionCategory {
    DONGLE_BINDING_ERROR(DongleBindingError.class),
    AUTHENTICATION_ERROR(AuthenticationError.class),
    DONGLE_COMMAND_ERROR(DongleCommandError.class),
    FIRMWARE_DOWNLOAD_ERROR(FirmwareDownloadError.class),
    LIVE_READING_ERROR(LiveReadingError.class),
    NETWORK_ERROR(NetworkError.class),
    FIRMWARE_INSTALL_ERROR(FirmwareInstallError.class),
    FIRMWARE_VERIFICATION_RESULT_ERROR(FirmwareVerificationResultError.class),
    DTC_ERROR(DTCError.class),
    SDK_INSTANCE_ERROR(SDKInstanceError.class),
    BINDING_USER_INPUT_ERROR(BindingUserInputError.class),
    /**
     * DATA_TELEGRAM_ERROR maps to BindingUserInputError.class here, while DataTelegramErrorType
     * builds DataTelegramError, so clazz does not always match the class a type's factory returns.
     */
    DATA_TELEGRAM_ERROR(BindingUserInputError.class),
    CRITICAL_ERROR(CriticalError.class),
    OLD_ERROR(null);

    public Class clazz;

    /**
     * Represent the errors that you might receive when the SDK is trying to establish connection
     * with a vehicle diagnostic device
     * Most of the errors might be thrown by a vehicle dongle, but also it can be any other one
     * that have been described below.
     */
    public enum DongleBindingErrorType implements SDKExceptionFactoryWithCause<DongleBindingError>,
            SDKExceptionFactory<DongleBindingError>, SDKErrorWrapper<DongleBindingError>, SDKExceptionCategorizable {
        LICENSE_ERROR, PHONE_BATTERY_TOO_LOW, REQUEST_NOT_CONFIRMED, CAR_BATTERY_TOO_LOW,
        BINDING_NOT_ALLOWED_TOO_MANY_REQUESTS, NO_INTERNET_CONNECTION, VDC_OFFLINE, VIN_CHECK_FAILED,
        FIRMWARE_OUT_OF_DATE, FIRMWARE_CHECK_ERROR, SUBSCRIPTION_CHECK_FAILED, KTYPE_RESOLUTION_FAILED,
        BINDING_REFERENCE_FAILURE, AUTODETECT_PACKAGE_DOWNLOAD_FAILURE, AUTODETECT_PACKAGE_SENDING_TO_VDC_DEVICE_FAILURE,
        AUTODETECT_LOOKUPS_SENDING_TO_SERVER_FAILURE, AUTODETECT_NO_ECU_FOUND, INSTALL_CONFIGURATION_FAILURE,
        ASSOCIATION_DONGLE_TO_VEHICLE_FAILURE, SAFE_ECU_LEARNING_FAILURE, AUTOMATIC_SELF_TEST_FAILURE,
        BINDING_IN_PROGRESS_ALREADY, UNKNOWN, STORE_VEHICLE_VIN, EMPTY_ECU_CONFIG_PACKAGES_FROM_BACKEND,
        GET_ECU_CONFIG_ERROR, SEND_DIAGNOSTIC_TEST_RESULTS_ERROR, STORE_ECUS_WITH_VEHICLE_ERROR, CANNOT_START,
        BINDING_CANT_BE_RESUMED;

        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.DONGLE_BINDING_ERROR;
        }

        /**
         * This method creates the BindingError with the specified DongleBindingErrorType and returns
         * it as a Throwable
         *
         * @return the DongleBindingError that was created by the previous DongleBindingErrorType
         */
        @Override
        public DongleBindingError getSDKException() {
            return new DongleBindingError(this);
        }

        /**
         * Adds the Throwable cause that has been passed as a param to the BindingError and return
         * it as a DongleBindingError
         *
         * @param cause It represents the cause that has thrown this DongleBindingError
         */
        @Override
        public DongleBindingError addCauseAndGetSDKException(Throwable cause) {
            DongleBindingError bindingError = getSDKException();
            // The new exception starts with no cause, so this first initCause call is accepted; a
            // second call on the same object would throw IllegalStateException.
            bindingError.initCause(cause);
            return bindingError;
        }

        /**
         * Adds the BindingError that has been passed as the cause of the DongleBindingError
         *
         * @param cause    It represents the cause that has thrown this DongleBindingError
         * @param sdkError It represents a BindingError which will be the cause of this DongleBindingError
         */
        public DongleBindingError addCauseAndWrapError(Throwable cause, BindingError sdkError) {
            // Calls the BindingError overload of wrapSDKError, because overloads are picked by the
            // static argument type.
            DongleBindingError bindingError = wrapSDKError(sdkError);
            // initCause throws IllegalStateException if the constructor already set a cause;
            // whether it did depends on the BindingError superclass constructor.
            bindingError.initCause(cause);
            return bindingError;
        }

        /**
         * Wraps the SDKError that has been passed as a cause with the specified errorType
         *
         * @param sdkError It represents a SDKError that has thrown this DongleBindingError
         * @return It returns the created DongleBindingError
         */
        @Override
        public DongleBindingError wrapSDKError(SDKError sdkError) {
            return new DongleBindingError(this, sdkError);
        }

        /**
         * Wraps the BindingError that has been passed as a cause with the specified errorType
         *
         * @param sdkError It represents a BindingError that has thrown this DongleBindingError
         * @return It returns the created DongleBindingError
         */
        public DongleBindingError wrapSDKError(BindingError sdkError) {
            return new DongleBindingError(this, sdkError);
        }
    }

    /**
     * Represent the errors that you might receive when the SDK is trying to authenticate the user
     * that want to use its services. The error may occur due to a communication issue between
     * SDK's server and a dongle
     */
    public enum AuthenticationErrorType implements SDKExceptionFactoryWithCause<AuthenticationError>,
            SDKExceptionFactory<AuthenticationError>, SDKErrorWrapper<AuthenticationError>,
            SDKErrorWrapperWithCause<AuthenticationError>, SDKExceptionCategorizable {
        /**
         * The CauseTypeSpecified annotation records the category of the cause expected for NETWORK
         * and DONGLE; the other constants carry no such mark.
         */
        @CauseTypeSpecified(type = NETWORK_ERROR)
        NETWORK, @CauseTypeSpecified(type = DONGLE_COMMAND_ERROR)
        DONGLE, INVALID_NONCE, EMPTY_TOKEN, DEVICE_SERIAL_NOT_FOUND, SERVICE_DISCOVERY_NOT_CONFIGURED;

        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.AUTHENTICATION_ERROR;
        }

        /**
         * This method creates the AuthenticationError with the specified AuthenticationErrorType and
         * returns it as a Throwable
         *
         * @return the AuthenticationError that was created by the previous AuthenticationErrorType
         */
        @Override
        public AuthenticationError getSDKException() {
            return new AuthenticationError(this);
        }

        /**
         * Adds the Throwable cause that has been passed as a param to the AuthenticationError and return
         * it as a AuthenticationError
         *
         * @param cause It represents the cause that has thrown this AuthenticationError
         */
        @Override
        public AuthenticationError addCauseAndGetSDKException(Throwable cause) {
            AuthenticationError authenticationError = getSDKException();
            authenticationError.initCause(cause);
            return authenticationError;
        }

        /**
         * Wraps the SDKError that has been passed as a cause with the specified errorType
         *
         * @param sdkError It represents a SDKError that has thrown this AuthenticationError
         * @return It returns the created AuthenticationError
         */
        @Override
        public AuthenticationError wrapSDKError(SDKError sdkError) {
            return new AuthenticationError(this, sdkError);
        }

        /**
         * Wraps the SDKError that has been passed as a cause with the specified errorType and
         * initializes the passed cause as the cause of this SDKError
         *
         * @param cause    It represents the cause that has thrown this SDKError
         * @param sdkError It represents a SDKError that has thrown this AuthenticationError
         */
        @Override
        public AuthenticationError addCauseAndWrapSDKError(Throwable cause, SDKError sdkError) {
            AuthenticationError authenticationError = wrapSDKError(sdkError);
            // The cause is set on the wrapped sdkError, not on the returned AuthenticationError.
            // initCause on a Throwable can be called only once, so it throws IllegalStateException
            // if sdkError already has a cause or was built with one.
            sdkError.initCause(cause);
            return authenticationError;
        }
    }

    /**
     * Represent the errors that you might receive when the SDK is trying to communicate with a
     * Diagnostic device. Device commands must return expected responses in order to be able to run
     * them properly, however, a device might return an unexpected response around timeout or
     * request errors.
     */
    public enum DongleCommandErrorType implements SDKExceptionFactoryWithCause<DongleCommandError>,
            SDKExceptionFactory<DongleCommandError>, SDKErrorWrapper<DongleCommandError>, SDKExceptionCategorizable {
        SESSION_IS_NULL, REQUEST_TIMEOUT, WRITING_TO_STREAM_ERROR, EMPTY_RESPONSE,
        MAX_RETRIES_REACHED_WITH_FAILURE, PARAMETER_IS_NULL, INTERRUPTED_BY_BINDING,
        INTERRUPTED_BY_FIRMWARE_INSTALL, BUSY_DEVICE_RESPONSE, MALFORMED_RESPONSE,
        NO_PAIRED_DEVICE, AUTOMATIC_PAIRING_FAILED, NOT_CONNECTED_TO_VEHICLE;

        /**
         * This method creates the DongleCommandError with the specified DongleCommandErrorType and returns
         * it as a Throwable
         *
         * @return the DongleCommandError that was created by the previous DongleCommandErrorType
         */
        @Override
        public DongleCommandError getSDKException() {
            return new DongleCommandError(this);
        }

        /**
         * Adds the Throwable cause that has been passed as a param to the DongleCommandError and return
         * it as a DongleCommandError
         *
         * @param cause It represents the cause that has thrown this DongleCommandError
         */
        @Override
        public DongleCommandError addCauseAndGetSDKException(Throwable cause) {
            DongleCommandError dongleCommandError = getSDKException();
            dongleCommandError.initCause(cause);
            return dongleCommandError;
        }

        /**
         * Wraps the SDKError that has been passed as a cause with the specified errorType and returns
         * this SDKError as the cause of the DongleCommandError
         *
         * @param sdkError It represents a SDKError that has thrown this DongleCommandError
         * @return It returns the created DongleCommandError
         */
        @Override
        public DongleCommandError wrapSDKError(SDKError sdkError) {
            return new DongleCommandError(this, sdkError);
        }

        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.DONGLE_COMMAND_ERROR;
        }

        /**
         * Represents an unexpected device response, the content of it will depend on the command that
         * has been sent to the vehicle diagnostic device
         *
         * @param dongleCommand It represents the command that has been sent to the vehicle device
         * @param response      It represents the response that the vehicle device has sent
         * @param responseCode  It represents the responseCode that the vehicle device has sent
         * @return It returns the constructed Device error with the passed params
         */
        public static DongleCommandError createUnexpectedDeviceResponse(EDongleCommand dongleCommand,
                                                                        DongleResponse response,
                                                                        IBTClient.ResponseCode responseCode) {
            // The command is put into the text through its toString, for example "During X cmd",
            // and that text becomes duringWhat in the overload below.
            String text = "During " + dongleCommand + " cmd";
            return createUnexpectedDeviceResponse(text, response, responseCode);
        }

        /**
         * Represents an unexpected device response, the content of it will depend mostly on an
         * IBTClient.ResponseCode which has been sent by the vehicle diagnostic device
         *
         * @param duringWhat   It defines the command that was sent to a vehicle diagnostic device and it
         *                     is all described in a String
         * @param response     It represents the response that the vehicle device has sent
         * @param responseCode It represents the responseCode that the vehicle device has sent
         * @return It returns the constructed Device error with the passed params
         */
        public static DongleCommandError createUnexpectedDeviceResponse(String duringWhat,
                                                                        DongleResponse response,
                                                                        IBTClient.ResponseCode responseCode) {
            DongleCommandError dongleCommandError;
            // A null responseCode throws NullPointerException here, because switch on an enum
            // unboxes it through ordinal().
            switch (responseCode) {
                // Only a timeout gets the short "Timeout during:" message; every other branch also
                // adds the response and the response code to the text.
                case ERROR_TIMEOUT:
                    dongleCommandError = new DongleCommandError(REQUEST_TIMEOUT,
                            new SDKError(EError.DEVICE_COMMUNICATION_TIMEOUT, "Timeout during: " + duringWhat));
                    break;
                case ERROR_EMPTY_REQUEST:
                    dongleCommandError = new DongleCommandError(PARAMETER_IS_NULL,
                            new SDKError(EError.UNEXPECTED_DEVICE_RESPONSE, "Unexpected response during '"
                                    + duringWhat + "' response, Response: " + response + ", VDCClient.ResponseCode: " + responseCode));
                    break;
                case ERROR_DISCONNECTED:
                    dongleCommandError = new DongleCommandError(SESSION_IS_NULL,
                            new SDKError(EError.NOT_CONNECTED_TO_DEVICE, "Unexpected response during '"
                                    + duringWhat + "' response, Response: " + response + ", VDCClient.ResponseCode: " + responseCode));
                    break;
                case ERROR_BUSY_REPEAT_EXCEEDED:
                    dongleCommandError = new DongleCommandError(BUSY_DEVICE_RESPONSE,
                            new SDKError(EError.BUSY_DEVICE_RESPONSE, "Busy response during '"
                                    + duringWhat + "' response, Response: " + response + ", VDCClient.ResponseCode: " + responseCode));
                    break;
                // A failed re-logon is reported as REQUEST_TIMEOUT but carries
                // UNEXPECTED_DEVICE_RESPONSE as its inner error, so callers that compare only the
                // type cannot tell it from a real timeout.
                case ERROR_RELOGON_NOT_SUCCESSFUL:
                    dongleCommandError = new DongleCommandError(REQUEST_TIMEOUT,
                            new SDKError(EError.UNEXPECTED_DEVICE_RESPONSE, "Unexpected response during '"
                                    + duringWhat + "' response, Response: " + response + ", VDCClient.ResponseCode: " + responseCode));
                    break;
                case ERROR_DURING_WRITING:
                    dongleCommandError = new DongleCommandError(WRITING_TO_STREAM_ERROR,
                            new SDKError(EError.UNEXPECTED_DEVICE_RESPONSE, "Unexpected response during '"
                                    + duringWhat + "' response, Response: " + response + ", VDCClient.ResponseCode: " + responseCode));
                    break;
                case CANCELLED_BY_BINDING:
                    dongleCommandError = new DongleCommandError(INTERRUPTED_BY_BINDING,
                            new SDKError(EError.TASK_CANCELLED, "Unexpected response during '"
                                    + duringWhat + "' response, Response: " + response + ", VDCClient.ResponseCode: " + responseCode));
                    break;
                case CANCELLED_BY_FIRMWARE_UPDATE:
                    dongleCommandError = new DongleCommandError(INTERRUPTED_BY_FIRMWARE_INSTALL,
                            new SDKError(EError.TASK_CANCELLED, "Unexpected response during '"
                                    + duringWhat + "' response, Response: " + response + ", VDCClient.ResponseCode: " + responseCode));
                    break;
                // Any response code not listed above, including ones added to
                // IBTClient.ResponseCode later, ends up here as MALFORMED_RESPONSE.
                default:
                    dongleCommandError = new DongleCommandError(MALFORMED_RESPONSE,
                            new SDKError(EError.UNEXPECTED_DEVICE_RESPONSE, "Unexpected response during '"
                                    + duringWhat + "' response, Response: " + response + ", VDCClient.ResponseCode: " + responseCode));
            }

            return dongleCommandError;
        }

    }

    /**
     * Represent the errors that might occur when the SDK is trying to download a firmware package
     * The Firmware download reflects the process of a response delivery for any downloadable package
     * including firmware conveying mechanism that requires downloading a file.
     */
    public enum FirmwareDownloadErrorType implements SDKExceptionFactoryWithCause<FirmwareDownloadError>,
            SDKExceptionFactory<FirmwareDownloadError>, SDKErrorWrapper<FirmwareDownloadError>, SDKExceptionCategorizable, SDKErrorWrapperWithCause<FirmwareDownloadError> {
        @CauseTypeSpecified(type = NETWORK_ERROR)
        NETWORK, @CauseTypeSpecified(type = DONGLE_COMMAND_ERROR)
        DONGLE, NO_NEW_FIRMWARE_AVAILABLE;

        /**
         * This method creates the FirmwareDownloadError with the specified FirmwareDownloadErrorType and
         * returns it as a Throwable
         *
         * @return the FirmwareDownloadError that was created by the previous FirmwareDownloadErrorType
         */
        @Override
        public FirmwareDownloadError getSDKException() {
            return new FirmwareDownloadError(this);
        }

        /**
         * Adds the Throwable that has been passed as a param to the FirmwareDownloadError and return
         * it as a FirmwareDownloadError
         *
         * @param cause It represents the cause that has thrown this FirmwareDownloadError
         */
        @Override
        public FirmwareDownloadError addCauseAndGetSDKException(Throwable cause) {
            FirmwareDownloadError error = getSDKException();
            error.initCause(cause);
            return error;
        }

        @Override
        public FirmwareDownloadError wrapSDKError(SDKError sdkError) {
            return new FirmwareDownloadError(this, sdkError);
        }

        @Override
        public FirmwareDownloadError addCauseAndWrapSDKError(Throwable th, SDKError sdkError) {
            FirmwareDownloadError wrap = wrapSDKError(sdkError);
            wrap.initCause(th);
            return wrap;
        }

        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.FIRMWARE_DOWNLOAD_ERROR;
        }
    }

    /**
     * Represent the errors that might occur when you are trying to obtain live readings from the
     * diagnosis device
     */
    public enum LiveReadingErrorType implements SDKExceptionFactoryWithCause<LiveReadingError>,
            SDKExceptionFactory<LiveReadingError>, SDKErrorWrapper<LiveReadingError>, SDKExceptionCategorizable {
        INVALID_MODE, LIVE_PARAMETERS_TEMPORARY_BLOCKED, READ_FAILURE, NOT_IN_SUBSCRIPTION, LIVE_READING_INTERVAL_TOO_SMALL;

        /**
         * This method creates the LiveReadingError with the specified LiveReadingErrorType and returns
         * it as a Throwable
         *
         * @return the LiveReadingError that was created by the previous LiveReadingErrorType
         */
        @Override
        public LiveReadingError getSDKException() {
            return new LiveReadingError(this);
        }

        /**
         * Adds the Throwable cause that has been passed as a param to the LiveReadingError and return
         * it as a LiveReadingError
         *
         * @param cause It represents the cause that has thrown this LiveReadingError
         */
        @Override
        public LiveReadingError addCauseAndGetSDKException(Throwable cause) {
            LiveReadingError liveReadingError = getSDKException();
            liveReadingError.initCause(cause);
            return liveReadingError;
        }

        @Override
        public LiveReadingError wrapSDKError(SDKError sdkError) {
            return new LiveReadingError(this, sdkError);
        }

        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.LIVE_READING_ERROR;
        }
    }

    /**
     * Represents network errors which are mostly server-side errors, the HTTP status code indicates
     * whether a specific HTTP request has been successfully completed.
     */
    public enum NetworkErrorType implements SDKExceptionFactoryWithCause<NetworkError>,
            SDKExceptionFactory<NetworkError>, SDKErrorWrapper<NetworkError>, SDKExceptionCategorizable {
        /**
         * The trailing numbers are the codes that createUnexpectedNetworkResponse maps to each
         * constant; BAD_REQUEST is reached from both 400 and 60003.
         */
        BAD_REQUEST, // 400, 60003
        UNAUTHORIZED, // 401
        FORBIDDEN, // 403
        NOT_FOUND, // 404
        UNPROCESSABLE_ENTITY, // 422
        TOO_MANY_REQUESTS, // 429
        SERVER_ERROR, // 500

        UNKNOWN, // 60000
        JSON_PARSING_REQUESTS,
        TIMEOUT,
        CONFLICT,
        EMPTY_RESPONSE, // 60004
        INVALID_REQUEST, // 60002
        NO_INTERNET_CONNECTION, // 60001
        HEADER_NOT_EXISTS, // 60005
        REQUEST_CANCELLED_INVALID_SSL_CERTIFICATE;

        /**
         * This method creates the NetworkError with the specified NetworkErrorType and returns it
         * as a Throwable
         *
         * @return the NetworkError that was created by the previous NetworkErrorType
         */
        @Override
        public NetworkError getSDKException() {
            return new NetworkError(this);
        }

        /**
         * Adds the Throwable cause that has been passed as a param to the NetworkError and return
         * it as a NetworkError
         *
         * @param cause It represents the cause that has thrown this NetworkError
         */
        @Override
        public NetworkError addCauseAndGetSDKException(Throwable cause) {
            NetworkError networkError = getSDKException();
            networkError.initCause(cause);
            return networkError;
        }

        @Override
        public NetworkError wrapSDKError(SDKError sdkError) {
            // With a plain SDKError there is no HTTP code, so -1 is stored, and is4XX and the code
            // checks never match it.
            return new NetworkError(this, sdkError, -1);
        }

        public NetworkError wrapSDKError(BackEndException sdkError) {
            return new NetworkError(this, sdkError);
        }

        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.NETWORK_ERROR;
        }

        /**
         * Represents an unexpected network response, the content of it will depend on the HTTP status
         * code that has been received.
         *
         * @param code    It represents the result HTTP code
         * @param message It represents the String description of the error
         */
        public static NetworkError createUnexpectedNetworkResponse(Integer code, String message) {
            NetworkError networkError;
            // A null code throws NullPointerException when the Integer is unboxed for the switch.
            switch (code) {
                case 400:
                    networkError = new NetworkError(BAD_REQUEST, message, code);
                    break;
                case 401:
                    networkError = new NetworkError(UNAUTHORIZED, message, code);
                    break;
                case 403:
                    networkError = new NetworkError(FORBIDDEN, message, code);
                    break;
                case 404:
                    networkError = new NetworkError(NOT_FOUND, message, code);
                    break;
                case 422:
                    networkError = new NetworkError(UNPROCESSABLE_ENTITY, message, code);
                    break;
                case 429:
                    networkError = new NetworkError(TOO_MANY_REQUESTS, message, code);
                    break;
                // Unlike the other branches, 500 uses the constructor without a code, so the
                // stored code comes from the BackEndException default and is4XX-style code checks
                // may not see 500.
                case 500:
                    networkError = new NetworkError(SERVER_ERROR, message);
                    break;
                case 60000:
                    networkError = new NetworkError(UNKNOWN, message, code);
                    break;
                case 60001:
                    networkError = new NetworkError(NO_INTERNET_CONNECTION, message, code);
                    break;
                case 60002:
                    networkError = new NetworkError(INVALID_REQUEST, message, code);
                    break;
                case 60003:
                    networkError = new NetworkError(BAD_REQUEST, message, code);
                    break;
                case 60004:
                    networkError = new NetworkError(EMPTY_RESPONSE, message, code);
                    break;
                case 60005:
                    networkError = new NetworkError(HEADER_NOT_EXISTS, message, code);
                    break;
                // Any code not listed, such as 502 or 60006, becomes UNKNOWN but keeps the actual
                // code, so is4XX still matches an unlisted 4xx like 409.
                default:
                    networkError = new NetworkError(UNKNOWN, message, code);
            }
            return networkError;
        }


        /**
         * Checks if the {@code throwable} is an instance of {@link NetworkError}
         * If it's not - then {@code throwable} is "cast" to new NetworkError
         *
         * @param throwable the Throwable to check
         */
        public static NetworkError isHardwareException(Throwable throwable) {
            // An existing NetworkError is returned as it is, with no new wrapping.
            if (throwable instanceof NetworkError) {
                return (NetworkError) throwable;
            } else if (throwable instanceof ConnectException || throwable instanceof SocketTimeoutException) {
                return NetworkErrorType.TIMEOUT.getSDKException();
            } else if (throwable instanceof UnknownHostException) {
                return NetworkErrorType.NO_INTERNET_CONNECTION.getSDKException();
            } else if (throwable instanceof SSLException) {
                // For SSL failures the attached cause is a new NullPointerException, not the
                // SSLException, so the SSL details are not kept in the chain.
                return REQUEST_CANCELLED_INVALID_SSL_CERTIFICATE.addCauseAndGetSDKException(new NullPointerException());
            }

            // Every other throwable, including null, becomes UNKNOWN with the throwable as its
            // cause; initCause(null) is allowed.
            return NetworkErrorType.UNKNOWN.addCauseAndGetSDKException(throwable);
        }

        /**
         * Checks if the {@code throwable} is a {@link NetworkError} of type NO_INTERNET_CONNECTION or a legacy
         * {@link ConnectException}, {@link SocketTimeoutException}, {@link SSLException}, {@link UnknownHostException},
         * and returns true if any of those conditions are true
         * If not - returns false.
         *
         * @param throwable the Throwable to check
         */
        public static boolean isNetworkConnectionIssue(Throwable throwable) {
            // A NetworkError built by isHardwareException from a ConnectException is of type
            // TIMEOUT, so it is not counted here, even though the raw ConnectException is.
            return (throwable instanceof NetworkError && ((NetworkError) throwable).type == NO_INTERNET_CONNECTION)
                    || throwable instanceof ConnectException
                    || throwable instanceof SocketTimeoutException
                    || throwable instanceof SSLException
                    || throwable instanceof UnknownHostException;
        }

        /**
         * Private and not called in the code shown; it compares against the code field inherited
         * from BackEndException.
         */
        private static boolean isNetworkErrorWithCode(final Throwable throwable,
                                                      final int expectedCode) {
            return throwable instanceof NetworkError && ((NetworkError) throwable).code == expectedCode;
        }

        public static boolean is4XX(final Throwable t) {
            // This is true only for NetworkError instances whose code is in the range 400 to 499;
            // other BackEndException subclasses do not match.
            return t instanceof NetworkError && ((NetworkError) t).code >= 400 && ((NetworkError) t).code < 500;
        }

        public static boolean isBackend404(final Throwable t) {
            return isBackendErrorWithCode(t, 404);
        }

        public static boolean isBackend429(final Throwable t) {
            return isBackendErrorWithCode(t, 429);
        }

        public static boolean isBackend403(final Throwable t) {
            return isBackendErrorWithCode(t, 403);
        }

        private static boolean isBackendErrorWithCode(final Throwable throwable,
                                                      final int expectedCode) {
            // This matches any BackEndException, NetworkError included, so it is broader than
            // is4XX.
            return throwable instanceof BackEndException
                    && ((BackEndException) throwable).code == expectedCode;
        }

        public static boolean is(@NonNull EError eError, Throwable error) {
            // A null error gives false. The eError argument is compared by reference, which works
            // because enum constants are singletons.
            return error != null && error instanceof SDKError && ((SDKError) error).errorType == eError;
        }
    }

    /**
     * Represent the errors that might occur when the SDK is trying to install a firmware on the
     * vehicle diagnostic device.
     * Device commands could return expected responses in order to be able to run them properly,
     * however, a device might return an unexpected response around firmware update errors.
     */
    public enum FirmwareInstallErrorType implements SDKExceptionFactory<FirmwareInstallError>,
            /**
             * This type does not implement SDKErrorWrapperWithCause, so there is no way here to
             * wrap an SDKError and attach a Throwable cause in a single call.
             */
            SDKErrorWrapper<FirmwareInstallError>, SDKExceptionCategorizable, SDKExceptionFactoryWithCause<FirmwareInstallError> {
        PREPARE_FOR_REFLASH_FAILURE, ERASE_APPLICATION_FAILURE, NO_FIRMWARE_TO_INSTALL,
        DOWNLOAD_PACKAGES_TO_VDC_FAILURE, NO_PACKAGES_TO_INSTALL, INVALID_VDC_STATE_AFTER_REBOOT,
        CANNOT_GET_DONGLE_STATE, INVALID_IMAGE, DONGLE_DISCONNECTED, DONGLE, FINAL_CHECKSUM_ERROR, FIRMWARE_UPDATE_IN_PROGRESS;


        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.FIRMWARE_INSTALL_ERROR;
        }

        @Override
        public FirmwareInstallError getSDKException() {
            return new FirmwareInstallError(this);
        }

        @Override
        public FirmwareInstallError addCauseAndGetSDKException(Throwable cause) {
            FirmwareInstallError installError = getSDKException();
            installError.initCause(cause);
            return installError;
        }

        @Override
        public FirmwareInstallError wrapSDKError(SDKError sdkError) {
            return new FirmwareInstallError(this, sdkError);
        }
    }

    /**
     * Represents an error that could occur while the SDK is verifying the firmware which should be installed
     *
     * the possible situations, which can cause the failure of the firmware verification process,
     * are described below
     */
    public enum FirmwareVerificationResultErrorType implements SDKExceptionFactory<FirmwareVerificationResultError>,
            /**
             * This type has no cause-taking factory; to attach a cause, call initCause on the
             * result of getSDKException.
             */
            SDKErrorWrapper<FirmwareVerificationResultError>, SDKExceptionCategorizable {
        CHECKSUM_ERROR, PHONE_BATTERY_TOO_LOW_ERROR, CAR_BATTERY_TOO_LOW_ERROR,
        FIRMWARE_FILE_DOES_NOT_EXIST_ERROR, RESPONSE_HASH_DOES_NOT_EXIST_ERROR,
        CAR_BATTERY_IS_MEDIUM_WARNING;

        @Override
        public FirmwareVerificationResultError getSDKException() {
            return new FirmwareVerificationResultError(this);
        }

        @Override
        public FirmwareVerificationResultError wrapSDKError(SDKError sdkError) {
            return new FirmwareVerificationResultError(this, sdkError);
        }

        @Override
        public SDKExceptionCategory getCategory() { return SDKExceptionCategory.FIRMWARE_VERIFICATION_RESULT_ERROR; }
    }

    /**
     * Represents an error that could interrupt the process of obtaining data from the RV-Doctor
     * server and diagnostic tools installed on your vehicle
     *
     * This type of error may occur due to multiple issues related to the communication of any
     * side(RV-Doctor server, VDC app, or your vehicle
     */
    public enum DTCErrorType implements SDKExceptionFactoryWithCause<DTCError>,
            SDKExceptionFactory<DTCError>, SDKErrorWrapper<DTCError>, SDKExceptionCategorizable {
        @CauseTypeSpecified(type = NETWORK_ERROR)
        NETWORK, @CauseTypeSpecified(type = DONGLE_COMMAND_ERROR)
        DONGLE, CAR_IS_NOT_STOPPED, CAR_SPEED_CANNOT_BE_DETERMINED,
        NO_FAULT_CODES, NO_COVERAGE_RELEASE, NO_VIN_AVAILABLE;

        @Override
        public SDKExceptionCategory getCategory() { return SDKExceptionCategory.DTC_ERROR;}

        @Override
        public DTCError getSDKException() {
            return new DTCError(this);
        }

        @Override
        public DTCError wrapSDKError(final SDKError sdkError) {
            return new DTCError(this, sdkError);
        }

        @Override
        public DTCError addCauseAndGetSDKException(final Throwable cause) {
            DTCError dtcError = getSDKException();
            dtcError.initCause(cause);
            return dtcError;
        }

        /**
         * This method has no Override, yet DTCErrorType does not list SDKErrorWrapperWithCause, so
         * it is reachable only through DTCErrorType itself.
         */
        public DTCError addCauseAndWrapSDKError(final Throwable cause, final SDKError sdkError) {
            DTCError dtcError = wrapSDKError(sdkError);
            dtcError.initCause(cause);
            return dtcError;
        }
    }

    /**
     * Represents errors that are SDK-instance specific errors. E.g. when you are trying to use the
     * SDK before it has been initialized.
     */
    public enum SDKInstanceErrorType implements SDKExceptionFactory<SDKInstanceError>,
            SDKErrorWrapper<SDKInstanceError>, SDKExceptionCategorizable {
        SDK_ALREADY_INITIALIZED, SDK_NOT_INITIALIZED, NO_SAVED_APPLICATION, IN_PROGRESS,
        LIVE_PARAMETERS_TEMPORARY_BLOCKED, STORAGE_NOT_AVAILABLE, PROCESS_CANCELLED;

        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.SDK_INSTANCE_ERROR;
        }

        @Override
        public SDKInstanceError getSDKException() {
            return new SDKInstanceError(this);
        }

        @Override
        public SDKInstanceError wrapSDKError(SDKError sdkError) {
            return new SDKInstanceError(this, sdkError);
        }
    }

    /**
     * Represents errors that are related to the user input that is required for some binding steps
     */
    public enum BindingUserInputErrorType implements SDKExceptionFactory<BindingUserInputError>,
            SDKErrorWrapper<BindingUserInputError>, SDKExceptionCategorizable {
        BINDING_NOT_STARTED, INVALID_BINDING_USER_INPUT, INVALID_ANSWER;

        @Override
        public SDKExceptionCategory getCategory() { return SDKExceptionCategory.BINDING_USER_INPUT_ERROR; }

        @Override
        public BindingUserInputError getSDKException() {
            return new BindingUserInputError(this);
        }

        @Override
        public BindingUserInputError wrapSDKError(SDKError sdkError) {
            return new BindingUserInputError(this, sdkError);
        }
    }

    /**
     * DataTelegramErrorType can only build a bare error: it offers no wrapping and no cause
     * factory. DataTelegramError has only the type-only constructor.
     */
    public enum DataTelegramErrorType implements SDKExceptionFactory<DataTelegramError>,
            SDKExceptionCategorizable {

        /**
         * Only NETWORK carries a cause annotation here; DONGLE has none, unlike in the other type
         * enums.
         */
        NO_VIN_AVAILABLE, @CauseTypeSpecified(type = NETWORK_ERROR)
        NETWORK, DONGLE, WRONG_COLLECTION_MODE, NOT_STARTED;

        @Override
        public DataTelegramError getSDKException() {
            return new DataTelegramError(this);
        }

        @Override
        public SDKExceptionCategory getCategory() {
            return SDKExceptionCategory.DATA_TELEGRAM_ERROR;
        }
    }

    /**
     * Represents errors that are connected to critically wrong parameters are being passed.
     */
    public enum CriticalErrorType implements SDKExceptionFactoryWithCause<CriticalError>,
            SDKExceptionFactory<CriticalError>, SDKErrorWrapper<CriticalError>, SDKExceptionCategorizable {
        NULL_CONTEXT, WRONG_OBJECT_CLASS, WRONG_EVENT;

        @Override
        public SDKExceptionCategory getCategory() { return SDKExceptionCategory.CRITICAL_ERROR; }

        /**
         * While this method creates the CriticalError and will return it as a Throwable
         *
         * @return the CriticalError that was created previously
         */
        @Override
        public CriticalError getSDKException() {
            return new CriticalError(this);
        }

        /**
         * The Throwable cause that has been passed as a param to the CriticalError and return
         * it as a CriticalError
         *
         * @param cause The cause that has been thrown before the creation of this CriticalError
         */
        @Override
        public CriticalError addCauseAndGetSDKException(Throwable cause) {
            CriticalError criticalError = getSDKException();
            criticalError.initCause(cause);
            return criticalError;
        }

        @Override
        public CriticalError wrapSDKError(SDKError sdkError) {
            return new CriticalError(this, sdkError);
        }
    }

    /**
     * Represents errors that occur while binding the vehicle diagnostic device.
     */
    public static class DongleBindingError extends BindingError {
        public DongleBindingErrorType type;

        public DongleBindingError(DongleBindingErrorType type, SDKError cause) {
            super(cause);
            this.type = type;
        }

        public DongleBindingError(DongleBindingErrorType type, BindingError cause) {
            super(cause);
            this.type = type;
        }

        public DongleBindingError(DongleBindingErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        @Override
        public String toString() {
            // All the toString overrides share this shape, "DongleBindingError:UNKNOWN, Cause:
            // ...", and drop the ", Cause" part when there is no cause. A null type would throw
            // here.
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * Represent the errors that you might receive when the SDK is trying to authenticate the user
     * that want to use its services.
     * <p>
     * error might occurred due to a communication issue between SDK's server and a dongle
     */
    public static class AuthenticationError extends SDKException {
        public AuthenticationErrorType type;

        public AuthenticationError(AuthenticationErrorType type, SDKError cause) {
            super(type.getCategory(), cause);
            this.type = type;
        }

        /**
         * initCause throws IllegalStateException if the super constructor has already made cause2
         * the cause.
         */
        public AuthenticationError(AuthenticationErrorType type, Throwable cause, SDKError cause2) {
            super(type.getCategory(), cause2);
            initCause(cause);
            this.type = type;
        }

        public AuthenticationError(AuthenticationErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        /**
         * A null cause is accepted and leaves the cause as null, after which it can no longer be
         * changed.
         */
        public AuthenticationError(AuthenticationErrorType type, Throwable cause) {
            super(type.getCategory());
            initCause(cause);
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }

    }

    /**
     * Represents errors that occur while communicating with the vehicle diagnostic device
     */
    public static class DongleCommandError extends SDKException {

        public DongleCommandErrorType type;

        public DongleCommandError(DongleCommandErrorType type, SDKError sdkError) {
            super(type.getCategory(), sdkError);
            this.type = type;
        }

        /**
         * Creates a new DongleCommandError with the specified type, obtained from the enumerate
         * "DongleCommandErrorType", and the category of this DongleCommandError is the one
         * returned by that DongleCommandErrorType
         *
         * @param type It represents the DongleCommandErrorType for this dongle command error
         */
        public DongleCommandError(DongleCommandErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }

    }

    /**
     * Represent the errors that might occur when the SDK is trying to download a firmware package
     * The Firmware download reflects the process of a response delivery for any downloadable package
     * including firmware conveying mechanism that requires downloading a file.
     */
    public static class FirmwareDownloadError extends SDKException {
        public FirmwareDownloadErrorType type;

        public FirmwareDownloadError(FirmwareDownloadErrorType type, SDKError sdkError) {
            super(type.getCategory(), sdkError);
            this.type = type;
        }

        public FirmwareDownloadError(FirmwareDownloadErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * Represent the errors that might occur when the SDK is trying to install a firmware on the
     * vehicle diagnostic device.
     * Device commands could return expected responses in order to be able to run them properly,
     * however, a device might return an unexpected response around firmware update errors.
     */
    public static class FirmwareInstallError extends SDKException {
        public FirmwareInstallErrorType type;

        public FirmwareInstallError(FirmwareInstallErrorType type, SDKError sdkError) {
            super(type.getCategory(), sdkError);
            this.type = type;
        }

        public FirmwareInstallError(FirmwareInstallErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * Represents an error that could occur while the SDK is verifying the firmware which should be installed
     *
     * the possible situations, which can cause the failure of the firmware verification process,
     * are described in FirmwareVerificationResultErrorType
     */
    public static class FirmwareVerificationResultError extends SDKException {
        public FirmwareVerificationResultErrorType type;
        public FirmwareVerificationResultError(FirmwareVerificationResultErrorType type, SDKError sdkError) {
            super(type.getCategory(), sdkError);
            this.type = type;
        }

        public FirmwareVerificationResultError(FirmwareVerificationResultErrorType type) { super(type.getCategory()); this.type = type; }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * Represents an error that could interrupt the process of obtaining data from the RV-Doctor
     * server and diagnostic tools installed on your vehicle
     *
     * This type of error may occur due to multiple issues related to the communication of any
     * side(RV-Doctor server, VDC app, or your vehicle
     */
    public static class DTCError extends com.solraria.rvd.mobile_sdk.errors.DTCError {
        public DTCErrorType type;
        public DTCError(final DTCErrorType type, final SDKError sdkError) {
            // Only the SDKError is passed up, so the category here depends on the parent
            // constructor and not on type.getCategory().
            super(sdkError);
            this.type = type;
        }

        public DTCError(final DTCErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * Represents errors that are related to the user input that is required for some binding steps
     */
    public static class BindingUserInputError extends SDKException {
        public BindingUserInputErrorType type;

        public BindingUserInputError(BindingUserInputErrorType type, SDKError sdkError) {
            super(type.getCategory(), sdkError);
            this.type = type;
        }

        public BindingUserInputError(BindingUserInputErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * Represents an error that could interrupt the process of sending data telegram.
     */
    public static class DataTelegramError extends SDKException {
        public DataTelegramErrorType type;

        public DataTelegramError(final DataTelegramErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * Represents errors that are connected to critically wrong parameters are being passed.
     */
    public static class CriticalError extends SDKException {

        public CriticalErrorType type;
        public CriticalError(CriticalErrorType type, SDKError cause) {
            super(type.getCategory(), cause);
            this.type = type;
        }

        public CriticalError(CriticalErrorType type) {
            super(type.getCategory());
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * NetworkError extends BackEndException, so it is caught by handlers for BackEndException and
     * matched by the isBackend checks.
     */
    public static class NetworkError extends BackEndException {
        public NetworkErrorType type;

        /**
         * When wrapping another BackEndException, the code and category come from the parent
         * constructor's handling of cause.
         */
        public NetworkError(NetworkErrorType type, BackEndException cause) {
            super(cause);
            this.type = type;
        }

        public NetworkError(NetworkErrorType errorType) {
            super(errorType.getCategory());
            type = errorType;
        }

        /**
         * No code is passed, so the code field keeps the BackEndException default;
         * createUnexpectedNetworkResponse uses this constructor for 500.
         */
        public NetworkError(NetworkErrorType type, String message) {
            super(type.getCategory(), message);
            this.type = type;
        }

        public NetworkError(NetworkErrorType type, SDKError sdkError, Integer code) {
            super(sdkError, code);
            this.type = type;
        }

        public NetworkError(NetworkErrorType type, String message, Integer code) {
            super(code, message);
            this.type = type;
        }

        @Override
        public String toString() {
            return this.getClass().getSimpleName() + ":" + this.type.toString() + (this.getCause() != null ? ", Cause: " + this.getCause() : "");
        }
    }

    /**
     * Each category holds the error class its types produce; OLD_ERROR holds null, so code reading
     * clazz must allow for a null value.
     */
    SDKExceptionCategory(Class clazz) {
        this.clazz = clazz;
    }

    /**
     * This class has no toString override, so it uses the one from SDKException, unlike the other
     * error classes.
     */
    public static class SDKInstanceError extends SDKException {
        public SDKInstanceErrorType type;

        public SDKInstanceError(SDKInstanceErrorType errorType, SDKError cause) {
            super(errorType.getCategory(), cause);
            this.type = errorType;
        }

        public SDKInstanceError(SDKInstanceErrorType type) {
            super(type.getCategory());
            this.type = type;
        }
    }

}
