package com.solraria.rvd.mobile_sdk.internal.vdc_configuration.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.VehicleInfo;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SystemInfoResponse;

import java.util.Map;

/**
 * Interface to be exposed to the domain layer capabilities on retrieving and saving the VDC
 * Binding process configuration.
 * <p>
 * This Interface defines a couple of basic CRUD operations, as well as some more operations
 * specific of the given use case.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface VDCConfigurationRepository {

    /**
     * Gets the countries available for installation. Comes with its corresponding ID
     *
     * @param callback callback to return a Map with name-id pairs for the available countries
     *                 for installation.
     */
    void getCountryOfInstallationList(@NonNull TApiCallback<Map<String, String>> callback);

    /**
     * Gets the info of the vehicle
     *
     * @param callback callback to return the vehicle info.
     */
    void getVehicleInfo(TApiCallback<VehicleInfo> callback);

    /**
     * Gets the system information for the current platform running
     *
     * @param callback callback to return system information
     */
    void getSystemInfo(TApiCallback<SystemInfoResponse> callback);

    /**
     * The backend version is kept apart from the configuration entity, with its own save and read.
     */
    void getSavedBindingBackendVersion(@NonNull TApiCallback<String> callback);

    /**
     * Null is accepted, and the callback is required even though it carries no value.
     */
    void saveBindingBackendVersion(@Nullable String bindingConfiguration, @NonNull TApiCallback<Void> callback);

    void getSavedBindingConfiguration(@NonNull TApiCallback<BindingConfigurationEntity> callback);

    /**
     * Null is accepted as the entity to save; the callback reports completion.
     */
    void saveBindingConfiguration(@Nullable BindingConfigurationEntity bindingConfiguration, @NonNull TApiCallback<Void> callback);


    void getBindingReference(TApiCallback<String> callback);
}
