package com.solraria.rvd.mobile_sdk;

/**
 * Status of the firmware check done before updating the firmare's dongle
 */
public enum FirmwareCheckResults {
    /**
     * firmware check done and passed
     */
    OK,
    /**
     * firmaware check done, but the voltage value is in a grey area
     */
    OK_VOLTAGE_GREY_AREA_WARNING,
    /**
     * firmware check detected that the mobile device battery is lower then the needed amount
     */
    LOW_MOBILE_BATTERY,
    /**
     * firmware check detected that the vehicles battery is lower then the needed amount
     */
    LOW_CAR_BATTERY,
    /**
     * firmware check detected that the dongle's image is corrupted
     */
    FIRMWARE_IMAGE_CHECKSUM_ERROR

}
