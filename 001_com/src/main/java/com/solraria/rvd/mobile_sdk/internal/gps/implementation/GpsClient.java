/*
 * Wraps the Android LocationManager to get device fixes from the network, GPS and passive
 * providers and to track an overall readiness state. requestLocationUpdate checks permissions and
 * registers one shared listener with each provider. That listener records each provider's status
 * in a map, stores the newest fix in lastLocation, forwards it to an optional custom listener and
 * moves the overall state. Mock mode unregisters the listener and injects a fixed location, and
 * requestLocationUpdate does nothing while mocked, so setToRealMode clears that state before
 * asking again. With a null context the manager, map and listener stay null and
 * requestLocationUpdate returns early.
 */
package com.solraria.rvd.mobile_sdk.internal.gps.implementation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.solraria.rvd.mobile_sdk.internal.gps.LocationClient;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.google.android.gms.location.LocationListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Used to access device gps Provider location service
 */
public class GpsClient implements LocationClient {

    public static String TAG = GpsClient.class.getSimpleName();
    /**
     * The time and distance limits (1000 ms, 20 m) are used only when SingleUpdateMode is false
     * and requestLocationUpdates is called.
     */
    private static final long UPDATE_TIME_INTERVAL = 1000L;
    private static final float UPDATE_DISTANCE_INTERVAL = 20.0F;
    private Context context;
    private LocationManager locationManager;
    private LocationClientState state;
    private Location lastLocation;
    private LocationListener customListener;
    private android.location.LocationListener mListener;
    /**
     * Private and not reassigned in this class, so each provider is asked for one fix and each
     * received fix sets the state to LOADED.
     */
    private static boolean SingleUpdateMode = true;
    /**
     * Status per provider name, filled by requestLocationUpdate and by the listener callbacks; the
     * overall state is derived from it when providers go down or are disabled.
     */
    private Map<String, LocationClientState> providers;

    public GpsClient(Context context) {
        //creation
        if (context == null) {
            // The state is set even on failure, so getState reports DISCONNECTED instead of null.
            MobileLogger.w(TAG, "Null context. Cannot initialize.");
            state = LocationClientState.DISCONNECTED;
            return;
        }
        this.context = context;
        this.state = LocationClientState.DISCONNECTED;
        this.providers = new HashMap<>();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // One listener instance serves all three providers, which is why removeUpdates(mListener)
        // in mock mode and onDestroy stops all of them at once.
        mListener = new android.location.LocationListener() {
            /**
             * Triggered when new location is available (stored in Location param)
             */
            @Override
            public void onLocationChanged(Location location) {
                MobileLogger.i(TAG, "New location available: " + location + " from provider" + location.getProvider());
                // A fix first marks its provider CONNECTED; in single update mode the state then
                // moves on to LOADED, so getState reports LOADED after the first fix from any
                // provider.
                state = LocationClientState.CONNECTED;
                providers.put(location.getProvider(), LocationClientState.CONNECTED);

                lastLocation = location;
                if (SingleUpdateMode) {
                    state = LocationClientState.LOADED;
                }
                if (customListener != null) {
                    customListener.onLocationChanged(location);
                }
            }

            /**
             * We will react to all the statuses which could make client disconnected
             */
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // While MOCKED, statuses are only logged, so a real provider going down cannot
                // overwrite the mocked state.
                if (state == LocationClientState.MOCKED) {
                    MobileLogger.d(TAG, "New location provider status in MOCKED mode:" + provider + status);
                } else {

                    switch (status) {
                        case LocationProvider.OUT_OF_SERVICE:
                            MobileLogger.d(TAG, "New location status for" + provider + " provider: LocationProvider.OUT_OF_SERVICE");
                            providers.put(provider, LocationClientState.DISCONNECTED);
                            break;
                        case LocationProvider.TEMPORARILY_UNAVAILABLE:
                            MobileLogger.d(TAG, "New location status for" + provider + " provider: LocationProvider.TEMPORARILY_UNAVAILABLE");
                            providers.put(provider, LocationClientState.DISCONNECTED);
                            break;
                        case LocationProvider.AVAILABLE:
                            MobileLogger.d(TAG, "New location status for" + provider + " provider: LocationProvider.AVAILABLE");
                            providers.put(provider, LocationClientState.CONNECTED);
                            break;
                        default:
                            MobileLogger.d(TAG, "New location provider status:" + provider + status);
                            break;
                    }

                    // The overall state drops only when every tracked provider is DISCONNECTED;
                    // for example, network OUT_OF_SERVICE while GPS is CONNECTED leaves the state
                    // as it was.
                    if (isAllInState(LocationClientState.DISCONNECTED)) {
                        state = LocationClientState.DISCONNECTED;
                    }
                }
            }

            // Returns true for an empty map, because the loop never runs.
            private boolean isAllInState(LocationClientState st) {
                boolean allInState = true;
                for (Map.Entry<String, LocationClientState> entry : providers.entrySet()) {
                    LocationClientState entryState = entry.getValue();
                    if (entryState != st) {
                        allInState = false;
                        break;
                    }
                }
                return allInState;
            }

            @Override
            public void onProviderEnabled(String provider) {
                MobileLogger.d(TAG, "Provider enabled:" + provider);
                providers.put(provider, LocationClientState.CONNECTED);
                // One enabled provider is enough to mark the whole client CONNECTED.
                state = LocationClientState.CONNECTED;
            }

            @Override
            public void onProviderDisabled(String provider) {
                MobileLogger.w(TAG, "Provider disabled:" + provider);
                // A disabled provider is recorded as NO_PERMISSION, not DISCONNECTED; the overall
                // state becomes NO_PERMISSION only once every tracked provider is disabled.
                providers.put(provider, LocationClientState.NO_PERMISSION);

                if (isAllInState(LocationClientState.NO_PERMISSION)) {
                    state = LocationClientState.NO_PERMISSION;
                }
            }
        };

    }

    @Override
    public LocationClientState getState() {
        //readiness
        MobileLogger.d(TAG, "Current state: " + state);
        return state;
    }

    @Override
    public void setToMockMode(Location location) {
        MobileLogger.t(TAG, "Set to mock mode with location: " + location);
        state = LocationClientState.MOCKED;
        // Unregistering the listener stops real fixes from replacing the mocked lastLocation; the
        // custom listener then gets the mock at once, as if it were a real fix.
        locationManager.removeUpdates(mListener);
        this.lastLocation = location;
        if (customListener != null) {
            customListener.onLocationChanged(location);
        }
    }

    @Override
    public void setToRealMode() {
        //removes mocked state, but requires location update request
        MobileLogger.t(TAG, "Set to real mode");
        // Clearing MOCKED first is required, because requestLocationUpdate returns immediately
        // while the state is MOCKED.
        state = LocationClientState.DISCONNECTED;
        requestLocationUpdate();
    }

    @Override
    public void setCustomListener(LocationListener listener) {
        this.customListener = listener;
    }

    @Override
    public void requestLocationUpdate() {

        //internal initialisation
        if (context == null) {
            MobileLogger.w(TAG, "Null context. Cannot initialize.");
            state = LocationClientState.DISCONNECTED;
            return;
        }

        MobileLogger.t(TAG, "Initialize in mode: " + state);
        // Mock mode keeps its injected location and is left only through setToRealMode.
        if (state == LocationClientState.MOCKED) {
            return;
        } else {
            state = LocationClientState.DISCONNECTED;
        }

        // The request is abandoned only when both fine and coarse permission are missing; either
        // one alone lets it go ahead.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            state = LocationClientState.NO_PERMISSION;
            MobileLogger.w(TAG, "No permission granted");
            return;

        } else {
            MobileLogger.i(TAG, "Requesting location updates");
            //request a first location fix

            int requestedFixes = 0;

            try {
                // Each provider enters the map as DISCONNECTED before its request, so it counts in
                // isAllInState even if the request throws.
                providers.put(LocationManager.NETWORK_PROVIDER, LocationClientState.DISCONNECTED);
                if (SingleUpdateMode) {
                    locationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, mListener, null);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, mListener);
                }
                // Counted only when the request call returned without throwing.
                requestedFixes++;
            } catch (Throwable ex) {
                MobileLogger.w(TAG, "Requesting location updates with NETWORD_PROVIDER failed!", ex);
            }
            try {
                providers.put(LocationManager.GPS_PROVIDER, LocationClientState.DISCONNECTED);
                if (SingleUpdateMode) {
                    locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, mListener, null);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, mListener);
                }
                requestedFixes++;
            } catch (Throwable ex) {
                MobileLogger.w(TAG, "Requesting location updates with GPS_PROVIDER failed!", ex);
            }
            try {
                providers.put(LocationManager.PASSIVE_PROVIDER, LocationClientState.DISCONNECTED);
                if (SingleUpdateMode) {
                    locationManager.requestSingleUpdate(LocationManager.PASSIVE_PROVIDER, mListener, null);
                } else {
                    locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, UPDATE_TIME_INTERVAL, UPDATE_DISTANCE_INTERVAL, mListener);
                }
                requestedFixes++;
            } catch (Throwable ex) {
                MobileLogger.w(TAG, "Requesting location updates with PASSIVE_PROVIDER failed!", ex);
            }

            // If all three requests threw, the state becomes NO_PERMISSION; otherwise it keeps its
            // current value, DISCONNECTED unless a callback has already changed it.
            state = requestedFixes == 0 ? LocationClientState.NO_PERMISSION : state;
        }
    }

    @Override
    public Location getLastLocation() {
        MobileLogger.t(TAG, "Getting last location: " + lastLocation);
        return lastLocation;
    }

    @Override
    public void onDestroy() {
        MobileLogger.t(TAG, "onDestroy");
        // The state is reset so getState does not report a stale LOADED or CONNECTED after updates
        // stop.
        locationManager.removeUpdates(mListener);
        state = LocationClientState.DISCONNECTED;
    }


    /**
     * Checks if GPS/Network providers is/are enabled
     */
    public boolean isLocationServiceOn(@NonNull Context context) {
        // The result is true when either the GPS or the network provider is enabled.
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Uses the argument's context rather than the field, so it also works for an instance
        // built with a null context; the passive provider is not checked.
        boolean connected = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        MobileLogger.t(TAG, "Getting location service status: " + connected);
        return connected;
    }
}
