/*
 * Turns master-data API models into ApplicationEntity objects for the SDK configuration. Both
 * toEntity overloads copy fields one by one and share the private helpers: parameter strings are
 * parsed into an int array, and BigDecimal intervals are truncated to whole numbers, with one
 * helper also scaling by 100. The DeviceApplication overload fills far more of the entity,
 * including endpoints, collection mode, data ownership and schedules, and picks a default whenever
 * the source value is missing or not recognized.
 */
package com.solraria.rvd.mobile_sdk.internal.sdk_configuration.repository.def;

import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.ApplicationEntity;
import com.solraria.rvd.mobile_sdk.CollectionMode;
import com.solraria.rvd.mobile_sdk.DataManagedBy;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.ApplicationItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.DeviceApplication;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.SamplingParameter;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * DataMapper class that maps external data models({@link ApplicationItem} and {@link DeviceApplication})
 * </p>
 * to entity model{@link ApplicationEntity}
 */
public class ApplicationDataMapper {

    /**
     * Copies only uuid, description, license policy, creation date and parameters; every other
     * field stays as a freshly constructed ApplicationEntity has it. A null model gives null.
     */
    static ApplicationEntity toEntity(ApplicationItem model) {
        if (model == null) return null;

        ApplicationEntity ret = new ApplicationEntity();
        ret.setUuid(model.getUuid());
        ret.setDescription(model.getDescription());
        ret.setLicensePolicy(model.getLicensePolicy());
        ret.setCreationDate(model.getCreation_date());
        ret.setParameters(serverParamToInt(model.getParameters()));

        return ret;
    }

    /**
     * Returns null, not an empty list, for a null or empty input, so callers must check for null;
     * a null element maps to a null entry at the same position.
     */
    static List<ApplicationEntity> toEntities(List<ApplicationItem> obj) {
        if (obj == null || obj.size() == 0) return null;

        List<ApplicationEntity> ret = new ArrayList(obj.size());

        for (ApplicationItem item : obj) {
            ret.add(toEntity(item));
        }

        return ret;
    }

    /**
     * A null source gives null. Optional parts are read only when present: with no forward-to list
     * the forward targets are left unset, and with no parameter schedule neither its interval nor
     * its sampling parameters are set.
     */
    public static ApplicationEntity toEntity(DeviceApplication da) {
        if (da == null) return null;
        ApplicationEntity ret = new ApplicationEntity();
        ret.setParameters(serverParamToInt(da.getParameters()));
        ret.setDescription(da.getDescription());
        ret.setLicensePolicy(da.getLicensePolicy());
        ret.setUuid(da.getUuid());
        ret.setTag(da.getE_tag());
        if (da.getCustomerVDCEndpoint() != null) {
            ret.setCustomerVDCEndpoint(da.getCustomerVDCEndpoint().getCustomerVDCUrl());
        }
        ret.setCustomerVdcUrl(da.getCustomerVdcUrl());
        if (da.getForwardTo() != null) {
            // Each forward-to endpoint contributes its URL string, keeping the list order.
            List<String> enpointsStrings = new ArrayList<>();
            List<DeviceApplication.CustomerVDCEndpoint> endpoints = da.getForwardTo();
            if (endpoints != null) {
                for (DeviceApplication.CustomerVDCEndpoint enpoint : endpoints) {
                    enpointsStrings.add(enpoint.getCustomerVDCUrl());
                }
            }
            ret.setForwardTo(enpointsStrings);
        }
        ret.setStoreDataInRvd(da.getStoreDataInRvd());
        // Only MANAGED maps to MANAGED; null and every other value fall back to DEVICE_CONTROLLED.
        if (da.getCollectionMode() != null) {
            switch (da.getCollectionMode()) {
                case MANAGED:
                    ret.setCollectionMode(CollectionMode.MANAGED);
                    break;
                default:
                    ret.setCollectionMode(CollectionMode.DEVICE_CONTROLLED);
                    break;
            }
        } else {
            ret.setCollectionMode(CollectionMode.DEVICE_CONTROLLED);
        }
        ret.setCustomerVdcUrl(da.getCustomerVdcUrl());
        // The base interval is used as a whole number, e.g. 30.9 becomes 30, and a null interval
        // becomes 0.
        if (da.getTransmissionSchedule() != null) {
            ret.setTransmissionScheduleInterval(fromBackendValue(da.getTransmissionSchedule().getBaseInterval()));
        }
        // Only RVD maps to RVD; null and any other value mean CUSTOMER.
        if (da.getDataManagedBy() != null) {
            switch (da.getDataManagedBy()) {
                case RVD:
                    ret.setDataManagedBy(DataManagedBy.RVD);
                    break;
                default:
                    ret.setDataManagedBy(DataManagedBy.CUSTOMER);
                    break;
            }
        } else {
            ret.setDataManagedBy(DataManagedBy.CUSTOMER);
        }
        if (da.getParameterSchedule() != null) {
            // The schedule interval and each sampling interval and offset go through
            // fromBackend10thOfS, so a value of 5 becomes 500 and null becomes 0.
            ret.setParameterScheduleInterval(fromBackend10thOfS(da.getParameterSchedule().getInterval()));
            // The sampling array is only set for a non-empty list; otherwise the entity keeps
            // whatever it had.
            if (Utils.isNotEmpty(da.getParameterSchedule().getSamplingParameters())) {
                List<ApplicationEntity.SamplingParameter> samplingParameters = new ArrayList<>(da.getParameterSchedule().getSamplingParameters().size());
                for (SamplingParameter sp : da.getParameterSchedule().getSamplingParameters()) {
                    ApplicationEntity.SamplingParameter newSp = new ApplicationEntity.SamplingParameter();
                    newSp.parameter = serverParamToInt(sp.getParameter());
                    newSp.interval = fromBackend10thOfS(sp.getInterval());
                    newSp.offset = fromBackend10thOfS(sp.getOffset());
                    newSp.nonObdParameter = sp.getNonObdParameter();
                    samplingParameters.add(newSp);
                }
                ret.setSamplingParameters(samplingParameters.toArray(new ApplicationEntity.SamplingParameter[samplingParameters.size()]));
            }

        }
        return ret;
    }

    /**
     * Parses each entry with the single-string overload, keeping order; a null or empty list gives
     * null rather than an empty array. E.g. ["0x1A", "7"] gives [26, 7].
     */
    private static int[] serverParamToInt(@Nullable List<String> list) {
        if (Utils.isNotEmpty(list)) {
            int l = list.size();
            int[] arr = new int[l];
            for (int i = 0; i < l; ++i) {
                arr[i] = serverParamToInt(list.get(i));
            }
            return arr;
        } else {
            return null;
        }
    }

    /**
     * Text starting with "0x" in either case is read as hexadecimal, anything else as decimal,
     * e.g. "0X10" gives 16 and "10" gives 10. Any failure, including a null string, a non-numeric
     * value or a value outside int range, is logged as a warning and yields 65534.
     */
    private static int serverParamToInt(String strParam) {
        int iParsed = 65534; // fallback value when the parameter cannot be parsed
        try {

            if (strParam.toLowerCase().startsWith("0x")) {
                iParsed = Integer.parseInt(strParam.substring(2), 16);
            } else {
                iParsed = Integer.parseInt(strParam);
            }
        } catch (Exception e) {
            MobileLogger.w("SCONF", null, "Error during parsing param from BE", e, "MAPPER");
        }
        return iParsed;
    }

    /**
     * longValue drops the fraction before the multiply, so 2.7 gives 200, not 270; null gives 0.
     */
    private static long fromBackend10thOfS(BigDecimal value) {
        return value != null ? value.longValue() * 100 : 0;
    }

    private static long fromBackendValue(BigDecimal value) {
        return value != null ? value.longValue() : 0;
    }
}
