package com.solraria.rvd.mobile_sdk.internal.gps;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * The general method accessor for any kind of location client.</br>
 * </br>
 * One of the implementations is gps client implementation which uses {@link android.location.LocationListener} for location updates
 */
public interface LocationClient {

    /**
     * Enum for {@link LocationClient} internal state
     */
    enum LocationClientState {
        /**
         * DISCONNECTED is both the starting state and the fallback whenever no provider is usable.
         */
        DISCONNECTED,
        CONNECTED,
        /**
         * LOADED is set after a fix while single update mode is on, so it stands for "a fix has
         * arrived" rather than for an ongoing connection.
         */
        LOADED,
        MOCKED,
        /**
         * NO_PERMISSION is also used when every provider is disabled or no request could be
         * registered, not only when a permission is missing.
         */
        NO_PERMISSION
    }

    LocationClientState getState();

    /**
     * Activates mock mode. It disables real {@link android.location.LocationManager} updates </br>
     * Used for test cases which provide mocked location values
     */
    void setToMockMode(Location location);

    /**
     * Escapes mock mode and return to the real mode and using real locationManager
     */
    void setToRealMode();

    /**
     * Used to store custom implementations of {@link LocationListener}
     */
    void setCustomListener(LocationListener listener);

    /**
     * Triggers the update of the location.
     */
    void requestLocationUpdate();

    /**
     * Access last location which is provided by {@link android.location.LocationListener}
     */
    Location getLastLocation();

    /**
     * Destroys clients connection with location manager
     */
    void onDestroy();

}
