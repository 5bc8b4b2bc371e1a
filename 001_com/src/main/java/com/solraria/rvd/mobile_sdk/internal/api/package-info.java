/**
 * Restricts every type in this package to use within the same library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.api;

import android.support.annotation.RestrictTo;
