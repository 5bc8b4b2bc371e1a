/*
 * Converts paired-device data in two directions: toEntity copies a stored PairedDeviceLSModel into
 * a DeviceInfo, and toBackendDevice turns a DeviceInfo into the backend Device record. Both
 * methods are static and keep no state. The backend record gets the serial number, hardware
 * version, a fixed device type and log level, and a firmware list, while name, MAC and coverage
 * version are not passed on.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def;

import com.solraria.rvd.mobile_sdk.DeviceInfo;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.Device;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceTypeDetail;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.FirmwareVersion;
import com.solraria.rvd.mobile_sdk.internal.firmware.domain.EFirmwareType;
import com.solraria.rvd.mobile_sdk.internal.logger.model.LogLevel;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The class which allows to convert necessary objects to the Backend entities.
 */
public class PairedDeviceDataMapper {

    /**
     * Map a Local Storage stored entity to an Entity
     *
     * @param paired - Local Storage stored entity
     * @return the converted {@link DeviceInfo}
     */
    static DeviceInfo toEntity(PairedDeviceLSModel paired) {

        // A null record maps to null rather than to an empty DeviceInfo, so callers must check the
        // result.
        if (null == paired) {
            return null;
        }

        DeviceInfo ret = new DeviceInfo();
        ret.sn = paired.getSn();
        ret.name = paired.getName();
        ret.mac = paired.getMac();
        ret.appVersion = paired.getAppVersion();
        ret.pblVersion = paired.getPblVersion();
        ret.hardwareVersion = paired.getHardwareVersion();
        ret.btModuleVersion = paired.getBtModuleVersion();
        ret.coverageVersion = paired.getCoverageVersion();

        return ret;
    }

    /**
     * Map an Entity to a Backend entity
     *
     * @param device - Includes essential information.
     * @return the converted {@link Device}
     */
    public static Device toBackendDevice(DeviceInfo device) {

        // The device argument must be non-null, because its fields are read below without a check.
        Device ret = new Device();

        DeviceTypeDetail dongle = new DeviceTypeDetail();
        dongle.setDeviceType("Dongle");
        ret.setDeviceType(dongle);

        ret.setHardwareRevision(device.hardwareVersion);
        ret.setUniqueSerialNumber(device.sn);
        // The log level is always the description of INFO, whatever the device reports.
        ret.setLogLevel(LogLevel.INFO.desc);

        // Capacity three matches the at most three entries added below. Each version is added only
        // if Utils.isNotEmpty accepts it, in the order APP, PBL, BLUETOOTH; for example app "1.2",
        // an empty pbl and bt "3.0" give two entries, APP then BLUETOOTH.
        List<FirmwareVersion> firmwareVersions = new ArrayList<>(3);
        FirmwareVersion firmwareVersion;

        if (Utils.isNotEmpty(device.appVersion)) {
            // APP
            firmwareVersion = new FirmwareVersion();
            firmwareVersion.setType(EFirmwareType.APP.getStringForBE());
            firmwareVersion.setVersion(device.appVersion);

            firmwareVersions.add(firmwareVersion);
        }

        if (Utils.isNotEmpty(device.pblVersion)) {
            // PBL
            FirmwareVersion bootloaderVersion = new FirmwareVersion();
            bootloaderVersion.setType(EFirmwareType.PBL.getStringForBE());
            bootloaderVersion.setVersion(device.pblVersion);

            firmwareVersions.add(bootloaderVersion);
        }

        if (Utils.isNotEmpty(device.btModuleVersion)) {
            // BTM
            firmwareVersion = new FirmwareVersion();
            // The Bluetooth type is a literal string, not taken from EFirmwareType like the two
            // types above.
            firmwareVersion.setType("BLUETOOTH");
            firmwareVersion.setVersion(device.btModuleVersion);

            firmwareVersions.add(firmwareVersion);
        }

        ret.setInstalledFirmware(firmwareVersions);

        return ret;
    }
}
