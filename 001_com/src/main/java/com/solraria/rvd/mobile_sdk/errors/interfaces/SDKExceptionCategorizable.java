/*
 * Contract for objects that report the SDKExceptionCategory they belong to.
 */
package com.solraria.rvd.mobile_sdk.errors.interfaces;

import com.solraria.rvd.mobile_sdk.errors.SDKExceptionCategory;

public interface SDKExceptionCategorizable {
     SDKExceptionCategory getCategory();
}
