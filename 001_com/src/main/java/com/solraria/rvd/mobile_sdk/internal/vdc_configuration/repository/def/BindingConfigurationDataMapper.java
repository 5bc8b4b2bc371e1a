/*
 * Converts a persisted binding configuration model into the domain entity by copying each field
 * one by one. It reverses BindingConfigurationLSModel.update, including the rule that a stored
 * date of 0 means no date.
 */
package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.repository.def;

import com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain.BindingConfigurationEntity;

import java.util.Date;

class BindingConfigurationDataMapper {
    static BindingConfigurationEntity toEntity(BindingConfigurationLSModel model) {
        // A missing model yields a missing entity rather than an empty one.
        if ( null == model )
            return null;

        BindingConfigurationEntity ret = new BindingConfigurationEntity();
        ret.setVin( model.getVin() );
        // The model stores milliseconds with 0 meaning unset, so 0 becomes null; for example, 1000
        // becomes a Date one second after the epoch.
        ret.setBindingSuccessDate( model.getBindingSuccessDate() == 0 ? null : new Date(model.getBindingSuccessDate()) );
        ret.setCoverageRelease( model.getCoverageRelease() );

        // The persisted subscriptionHash field feeds the entity's subscriptionId.
        ret.setSubscriptionId( model.getSubscriptionHash() );
        ret.setCarManufacturerId( model.getCarManufacturerId() );
        ret.setCarManufacturer( model.getCarManufacturer() );
        ret.setCarModelId( model.getCarModelId() );
        ret.setCarModel( model.getCarModel() );
        ret.setCarModelYear( model.getCarModelYear() );
        ret.setCarEngineId( model.getCarEngineId() );
        ret.setCarEngineType( model.getCarEngineType() );
        ret.setCarEngineCode( model.getCarEngineCode() );
        ret.setkType( model.getkType() );
        ret.setFuelType( model.getFuelType() );

        return ret;
    }

}
