/*
 * An empty class, usable only inside this library, with no fields or methods.
 */
package com.solraria.rvd.mobile_sdk.internal.locale;

import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class MobileLocalizer {

}
