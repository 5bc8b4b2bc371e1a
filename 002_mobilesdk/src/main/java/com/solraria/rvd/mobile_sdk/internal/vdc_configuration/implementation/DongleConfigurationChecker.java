/*
 * Runs the pre-binding checks as a chain of asynchronous steps (license, firmware, phone battery,
 * vehicle battery), each started from the previous step's success callback. The first failing step
 * ends the task with onError, and the later steps never run. A valid license that says binding is
 * not needed finishes early with isBindingNeeded false, while passing the vehicle battery step
 * finishes with true. The VIN from the license step is kept in mVinFromReadAndCompare and placed
 * into the DongleConfigurationCheck result by doFinish.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.FirmwareCheck;
import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.errors.DongleBindingError;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.SDKConst;
import com.solraria.rvd.mobile_sdk.internal.firmware.FirmwareCheckTask;
import com.solraria.rvd.mobile_sdk.internal.license.LicenseChecker;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseAndStatus;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.logic.e.ELicenseCurrentStatus;
import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils;
import com.solraria.rvd.mobile_sdk.internal.utils.ResultTask;
import com.solraria.rvd.mobile_sdk.internal.utils.SDKExceptionUtils;

/**
 * Checks the dongle before binding.
 * <p>
 * <ul>
 * <li>Check license - {@link ELicenseCurrentStatus#Valid}</li>
 * <li>Check ECU update availability for the detected module on the dongle.</li>
 * <li>Check phone and vehicle battery levels.</li>
 * </ul>
 */
public class DongleConfigurationChecker extends ResultTask<DongleConfigurationCheck> {
    private static final MobileLogger logger =
            MobileLogger.forDiagnosticsConfigurationManager().inClass("Dongle-CC");
    /**
     * Passed on to LicenseChecker and not used anywhere else in this class.
     */
    private final boolean mForceBinding;

    private Context mCtx;
    private String mBindingReference;

    /**
     * Stays null when the license check is skipped, so the result then carries a null VIN.
     */
    private String mVinFromReadAndCompare;
    private boolean bindingNeeded;


    public DongleConfigurationChecker(boolean forceBinding, TApiCallback<DongleConfigurationCheck> callback, Context ctx, @NonNull String bindingReference) {
        super(callback);
        this.mCtx = ctx;
        mBindingReference = bindingReference;
        mForceBinding = forceBinding;
    }

    @Override
    public void start() {
        // When a required condition is missing, the helper reports the error itself, so start only
        // returns and no started event is posted.
        if (!SDKExceptionUtils.areSatisfiedOrCallOnError(
                resultCallback,
                SDKExceptionUtils.Condition.INITIALIZED_SDK,
                SDKExceptionUtils.Condition.DEVICE_CONNECTED,
                SDKExceptionUtils.Condition.SAVED_APPLICATION
        )) {
            return;
        }

        postNotification(IEventsInterface.Event.BINDING_PRE_BINDING_STARTED);

        checkLicense();
    }

    /**
     * Check license
     */
    private void checkLicense() {
        logger.atTrace().log("Checking license.");

        // With the license check skipped, the chain can only end at the vehicle battery step, so
        // the result says binding is needed and carries a null VIN.
        if (DiagnosticsConfigurationManagerImpl.DEV_SKIP_LICENSE_CHECK) {
            logger.atDebug().log("Skipping license check.");

            checkFirmware();

            return;
        }

        final LicenseChecker licenseChecker = new LicenseChecker(
                mBindingReference,
                mForceBinding,
                new TApiCallback<LicenseAndStatus>() {
                    @Override
                    public void onSuccess(LicenseAndStatus obj) {
                        final LicenseAndStatus licenseStatus = obj;

                        logger.atDebug().log("License status: ", licenseStatus);

                        // A null license, a null status and any status other than Valid are all
                        // treated as a license error.
                        if (licenseStatus!= null && licenseStatus.status != null && (licenseStatus.status == ELicenseCurrentStatus.Valid)) {

                            // The field stores the flag, but doFinish takes its own parameter, so
                            // the reported value comes from the branch below and not from this
                            // field.
                            bindingNeeded = licenseStatus.isBindingNeeded;

                            mVinFromReadAndCompare = licenseStatus.vin;

                            if (bindingNeeded) {
                                checkFirmware();
                            } else {
                                // When no binding is needed, the firmware and battery checks are
                                // skipped.
                                doFinish(false);
                            }

                        } else {
                            logger.atDebug().log("Aborting binding, because licence is empty or invalid");

                            DongleConfigurationChecker.this.onError(DongleBindingError.LICENSE_ERROR.create());
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        DongleConfigurationChecker.this.onError(DongleBindingError.LICENSE_ERROR.causedBy(th));
                    }
                }
        );
        licenseChecker.start();
    }

    /**
     * Check if there is a SW update for the ECU detected on that dongle.
     */
    private void checkFirmware() {
        logger.atTrace().log("Checking firmware");

        if (SDKConst.DEV_SKIP_FW_CHECK_BEFORE_BINDING) {
            logger.atDebug().log("Skipping firmware check before binding.");

            checkMobileBattery();

            return;
        }

        final FirmwareCheckTask firmwareCheckTask =
                new FirmwareCheckTask(mBindingReference, new TApiCallback<FirmwareCheck>() {
                    @Override
                    public void onSuccess(FirmwareCheck obj) {
                        // A null firmware result is treated the same as a failed check.
                        if (obj == null) {
                            DongleConfigurationChecker.this.onError(DongleBindingError.FIRMWARE_CHECK_ERROR.create());
                            return;
                        }

                        // An available application update or PBL update blocks binding with
                        // FIRMWARE_OUT_OF_DATE; the chain continues only when neither is
                        // available.
                        if (obj.canAPPUpdateBeMade || obj.canPBLUpdateBeMade) {
                            DongleConfigurationChecker.this.onError(DongleBindingError.FIRMWARE_OUT_OF_DATE.create());
                        } else {
                            checkMobileBattery();
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        // Besides failing the task, a firmware check error is also broadcast as an
                        // UPDATE_ERROR event.
                        SDKApi.INSTANCE.postNotification(IEventsInterface.Event.UPDATE_ERROR, th);
                        DongleConfigurationChecker.this.onError(DongleBindingError.FIRMWARE_CHECK_ERROR.causedBy(th));
                    }
                });
        firmwareCheckTask.start();
    }

    private void checkMobileBattery() {
        logger.atTrace().log("Checking mobile battery.");

        // The binding thresholds are passed to AndroidUtils.isBatteryLevelOk, and their meaning
        // is set there.
        if (!AndroidUtils.isBatteryLevelOk(mCtx, SDKConst.MIN_MOBILE_BATTERY_LEVEL_FOR_BINDING, SDKConst.MIN_MOBILE_BATTERY_LEVEL_FOR_BINDING_CHARGING)) {
            onError(DongleBindingError.PHONE_BATTERY_TOO_LOW.create());
        } else {
            checkVehicleBattery();
        }

    }

    private void checkVehicleBattery() {
        logger.atTrace().log("Checking vehicle battery.");


        SDKApi
                .INSTANCE
                .getVehicleDataRepo()
                .getBatteryLevel(new TApiCallback<Float>() {
                    @Override
                    public void onSuccess(Float voltage) {
                        // The comparison is inclusive, so a voltage exactly at
                        // MIN_VEHICLE_BATTERY_LEVEL_FOR_BINDING passes; reaching this step means
                        // every earlier check passed, so binding is reported as needed.
                        if (voltage >= SDKConst.MIN_VEHICLE_BATTERY_LEVEL_FOR_BINDING) {
                            doFinish(true);
                        } else {
                            DongleConfigurationChecker.this.onError(DongleBindingError.CAR_BATTERY_TOO_LOW.create());
                        }
                    }

                    @Override
                    public void onError(Throwable th) {
                        // Unlike the other steps, this error is passed on as it is, not wrapped in
                        // a DongleBindingError.
                        DongleConfigurationChecker.this.onError(th);
                    }
                });
    }

    /**
     * Reports the check result to the callback.
     */
    private void doFinish(boolean bindingNeeded) {
        // The parameter hides the bindingNeeded field; callers pass false from the license step
        // and true after the vehicle battery step.
        final DongleConfigurationCheck result = new DongleConfigurationCheck(
                bindingNeeded,
                mVinFromReadAndCompare
        );

        onSuccess(result);
    }

    @Override
    protected void afterTaskDone(@Nullable DongleConfigurationCheck result) {
        // Posts the finished event that pairs with the started event posted in start.
        postNotification(IEventsInterface.Event.BINDING_PRE_BINDING_FINISHED);
    }
}
