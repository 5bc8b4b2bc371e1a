package com.solraria.rvd.mobile_sdk.events;

/**
 * These are the callbacks for CAR events.
 */
public interface OnCarEvents {

    /**
     * Called when phone is in vehicle.
     */
    default void onCarConnected() {
    }

    /**
     * Called when phone left the vehicle.
     */
    default void onCarDisconnected() {
    }

    /**
     * Called when car starts/stops moving.
     *
     * @param isMoving <code>true</code> if vehicle is moving, otherwise <code>false</code>.
     */
    default void onCarMoving(final boolean isMoving) {
    }
}
