package com.solraria.rvd.mobile_sdk.internal.gps;

import android.location.Location;
import android.location.LocationListener;

/**
 * Abstraction over the device location source, with a mock mode that overrides real updates.
 */
public interface LocationClient {

    /**
     * Location client state.
     */
    enum LocationClientState {
        DISCONNECTED, //Location was not initialized or none of the devices are connected.
        CONNECTED, //This state is returned while location service is running. There may be no location yet.
        LOADED, //Location was initially loaded.
        /**
         * While mocked, provider status callbacks do not change the state.
         */
        MOCKED, //Location is in mocked state and will be returned untill mock exits.
        NO_PERMISSION //The provider is disabled/no permission.
    }

    /**
     * Returns the state of the client.
     *
     * @return current location client state
     */
    LocationClientState getState();

    /**
     * Set location provider into mocked mode.
     */
    void setToMockMode(Location location);


    /**
     * Set location provider into real mode.
     */
    void setToRealMode();

    /**
     * Set the location listener for client.
     */
    void setCustomListener(LocationListener listener);

    /**
     * Request new update for the current location.
     * The processing is asynchronous.
     */
    void requestLocationUpdate();

    /**
     * Get the current location.
     * @return Location. If no location is loaded, null will be returned.
     */
    Location getLastLocation();

    /**
     * Must be called to deinitialize the location client.
     */
    void onDestroy();
}
