/*
 * Runs a license check for the connected dongle as a chain of asynchronous steps. It fetches the
 * current license from the backend, or creates one when the backend answers 404, writes the
 * decoded token to the device with LICENSING_SET_STATUS, then reads the device's license status
 * and posts a matching notification. When the backend cannot be used, it reports an error code to
 * the device and, for network problems, falls back to the status the device already holds. On a
 * Valid status it goes on to read the diagnostic package version, run a VIN read-and-compare that
 * decides whether the dongle's configuration is kept or erased and whether it counts as
 * configured, and then log on to the vehicle. Each step starts the next one from a device or
 * repository callback, and the fields vin, firstBinding, licenseCurrentStatus and the VIN retry
 * counter carry state between steps until onSuccess delivers a LicenseAndStatus or onError ends
 * the task.
 */
package com.solraria.rvd.mobile_sdk.internal.license;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.SubscriptionCollectionMode;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleCommandError;
import com.solraria.rvd.mobile_sdk.errors.NetworkError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKApiState;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseAndStatus;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EEvents;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCheckError;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCurrentStatus;
import com.solraria.rvd.mobile_sdk.internal.logic.e.VinReadAndCompareState;
import com.solraria.rvd.mobile_sdk.internal.logic.queue.DongleCommandQueue;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetBindingResultRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetStoredVinRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.GetSubscriptionIdRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.request.LicensingSetErrorRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetBindingResultResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetStoredVinResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.GetSubscriptionIdResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LicensingGetStatusResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.VinReadAndCompareResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ApiLambdaCallback;
import com.solraria.rvd.mobile_sdk.internal.utils.callback.ResultTaskCallback;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.CAR_CONNECTED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.DONGLE_CONFIGURED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.DONGLE_NOT_CONFIGURED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.INTERNET_CONNECTION_REQUIRED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LICENSE_INVALID;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LICENSE_RECEIVED;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LICENSE_UNVERIFIABLE;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LICENSE_VALID;
import static com.solraria.rvd.mobile_sdk.IEventsInterface.Event.LIVE_READINGS_IS_AVAILABLE_TO_START;
import static com.solraria.rvd.mobile_sdk.errors.DongleCommandError.createUnexpectedDeviceResponse;
import static com.solraria.rvd.mobile_sdk.errors.DongleResponseError.VALID_LICENSE_REQUIRED;
import static com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand.ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA;
import static com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand.EVENTS_CLEAR;
import static com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand.GET_BINDING_RESULT;
import static com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand.GET_SUBSCRIPTION_ID;
import static com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand.LICENSING_GET_STATUS;
import static com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand.LICENSING_SET_STATUS;
import static com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand.VIN_READ_AND_COMPARE;
import static com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils.isValidResponse;
import static com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils.isValidResponseOk;
import static com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils.Condition.DEVICE_CONNECTED;
import static com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils.Condition.INITIALIZED_SDK;
import static com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils.areSatisfiedOrCallOnError;
import static com.solraria.rvd.mobile_sdk.internal.utils.Utils.isNullOrEmpty;
import static com.solraria.rvd.mobile_sdk.internal.utils.Utils.mask;

/**
 * This class represents license check and send it to dongle.
 * After emit error will verify is it licence issue or some other and send this error to dongle.
 * Then in the end, will check if dongle now contains our saved license.
 */
public class LicenseChecker extends ResultTask<LicenseAndStatus> {

    private static final MobileLogger logger = MobileLogger.forLicenseChecker().inClass("License-Checker");
    /**
     * Bounds the VIN read-and-compare attempts on Failed or NoResponse. The counter is incremented
     * before the check, so with 3 the third failed answer raises the error: 0→1 retry, 1→2 retry,
     * 2→3 stop.
     */
    private final static int MAX_TRY_COUNT = 3;
    private final SDKApi sdkApi = SDKApi.INSTANCE;
    /**
     * When true, the real VIN compare result is replaced by "not configured", so logon clears the
     * saved binding configuration and the result asks for binding.
     */
    private final boolean forceBinding;
    /**
     * Device command queue used for the license, status, VIN, subscription and binding requests in
     * this task.
     */
    private final DongleCommandQueue samplingScheduler;
    /**
     * Set only when the device reports Invalid and a license is cached. It stops afterError from
     * also posting LICENSE_UNVERIFIABLE, so consumers see only LICENSE_INVALID.
     */
    boolean isLicenseInvalid = false;
    private VehicleDataRepository vehicleRepo;
    private LicenseRepository licenseRepository;
    /**
     * Last status read from the device. It is stored even when null and is copied into the final
     * LicenseAndStatus.
     */
    private ELicenseCurrentStatus licenseCurrentStatus;
    /**
     * Shared by the recursive readAndCompareVin calls. It is reset to zero before each VIN check
     * sequence.
     */
    private int vinReadRetryCount = 0;
    /**
     * True when the diagnostic package version is null or 0. DONGLE_NOT_CONFIGURED is posted with
     * its negation.
     */
    private boolean firstBinding;
    /**
     * Taken from the VIN compare response. When that is empty, it may be filled from the saved
     * binding configuration or the dongle's stored VIN, then pushed to SDKApiState and returned in
     * the result; it can stay null or empty.
     */
    private String vin;
    /**
     * May be null; it is passed as-is to the backend license lookup.
     */
    private String mBindingReference;

    /**
     * Only captures repositories and the command queue from the SDKApi singleton; no request is
     * sent until start() is called.
     */
    public LicenseChecker(@Nullable String bindingReference,
                          boolean forceBinding,
                          @NonNull TApiCallback<LicenseAndStatus> callback) {
        super(callback);
        licenseRepository = SDKApi.INSTANCE.getLicenseRepo();
        vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();
        samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
        mBindingReference = bindingReference;
        this.forceBinding = forceBinding;
    }

    /**
     * Every failure path funnels through here. LICENSE_UNVERIFIABLE is posted unless the device
     * has already declared the license Invalid, then the base class finishes error handling.
     */
    @Override
    protected void afterError(Throwable throwable) {
        if (!isLicenseInvalid) {
            postNotification(LICENSE_UNVERIFIABLE);
        }
        super.afterError(throwable);
    }

    /**
     * If the SDK is not initialized or no device is connected, the helper reports the error to the
     * callback and the chain never starts.
     */
    @Override
    public void start() {
        if (!areSatisfiedOrCallOnError(resultCallback,
                INITIALIZED_SDK, DEVICE_CONNECTED)) {
            return;
        }
        getLicenseStatus();
    }

    /**
     * When offline, the backend is skipped and NO_INTERNET_CONNECTION is reported to the device.
     * If that error counts as a network issue, the flow continues with the status already held by
     * the device.
     */
    private void getLicenseStatus() {
        logger.atTrace().log("Checking current license and sending it to dongle status.");
        if (!SDKApi.INSTANCE.isNetworkAvailable()) {
            logger.atDebug().log("Can't get license status, network is unavailable.");
            sendSDKExceptionToDeviceAndCheckLicenseInDevice(NetworkError.NO_INTERNET_CONNECTION.create());
        } else {
            getCurrentLicenseFromBackend();
        }
    }

    /**
     * Asks the backend to create a license. A created license goes through the same token check as
     * a fetched one. A failed creation does not end the task: it falls back to the license status
     * already stored on the device.
     */
    private void onNoLicenseFound() {
        licenseRepository.createLicenseForDeviceAndApplication(new TApiCallback<LicenseEntity>() {
            @Override
            public void onSuccess(LicenseEntity license) {
                onLicenseAbtained(license);
            }

            @Override
            public void onError(Throwable th) {
                checkLicenseInDevice();
            }
        });
    }

    /**
     * A null entity or an empty active token counts as no license and triggers creation. Creation
     * that returns an entity without a token therefore leads to another creation request.
     */
    private void onLicenseAbtained(LicenseEntity licenseEntity) {
        if (licenseEntity == null || isNullOrEmpty(licenseEntity.getLicenseActiveToken())) {
            onNoLicenseFound();
        } else {
            // Only a license with a token is announced with LICENSE_RECEIVED, and it is then
            // written to the device.
            logger.atDebug().log("Obtained license: ", licenseEntity);
            postNotification(LICENSE_RECEIVED, licenseEntity);
            afterObtainLicense();
        }
    }

    /**
     * Backend errors are split in two. A 404 means no license exists yet, so one is created. Any
     * other error is sent to the device as a license check error.
     */
    private void getCurrentLicenseFromBackend() {
        licenseRepository.getCurrentLicenseFromBE(mBindingReference, new TApiCallback<LicenseEntity>() {
            @Override
            public void onSuccess(final LicenseEntity licenseEntity) {
                onLicenseAbtained(licenseEntity);
            }

            @Override
            public void onError(final Throwable th) {
                logger.atInfo().withCause(th).log("Error during getting license from backend.");
                // Example: a 404 goes to onNoLicenseFound; a timeout or 500 goes to
                // sendSDKExceptionToDeviceAndCheckLicenseInDevice.
                if (SDKExceptionUtils.isBackend404(th)) {
                    onNoLicenseFound();
                } else {
                    sendSDKExceptionToDeviceAndCheckLicenseInDevice(th);
                }
            }
        });
    }

    /**
     * The throwable is mapped to a device error code and sent with Licensing Set Error. Only after
     * the device acknowledges does the lambda decide: network problems fall back to the device's
     * own license status, and any other cause ends the task with the original throwable. A
     * rejected Set Error goes to the ResultTaskCallback's error handling instead of this lambda.
     */
    private void sendSDKExceptionToDeviceAndCheckLicenseInDevice(Throwable th) {

        final ELicenseCheckError error = ELicenseCheckError.fromException(th);
        sendErrorToDevice(error, new ResultTaskCallback<>(this, unused -> {
            final boolean isLicenseEmptyBecauseOffline = SDKExceptionUtils.isNetworkIssue(th);
            if (isLicenseEmptyBecauseOffline) {
                checkLicenseInDevice();
            } else {
                onError(th);
            }
        }));
    }

    /**
     * Reads the license status the device already holds, without writing a new token, and handles
     * it exactly as after a write.
     */
    private void checkLicenseInDevice() {
        getLicenseStatusFromDevice(new TApiCallback<ELicenseCurrentStatus>() {
            @Override
            public void onSuccess(ELicenseCurrentStatus obj) {
                postLicenseStatusNotification(obj);
            }

            @Override
            public void onError(Throwable th) {
                // Before failing, it tells the app that internet is needed when the device read
                // failed while offline, since no fresh license could be fetched either.
                if (!SDKApi.INSTANCE.isNetworkAvailable()) {
                    postNotification(INTERNET_CONNECTION_REQUIRED);
                }
                // The qualified call is needed: inside the anonymous callback a bare onError would
                // call the callback's own method and recurse instead of ending the task.
                LicenseChecker.this.onError(th);
            }
        });
    }

    /**
     * The license is read back from the repository cache, not taken from the entity just received.
     * Its active token is base64; the decoded bytes are the payload of LICENSING_SET_STATUS.
     */
    private void afterObtainLicense() {
        final LicenseEntity mLicense = licenseRepository.getLicenseEntityFromCache();
        logger.atTrace().log("Started checking license.");
        if (mLicense != null && !isNullOrEmpty(mLicense.getLicenseActiveToken())) {
            byte[] params = AndroidUtils.base64_decode(mLicense.getLicenseActiveToken());

            DongleRequest dongleRequest = DongleRequest.create(LICENSING_SET_STATUS, params);
            // The response to LICENSING_SET_STATUS is not inspected. The following
            // LICENSING_GET_STATUS read decides the outcome whatever the write returned.
            samplingScheduler
                    .execute(dongleRequest,
                            (response, code, request) -> getLicenseStatusFromDevice(ApiLambdaCallback.onSuccess((ELicenseCurrentStatus licenseCurrentStatus) -> {
                                logger.atDebug().log("Current license status: ", licenseCurrentStatus);
                                postLicenseStatusNotification(licenseCurrentStatus);
                            }).onError(this)));

        } else {
            // Without a cached token there is nothing to write, so the task ends here.
            onError(new IllegalStateException("Empty license or license token"));
        }
    }

    /**
     * The status is stored before the null check so the final result carries the last device
     * answer. Valid continues the chain with the remaining days attached. Invalid and Unverifiable
     * both end with VALID_LICENSE_REQUIRED and differ only in which notification the app gets.
     */
    private void postLicenseStatusNotification(ELicenseCurrentStatus licenseCurrentStatus) {
        this.licenseCurrentStatus = licenseCurrentStatus;
        if (licenseCurrentStatus == null) {
            onError(new IllegalStateException("Empty license status response from device."));
        } else {
            final LicenseEntity licenseEntity = licenseRepository.getLicenseEntityFromCache();
            switch (licenseCurrentStatus) {
                case Valid:
                    if (licenseEntity != null) {
                        // The remaining days come from the cached license, not from the device;
                        // without a cached license even a Valid device status fails.
                        postNotification(LICENSE_VALID, licenseEntity.getDaysUntilLicenseExpires());
                        getDiagnosticPackageVersion();
                    } else {
                        onError(new IllegalStateException("No saved license in cache"));
                    }
                    break;
                case Invalid:
                    if (licenseEntity != null) {
                        // The flag must be set before onError, because afterError reads it to skip
                        // LICENSE_UNVERIFIABLE.
                        isLicenseInvalid = true;
                        postNotification(LICENSE_INVALID, licenseEntity.getDaysUntilLicenseExpires());
                        onError(VALID_LICENSE_REQUIRED.create());
                    } else {
                        onError(new IllegalStateException("No saved license in cache"));
                    }
                    break;
                case Unverifiable:
                    // isLicenseInvalid stays false here, so afterError posts LICENSE_UNVERIFIABLE
                    // for this case.
                    onError(VALID_LICENSE_REQUIRED.create());
                    break;
                // Reached for any other status value, which ends the task with its name in the
                // message.
                default:
                    String msg = "Unexpected license status: " + licenseCurrentStatus;
                    logger.atWarning().log(msg);
                    onError(new IllegalStateException(msg));
            }
        }
    }

    /**
     * The package version decides firstBinding. The retry counter is reset so the VIN check starts
     * with its full attempt budget, and the configured flag from the VIN check is passed to logon.
     */
    private void getDiagnosticPackageVersion() {
        logger.atTrace().log("Getting diagnostic package version.");
        vehicleRepo.getDiagnosticPackageVersion(new ResultTaskCallback<>(this,
                coverage -> {
                    logger.atDebug().log("Coverage: ", coverage);
                    // Example: coverage 0 or null gives firstBinding true, so a later
                    // DONGLE_NOT_CONFIGURED carries false; coverage 5 gives firstBinding false and
                    // the notification carries true.
                    firstBinding = coverage == null || coverage == 0;
                    resetVinReadRetryCounter();
                    isDongleConfigured(new ResultTaskCallback<>(this,
                            this::logon));
                })
        );
    }

    /**
     * Succeeds with null only when isValidResponseOk accepts the response and code. Otherwise it
     * fails with an IllegalStateException that includes the raw device response.
     */
    private void sendErrorToDevice(@NonNull ELicenseCheckError error,
                                   @NonNull final TApiCallback<Void> callback) {
        samplingScheduler.execute(LicensingSetErrorRequest.create(error),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response,
                                           @NonNull IBTClient.ResponseCode code,
                                           @Nullable DongleRequest request) {
                        if (isValidResponseOk(response, code)) {
                            callback.onSuccess(null);
                        } else {
                            String msg = "Error during 'Licensing: Set Error', device response: " + response;
                            logger.atWarning().log(msg);
                            callback.onError(new IllegalStateException(msg));
                        }
                    }
                });
    }

    /**
     * isValidResponse yields the typed response, or null when the answer is missing, failed or of
     * another type. A null result becomes an unexpected-device-response error naming
     * LICENSING_GET_STATUS.
     */
    private void getLicenseStatusFromDevice(final TApiCallback<ELicenseCurrentStatus> callback) {
        samplingScheduler
                .execute(DongleRequest.create(LICENSING_GET_STATUS),
                        new IBTClient.WriteCallback() {
                            @Override
                            public void onResponse(DongleResponse response,
                                                   @NonNull IBTClient.ResponseCode code,
                                                   @Nullable DongleRequest request) {
                                final LicensingGetStatusResponse statusResponse =
                                        isValidResponse(response, code, LicensingGetStatusResponse.class);

                                if (statusResponse != null) {
                                    callback.onSuccess(statusResponse.licenseCurrentStatus);
                                } else {
                                    callback.onError(createUnexpectedDeviceResponse(LICENSING_GET_STATUS, response, code));
                                }
                            }
                        });

    }

    private void resetVinReadRetryCounter() {
        vinReadRetryCount = 0;
    }

    /**
     * Asks the dongle to read the VIN and compare it with its stored state. The answer selects one
     * of four outcomes: keep or erase the configuration and then evaluate binding, map a dongle
     * refusal to a specific error, retry, or fail.
     */
    private void readAndCompareVin(final TApiCallback<Boolean> callback) {
        final DongleRequest vinReadAndCompareRequest = DongleRequest.create(VIN_READ_AND_COMPARE);

        samplingScheduler
                .execute(vinReadAndCompareRequest,
                        (response, code, request) -> {
                            final VinReadAndCompareResponse vinReadAndCompareResponse =
                                    isValidResponse(response, code, VinReadAndCompareResponse.class);

                            if (vinReadAndCompareResponse == null) {
                                callback.onError(createUnexpectedDeviceResponse(VIN_READ_AND_COMPARE, response, code));
                            } else {
                                logger.atTrace().log("During reading and comparing vin, dongle response is {}, " +
                                        "response is {}", vinReadAndCompareResponse, vinReadAndCompareResponse.response);

                                // Both follow-up requests are built in advance and sent only by
                                // the branches that need them. The EVENTS_CLEAR payload is the
                                // REBOOTED event code, so only that event flag is cleared.
                                final DongleRequest eraseConfigurationRequest = DongleRequest.create(ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA);
                                final DongleRequest clearRebootedRequest = DongleRequest.create(EVENTS_CLEAR, new byte[]{EEvents.REBOOTED.code});
                                switch (vinReadAndCompareResponse.response) {
                                    case OK:
                                        VinReadAndCompareState vinReadAndCompareState = new VinReadAndCompareState(vinReadAndCompareResponse.compareState);
                                        logger.atDebug().log("Obtained VIN: {}, state: {}",
                                                mask(vinReadAndCompareResponse.vin), vinReadAndCompareState.toString());

                                        // The configuration is kept when a VIN is available and
                                        // unchanged, or when no VIN is available, nothing changed
                                        // and the device did not reboot. Example: no VIN,
                                        // unchanged, rebooted gives keep false, so the
                                        // configuration is erased. VIN available, unchanged,
                                        // rebooted gives keep true.
                                        final boolean shouldKeepConfigurationPackages =
                                                (vinReadAndCompareState.isVinAvailable() && !vinReadAndCompareState.hasVinChanged()) ||
                                                        (!vinReadAndCompareState.isVinAvailable() && !vinReadAndCompareState.hasVinChanged()
                                                                && !vinReadAndCompareState.hasDeviceRebooted());

                                        final boolean shouldEraseConfigurationPackages = !shouldKeepConfigurationPackages;

                                        // The reboot flag is cleared only when a VIN is available.
                                        // Example: VIN available and rebooted clears it in both
                                        // the keep and erase branches; no VIN and rebooted erases
                                        // the configuration but leaves the flag set.
                                        final boolean shouldClearDeviceRebootedFlag = vinReadAndCompareState.isVinAvailable() && vinReadAndCompareState.hasDeviceRebooted();

                                        // The order is erase, then clear the reboot flag if
                                        // needed, then continue. Each failing command ends the
                                        // check with an error that names that command.
                                        if (shouldEraseConfigurationPackages) {
                                            logger.atDebug().log("VIN changed and dongle was rebooted so erasing binding configuration packages.",
                                                    mask(vinReadAndCompareResponse.vin), vinReadAndCompareState.toString());

                                            SDKApi.INSTANCE
                                                    .getSamplingScheduler()
                                                    .execute(eraseConfigurationRequest,
                                                            (eraseResponse, eraseCode, eraseRequest) -> {
                                                                final DongleResponse dongleResponse = isValidResponse(eraseResponse, eraseCode, DongleResponse.class);

                                                                if (dongleResponse != null) {
                                                                    if (shouldClearDeviceRebootedFlag) {
                                                                        samplingScheduler
                                                                                .execute(clearRebootedRequest,
                                                                                        (clearResponse, clearCode, clearRequest) -> {
                                                                                            final DongleResponse clearedResponse = isValidResponse(clearResponse, clearCode, DongleResponse.class);

                                                                                            if (clearedResponse != null) {
                                                                                                continueReadAndCompareVin(vinReadAndCompareResponse, vinReadAndCompareState, callback);
                                                                                            } else {
                                                                                                callback.onError(createUnexpectedDeviceResponse(EVENTS_CLEAR, clearResponse, clearCode));
                                                                                            }
                                                                                        });
                                                                    } else {
                                                                        continueReadAndCompareVin(vinReadAndCompareResponse, vinReadAndCompareState, callback);
                                                                    }
                                                                } else {
                                                                    callback.onError(createUnexpectedDeviceResponse(ERASE_ALL_DIAGNOSTIC_CONFIGURATION_DATA, eraseResponse, eraseCode));
                                                                }
                                                            });
                                        } else {
                                            // Even when the configuration is kept, a reboot seen
                                            // with an available VIN is cleared before binding is
                                            // evaluated.
                                            if (shouldClearDeviceRebootedFlag) {
                                                samplingScheduler
                                                        .execute(clearRebootedRequest,
                                                                (clearResponse, clearCode, clearRequest) -> {
                                                                    final DongleResponse clearedResponse = isValidResponse(clearResponse, clearCode, DongleResponse.class);

                                                                    if (clearedResponse != null) {
                                                                        continueReadAndCompareVin(vinReadAndCompareResponse, vinReadAndCompareState, callback);
                                                                    } else {
                                                                        callback.onError(createUnexpectedDeviceResponse(EVENTS_CLEAR, clearResponse, clearCode));
                                                                    }
                                                                });
                                            } else {
                                                continueReadAndCompareVin(vinReadAndCompareResponse, vinReadAndCompareState, callback);
                                            }
                                        }
                                        break;
                                    // Dongle refusals map to SDK errors without a retry: a missing
                                    // license becomes LICENSE_REQUIRED, and no vehicle logon
                                    // becomes NOT_CONNECTED_TO_VEHICLE.
                                    case LicenseRequired:
                                        callback.onError(DongleCommandError.LICENSE_REQUIRED.create());
                                        break;
                                    case NotLoggedOn:
                                        callback.onError(DongleCommandError.NOT_CONNECTED_TO_VEHICLE.create());
                                        break;
                                    case Failed:
                                    case NoResponse:
                                        // Only Failed and NoResponse are retried. The retry reuses
                                        // the same callback and shares the field counter, so the
                                        // final error is built from the last attempt's response.
                                        this.vinReadRetryCount++;
                                        if (this.vinReadRetryCount < MAX_TRY_COUNT) {
                                            logger.atDebug().log("Unexpected response, repeating...");
                                            readAndCompareVin(callback);
                                        } else {
                                            callback.onError(createUnexpectedDeviceResponse(VIN_READ_AND_COMPARE, response, code));
                                        }
                                        break;
                                    default:
                                        callback.onError(createUnexpectedDeviceResponse(VIN_READ_AND_COMPARE, response, code));
                                        break;
                                }
                            }
                        });
    }

    /**
     * Records the dongle's VIN, then decides whether the dongle counts as configured. Dongles
     * without GET_SUBSCRIPTION_ID are judged from the compare state and local caches; others are
     * asked for their subscription id and binding result.
     */
    private void continueReadAndCompareVin(VinReadAndCompareResponse vinReadAndCompareResponse,
                                           VinReadAndCompareState vinReadAndCompareState, TApiCallback<Boolean> callback) {

        vin = vinReadAndCompareResponse.vin;

        if (!samplingScheduler.isSupported(GET_SUBSCRIPTION_ID)) {
            // Without subscription id support the dongle reports no binding result,
            // so the compare state and the saved binding configuration decide instead.
            boolean isDongleConfigured = vinReadAndCompareState.isDongleConfigured();
            // A compare state saying "not configured" is final here; the caches are only consulted
            // to confirm a positive answer.
            if (!isDongleConfigured) {
                callback.onSuccess(isDongleConfigured);
            } else {
                final Subscription subscription = SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache();
                final BindingConfigurationEntity bindingConfiguration =
                        SDKApi.INSTANCE
                                .getVDCConfigurationRepo()
                                .getSavedBindingConfiguration();

                // Confirmed only when the cached application UUID equals the subscription id in
                // the saved binding configuration; any null along the way gives false.
                isDongleConfigured =
                        subscription != null &&
                                bindingConfiguration != null &&
                                subscription.getUuid() != null &&
                                bindingConfiguration.getSubscriptionId() != null &&
                                subscription.getUuid().equals(bindingConfiguration.getSubscriptionId());

                if (isDongleConfigured) {
                    // TextUtils.isEmpty covers both null and an empty string. The saved binding
                    // VIN is used only once the binding is known to match.
                    if (TextUtils.isEmpty(vin)) {
                        vin = bindingConfiguration.getVin();
                    }
                }
                logger.atTrace().log("Is dongle configured (+subscriptionIDs are equals): ", isDongleConfigured);
                callback.onSuccess(isDongleConfigured);
            }
            return;
        }

        // The subscription id is read first and the binding result second. Both answers feed
        // isDongleConfigured together with the compare state, and a failure of either ends the
        // check with an error naming that command.
        samplingScheduler
                .execute(new GetSubscriptionIdRequest(),
                        (subscriptionIdRaw, subscriptionCode, subscriptionRequest) -> {
                            final GetSubscriptionIdResponse subscriptionIdResponse =
                                    isValidResponse(subscriptionIdRaw, subscriptionCode, GetSubscriptionIdResponse.class);

                            if (subscriptionIdResponse == null) {
                                callback.onError(createUnexpectedDeviceResponse(GET_SUBSCRIPTION_ID, subscriptionIdRaw, subscriptionCode));
                            } else {
                                samplingScheduler
                                        .execute(new GetBindingResultRequest(),
                                                (bindingRaw, bindingCode, bindingRequest) -> {
                                                    final GetBindingResultResponse getBindingResultResponse =
                                                            isValidResponse(bindingRaw, bindingCode, GetBindingResultResponse.class);

                                                    if (getBindingResultResponse == null) {
                                                        callback.onError(createUnexpectedDeviceResponse(GET_BINDING_RESULT, bindingRaw, bindingCode));
                                                    } else {
                                                        final boolean isDongleConfigured = isDongleConfigured(vinReadAndCompareState,
                                                                subscriptionIdResponse.subscriptionId,
                                                                getBindingResultResponse.bindingSuccessfull);
                                                        logger.atTrace().log("Is dongle configured:", isDongleConfigured);
                                                        // A configured dongle that reported no VIN during
                                                        // the compare is asked for its stored VIN, so logon
                                                        // can record one.
                                                        if (isDongleConfigured && TextUtils.isEmpty(vin)) {
                                                            samplingScheduler
                                                                    .execute(new GetStoredVinRequest(),
                                                                            new IBTClient.WriteCallback() {
                                                                                @Override
                                                                                public void onResponse(@Nullable DongleResponse responseStoredVin,
                                                                                                       @NonNull IBTClient.ResponseCode codeStoredVin,
                                                                                                       @Nullable DongleRequest requestStoredVin) {
                                                                                    final GetStoredVinResponse getStoredVinResponse =
                                                                                            isValidResponse(responseStoredVin, codeStoredVin, GetStoredVinResponse.class);
                                                                                    // A failed stored-VIN read is not an error: vin
                                                                                    // keeps its previous value and the configured result
                                                                                    // is still reported.
                                                                                    if (getStoredVinResponse != null) {
                                                                                        vin = getStoredVinResponse.vin;
                                                                                    }
                                                                                    callback.onSuccess(isDongleConfigured);
                                                                                }
                                                                            });
                                                        } else {
                                                            callback.onSuccess(isDongleConfigured);
                                                        }
                                                    }
                                                });
                            }
                        });
    }

    /**
     * Returns false when the VIN changed, or when no VIN is available and the device rebooted.
     * Otherwise the dongle counts as configured only when the cached application UUID equals the
     * dongle's subscription id and the dongle reports a successful binding. Example: ids equal and
     * binding false gives false; ids equal and binding true gives true.
     */
    private boolean isDongleConfigured(VinReadAndCompareState compareState, String dongleSubscriptionId,
                                       boolean dongleBindingSuccess) {
        if (compareState.hasVinChanged()) {
            return false;
        } else if (!compareState.hasVinChanged() && !compareState.isVinAvailable() && compareState.hasDeviceRebooted()) {
            return false;
        } else {
            // A missing cached application gives a null id, which never matches, so the result is
            // false.
            final String cachedSubscriptionId =
                    sdkApi.getSdkConfigurationRepo().getApplicationFromCache() == null
                            ? null
                            : sdkApi.getSdkConfigurationRepo().getApplicationFromCache().getUuid();
            final boolean sameSubscriptionIDs =
                    cachedSubscriptionId != null && cachedSubscriptionId.equals(dongleSubscriptionId);
            if (!sameSubscriptionIDs) {
                return false;
            } else {
                return dongleBindingSuccess;
            }
        }
    }

    /**
     * Errors from the VIN check end the whole task directly. A result goes through the
     * forceBinding override before reaching the caller.
     */
    private void isDongleConfigured(final TApiCallback<Boolean> callback) {
        readAndCompareVin(new TApiCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean isDongleConfigured) {
                afterVinReadAndCompareSuccess(callback, isDongleConfigured);
            }

            @Override
            public void onError(Throwable th) {
                LicenseChecker.this.onError(th);
            }
        });
    }

    private void afterVinReadAndCompareSuccess(TApiCallback<Boolean> callback, boolean isDongleConfigured) {
        // With forceBinding the measured result is discarded and the dongle is treated as
        // unconfigured.
        if (forceBinding) {
            forceBinding(callback);
        } else {
            callback.onSuccess(isDongleConfigured);
        }
    }

    /**
     * Always reports false, so a forced run ends with the saved binding configuration cleared and
     * binding requested.
     */
    private void forceBinding(TApiCallback<Boolean> callback) {
        boolean dongleConfigured = false;
        callback.onSuccess(dongleConfigured);
    }

    /**
     * Runs after the vehicle logon succeeds. It records the VIN in SDKApiState even when null,
     * drops a saved binding configuration that no longer applies, posts connection notifications
     * when no binding is in progress, and completes the task with the cached license.
     */
    private void logon(boolean dongleConfigured) {
        vehicleRepo.logonToVehicle(new ResultTaskCallback<>(this,
                logonResponse -> {
                    logger.atDebug().log("Number of lvl1 ecu found: ", logonResponse.numberOfLvl1EcusFound);
                    logger.atDebug().log("Number of lvl2 ecu found: ", logonResponse.numberOfLvl2EcusFound);

                    SDKApiState.getInstance().setVehicleVin(vin);

                    String vinFromBinding = (sdkApi.getVDCConfigurationRepo().getSavedBindingConfiguration() == null) ?
                            null : sdkApi.getVDCConfigurationRepo().getSavedBindingConfiguration().getVin();

                    // The binding configuration is cleared when the dongle is unconfigured, or
                    // when both VINs are known and differ. Example: vin X, binding VIN Y with
                    // dongleConfigured true clears the configuration, but DONGLE_CONFIGURED is
                    // still posted below.
                    if (!dongleConfigured || (vin != null && vinFromBinding != null && !vin.equals(vinFromBinding))) {
                        logger.atTrace().log("Clearing saved binding configuration!");
                        sdkApi
                                .getVDCConfigurationRepo()
                                .saveBindingConfiguration(null);
                    }

                    // While a binding is in progress these notifications are not posted, but the
                    // task still completes below.
                    if (!SDKApi.INSTANCE.getBindingStatusInternal().inProgress) {
                        Subscription subscription = sdkApi.getSdkConfigurationRepo().getApplicationFromCache();

                        if (dongleConfigured) {
                            postNotification(DONGLE_CONFIGURED);
                        } else {
                            // The flag is !firstBinding, so it is true when a diagnostic package
                            // version other than 0 was reported.
                            postNotification(DONGLE_NOT_CONFIGURED, !firstBinding);
                        }

                        SDKApi.INSTANCE.postNotification(CAR_CONNECTED);

                        // Live readings are announced only for subscriptions whose collection mode
                        // is DEVICE_CONTROLLED.
                        if (subscription != null && subscription.getCollectionMode() == SubscriptionCollectionMode.DEVICE_CONTROLLED) {
                            SDKApi.INSTANCE.postNotification(LIVE_READINGS_IS_AVAILABLE_TO_START);
                        }
                    }

                    LicenseEntity license = licenseRepository.getLicenseEntityFromCache();
                    if (license != null) {
                        // The result carries the cached license, the last device status, whether
                        // binding is still needed (the inverse of dongleConfigured) and the VIN,
                        // which may be null.
                        onSuccess(new LicenseAndStatus(license, licenseCurrentStatus, !dongleConfigured, vin));
                    } else {
                        onError(new IllegalStateException("There is no license in cache"));
                    }
                }
        ));
    }
}
