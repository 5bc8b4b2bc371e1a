/*
 * Converts locally known dongle details into the backend's master-data Device model. It sets a
 * fixed "Dongle" device type, the hardware revision and serial number, and an INFO log level. It
 * then adds one installed-firmware entry for each firmware version the dongle reported.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def;

import com.solraria.rvd.mobile_sdk.DongleInformation;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceTypeDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PairedDeviceDataMapper {

    /**
     * Each FirmwareVersion entry pairs a backend type string with its version text; APP and PBL
     * take their type string from EFirmwareType, while Bluetooth uses a literal.
     */
    public static Device toBackendDevice(DongleInformation model) {
        Device device = new Device();
        DeviceTypeDetail dongleDeviceTypeDetails = new DeviceTypeDetail();
        dongleDeviceTypeDetails.setDeviceType("Dongle");
        device.setDeviceType(dongleDeviceTypeDetails);
        device.setHardwareRevision(model.hardwareVersion);
        device.setUniqueSerialNumber(model.sn);
        device.setLogLevel(LogLevel.INFO.backendDescription);
        // Capacity 3 matches the three possible firmware kinds; versions that are empty are
        // skipped, so the list can hold zero to three entries.
        List<FirmwareVersion> firmwareVersions = new ArrayList<>(3);
        // Empty versions are left out rather than sent blank. For example, a dongle with only an
        // app version yields a one-element list.
        if(Utils.isNotEmpty(model.appVersion)) {
            FirmwareVersion appFirmwareVersion = new FirmwareVersion();
            appFirmwareVersion.setType(EFirmwareType.APP.getStringForBE());
            appFirmwareVersion.setVersion(model.appVersion);
            firmwareVersions.add(appFirmwareVersion);
        }
        if(Utils.isNotEmpty(model.pblVersion)) {
            FirmwareVersion pblFirmwareVersion = new FirmwareVersion();
            pblFirmwareVersion.setType(EFirmwareType.PBL.getStringForBE());
            pblFirmwareVersion.setVersion(model.pblVersion);
            firmwareVersions.add(pblFirmwareVersion);
        }

        if(Utils.isNotEmpty(model.btModuleVersion)) {
            FirmwareVersion btFirmwareVersion = new FirmwareVersion();
            // No EFirmwareType value is used here, so the backend type string for the Bluetooth
            // module is written directly.
            btFirmwareVersion.setType("BLUETOOTH");
            btFirmwareVersion.setVersion(model.btModuleVersion);
            firmwareVersions.add(btFirmwareVersion);
        }
        device.setInstalledFirmware(firmwareVersions);
         return device;
    }
}
