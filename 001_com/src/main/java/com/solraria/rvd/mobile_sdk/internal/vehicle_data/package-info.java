/**
 * Restricts the whole vehicle_data package to the library group, so lint flags any use from
 * outside it.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
package com.solraria.rvd.mobile_sdk.internal.vehicle_data;

import android.support.annotation.RestrictTo;
