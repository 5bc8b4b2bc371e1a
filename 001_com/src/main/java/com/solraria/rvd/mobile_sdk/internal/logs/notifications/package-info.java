/**
 * Restricts this package's API to use inside the library itself.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.logs.notifications;

import android.support.annotation.RestrictTo;
