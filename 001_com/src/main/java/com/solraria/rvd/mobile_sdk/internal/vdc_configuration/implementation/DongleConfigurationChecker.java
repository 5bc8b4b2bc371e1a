/*
 * Runs the pre-binding checks as a chain of asynchronous steps and reports a
 * DongleConfigurationCheck. Once the SDK-state conditions pass, it posts a started event and
 * checks the license. A valid license that needs no binding finishes at once with false. Otherwise
 * firmware, phone battery and vehicle battery are checked in that order, and each step calls the
 * next only on success. Any failure ends the chain through onError with a binding error category,
 * and afterTaskDone posts the finished event.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.FirmwareCheckEntity;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.BindingError;
import com.solraria.rvd.mobile_sdk.errors.EError;
import com.solraria.rvd.mobile_sdk.errors.SDKError;
import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKConst;
import com.solraria.rvd.mobile_sdk.internal.error.SDKExceptionUtils;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.internal.license.LicenseChecker;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseAndStatus;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCurrentStatus;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingErrorType;

/**
 * Checks whether binding is necessary.
 * <p>
 * Checks:
 * 1. license is valid
 * 2. dongle firmware is actual
 * 3. mobile device's battery level is normal
 * 4. car's battery voltage is normal
 */
public class DongleConfigurationChecker extends ResultTask<DongleConfigurationCheck> {

    private static final String TAG = "DCM";
    /**
     * Passed unchanged to LicenseChecker.
     */
    private final boolean mForceBinding;
    private Context mCtx;
    private boolean bindingNeeded;
    /**
     * VIN copied from the license status; it is placed in every result, and stays null when the
     * license step is skipped.
     */
    private String mVinFromReadAndCompare;
    private String mBindingReference;

    public DongleConfigurationChecker(boolean forceBinding, TApiCallback<DongleConfigurationCheck> apiCallback,
                                      Context ctx, @NonNull String bindingReference) {
        // The parent gets the binding reference, plus a single "BINDING" entry only when the
        // reference is non-empty; otherwise it gets null.
        super(apiCallback, bindingReference, Utils.isNotEmpty(bindingReference) ? new String[]{"BINDING"} : null);
        this.mCtx = ctx;
        this.mBindingReference = bindingReference;
        this.mForceBinding = forceBinding;
    }

    @Override
    public void start() {
        // The helper receives resultCallback; when it returns false, start stops before posting
        // any event or running any check.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(resultCallback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK, SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.SAVED_APPLICATION)) {
            return;
        }

        // The started event goes out before the first check, and afterTaskDone posts the matching
        // finished event.
        postNotification(IEventsInterface.Event.BINDING_PRE_BINDING_STARTED);
        checkLicense();
    }

    @Override
    protected String componentCode() {
        return TAG;
    }

    private void checkLicense() {
        t("checking license");

        // With this flag on, bindingNeeded and the VIN keep their defaults, and passing the
        // remaining checks yields a result of true with a null VIN.
        if (DiagnosticsConfigurationManagerImpl.DEV_SKIP_LICENSE_CHECK) {
            d("DEV_SKIP_LICENSE_CHECK on");
            checkFirmware();
            return;
        }

        final LicenseChecker licenseChecker = new LicenseChecker(mBindingReference, mForceBinding, new TApiCallback<LicenseAndStatus>() {

            @Override
            public void onSuccess(LicenseAndStatus licenseStatus) {
                d("licenseStatus: " + licenseStatus);
                // A null status, or any status other than Valid, aborts with LICENSE_NOT_VALID.
                if (licenseStatus == null || licenseStatus.status == null || licenseStatus.status != ELicenseCurrentStatus.Valid) {
                    d("Aborting binding, because licence is empty or invalid");
                    DongleConfigurationChecker.this.onError(SDKExceptionCategory.DongleBindingErrorType.LICENSE_ERROR.wrapSDKError(new SDKError(EError.LICENSE_NOT_VALID)));
                } else {
                    bindingNeeded = licenseStatus.isBindingNeeded;
                    mVinFromReadAndCompare = licenseStatus.vin;

                    // When no binding is needed, the firmware and battery checks are skipped and
                    // the result is false with the license VIN.
                    if (bindingNeeded) {
                        checkFirmware();
                    } else {
                        doFinish(false);
                    }
                }
            }

            @Override
            public void onError(Throwable th) {
                // Every license-checker failure is reported as LICENSE_NOT_VALID, and the original
                // throwable is not attached.
                DongleConfigurationChecker.this.onError(SDKExceptionCategory.DongleBindingErrorType.LICENSE_ERROR.wrapSDKError(new SDKError(EError.LICENSE_NOT_VALID)));
            }
        });
        licenseChecker.start();
    }

    private void checkFirmware() {
        t("checking firmware");

        // This flag skips straight to the phone battery check.
        if (SDKConst.DEV_SKIP_FW_CHECK_BEFORE_BINDING) {
            d("DEV_SKIP_FW_CHECK_BEFORE_BINDING");
            checkMobileBattery();
            return;
        }

        new FirmwareCheck(mBindingReference, new TApiCallback<FirmwareCheckEntity>() {
            @Override
            public void onSuccess(FirmwareCheckEntity obj) {
                // A null entity is a check error, and an available APP or PBL update means the
                // firmware is out of date; only when both flags are false does the chain go on.
                if (obj == null) {
                    DongleConfigurationChecker.this.onError(SDKExceptionCategory.DongleBindingErrorType.FIRMWARE_CHECK_ERROR.wrapSDKError(new BindingError(BindingErrorType.FIRMWARE_CHECK_ERROR)));
                } else if (obj.canAPPUpdateBeMade || obj.canPBLUpdateBeMade) {
                    DongleConfigurationChecker.this.onError(SDKExceptionCategory.DongleBindingErrorType.FIRMWARE_OUT_OF_DATE.wrapSDKError(new BindingError(BindingErrorType.FIRMWARE_VERSION_MISSMATCH)));
                } else {
                    checkMobileBattery();
                }
            }

            @Override
            public void onError(Throwable th) {
                // A failed firmware check is both posted as an UPDATE_ERROR event and attached as
                // the cause of the binding error.
                SDKApi.INSTANCE.postNotification(IEventsInterface.Event.UPDATE_ERROR, th);
                DongleConfigurationChecker.this.onError(SDKExceptionCategory.DongleBindingErrorType.FIRMWARE_CHECK_ERROR.addCauseAndGetSDKException(th));
            }
        }).start();
    }

    private void checkMobileBattery() {
        t("checkMobileBattery");

        // The context and the two thresholds are passed to the helper unchanged; the vehicle
        // battery is queried only if this test passes.
        if (!AndroidUtils.isBatteryLevelOk(mCtx, 30, 15)) {
            onError(SDKExceptionCategory.DongleBindingErrorType.PHONE_BATTERY_TOO_LOW.wrapSDKError(new BindingError(BindingErrorType.MOBILE_LOW_BATTERY)));
        } else
            checkVehicleBattery();
    }

    private void checkVehicleBattery() {
        t("checkVehicleBattery");
        SDKApi.INSTANCE.getVehicleDataRepo().getBatteryLevel(new TApiCallback<Float>() {
            @Override
            public void onSuccess(Float volts) {
                // The comparison is inclusive: 12.0 volts finishes with binding needed, while 11.9
                // ends with CAR_BATTERY_TOO_LOW.
                if (volts >= 12)
                    doFinish(true);
                else
                    DongleConfigurationChecker.this.onError(SDKExceptionCategory.DongleBindingErrorType.CAR_BATTERY_TOO_LOW.wrapSDKError(new BindingError(BindingErrorType.VEHICLE_LOW_BATTERY)));
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors from the battery query are forwarded unchanged, not wrapped in a binding
                // category.
                DongleConfigurationChecker.this.onError(throwable);
            }
        });

    }

    /**
     * Takes the flag as a parameter instead of reading the field, so the license-skip path can
     * report true.
     */
    private void doFinish(boolean bindingNeeded) {
        DongleConfigurationCheck result = new DongleConfigurationCheck(bindingNeeded, mVinFromReadAndCompare);
        onSuccess(result);
    }

    @Override
    protected void afterTaskDone(@Nullable DongleConfigurationCheck result) {
        postNotification(IEventsInterface.Event.BINDING_PRE_BINDING_FINISHED);
    }
}
