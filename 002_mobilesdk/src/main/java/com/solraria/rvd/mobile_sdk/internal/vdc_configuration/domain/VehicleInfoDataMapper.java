/*
 * Builds the public VehicleInfo either from a stored BindingConfigurationEntity or from a
 * VehicleDetail. Both pass eight fields in the same constructor order: VIN, manufacturer or make,
 * model, model year, engine type, kType, engine code and fuel type. Null input returns null.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain;

import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.VehicleDetail;

public class VehicleInfoDataMapper {

    public static VehicleInfo toVehicleInfo(BindingConfigurationEntity model) {
        if (model == null) {
            return null;
        }

        // Every argument here is a String, so swapping two of them would still compile; the order
        // must match the VehicleInfo constructor.
        return new VehicleInfo(
                model.getVin(),
                model.getCarManufacturer(),
                model.getCarModel(),
                model.getCarModelYear(),
                model.getCarEngineType(),
                model.getCarkType(),
                model.getCarEngineCode(),
                model.getFuelType()
        );
    }

    public static VehicleInfo toVehicleInfo(VehicleDetail model) {
        if (model == null) {
            return null;
        }

        return new VehicleInfo(model.getVin(),
                model.getMake(),
                model.getModel(),
                model.getModelYear(),
                model.getEngineType(),
                model.getkType(),
                model.getEngineCode(),
                model.getFuelType()
        );

    }

}
