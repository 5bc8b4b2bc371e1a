/**
 * Marks every type in this package as restricted to use within the library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.license.repository;

import android.support.annotation.RestrictTo;
