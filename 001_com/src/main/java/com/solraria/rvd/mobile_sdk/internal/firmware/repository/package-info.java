/**
 * Limits every type in this repository package to library-internal use.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.firmware.repository;

import android.support.annotation.RestrictTo;
