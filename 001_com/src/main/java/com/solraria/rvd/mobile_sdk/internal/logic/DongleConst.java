/*
 * Holds dongle constants used across the library: a zero auth value and two firmware versions as
 * three-integer arrays.
 */
package com.solraria.rvd.mobile_sdk.internal.logic;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class DongleConst {

    public static final int AUTH_NOT_REQUIRED = 0x00;

    public static final int[] FW_VERSION_1_4_6 = {1, 4, 6};
    public static final int[] FW_VERSION_1_4_9 = {1, 4, 9};

}
