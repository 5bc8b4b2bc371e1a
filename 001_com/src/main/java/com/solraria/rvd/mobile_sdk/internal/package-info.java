/**
 * Marks the whole internal package as restricted to the library group.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
package com.solraria.rvd.mobile_sdk.internal;

import android.support.annotation.RestrictTo;
