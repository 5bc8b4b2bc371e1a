package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository;

import android.content.Context;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.domain.VehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def.DefaultVehicleDataRepository;
import com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.test.TestVehicleRepo;

/**
 * Factory class for the Vehicle Data Local Repository.
 * Provides static methods that instantiate Vehicle Data Local Repository based on the request.
 */
public class VehicleDataRepositoryFactory {

    /**
     * Created local repository based on the production version.
     *
     * @param context of type {@link Context}
     * @return a createDefault Vehicle local repo.
     */
    public static VehicleDataRepository createDefault(Context context) {
        // Each call builds a new repository instance; nothing is cached here.
        return new DefaultVehicleDataRepository(context);
    }

    /**
     * Created local repository based on the test version.
     * Should be used only in test environment.
     *
     * @param context of type {@link Context}
     * @return a createTest Vehicle local repo.
     */
    public static VehicleDataRepository createTest(Context context) {
        // The context argument is not passed on, so the test repository never touches Android
        // resources and this works with any context, including null.
        return new TestVehicleRepo();
    }
}
