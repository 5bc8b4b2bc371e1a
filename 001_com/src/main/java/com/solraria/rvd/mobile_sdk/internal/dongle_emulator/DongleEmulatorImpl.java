/*
 * Produces emulated dongle reply bytes for request bytes, so code can be exercised without a real
 * device. The single enum instance hands each request to DongleResponseGenerator, passing the
 * boot-loader flag and forced live-reading speed held by the nested Config. Config writes go to
 * static volatile fields, so every Config object and every thread sees the same settings. Failures
 * during generation become a stop-communication reply instead of an exception.
 */
package com.solraria.rvd.mobile_sdk.internal.dongle_emulator;

import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

import java.util.Arrays;

/**
 * Emulator that generates dongle replies for request bytes.
 */
@SuppressWarnings("unused")
@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum DongleEmulatorImpl {
    INSTANCE;

    public static final String TAG = "SDK";

    private static final MobileLogger logger = MobileLogger.forBluetoothClient().inClass("Dongle-Emulator");

    public final Config config = new Config();

    /**
     * Same as the two-argument form with PENDING_RESPONSE false, so a live-reading request gets an
     * ordinary answer.
     */
    public byte[] write(final byte[] message) {
        return write(message, false);
    }

    public byte[] write(final byte[] message, final boolean PENDING_RESPONSE) {
        if (message != null && message.length > 0) {
            try {
                byte[] response = null;
                // Only a pending request whose second byte carries the GET_LIVE_READING command
                // code takes the live-reading path; every other message, including pending ones
                // with other commands, gets a normal answer.
                if (PENDING_RESPONSE &&
                        message[1] == EDongleCommand.GET_LIVE_READING.code) {
                    //send live reading
                    response = DongleResponseGenerator.generateResponse(
                            message,
                            Config.getBootLoaderMode(),
                            Config.getForceLiveReadingSpeed(),
                            true);
                } else {
                    //send answer
                    response = DongleResponseGenerator.generateResponse(
                            message,
                            Config.getBootLoaderMode(),
                            Config.getForceLiveReadingSpeed());
                }
                return response;
            } catch (Exception e) {
                // Any exception from generation is logged and answered with a Failed
                // STOP_COMMUNICATION reply; if building that reply also throws, the method falls
                // through and returns null.
                try {
                    logger.atWarning().withCause(e).log("Error during getting test response: ");
                    DongleResponse stopResponse = DongleResponse.create(EDongleCommand.STOP_COMMUNICATION, EDongleResponse.Failed);
                    return stopResponse.data;
                } catch (Exception ignored) {
                }
            }
        } else {
            // Null or zero-length input is only logged, and the caller gets null.
            logger.atDebug().log("empty request: " + Arrays.toString(message));
        }
        return null;
    }

    @SuppressWarnings({"WeakerAccess"})
    public static class Config {

        private static volatile boolean bootLoaderMode = false;

        /**
         * -1f: disables forcing speed.
         */
        public static final float SPEED_DISABLED = -1f;
        private static volatile float forceLiveReadingSpeed = SPEED_DISABLED;

        public boolean isBootLoaderMode() {
            return getBootLoaderMode();
        }

        // This instance setter writes the static field, so the change applies to every Config
        // object and to the emulator's static reads.
        public void setBootLoaderMode(boolean bootLoaderMode) {
            Config.bootLoaderMode = bootLoaderMode;
        }

        public static boolean getBootLoaderMode() {
            return bootLoaderMode;
        }

        /**
         * SPEED_DISABLED: forcing speed is disabled
         */
        public static float getForceLiveReadingSpeed() {
            return forceLiveReadingSpeed;
        }

        // Pass SPEED_DISABLED, or call setRandomLiveReadingSpeed, to stop forcing a speed.
        public void setForceLiveReadingSpeed(float forceLiveReadingSpeed) {
            Config.forceLiveReadingSpeed = forceLiveReadingSpeed;
        }

        /**
         * disables forcing speed
         */
        public void setRandomLiveReadingSpeed() {
            Config.forceLiveReadingSpeed = SPEED_DISABLED;
        }
    }
}
