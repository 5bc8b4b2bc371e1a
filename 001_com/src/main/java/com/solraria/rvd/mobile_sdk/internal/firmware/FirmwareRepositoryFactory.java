/*
 * Static factory that supplies the firmware layer with a FirmwareRepository, either the default
 * one bound to an Android Context or a test one that needs none; the private constructor prevents
 * instances.
 */
package com.solraria.rvd.mobile_sdk.internal.firmware;

import android.content.Context;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.firmware.domain.FirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.firmware.repository.def.DefaultFirmwareRepository;
import com.solraria.rvd.mobile_sdk.internal.firmware.repository.test.TestFirmwareRepository;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class FirmwareRepositoryFactory {

    private FirmwareRepositoryFactory() {
        //hide constructor
    }

    public static FirmwareRepository createDefault(Context ctx) {
        return new DefaultFirmwareRepository(ctx);
    }

    public static FirmwareRepository createTest() {
        return new TestFirmwareRepository();
    }
}
