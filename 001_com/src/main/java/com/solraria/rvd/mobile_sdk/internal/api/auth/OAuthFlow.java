/*
 * Declares four constants; their declaration order fixes ordinal() and values() order.
 */
package com.solraria.rvd.mobile_sdk.internal.api.auth;

public enum OAuthFlow {
    accessCode,
    implicit,
    password,
    application
}
