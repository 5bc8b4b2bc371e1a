package com.solraria.rvd.mobile_sdk.internal.firmware.repository.def;

import com.solraria.rvd.mobile_sdk.FirmwareCheck;

/**
 * Converts the local storage entity of FirmwareCheckEntityLSModel to an FirmwareCheckEntity object
 * which the app can use.
 */
class FirmwareCheckDataMapper
{
    /**
     * A null model maps to null, so an empty local storage reaches the caller as a null entity.
     * The update flags are not carried into the result.
     */
    static FirmwareCheck toEntity(FirmwareCheckEntityLSModel model)
    {
        if (model == null) {
            return null;
        }

        // Argument order must match the FirmwareCheckEntity constructor; the eight strings are all
        // positional, so swapping two compiles silently.
        return new FirmwareCheck(model.getDeviceFirmwareVersion(), model.getDeviceBootloaderVersion(),
                model.getLatestFirmwareVersion(), model.getLatestBootloaderVersion(), model.getLatestSBLVersion(),
                model.getLatestAPPdlUrl(), model.getLatestPBLdlUrl(), model.getLatestSBLdlUrl());
    }
}
