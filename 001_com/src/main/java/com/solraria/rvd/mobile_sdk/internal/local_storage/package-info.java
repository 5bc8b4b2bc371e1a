/**
 * Restricts every type in this package to use inside this library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.local_storage;

import android.support.annotation.RestrictTo;
