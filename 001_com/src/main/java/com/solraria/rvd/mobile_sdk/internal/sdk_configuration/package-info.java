/**
 * Limits use of this package to code within the same library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration;

import android.support.annotation.RestrictTo;
