/*
 * Tracks the device location through the Android LocationManager. requestLocationUpdate registers
 * one internal listener with the network, GPS and passive providers. Each gets a single update
 * unless the static mode flag says otherwise. The listener's callbacks record a status per
 * provider, derive an overall state from them, keep the latest fix and forward it to an optional
 * custom listener. Mock mode unregisters the listener and substitutes a fixed location until
 * setToRealMode requests updates again. If the context is null, the constructor returns early and
 * leaves the manager, provider map and listener null; only requestLocationUpdate and onDestroy
 * check for that case.
 */
package com.solraria.rvd.mobile_sdk.internal.gps.implementation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Internal implementation of a Mobile SDK GPS client. Uses the Android Location service.
 */
public class GpsClient implements LocationClient {

    /**
     * The Mobile logger.
     */
    protected static final MobileLogger logger =
            MobileLogger.forSdk().inClass("Gps-Client");

    private LocationListener customListener; // Location listener provided by client.
    private LocationManager locationManager;
    private LocationClient.LocationClientState state; // Current state.
    private Context context; // Android context - the SDK uses it to get location service.
    /**
     * The single internal listener registered with every provider; setToMockMode and onDestroy
     * remove it.
     */
    private LocationListener mListener;
    /**
     * Set by provider fixes and by setToMockMode. onDestroy does not clear it.
     */
    private Location lastLocation;
    /**
     * Status per provider name. The overall state drops to DISCONNECTED or NO_PERMISSION only when
     * every entry agrees.
     */
    private Map<String, LocationClientState> providers;
    /**
     * Static, so it is shared by all instances. Nothing in this class changes it, so requests are
     * single updates.
     */
    private static boolean SingleUpdateMode = true;  //false means location updates

    public GpsClient(Context context) {
        if (context == null) {
            logger.atWarning().log("Null context. Cannot initialize.");
            this.state = LocationClientState.DISCONNECTED;
            return;
        }

        this.context = context;
        this.state = LocationClientState.DISCONNECTED;
        this.providers = new HashMap<>();
        // Obtained once here; every later request and removal goes through this manager.
        this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);

        mListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {
                logger.atInfo().log("New location available: {} from provider {}.", location, location.getProvider());
                // The provider entry is recorded as CONNECTED even when the overall state moves on
                // to LOADED below.
                state = LocationClientState.CONNECTED;
                providers.put(location.getProvider(), state);
                lastLocation = location;
                if (SingleUpdateMode)   //default is true
                    state = LocationClientState.LOADED;

                // Called after lastLocation is updated, so the custom listener sees the new fix
                // through getLastLocation.
                if (customListener != null) {
                    customListener.onLocationChanged(location);
                }
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // In mock mode status changes are only logged and the provider map is left
                // untouched.
                if (state != LocationClientState.MOCKED) {

                    switch (status) {
                        case LocationProvider.OUT_OF_SERVICE:
                            logger.atDebug().log("New location status for {} provider: LocationProvider.OUT_OF_SERVICE", provider);
                            providers.put(provider, LocationClientState.DISCONNECTED);
                            break;
                        case LocationProvider.TEMPORARILY_UNAVAILABLE:
                            logger.atDebug().log("New location status for {} provider: LocationProvider.TEMPORARILY_UNAVAILABLE", provider);
                            providers.put(provider, LocationClientState.DISCONNECTED);
                            break;
                        case LocationProvider.AVAILABLE:
                            logger.atDebug().log("New location status for {} provider: LocationProvider.AVAILABLE", provider);
                            providers.put(provider, LocationClientState.CONNECTED);
                            break;
                        default:
                            logger.atDebug().log("New location provider status: ", provider, status);
                            break;
                    }

                    // For example, GPS OUT_OF_SERVICE while the network provider is AVAILABLE
                    // leaves the overall state as it was.
                    if (isAllInState(LocationClientState.DISCONNECTED)) {
                        state = LocationClientState.DISCONNECTED;
                    }
                } else {
                    logger.atDebug().log("New location provider status in MOCKED mode:", provider, status);
                }
            }

            // Returns true for an empty map. The parameter shadows the outer state field.
            private boolean isAllInState(LocationClientState state) {
                Set<Map.Entry<String, LocationClientState>> set = providers.entrySet();
                boolean allInState = true;
                for (Map.Entry<String, LocationClientState> entry : set) {
                    LocationClientState valState = entry.getValue();
                    if (valState != state) {
                        allInState = false;
                        break;
                    }
                }
                return allInState;
            }

            @Override
            public void onProviderEnabled(String provider) {
                logger.atDebug().log("Provider enabled:", provider);
                providers.put(provider, LocationClientState.CONNECTED);
                // A single enabled provider sets the overall state to CONNECTED, whatever it was
                // before, including MOCKED.
                state = LocationClientState.CONNECTED;
            }

            @Override
            public void onProviderDisabled(String provider) {
                logger.atWarning().log("Provider disabled:", provider);
                // A disabled provider is recorded as NO_PERMISSION, and the overall state follows
                // only when every tracked provider is disabled.
                providers.put(provider, LocationClientState.NO_PERMISSION);

                if (isAllInState(LocationClientState.NO_PERMISSION))
                    state = LocationClientState.NO_PERMISSION;
            }
        };
    }

    @Override
    public LocationClientState getState() {
        logger.atDebug().log("Current state: ", this.state);
        return this.state;
    }

    @Override
    public void setToMockMode(Location location) {
        logger.atTrace().log("Set to mock mode with location: ", location);
        state = LocationClientState.MOCKED;
        locationManager.removeUpdates(mListener);
        // The mock location is pushed to the custom listener at once, without waiting for a
        // provider.
        lastLocation = location;

        if (customListener != null) {
            customListener.onLocationChanged(location);
        }
    }

    @Override
    public void setToRealMode() {
        logger.atTrace().log("Set to real mode.");
        // Leaving MOCKED first is required, because requestLocationUpdate does nothing while the
        // state is MOCKED.
        state = LocationClientState.DISCONNECTED;
        requestLocationUpdate();
    }

    @Override
    public void setCustomListener(LocationListener listener) {
        customListener = listener;
    }

    @Override
    public void requestLocationUpdate() {
        if (this.context == null) {
            logger.atWarning().log("Null context. Cannot initialize.");
            this.state = LocationClientState.DISCONNECTED;
            return;
        }

        logger.atTrace().log("Initialize in mode: ", this.state);
        if (state != LocationClientState.MOCKED) {

            // Resets to DISCONNECTED; only a listener callback later raises it to CONNECTED or
            // LOADED.
            state = LocationClientState.DISCONNECTED;

            // NO_PERMISSION is set only when both fine and coarse location are denied, since
            // either one is enough. Below API 23 no runtime check is made.
            if (Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && context.checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                state = LocationClientState.NO_PERMISSION;
                logger.atWarning().log("No permission granted.");
                return;
            }

            logger.atInfo().log("Requesting location .");
            int numberOfProviders = 0;

            // Each provider is requested in its own try block, so one failure does not stop the
            // others. The map entry is added first, so a failed provider still counts as
            // DISCONNECTED.
            try {
                providers.put(LocationManager.NETWORK_PROVIDER, LocationClientState.DISCONNECTED);
                if (SingleUpdateMode) {
                    // A null Looper makes Android deliver the callbacks on the calling thread's
                    // looper.
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, this.mListener, null);
                } else {
                    // At most one update per 1000 ms and per 20 m of movement.
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            1000,
                            20,
                            this.mListener);
                }
                numberOfProviders += 1;
            } catch (Throwable t) {
                logger.atWarning().withCause(t).log("Requesting location updates with NETWORD_PROVIDER failed!");
            }

            try {
                providers.put(LocationManager.GPS_PROVIDER, LocationClientState.DISCONNECTED);
                if (SingleUpdateMode) {
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this.mListener, null);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                            1000,
                            20,
                            this.mListener);
                }
                numberOfProviders += 1;
            } catch (Throwable t) {
                logger.atWarning().withCause(t).log("Requesting location updates with GPS_PROVIDER failed!");
            }

            try {
                providers.put(LocationManager.PASSIVE_PROVIDER, LocationClientState.DISCONNECTED);
                if (SingleUpdateMode) {
                    locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, this.mListener, null);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                            1000,
                            20,
                            this.mListener);
                }
                numberOfProviders += 1;
            } catch (Throwable t) {
                logger.atWarning().log("Requesting location updates with PASSIVE_PROVIDER failed!");
            }

            // NO_PERMISSION is set only if all three requests threw. For example, if only the
            // network request succeeds, the count is 1 and the state stays DISCONNECTED until a
            // fix arrives.
            state = numberOfProviders == 0 ? LocationClientState.NO_PERMISSION : state;
        }
    }

    @Override
    public Location getLastLocation() {
        logger.atTrace().log("Getting last location: ", lastLocation);
        return this.lastLocation;
    }

    @Override
    public void onDestroy() {
        logger.atTrace().log("On gps client destroy.");
        // The manager is null when the constructor got a null context. The last location is kept
        // after destroy.
        if (this.locationManager != null)
            this.locationManager.removeUpdates(mListener);
        if (this.state != null)
            this.state = LocationClientState.DISCONNECTED;
    }

    /**
     * Checks if GPS/Network providers is/are enabled: true when either the GPS or the network
     * provider is.
     */
    public boolean isLocationServiceOn(@NonNull Context context) {
        // Uses the context passed in rather than the field, so it also works on an instance built
        // with a null context. The passive provider is not considered.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean result = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        logger.atTrace().log("Getting location service status: ", result);
        return result;
    }

}
