/*
 * Each constant stands for one SDK part. Its name is the text that tags log output and selects
 * per-component levels, so renaming a constant changes both the tags and the level keys that match
 * it.
 */
package com.solraria.rvd.mobile_sdk.internal.logger.model;

/**
 * Codes of the mobile SDK components; the name is written in each log line and used as the
 * logcat tag.
 */
public enum ComponentCode {
    APP,        // application (logs of the app)
    FIRMW,      // firmware update
    FWUMA,      // firmware update management
    FWDMA,      // firmware downloading
    NET,        // network
    DCM,        // diagnostics configuration manager
    MLOG,       // MobileLogger
    MLOGU,      // MobileLogger upload
    SDK,        // SDK
    TRSCH,      // transmission scheduler
    BTC,        // Bluetooth client
    SSCH,       // sampling scheduler
    MAUTH,      // authentication
    DBE,        // database engine
    EVENT,      // system events
    LIC,        // license management
    SCONF,      // SDK configuration
    VEHD,       // vehicle data
    VDT,        // vehicle data transfer
    VDCC        // vehicle data configuration
}
