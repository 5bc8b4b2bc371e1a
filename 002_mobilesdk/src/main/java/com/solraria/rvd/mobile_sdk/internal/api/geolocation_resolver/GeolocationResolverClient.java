package com.solraria.rvd.mobile_sdk.internal.api.geolocation_resolver;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;

/**
 * Interface for the geolocation resolver client, using a call closure based on TApiCallback.
 */
public interface GeolocationResolverClient extends IClient {

    /**
     * Get the country code for given geo coordinates.
     */
    void getCountryCode(String bindingReference, Double latitude, Double longitude, final TApiCallback<String> callback);


}
