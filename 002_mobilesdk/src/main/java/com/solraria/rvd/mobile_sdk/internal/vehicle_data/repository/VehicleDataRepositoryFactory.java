/*
 * Supplies the vehicle-data repository that the SDK uses, building the default implementation from
 * an Android Context passed in by the caller.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def.DefaultVehicleDataRepository;

public class VehicleDataRepositoryFactory {
    public static VehicleDataRepository createDefault(Context ctx) {
        return new DefaultVehicleDataRepository(ctx);
    }
}
