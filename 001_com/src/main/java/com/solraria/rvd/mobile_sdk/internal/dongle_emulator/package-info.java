/**
 * Restricts the whole dongle emulator package to use within this library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.dongle_emulator;

import android.support.annotation.RestrictTo;
