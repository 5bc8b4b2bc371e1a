/**
 * Marks the whole repository package as restricted to use within this library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.logs.logging.repository;

import android.support.annotation.RestrictTo;
