package com.solraria.rvd.mobile_sdk;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 *
 * ApplicationEntity object contains information of single application
 *
 */
public class ApplicationEntity {

    /**
     * Reference fields default to null; the long intervals default to 0, which is
     * indistinguishable from an explicit zero interval.
     */
    private String uuid = null;
    private int[] parameters = null;
    private String licensePolicy = null;
    private String description = null;
    private String tag = null;
    private DateTime creationDate = null;
    private String customerVDCEndpoint;
    private List<String> forwardTo;
    private Boolean storeDataInRvd;
    /**
     * Measured in milliseconds, as the getter documents.
     */
    private long transmissionScheduleInterval;
    private String customerVdcUrl;
    private DataManagedBy dataManagedBy;
    private CollectionMode collectionMode;
    private long parameterScheduleInterval;
    private ApplicationEntity.SamplingParameter[] samplingParameters;

    /**
     * @return UUID of application
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * Sets UUID for application.
     *
     * @param uuid UUID of application
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * @return OBD parameter array
     */
    public int[] getParameters() {
        // Returns the stored array itself, so changes by the caller are visible inside this
        // object.
        return parameters;
    }

    /**
     * Sets OBD parameter array
     *
     * @param parameters OBD parameter array
     */
    public void setParameters(int[] parameters) {
        // Keeps the caller's array without copying; later edits to it change this entity.
        this.parameters = parameters;
    }

    /**
     * @return license policy of application
     */
    public String getLicensePolicy() {
        return licensePolicy;
    }

    /**
     * Allows to set license policy of the application.
     *
     * @param licensePolicy license policy of the application
     */
    public void setLicensePolicy(String licensePolicy) {
        this.licensePolicy = licensePolicy;
    }

    /**
     * @return description of application
     */
    public String getDescription() {
        return description;
    }

    /**
     * @param description of application
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * @return a Customer VDC Endpoint
     */

    public String getCustomerVDCEndpoint() {
        return customerVDCEndpoint;
    }

    /**
     * @param customerVDCEndpoint Customer VDC Endpoint set by the customer
     */

    public void setCustomerVDCEndpoint(String customerVDCEndpoint) {
        this.customerVDCEndpoint = customerVDCEndpoint;
    }

    /**
     * @return List of "forwardTo" links for this Application.
     */
    public List<String> getForwardTo() {
        return forwardTo;
    }

    /**
     * @param forwardTo Forward to list of links
     */
    public void setForwardTo(List<String> forwardTo) {
        // Stores the list reference as given; null and duplicates are accepted unchanged.
        this.forwardTo = forwardTo;
    }

    public Boolean getStoreDataInRvd() {
        return storeDataInRvd;
    }

    public void setStoreDataInRvd(Boolean storeDataInRvd) {
        this.storeDataInRvd = storeDataInRvd;
    }

    /**
     * Interval measured in milliseconds.
     */
    public long getTransmissionScheduleInterval() {
        return transmissionScheduleInterval;
    }

    public void setTransmissionScheduleInterval(long transmissionScheduleInterval) {
        this.transmissionScheduleInterval = transmissionScheduleInterval;
    }

    public String getCustomerVdcUrl() {
        return customerVdcUrl;
    }

    public void setCustomerVdcUrl(String customerVdcUrl) {
        this.customerVdcUrl = customerVdcUrl;
    }

    /**
     * @return Indicates that the SDK has to forward the data to a customer VDC.
     */
    public DataManagedBy getDataManagedBy() {
        return dataManagedBy;
    }

    public void setDataManagedBy(DataManagedBy dataManagedBy) {
        this.dataManagedBy = dataManagedBy;
    }

    public CollectionMode getCollectionMode() {
        return collectionMode;
    }

    /**
     * @param collectionMode Indicates that the SDK is responsible for reading data from the vehicle, or that the
     *                       customer application is responsible for reading the data.
     */
    public void setCollectionMode(CollectionMode collectionMode) {
        this.collectionMode = collectionMode;
    }

    /**
     * @return the interval in milliseconds after which a parameter set should be read from the vehicle.
     */
    public long getParameterScheduleInterval() {
        // Zero is returned when the interval was never set.
        return parameterScheduleInterval;
    }

    public void setParameterScheduleInterval(long parameterScheduleInterval) {
        this.parameterScheduleInterval = parameterScheduleInterval;
    }

    public SamplingParameter[] getSamplingParameters() {
        return samplingParameters;
    }

    public void setSamplingParameters(SamplingParameter[] samplingParameters) {
        // Stored without copying, like the parameter array.
        this.samplingParameters = samplingParameters;
    }

    public DateTime getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(DateTime creationDate) {
        this.creationDate = creationDate;
    }

    @Override
    public String toString() {
        // Arrays are printed element by element because an array's default toString shows only its
        // type and identity hash.
        final StringBuffer sb = new StringBuffer("ApplicationEntity{");
        sb.append("uuid='").append(uuid).append('\'');
        sb.append(", parameters=");
        if (parameters == null) sb.append("null");
        else {
            sb.append('[');
            // The separator is skipped before the first element, so {1, 2} prints as [1, 2] and an
            // empty array as [].
            for (int i = 0; i < parameters.length; ++i)
                sb.append(i == 0 ? "" : ", ").append(parameters[i]);
            sb.append(']');
        }
        sb.append(", licensePolicy='").append(licensePolicy).append('\'');
        sb.append(", description='").append(description).append('\'');
        sb.append(", tag='").append(tag).append('\'');
        sb.append(", creationDate=").append(creationDate);
        sb.append(", customerVDCEndpoint='").append(customerVDCEndpoint).append('\'');
        // The list is wrapped in quotes although it is not a string, so a null list prints as
        // 'null'.
        sb.append(", forwardTo='").append(forwardTo).append('\'');
        sb.append(", storeDataInRvd=").append(storeDataInRvd);
        sb.append(", transmissionScheduleInterval=").append(transmissionScheduleInterval);
        sb.append(", customerVdcUrl='").append(customerVdcUrl).append('\'');
        sb.append(", dataManagedBy=").append(dataManagedBy);
        sb.append(", collectionMode=").append(collectionMode);
        sb.append(", parameterScheduleInterval=").append(parameterScheduleInterval);
        // Wrapping in a list makes each SamplingParameter print through its own toString.
        sb.append(", samplingParameters=").append(samplingParameters == null ? "null" : Arrays.asList(samplingParameters).toString());
        sb.append('}');
        return sb.toString();
    }

    /**
     * Mutable holder with public fields and no validation; interval and offset default to 0.
     */
    public static class SamplingParameter {
        public int parameter;
        public long interval;
        public long offset;
        public boolean nonObdParameter;

        @Override
        public String toString() {
            return "SamplingParameter{" +
                    "parameter=" + parameter +
                    ", interval=" + interval +
                    ", offset=" + offset +
                    ", nonObdParameter=" + nonObdParameter +
                    '}';
        }
    }
}
