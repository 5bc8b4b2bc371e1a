/*
 * Converts backend DeviceApplication records into public Subscription objects by copying fields
 * into a Subscription.Builder. Missing enum values fall back to defaults: collection mode becomes
 * DEVICE_CONTROLLED and data ownership becomes CUSTOMER. Interval and offset values are converted
 * from tenths of a second to milliseconds. The transmission base interval is passed through
 * unscaled. Parameter ids arrive as strings and are parsed as hex when prefixed with 0x, otherwise
 * as decimal. Any id that cannot be parsed becomes 0xFFFE. Null input yields null output at the
 * record, list and parameter-array level, rather than an empty value.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.SamplingParameter;
import com.solraria.rvd.mobile_sdk.Subscription;
import com.solraria.rvd.mobile_sdk.SubscriptionCollectionMode;
import com.solraria.rvd.mobile_sdk.SubscriptionDataManagedBy;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ApplicationDataMapper {
    /**
     * Used only to warn about parameter strings that cannot be parsed.
     */
    private final static MobileLogger logger = MobileLogger
            .forSdkConfigurator()
            .inClass("Application-DataMapper");

    public ApplicationDataMapper() {
    }

    /**
     * Returns null, not an empty list, for null or empty input. A null element yields a null
     * entry, because toEntity returns null for it.
     */
    static List<Subscription> toEntities(List<DeviceApplication> obj) {
        if (obj == null || obj.size() == 0) {
            return null;
        }
        List<Subscription> ret = new ArrayList<>(obj.size());
        for (DeviceApplication it : obj) {
            ret.add(toEntity(it));
        }
        return ret;
    }

    /**
     * Requires a non-null creation date, since toString is called on it without a check; the date
     * is stored as that string.
     */
    public static Subscription toEntity(DeviceApplication da) {
        if (da == null) {
            return null;
        }
        final Subscription.Builder ret = new Subscription.Builder();
        ret.setParameters(serverParamToInt(da.getParameters()));
        ret.setDescription(da.getDescription());
        ret.setLicensePolicy(da.getLicensePolicy());
        ret.setUuid(da.getUuid());
        ret.setHash(da.getE_tag());
        ret.setCreationDate(da.getCreation_date().toString());

        // Only the URL of the endpoint object is kept; when the endpoint is absent, the builder's
        // value is left unset.
        if (da.getCustomerVDCEndpoint() != null) {
            ret.setCustomerVDCEndpoint(da.getCustomerVDCEndpoint().getCustomerVDCUrl());
        }
        ret.setCustomerVdcUrl(da.getCustomerVdcUrl());

        // A null forwardTo leaves the builder field unset, while an empty list sets an empty list.
        if (da.getForwardTo() != null) {
            List<String> enpointsStrings = new ArrayList<>();
            final List<DeviceApplication.CustomerVDCEndpoint> endpoints = da.getForwardTo();
            if (endpoints != null) {
                for (DeviceApplication.CustomerVDCEndpoint enpoint : endpoints) {
                    enpointsStrings.add(enpoint.getCustomerVDCUrl());
                }
            }
            ret.setForwardTo(enpointsStrings);
        }

        ret.setStoreDataInRvd(da.getStoreDataInRvd());

        // Only MANAGED maps to MANAGED; every other value maps to DEVICE_CONTROLLED.
        if (da.getCollectionMode() != null) {
            switch (da.getCollectionMode()) {
                case MANAGED:
                    ret.setCollectionMode(SubscriptionCollectionMode.MANAGED);
                    break;
                default:
                    ret.setCollectionMode(SubscriptionCollectionMode.DEVICE_CONTROLLED);
                    break;
            }
        } else {
            //default is device_controlled
            ret.setCollectionMode(SubscriptionCollectionMode.DEVICE_CONTROLLED);
        }
        ret.setCustomerVdcUrl(da.getCustomerVdcUrl());

        // The base interval is truncated to a whole number but not rescaled, for example 30.9
        // becomes 30.
        if (da.getTransmissionSchedule() != null) {
            ret.setTransmissionScheduleIntervalInSeconds(fromBackendValue(da.getTransmissionSchedule().getBaseInterval()));
        }

        // Only RVD maps to RVD; every other value maps to CUSTOMER.
        if (da.getDataManagedBy() != null) {
            switch (da.getDataManagedBy()) {
                case RVD:
                    ret.setDataManagedBy(SubscriptionDataManagedBy.RVD);
                    break;
                default:
                    ret.setDataManagedBy(SubscriptionDataManagedBy.CUSTOMER);
                    break;
            }
        } else {
            //default is customer
            ret.setDataManagedBy(SubscriptionDataManagedBy.CUSTOMER);
        }
        
        if (da.getParameterSchedule() != null) {
            // The value is in tenths of a second, for example an interval of 25 becomes 2500 ms.
            ret.setParameterScheduleIntervalInMillis(fromBackend10thOfS(da.getParameterSchedule().getInterval()));
            // The sampling-parameter array is set only when the backend list is non-empty;
            // otherwise the builder's value is left unset.
            if (Utils.isNotEmpty(da.getParameterSchedule().getSamplingParameters())) {
                List<SamplingParameter> samplingParameters = new ArrayList<>(da.getParameterSchedule().getSamplingParameters().size());
                for (com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.SamplingParameter sp : da.getParameterSchedule().getSamplingParameters()) {
                    SamplingParameter.Builder newSp = new SamplingParameter.Builder();

                    newSp.setParameter(serverParamToInt(sp.getParameter()));
                    newSp.setIntervalInMillis(fromBackend10thOfS(sp.getInterval()));
                    newSp.setOffsetInMillis(fromBackend10thOfS(sp.getOffset()));
                    newSp.setNonObdParameter(sp.getNonObdParameter());
                    samplingParameters.add(newSp.createSubscriptionSamplingParameter());
                }
                ret.setSamplingParameters(samplingParameters.toArray(new SamplingParameter[samplingParameters.size()]));
            }
        }

        return ret.createSubscription();
    }

    /**
     * Returns null, not an empty array, for a null or empty list.
     */
    private static int[] serverParamToInt(@Nullable List<String> list) {
        if (Utils.isNotEmpty(list)) {
            int l = list.size();
            int[] arr = new int[l];
            for (int i = 0; i < l; i++) {
                arr[i] = serverParamToInt(list.get(i));
            }
            return arr;
        }
        return null;
    }

    /**
     * Examples: "0x1A" and "0X1a" both give 26, since the prefix check is case-insensitive; "42"
     * gives 42. "abc" fails to parse, and a null string makes toLowerCase throw; in both cases the
     * exception is caught, a warning is logged and the fallback is returned.
     */
    private static int serverParamToInt(String strParam) {
        // Fallback value when the backend sends an unparsable parameter
        int iParsed = 0xFFFE;
        try {
            if (strParam.toLowerCase().startsWith("0x"))
                iParsed = Integer.parseInt(strParam.substring(2), 16);
            else
                iParsed = Integer.parseInt(strParam);

        } catch (Exception e) {
            logger.atWarning().withCause(e).log("Error during parsing param from BE");
        }
        return iParsed;
    }

    /**
     * Converts values received from the backend, which are in 1/10 of a second,
     * to milliseconds
     */
    private static long fromBackend10thOfS(BigDecimal value) {
        // Truncation happens before scaling, so 12.7 becomes 12 and then 1200 ms, not 1270. A null
        // value gives 0.
        return value != null ? value.longValue() * 100 : 0L;
    }

    private static long fromBackendValue(BigDecimal value) {
        // Truncates any fraction without scaling; a null value gives 0.
        return value != null ? value.longValue() : 0L;
    }

}
