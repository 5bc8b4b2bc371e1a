/*
 * Package-private, library-restricted access point that hands out five domain repositories from
 * one object: license, vehicle data, VDC configuration, SDK configuration and firmware.
 */
package com.solraria.rvd.mobile_sdk.internal;

import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseRepository;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.SdkConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.VDCConfigurationRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;

@RestrictTo(RestrictTo.Scope.LIBRARY)
interface MasterRepository  {
    LicenseRepository getLicenseRepo();

    VehicleDataRepository getVehicleDataRepo();

    VDCConfigurationRepository getVDCConfigurationRepo();

    SdkConfigurationRepository getSdkConfigurationRepo();

    FirmwareRepository getFirmwareRepo();
}
