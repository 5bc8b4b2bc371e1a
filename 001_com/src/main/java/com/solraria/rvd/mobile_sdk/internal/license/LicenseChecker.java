/*
 * Runs a license check and binding decision against the connected dongle as a chain of
 * asynchronous callbacks that ends in onSuccess or onError of the ResultTask. start checks
 * preconditions. It then fetches the current license from the backend, or creates one on a 404 or
 * empty token, writes the decoded token to the dongle and reads the license status back. Next it
 * reads the diagnostic package version, runs VIN read-and-compare with up to three attempts,
 * decides whether the dongle counts as configured, and logs on to the vehicle. When offline or on
 * a network error, it reports an error code to the dongle and continues with status Unverifiable,
 * skipping the license write. Each step stores what it learns in fields that logon later reads to
 * build the LicenseAndStatus result.
 */
package com.solraria.rvd.mobile_sdk.internal.license;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.error.ErrorHelper;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseAndStatus;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ECompareState;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCheckError;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCurrentStatus;
import com.solraria.rvd.mobile_sdk.internal.logic.request.LicensingSetErrorRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LicensingGetStatusResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.LogonToVehicleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.response.VinReadAndCompareResponse;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.Objects;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.IBTClient;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.SamplingScheduler;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

/**
 * The fields are written by earlier callback steps and read by later ones, so they only hold
 * meaningful values in the order the chain runs them; dongle commands all go through the sampling
 * scheduler's priority queue.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LicenseChecker extends ResultTask<LicenseAndStatus> {

    private static final String TAG = "LIC";
    /**
     * Total VIN read-and-compare attempts including the first: each Failed or NoResponse raises
     * vinReadRetry, and a retry happens only while it is below 3, so the third failure reports an
     * error.
     */
    private static final int MAX_TRY_COUNT = 3;

    private final boolean mForceBinding;
    /**
     * Stays unset on the offline path, where no license is obtained before the result is built.
     */
    private LicenseEntity mLicense;
    /**
     * Either the status read back from the dongle or Unverifiable when offline.
     */
    private ELicenseCurrentStatus mStatus;
    /**
     * Flags parsed from the VIN compare state; cleared before every VIN read, and only indexes 0,
     * 1 and 2 are read.
     */
    private boolean[] mCompareState;
    /**
     * Decided in afterVinReadAndCompareSuccess; its negation is reported as the "binding needed"
     * part of the result.
     */
    private boolean dongleConfigured;
    /**
     * True when the diagnostic package version is null or 0; sent negated with
     * DONGLE_NOT_CONFIGURED.
     */
    private boolean firstBinding;
    /**
     * Reset to 0 each time the package version is read, so every pass through the VIN read gets
     * the full attempt count.
     */
    private int vinReadRetry = 0;
    private String mVin;
    private VehicleDataRepository vehicleRepo;
    private VDCConfigurationRepository vdcConfigurationRepository;
    private LicenseRepository licenseRepo;
    private SamplingScheduler samplingScheduler;
    /**
     * Passed to the backend license lookup; may be null.
     */
    private String mBindingReference;

    public LicenseChecker(@Nullable String bindingReference, boolean forceBinding,
                          @NonNull TApiCallback<LicenseAndStatus> callback) {
        // The "BINDING" tag array is passed only for a non-empty binding reference; for null or
        // empty the super constructor gets null instead.
        super(callback, bindingReference, Utils.isNotEmpty(bindingReference) ? new String[]{"BINDING"} : null);
        licenseRepo = SDKApi.INSTANCE.getLicenseRepo();
        vehicleRepo = SDKApi.INSTANCE.getVehicleDataRepo();
        vdcConfigurationRepository = SDKApi.INSTANCE.getVDCConfigurationRepo();
        samplingScheduler = SDKApi.INSTANCE.getSamplingScheduler();
        mBindingReference = bindingReference;
        mForceBinding = forceBinding;
    }

    @Override
    public void start() {

        // areSatisfiedOrCallOnError reports an unmet condition to resultCallback itself, so start
        // just returns and no dongle or backend call is made.
        if (!SDKExceptionUtils
                .areSatisfiedOrCallOnError(
                        resultCallback,
                        SDKExceptionUtils.Condition.INITIALIZED_SDK,
                        SDKExceptionUtils.Condition.DEVICE_CONNECTED))
            return;

        checkCurrentLicenseAndSendToDongleStatus();
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    /**
     * Creates a new license for this device and application, then continues exactly like a license
     * found on the backend.
     */
    private void onNoLicenseFound() {
        licenseRepo.createLicenseForDeviceAndApplication(new TApiCallback<LicenseEntity>() {
            @Override
            public void onSuccess(LicenseEntity response) {
                mLicense = response;
                postNotification(IEventsInterface.Event.LICENSE_RECEIVED, mLicense);
                afterObtainLicense();
            }

            @Override
            public void onError(Throwable throwable) {
                LicenseChecker.this.onError(throwable);
            }
        });
    }

    /**
     * Entry point of the chain: picks the offline path or the backend lookup.
     */
    private void checkCurrentLicenseAndSendToDongleStatus() {

        t("checkCurrentLicenseAndSendToDongleStatus");

        // Without network the dongle is told MiM_Offline; the check continues as Unverifiable only
        // if the dongle acknowledges, otherwise it fails.
        if (!SDKApi.INSTANCE.getNetworkStatus()) {
            d("No network available");
            postNotification(IEventsInterface.Event.INTERNET_CONNECTION_REQUIRED);
            sendErrorToDevice(ELicenseCheckError.MiM_Offline, new TApiCallback<Void>() {
                @Override
                public void onSuccess(Void response) {
                    onEmptyLicenseOnOffline();
                }

                @Override
                public void onError(Throwable throwable) {
                    LicenseChecker.this.onError(throwable);
                }
            });
            return;
        }


        // A license that comes back null or with an empty active token is treated the same as
        // having no license.
        licenseRepo.getCurrentLicenseFromBE(mBindingReference, new TApiCallback<LicenseEntity>() {
            @Override
            public void onSuccess(LicenseEntity license) {

                d("obtained license: " + license);
                if (license != null && !Utils.isNullOrEmpty(license.getLicenseActiveToken())) {
                    mLicense = license;
                    postNotification(IEventsInterface.Event.LICENSE_RECEIVED, mLicense);
                    afterObtainLicense();
                } else {
                    onNoLicenseFound();
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                i("Error during getting license from backend: " + throwable.getMessage(), throwable);

                // A backend 404 means no license exists yet, so one is created instead of failing.
                if (ErrorHelper.isBackend404(throwable)) {
                    onNoLicenseFound();
                } else {
                    // Any other failure is mapped to an error code and sent to the dongle first;
                    // after the dongle acknowledges, only network issues fall back to the offline
                    // path, while the rest fail with the original throwable.
                    ELicenseCheckError error = ELicenseCheckError.fromException(throwable);
                    sendErrorToDevice(error, new TApiCallback<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            if (ErrorHelper.isNetworkIssue(throwable))
                                onEmptyLicenseOnOffline();
                            else LicenseChecker.this.onError(throwable);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            LicenseChecker.this.onError(throwable);
                        }
                    });
                }
            }
        });
    }

    /**
     * Skips the license write and status read and goes straight to the package version, so the
     * result carries status Unverifiable.
     */
    private void onEmptyLicenseOnOffline() {
        t("onEmptyLicenseOnOffline");
        mStatus = ELicenseCurrentStatus.Unverifiable;
        getDiagnosticPackageVersion();
    }

    private void afterObtainLicense() {

        t("afterObtainLicense");

        // Checked again because a license created by onNoLicenseFound reaches here without the
        // token check made on the backend lookup.
        if (mLicense == null || Utils.isNullOrEmpty(mLicense.getLicenseActiveToken())) {
            onError(new IllegalStateException("Empty license or license token"));
            return;
        }


        // The active token arrives as base64; its decoded bytes are the payload of
        // LICENSING_SET_STATUS.
        byte[] params = AndroidUtils.base64_decode(mLicense.getLicenseActiveToken());
        DongleRequest request = DongleRequest.create(EDongleCommand.LICENSING_SET_STATUS, params);
        samplingScheduler.queuePriority(request, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {

                boolean isValidResponse = DongleCommunicationUtils.isValidResponseOk(response, responseCode);

                // Only after the dongle accepts the token is the status read back, so the reported
                // status is the dongle's verdict, not the backend's.
                if (isValidResponse) {
                    getLicenseStatusFromDevice(new TApiCallback<ELicenseCurrentStatus>() {
                        @Override
                        public void onSuccess(ELicenseCurrentStatus response) {
                            d("current license status: " + response);
                            mStatus = response;

                            // Only Valid, Invalid and Unverifiable continue; Valid also passes the
                            // days until the license expires, and any other value fails the check
                            // before the package version is read.
                            if (response != null) {
                                switch (response) {
                                    case Valid:
                                        postNotification(IEventsInterface.Event.LICENSE_VALID, mLicense.getDaysUntilLicenseExpires());
                                        break;
                                    case Invalid:
                                        postNotification(IEventsInterface.Event.LICENSE_INVALID);
                                        break;
                                    case Unverifiable:
                                        postNotification(IEventsInterface.Event.LICENSE_UNVERIFIABLE);
                                        break;
                                    default:
                                        String message = "Unexpected license status: " + response;
                                        w(message, null);
                                        LicenseChecker.this.onError(new IllegalStateException(message));
                                        return;
                                }

                                getDiagnosticPackageVersion();

                            } else {
                                LicenseChecker.this.onError(new IllegalStateException("Empty license status response from device."));
                            }
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            LicenseChecker.this.onError(throwable);
                        }
                    });

                } else {
                    // A rejected or failed write of the token is announced as unverifiable and
                    // then fails the check.
                    postNotification(IEventsInterface.Event.LICENSE_UNVERIFIABLE);
                    LicenseChecker.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(
                            EDongleCommand.LICENSING_SET_STATUS, response, responseCode));
                }
            }
        });
    }

    private void getDiagnosticPackageVersion() {
        t("getDiagnosticPackageVersion");
        vehicleRepo.getDiagnosticPackageVersion(new TApiCallback<Integer>() {
            @Override
            public void onSuccess(Integer coveragePackageVersion) {
                d("coverage: " + coveragePackageVersion);
                // Example: a version of null or 0 gives firstBinding true, while 5 gives false.
                firstBinding = coveragePackageVersion == null || coveragePackageVersion == 0;
                vinReadRetry = 0;
                checkIfBindingIsNeeded();
            }

            @Override
            public void onError(Throwable throwable) {
                i("Error during getting coverage release number: " + throwable.getMessage(), throwable);
                LicenseChecker.this.onError(throwable);
            }
        });
    }

    /**
     * Sends a licensing error code to the dongle; LICENSE_UNVERIFIABLE is posted whatever the
     * dongle answers, and the callback succeeds only on a valid OK response.
     */
    private void sendErrorToDevice(@NonNull ELicenseCheckError error, @NonNull final TApiCallback<Void> callback) {

        samplingScheduler.queuePriority(LicensingSetErrorRequest.create(error),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {
                        postNotification(IEventsInterface.Event.LICENSE_UNVERIFIABLE);

                        if (DongleCommunicationUtils.isValidResponseOk(response, responseCode))
                            callback.onSuccess(null);
                        else {
                            String message = "Error during 'Licensing: Set Error', device response: " + response;
                            w(message, null);
                            callback.onError(new IllegalStateException(message));
                        }
                    }
                });
    }

    private void getLicenseStatusFromDevice(final TApiCallback<ELicenseCurrentStatus> callback) {

        DongleRequest request = DongleRequest.create(EDongleCommand.LICENSING_GET_STATUS);
        samplingScheduler.queuePriority(request, new IBTClient.WriteCallback() {
            @Override
            public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {
                // isValidResponse yields the parsed response of the given class, or null when the
                // response is invalid, and that null is turned into an unexpected-response error.
                LicensingGetStatusResponse callbackResponse = DongleCommunicationUtils.isValidResponse(response, responseCode, LicensingGetStatusResponse.class);
                if (callbackResponse != null)
                    callback.onSuccess(callbackResponse.licenseCurrentStatus);
                else
                    callback.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(
                            EDongleCommand.LICENSING_GET_STATUS, response, responseCode));
            }
        });
    }

    private void checkIfBindingIsNeeded() {

        t("check Config Cache");

        // Cleared so a compare state from an earlier pass cannot be used if this read fails.
        mCompareState = null;
        SDKApi.INSTANCE.getSamplingScheduler().queuePriority(DongleRequest.create(EDongleCommand.VIN_READ_AND_COMPARE),
                new IBTClient.WriteCallback() {
                    @Override
                    public void onResponse(DongleResponse response, @NonNull IBTClient.ResponseCode responseCode, @Nullable DongleRequest request) {
                        VinReadAndCompareResponse callbackResponse = DongleCommunicationUtils.isValidResponse(response, responseCode, VinReadAndCompareResponse.class);

                        // An unparseable or invalid answer fails at once and is not retried,
                        // unlike Failed and NoResponse.
                        if (callbackResponse == null ) {
                            LicenseChecker.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.VIN_READ_AND_COMPARE, response, responseCode));
                            return;
                        }

                        switch (callbackResponse.response) {

                            case OK:
                                d("VIN from readAndCompare: " + Utils.mask(callbackResponse.vin)
                                        + ", state: " + ECompareState.toString(callbackResponse.compareState));
                                // Compare state and VIN are stored before moving on, since the
                                // binding decision and the final result read them.
                                mCompareState = ECompareState.parse(callbackResponse.compareState);
                                mVin = callbackResponse.vin;
                                afterVinReadAndCompareSuccess();
                                break;
                            case Failed:
                            case NoResponse:
                                vinReadRetry++;
                                // Example: with vinReadRetry at 0, the first failure makes it 1
                                // and retries, the second makes it 2 and retries, and the third
                                // makes it 3 and reports an error.
                                if (vinReadRetry < MAX_TRY_COUNT) {
                                    d("Unexpected response, repeating...");
                                    checkIfBindingIsNeeded();
                                    return;
                                }
                                // retries exhausted: report the same error as for unexpected responses
                            default:
                                LicenseChecker.this.onError(SDKExceptionCategory.DongleCommandErrorType.createUnexpectedDeviceResponse(EDongleCommand.VIN_READ_AND_COMPARE, response, responseCode));
                                break;
                        }
                    }
                });
    }

    /**
     * Decides dongleConfigured in one of three ways: forceBinding always means not configured; the
     * flag combination checked below defers to the saved binding configuration; every other flag
     * combination means not configured.
     */
    private void afterVinReadAndCompareSuccess() {

        if (mForceBinding) {
            d("flag 'forceBinding' true");
            dongleConfigured = false;
            prelogon();
        } else if (!mCompareState[1] && (mCompareState[0] || !mCompareState[2])) {

            // The saved binding configuration is fetched asynchronously, and prelogon is called
            // from its callback.
            SDKApi.INSTANCE.getVDCConfigurationRepo().getSavedBindingConfiguration(new TApiCallback<BindingConfigurationEntity>() {
                @Override
                public void onSuccess(BindingConfigurationEntity response) {

                    // Without a saved binding configuration there is nothing to compare against,
                    // so the dongle is treated as not configured.
                    if(response == null) {
                        dongleConfigured = false;
                        d("Null old binding configuration. Skipping compare binding application configuration");
                        prelogon();
                        return;
                    }

                    ApplicationEntity applicationEntity = SDKApi.INSTANCE.getSdkConfigurationRepo().getApplicationFromCache();
                    d("SubsHash application cache: " + (applicationEntity != null ? applicationEntity.getTag() : "null"));
                    d("SubsHash binding cache: " + (response != null ? response.getSubscriptionId() : "null"));

                    // Objects.equals also treats two nulls as equal; example: application tag "A"
                    // and saved subscription id "A" give configured, while "A" and "B" give not
                    // configured.
                    boolean isContentOfSubscriptionChanged = !Objects.equals(applicationEntity != null ? applicationEntity.getTag() : null, response != null ? response.getSubscriptionId() : null);
                    d("isContentOfSubscriptionChanged: " + isContentOfSubscriptionChanged);
                    dongleConfigured = !isContentOfSubscriptionChanged;
                    prelogon();
                }

                @Override
                public void onError(Throwable throwable) { LicenseChecker.this.onError(throwable); }
            });
            // Needed because the callback above continues the chain; falling through would also
            // set dongleConfigured false and call prelogon a second time.
            return;
        }

        dongleConfigured = false;
        d("Dongle NOT configured from compareState");
        prelogon();
    }

    /**
     * Only traces the step before delegating to logon.
     */
    private void prelogon() {
        t("prelogon");
        logon();
    }

    private void logon() {
        vehicleRepo.logonToVehicle(new TApiCallback<LogonToVehicleResponse>() {
            @Override
            public void onSuccess(LogonToVehicleResponse response) {
                d("numberOfLvl1EcusFound: " + response.numberOfLvl1EcusFound);
                d("numberOfLvl2EcusFound: " + response.numberOfLvl2EcusFound);

                // The configured or not-configured notification is skipped while a binding process
                // is running, but the result is still delivered below.
                if (!SDKApi.INSTANCE.getBindingProcessStatus().inProgress) {
                    if (dongleConfigured)
                        postNotification(IEventsInterface.Event.DONGLE_CONFIGURED);
                    else
                        postNotification(IEventsInterface.Event.DONGLE_NOT_CONFIGURED, !firstBinding);
                }


                // The third argument is the "binding needed" flag, the negation of
                // dongleConfigured.
                LicenseChecker.this.onSuccess(new LicenseAndStatus(mLicense, mStatus, !dongleConfigured, mVin));
            }

            @Override
            public void onError(Throwable throwable) {
                // A logon failure fails the whole check even though the license status is already
                // known.
                i("Error during prelogon to vehicle: " + throwable.getMessage(), throwable);
                LicenseChecker.this.onError(throwable);
            }
        });
    }
}
