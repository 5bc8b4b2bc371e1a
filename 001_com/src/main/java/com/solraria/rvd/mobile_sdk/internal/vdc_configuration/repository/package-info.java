/**
 * Limits this package's types to use within the same library.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository;

import android.support.annotation.RestrictTo;
