package com.solraria.rvd.mobile_sdk.events;

import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

import java.util.List;

/**
 * These are the callbacks for LICENSE events.
 */
public interface OnLicenseEvents {

    /**
     * Called when license is valid.
     *
     * @param daysToExpire license grace period
     */
    default void onLicenseValid(int daysToExpire) {
    }

    /**
     * Called when device usage is blocked due to invalid/expired license of first subscription
     *
     * @deprecated Use {@link OnLicenseEvents#onLicenseInvalid(int)} instead.
     */
    @Deprecated
    default void onLicenseInvalid() {
    }

    /**
     * Called when device usage is blocked due to invalid/expired license of first subscription
     *
     * @param daysAfterExpired number of days after the subscription license
     *                         has ended its grace period
     */
    default void onLicenseInvalid(int daysAfterExpired) {
    }

    /**
     * Called when license is unverifiable offline.
     */
    default void onLicenseUnverifiable() {
    }

    /**
     * Called when working license was received from License Manager.
     *
     * @param license working license instance
     */
    default void onLicenseReceived(LicenseEntity license) {
    }

    /**
     * Called when list of applications with set up status was received from License Manager.
     *
     * @param applications list of applications supported for the car and their setup status
     */
    default void onApplicationAvailable(List<Subscription> applications) {
    }

    /**
     * Called when application is set up.
     */
    default void onApplicationSetup() {
    }


}
