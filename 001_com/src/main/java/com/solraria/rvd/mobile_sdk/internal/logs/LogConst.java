/*
 * Holds the string codes that callers pass to MobileLogger as the component code of a log entry,
 * grouped into CC_ component codes and TAG_ tags. Within these files, CC_MLOG marks MobileLogger's
 * own entries and CC_MLOGU marks those of both upload classes.
 */
package com.solraria.rvd.mobile_sdk.internal.logs;

import android.support.annotation.RestrictTo;

/**
 * Library-scoped and made only of public static final String literals, which are compile-time
 * constants that Java inlines into each caller, so changing a value needs every user rebuilt.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public class LogConst {

    // logcat components
    public static final String CC_FIRMW = "FIRMW";                      // firmware update

    public static final String CC_FWUMA = "FWUMA";                      // firmware update management
    public static final String CC_FWDMA = "FWDMA";                      // firmware downloading
    public static final String CC_NET = "NET";                          // network
    public static final String CC_DCM = "DCM";                          // Dcm response processing
    public static final String CC_MLOG = "MLOG";                        // MobileLogger
    /**
     * LogUploadScheduler and LogUploader both log under this code, which keeps upload entries
     * apart from MobileLogger's own entries under CC_MLOG.
     */
    public static final String CC_MLOGU = "MLOGU";                      // MobileLogger Upload
    public static final String CC_SDK = "SDK";                          // logs SDK
    public static final String CC_BTC = "BTC";                          // Bluetooth
    public static final String CC_SSCH = "SSCH";                        // Scheduler
    public static final String CC_MAUTH = "MAUTH";                      // Authentication
    public static final String CC_DBE = "DBE";
    public static final String CC_EVENT = "EVENT";                      // system events
    public static final String CC_LIC = "LIC";                          // license managment
    public static final String CC_SCONF = "SCONF";                      // SDK configuration
    public static final String CC_VEHD = "VEHD";                        // vehicle data
    public static final String CC_VDT = "VDT";                          // vehicle data transfer
    public static final String CC_TRSCH = "TRSCH";                      // transfer specification chain SW
    public static final String CC_VDCC = "VDCC";                        // vehicle data connection check

    public static final String CC_INTENT_SERVICE = "IN_SERV";            // intent service


    //BLE
    public static final String TAG_LCP = "LCP";
    /**
     * Values are only labels and nothing checks them for uniqueness, so a new constant must not
     * reuse an existing string or its entries can no longer be told apart.
     */
    public static final String TAG_BINDING = "BINDING";
    public static final String TAG_IO = "I_O";
    public static final String TAG_SCHEDULE = "SCHEDULE";
    public static final String TAG_SESSION = "SESSION";

    public static final String TAG_REPO = "REPO";
    public static final String TAG_DATA_MAPPER = "MAPPER";
    public static final String TAG_TOKEN_PROV = "TOKEN_PROV";

    public static final String TAG_SERVICE_DISC = "S_D";

    public static final String TAG_UTILS = "UTILS";                        // util class

    //DTC
    public static final String TAG_DTC_DOWNLOADER = "DTC_D";
    public static final String TAG_DTC_INTERPRETER = "DTC_I";

    public static final String TAG_BUILDER = "BUILDER";                        // builder classes
    public static final String TAG_MDS = "MDS";                        // mobile data sampling
    /**
     * Shares its trailing note with TAG_MDS, but the value differs, so entries from the two stay
     * distinct.
     */
    public static final String TAG_MISSED_SAMPLES = "M_S";                        // mobile data sampling
}
