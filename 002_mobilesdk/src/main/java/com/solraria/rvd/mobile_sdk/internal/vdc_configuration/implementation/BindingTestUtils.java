/*
 * Builds a fixed InitialAutodetectPackageResponse for development use, with coverage release 419
 * and four packages holding Base64 text lines, added with order values 42, 42, 66, 12 rather than
 * sorted.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.implementation;

import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponse;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.InitialAutodetectPackageResponsePackages;

public class BindingTestUtils {
    public static InitialAutodetectPackageResponse DEV_createTestAutodetectPackageResponse() {
        InitialAutodetectPackageResponse ret = new InitialAutodetectPackageResponse();
        ret.setCoverageRelease(419);

        // The first package is the only one with two data lines; the other three each carry the
        // same single line, so they differ only in their order value.
        InitialAutodetectPackageResponsePackages package1 = new InitialAutodetectPackageResponsePackages();
        package1.setOrder(42);
        package1.setData(new String[] {
            "BAI8AAACAiwAAAICSgAAAQI4AAABAhVKAAAAAxEgLAAAAAAAAAAAAAAAAAAVOAAAAQQKFzwAAAAAAABKAAAAAAAAAgEBSgAAEj0A8QAAAA8AAhAAAjMACCoAB4IAARkAuAsYAAEXAAFAAAGFAAGEAD4wAKAoAADZAAHYAILWAAAxACgAAL7v",
            "ABUA3AU4AAASDwADggABGQC4CxgAARcAATAAIKEHADMABjQADoUAAYQAPkkAAdYAANkAAdgAIEcAATEAQwIAAD0AQwYAAE8AQwUAAAIRPAAAAhqaAAACfwAAAG8MAAARLAAAAhqAAAANfwAAAHMMAAC+7w=="
        });

        InitialAutodetectPackageResponsePackages package2 = new InitialAutodetectPackageResponsePackages();
        // Shares order 42 with the first package, so a sort by order, such as
        // InitialAutodetectPackageResponseComparator, treats the two as equal and ranks neither
        // ahead of the other.
        package2.setOrder(42);
        package2.setData(new String[] {
            "AgIMAAACAhkAAAEBFRkAAAEHChcMAAAAAAAAAAAAAAAAAAEBGQAAEg8AA4IAARkAuAsYAAEXAAEzAAGFAAGEAD5JAAECAADWAADZAAHYACBHAAEwADWCAAAxAFsCAAA9AFsGAABPAEsFAAABEQwAAAIamgAAAn8AAACFDAAAvu8="
        });

        InitialAutodetectPackageResponsePackages package3 = new InitialAutodetectPackageResponsePackages();
        package3.setOrder(66);
        package3.setData(new String[] {
            "AgIMAAACAhkAAAEBFRkAAAEHChcMAAAAAAAAAAAAAAAAAAEBGQAAEg8AA4IAARkAuAsYAAEXAAEzAAGFAAGEAD5JAAECAADWAADZAAHYACBHAAEwADWCAAAxAFsCAAA9AFsGAABPAEsFAAABEQwAAAIamgAAAn8AAACFDAAAvu8="
        });

        InitialAutodetectPackageResponsePackages package4 = new InitialAutodetectPackageResponsePackages();
        // The lowest order value is added last, so sorting by ascending order would give 12, 42,
        // 42, 66.
        package4.setOrder(12);
        package4.setData(new String[] {
            "AgIMAAACAhkAAAEBFRkAAAEHChcMAAAAAAAAAAAAAAAAAAEBGQAAEg8AA4IAARkAuAsYAAEXAAEzAAGFAAGEAD5JAAECAADWAADZAAHYACBHAAEwADWCAAAxAFsCAAA9AFsGAABPAEsFAAABEQwAAAIamgAAAn8AAACFDAAAvu8="
        });

        // Packages are appended as listed, so the response's list keeps this insertion order until
        // something sorts it.
        ret.addPackagesItem(package1);
        ret.addPackagesItem(package2);
        ret.addPackagesItem(package3);
        ret.addPackagesItem(package4);

        return ret;
    }
}
