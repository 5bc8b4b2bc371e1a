/**
 * Restricts the error-handling package to use within this library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.error;

import android.support.annotation.RestrictTo;
