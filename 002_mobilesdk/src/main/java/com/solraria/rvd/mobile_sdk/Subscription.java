/*
 * Holds the settings of one subscription as a value object that can only be built through the
 * nested Builder. Each Builder setter stores one field and returns the builder for chaining, and
 * createSubscription hands every field to the private constructor. Equality and hash code depend
 * on uuid alone, so two instances with the same uuid but different settings count as equal in sets
 * and maps. toString renders every field for logging, writing the int array element by element.
 * The arrays and the list are stored and returned as the same references the builder received,
 * with no copying.
 */
package com.solraria.rvd.mobile_sdk;

import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class Subscription {

    /**
     * Fields never set keep Java defaults: null for objects and boxed types, and 0 for
     * parameterScheduleIntervalInMillis. No field is required and nothing is validated, so
     * createSubscription can be called at any point.
     */
    public static class Builder {
        private String uuid;
        private int[] parameters;
        private String licensePolicy;
        private String description;
        private String hash;
        private String creationDate;
        private String customerVDCEndpoint;
        private List<String> forwardTo;
        /**
         * Boxed, so it stays null when never set, unlike the primitive long interval below.
         */
        private Boolean storeDataInRvd;
        private Long transmissionScheduleIntervalInSeconds;
        private String customerVdcUrl;
        private SubscriptionDataManagedBy dataManagedBy;
        private SubscriptionCollectionMode collectionMode;
        /**
         * Primitive, so an unset value reads as 0 rather than null.
         */
        private long parameterScheduleIntervalInMillis;
        private SamplingParameter[] samplingParameters;

        public Builder setUuid(String uuid) { this.uuid = uuid; return this; }
        public Builder setParameters(int[] parameters) { this.parameters = parameters; return this; }
        public Builder setLicensePolicy(String licensePolicy) { this.licensePolicy = licensePolicy; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public Builder setHash(String hash) { this.hash = hash; return this; }
        public Builder setCreationDate(String creationDate) { this.creationDate = creationDate; return this; }
        public Builder setCustomerVDCEndpoint(String customerVDCEndpoint) { this.customerVDCEndpoint = customerVDCEndpoint; return this; }
        public Builder setForwardTo(List<String> forwardTo) { this.forwardTo = forwardTo; return this; }
        public Builder setStoreDataInRvd(Boolean storeDataInRvd) { this.storeDataInRvd = storeDataInRvd; return this; }
        public Builder setTransmissionScheduleIntervalInSeconds(Long transmissionScheduleIntervalInSeconds) { this.transmissionScheduleIntervalInSeconds = transmissionScheduleIntervalInSeconds; return this; }
        public Builder setCustomerVdcUrl(String customerVdcUrl) { this.customerVdcUrl = customerVdcUrl; return this; }
        public Builder setDataManagedBy(SubscriptionDataManagedBy dataManagedBy) { this.dataManagedBy = dataManagedBy; return this; }
        public Builder setCollectionMode(SubscriptionCollectionMode collectionMode) { this.collectionMode = collectionMode; return this; }
        public Builder setParameterScheduleIntervalInMillis(long parameterScheduleIntervalInMillis) { this.parameterScheduleIntervalInMillis = parameterScheduleIntervalInMillis; return this; }
        public Builder setSamplingParameters(SamplingParameter[] samplingParameters) { this.samplingParameters = samplingParameters; return this; }

        /**
         * Reads the builder's current fields on each call, so building twice gives two
         * subscriptions that share the same array and list references.
         */
        public Subscription createSubscription() {
            return new Subscription(
                    uuid, parameters, licensePolicy, description, hash, creationDate,
                    customerVDCEndpoint, forwardTo, storeDataInRvd, transmissionScheduleIntervalInSeconds,
                    customerVdcUrl, dataManagedBy, collectionMode, parameterScheduleIntervalInMillis, samplingParameters);
        }
    }

    private final String uuid;
    private final int[] parameters;
    private final String licensePolicy;
    private final String description;
    private final String hash;
    private final String creationDate;
    private final String customerVDCEndpoint;
    private final List<String> forwardTo;
    private final Boolean storeDataInRvd;
    private final Long transmissionScheduleIntervalInSeconds;
    private final String customerVdcUrl;
    private final SubscriptionDataManagedBy dataManagedBy;
    private final SubscriptionCollectionMode collectionMode;
    private final long parameterScheduleIntervalInMillis;
    private final SamplingParameter[] samplingParameters;

    /**
     * Private, so instances come only from Builder. The argument order must match the call in
     * createSubscription: six Strings sit side by side, and swapping two of them would still
     * compile.
     */
    private Subscription(final String uuid,
                        final int[] parameters,
                        final String licensePolicy,
                        final String description,
                        final String hash,
                        final String creationDate,
                        final String customerVDCEndpoint,
                        final List<String> forwardTo,
                        final Boolean storeDataInRvd,
                        final Long transmissionScheduleIntervalInSeconds,
                        final String customerVdcUrl,
                        final SubscriptionDataManagedBy dataManagedBy,
                        final SubscriptionCollectionMode collectionMode,
                        final long parameterScheduleIntervalInMillis,
                        final SamplingParameter[] samplingParameters) {
        this.uuid = uuid;
        this.parameters = parameters;
        this.licensePolicy = licensePolicy;
        this.description = description;
        this.hash = hash;
        this.creationDate = creationDate;
        this.customerVDCEndpoint = customerVDCEndpoint;
        this.forwardTo = forwardTo;
        this.storeDataInRvd = storeDataInRvd;
        this.transmissionScheduleIntervalInSeconds = transmissionScheduleIntervalInSeconds;
        this.customerVdcUrl = customerVdcUrl;
        this.dataManagedBy = dataManagedBy;
        this.collectionMode = collectionMode;
        this.parameterScheduleIntervalInMillis = parameterScheduleIntervalInMillis;
        this.samplingParameters = samplingParameters;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the stored array itself, so writing into it changes this subscription and any other
     * subscription built from the same builder.
     */
    public int[] getParameters() {
        return parameters;
    }

    public String getLicensePolicy() {
        return licensePolicy;
    }

    public String getDescription() {
        return description;
    }

    public String getHash() {
        return hash;
    }

    public String getCreationDate() {
        return creationDate;
    }

    @Nullable
    public String getCustomerVDCEndpoint() { return customerVDCEndpoint; }

    @Nullable
    public List<String> getForwardTo() { return forwardTo; }

    @Nullable
    public Boolean getStoreDataInRvd() { return storeDataInRvd; }

    @Nullable
    public Long getTransmissionScheduleIntervalInSeconds() { return transmissionScheduleIntervalInSeconds; }

    @Nullable
    public String getCustomerVdcUrl() { return customerVdcUrl; }

    @Nullable
    public SubscriptionDataManagedBy getDataManagedBy() { return dataManagedBy; }

    @Nullable
    public SubscriptionCollectionMode getCollectionMode() { return collectionMode; }

    /**
     * Returns 0 when the builder setter was never called.
     */
    public long getParameterScheduleIntervalInMillis() {return parameterScheduleIntervalInMillis; }

    @Nullable
    public SamplingParameter[] getSamplingParameters() { return samplingParameters; }

    @Override
    public String toString() {
        // The text starts with ApplicationEntity{ and prints hash under the key tag, so anything
        // reading these logs must look for those names.
        final StringBuffer sb = new StringBuffer("ApplicationEntity{");
        sb.append("uuid='").append(uuid).append('\'');
        sb.append(", parameters=");
        // The array is written by hand. For {3, 7}, i=0 appends "" then 3, and i=1 appends ", "
        // then 7, giving [3, 7]. An empty array gives [], and a null array gives null.
        if (parameters == null) sb.append("null");
        else {
            sb.append('[');
            for (int i = 0; i < parameters.length; ++i)
                sb.append(i == 0 ? "" : ", ").append(parameters[i]);
            sb.append(']');
        }
        sb.append(", licensePolicy='").append(licensePolicy).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", tag='").append(hash).append('\'');
        // Unlike the other String fields, creationDate is written without surrounding quotes.
        sb.append(", creationDate=").append(creationDate);
        sb.append(", customerVDCEndpoint='").append(customerVDCEndpoint).append('\'');
        sb.append(", forwardTo='").append(forwardTo).append('\'');
        sb.append(", storeDataInRvd=").append(storeDataInRvd);
        sb.append(", transmissionScheduleInterval=").append(transmissionScheduleIntervalInSeconds);
        sb.append(", customerVdcUrl='").append(customerVdcUrl).append('\'');
        sb.append(", dataManagedBy=").append(dataManagedBy);
        sb.append(", collectionMode=").append(collectionMode);
        sb.append(", parameterScheduleInterval=").append(parameterScheduleIntervalInMillis);
        // Arrays.asList makes each element's own toString appear, instead of the array's identity
        // string.
        sb.append(", samplingParameters=").append(samplingParameters == null ? "null" : Arrays.asList(samplingParameters).toString());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // The exact-class check means an object of any other class is unequal, even if it has the
        // same uuid.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subscription that = (Subscription) o;
        // Only uuid is compared. Objects.equals treats two null uuids as equal, so all
        // subscriptions built without a uuid equal one another.
        return Objects.equals(uuid, that.uuid);
    }

    @Override
    public int hashCode() {
        // Hashes uuid alone, matching equals. A null uuid hashes to 31, because Objects.hash
        // builds a one-element array [null] and Arrays.hashCode gives 31 * 1 + 0.
        return Objects.hash(uuid);
    }
}
