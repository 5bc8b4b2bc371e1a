/**
 * Restricts this internal package to use within the library itself.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal;

import android.support.annotation.RestrictTo;
