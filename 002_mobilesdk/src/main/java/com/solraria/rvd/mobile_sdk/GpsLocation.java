package com.solraria.rvd.mobile_sdk;

import java.util.Objects;

/**
 * A location fix. Every field is a nullable wrapper, and a field that was not supplied stays null.
 */
public class GpsLocation {

    private final Double latitudeInDegrees;
    private final Double longitudeInDegrees;
    private final Double altitudeInMeters;
    private final Float directionInDegrees;
    private final Float speedInMetersPerSecond;
    private final Integer numberOfSatellites;
    private final Long timestamp;
    private final Float verticalAccuracyInMeters;
    private final Float horizontalAccuracyInDegrees;

    /**
     * Only latitude, longitude and timestamp are set; every other field is null.
     */
    public GpsLocation(Double latitudeInDegrees,
                       Double longitudeInDegrees,
                       Long timestamp) {
        this.latitudeInDegrees = latitudeInDegrees;
        this.longitudeInDegrees = longitudeInDegrees;
        this.timestamp = timestamp;

        altitudeInMeters = null;
        speedInMetersPerSecond = null;
        numberOfSatellites = null;
        // A chained assignment that sets the three remaining fields to null in a single statement.
        verticalAccuracyInMeters = horizontalAccuracyInDegrees = directionInDegrees = null;
    }

    public GpsLocation(Double latitudeInDegrees,
                       Double longitudeInDegrees,
                       Double altitudeInMeters,
                       Float directionInDegrees,
                       Float speedInMetersPerSecond,
                       Integer numberOfSatellites,
                       Long timestamp) {
        this.latitudeInDegrees = latitudeInDegrees;
        this.longitudeInDegrees = longitudeInDegrees;
        this.altitudeInMeters = altitudeInMeters;
        this.directionInDegrees = directionInDegrees;
        this.speedInMetersPerSecond = speedInMetersPerSecond;
        this.numberOfSatellites = numberOfSatellites;
        this.timestamp = timestamp;

        // The accuracy fields are left null by this constructor.
        verticalAccuracyInMeters = horizontalAccuracyInDegrees = null;
    }
    public GpsLocation(Double latitudeInDegrees,
                       Double longitudeInDegrees,
                       Double altitudeInMeters,
                       Float directionInDegrees,
                       Float speedInMetersPerSecond,
                       Integer numberOfSatellites,
                       Long timestamp,
                       Float horizontalAccuracyInDegrees,
                       Float verticalAccuracyInMeters) {
        this.latitudeInDegrees = latitudeInDegrees;
        this.longitudeInDegrees = longitudeInDegrees;
        this.altitudeInMeters = altitudeInMeters;
        this.directionInDegrees = directionInDegrees;
        this.speedInMetersPerSecond = speedInMetersPerSecond;
        this.numberOfSatellites = numberOfSatellites;
        this.timestamp = timestamp;
        this.horizontalAccuracyInDegrees = horizontalAccuracyInDegrees;
        this.verticalAccuracyInMeters = verticalAccuracyInMeters;
    }

    public Double getAltitudeInMeters() {
        return altitudeInMeters;
    }

    public Float getDirectionInDegrees() {
        return directionInDegrees;
    }

    public Float getSpeedInMetersPerSecond() {
        return speedInMetersPerSecond;
    }

    public Integer getNumberOfSatellites() {
        return numberOfSatellites;
    }

    public Double getLatitudeInDegrees() {
        return latitudeInDegrees;
    }

    public Double getLongitudeInDegrees() {
        return longitudeInDegrees;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Float getHorizontalAccuracyInDegrees() {
        return horizontalAccuracyInDegrees;
    }

    public Float getVerticalAccuracyInMeters() { return verticalAccuracyInMeters; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GpsLocation that = (GpsLocation) o;
        // The timestamp is left out of the comparison, so two fixes at the same position taken at
        // different times are equal.
        return Objects.equals(latitudeInDegrees, that.latitudeInDegrees) &&
                Objects.equals(longitudeInDegrees, that.longitudeInDegrees) &&
                Objects.equals(altitudeInMeters, that.altitudeInMeters) &&
                Objects.equals(directionInDegrees, that.directionInDegrees) &&
                Objects.equals(speedInMetersPerSecond, that.speedInMetersPerSecond) &&
                Objects.equals(numberOfSatellites, that.numberOfSatellites) &&
                Objects.equals(verticalAccuracyInMeters, that.verticalAccuracyInMeters) &&
                Objects.equals(horizontalAccuracyInDegrees, that.horizontalAccuracyInDegrees);
    }

    @Override
    public int hashCode() {
        // The timestamp is likewise left out of the hash, which keeps hashCode consistent with
        // equals.
        return Objects.hash(latitudeInDegrees, longitudeInDegrees, altitudeInMeters, directionInDegrees, speedInMetersPerSecond, numberOfSatellites, verticalAccuracyInMeters, horizontalAccuracyInDegrees);
    }

    @Override
    public String toString() {
        // The timestamp is not printed, and the speed label is spelled "speedIneMetersPerSecond".
        final StringBuilder sb = new StringBuilder("GpsLocation{");
        sb.append("latitudeInDegrees=").append(latitudeInDegrees);
        sb.append(", longitudeInDegrees=").append(longitudeInDegrees);
        sb.append(", altitudeInMeters=").append(altitudeInMeters);
        sb.append(", directionInDegrees=").append(directionInDegrees);
        sb.append(", speedIneMetersPerSecond=").append(speedInMetersPerSecond);
        sb.append(", numberOfSatellites=").append(numberOfSatellites);
        sb.append(", verticalAccuracyInMeters=").append(verticalAccuracyInMeters);
        sb.append(", horizontalAccuracyInDegrees=").append(horizontalAccuracyInDegrees);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The builder does no validation: any value left unset is passed on as null.
     */
    public static class Builder {

        private Double latitudeInDegrees;
        private Double longitudeInDegrees;
        private Long timestamp;
        private Double altitudeInMeters;
        private Float directionInDegrees;
        private Float speedInMetersPerSecond;
        private Integer numberOfSatellites;
        private Float horizontalAccuracyInDegrees;
        private Float verticalAccuracyInMeters;

        public Builder() {
        }

        /**
         * Sets the latitude of the location in degrees
         *
         * @param latitudeInDegrees latitude to set
         * @return <code>this</code> for chaining
         */
        public Builder setLatitudeInDegrees(Double latitudeInDegrees) {
            this.latitudeInDegrees = latitudeInDegrees;

            return this;
        }

        /**
         * Sets the longitude of the location in degrees
         *
         * @param longitudeInDegrees longitude to set
         * @return <code>this</code> for chaining
         */
        public Builder setLongitudeInDegrees(Double longitudeInDegrees) {
            this.longitudeInDegrees = longitudeInDegrees;

            return this;
        }

        /**
         * Sets the timestamp of the location
         *
         * @param timestamp timestamp to set
         * @return <code>this</code> for chaining
         */
        public Builder setTimestamp(Long timestamp) {
            this.timestamp = timestamp;

            return this;
        }

        /**
         * Sets the altitude of the location in meters
         *
         * @param altitudeInMeters altitude to set
         * @return <code>this</code> for chaining
         */
        public Builder setAltitudeInMeters(Double altitudeInMeters) {
            this.altitudeInMeters = altitudeInMeters;

            return this;
        }

        /**
         * Sets the direction of the location in degrees
         *
         * @param directionInDegrees direction to set
         * @return <code>this</code> for chaining
         */
        public Builder setDirectionInDegrees(Float directionInDegrees) {
            this.directionInDegrees = directionInDegrees;

            return this;
        }

        /**
         * Sets the speed of the location in meters per second
         *
         * @param speedInMetersPerSecond speed to set
         * @return <code>this</code> for chaining
         */

        public Builder setSpeedInMetersPerSecond(Float speedInMetersPerSecond) {
            this.speedInMetersPerSecond = speedInMetersPerSecond;

            return this;
        }

        /**
         * Sets the number of satellites used to determine this location
         *
         * @param numberOfSatellites number of satellites to set
         * @return <code>this</code> for chaining
         */
        public Builder setNumberOfSatellites(Integer numberOfSatellites) {
            this.numberOfSatellites = numberOfSatellites;

            return this;
        }

        /**
         * Sets the horizontal accuracy in degrees
         * @param horizontalAccuracyInDegrees horizontal accuracy to set
         * @return <code>this</code> for chaining
         */
        public Builder setHorizontalAccuracyInDegrees(Float horizontalAccuracyInDegrees) {
            this.horizontalAccuracyInDegrees = horizontalAccuracyInDegrees;
            return this;
        }

        /**
         * Sets the vertical accuracy in meters
         * @param verticalAccuracyInMeters vertical accuracy to set
         * @return <code>this</code> for chaining
         */
        public Builder setVerticalAccuracyInMeters(Float verticalAccuracyInMeters) {
            this.verticalAccuracyInMeters = verticalAccuracyInMeters;
            return this;
        }

        /**
         * Creates the {@link GpsLocation} object and initialises it using the previously set values
         * @return the created initialised {@link GpsLocation}
         */
        public GpsLocation create() {
            // Uses the full constructor. The two accuracy values are passed horizontal first, then
            // vertical, matching its parameter order; swapping them would silently exchange the
            // fields because both have the same type.
            return new GpsLocation(latitudeInDegrees, longitudeInDegrees, altitudeInMeters, directionInDegrees, speedInMetersPerSecond, numberOfSatellites, timestamp, horizontalAccuracyInDegrees, verticalAccuracyInMeters);
        }
    }
}
