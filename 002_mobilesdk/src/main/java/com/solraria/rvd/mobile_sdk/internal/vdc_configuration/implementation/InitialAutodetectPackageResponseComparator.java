/*
 * Orders autodetect packages by ascending order value, with equal values comparing as equal, and
 * hands out one lazily created shared instance.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponsePackages;

import java.util.Comparator;

public class InitialAutodetectPackageResponseComparator implements Comparator<InitialAutodetectPackageResponsePackages> {
    private static InitialAutodetectPackageResponseComparator mInstance;

    public static InitialAutodetectPackageResponseComparator getInstance() {
        if (mInstance == null) {
            mInstance = new InitialAutodetectPackageResponseComparator();
        }

        return mInstance;
    }

    @Override
    public int compare(InitialAutodetectPackageResponsePackages o1, InitialAutodetectPackageResponsePackages o2) {
        // The sign of the difference decides the order: orders 12 and 42 give -30, so 12 sorts
        // first, while 42 and 42 give 0.
        return o1.getOrder() - o2.getOrder();
    }
}
