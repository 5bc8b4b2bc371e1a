package com.solraria.rvd.mobile_sdk.internal;

/**
 * Debug variant of {@link SDKApiInternal}.
 */
abstract class SDKApDebugVariant extends SDKApiInternal {
}
