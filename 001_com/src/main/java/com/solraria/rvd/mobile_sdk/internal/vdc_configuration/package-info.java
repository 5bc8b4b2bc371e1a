/**
 * Limits every type in this package to use within the library itself.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration;

import android.support.annotation.RestrictTo;
