/**
 * Restricts this whole package to use from within the same library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.utils;

import android.support.annotation.RestrictTo;
