package com.solraria.rvd.mobile_sdk.internal.license.repository;

import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.AccountLicenseItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

/**
 * Transform {@link LicenseItem} and {@link AccountLicenseItem} objects, received as the result of BE call, into {@link LicenseEntity}
 *
 * @see #toEntity(AccountLicenseItem) toEntity
 * @see #toEntity(LicenseItem) toEntity
 */
class LicenseDataMapper {

    /**
     * Transform an account license into a {@link LicenseEntity}.
     */
    static LicenseEntity toEntity(AccountLicenseItem item) {
        // A null item maps to null rather than to an empty entity.
        if (item == null) {
            return null;
        }
        LicenseEntity ret = new LicenseEntity();
        ret.setLicensePolicy(item.getLicensePolicy());
        ret.setApplication(item.getApplication());
        ret.setUniqueSerialNumber(item.getUniqueSerialNumber());
        // Missing timestamps stay null; a null end means an unlimited license for LicenseEntity.
        ret.setStartTimestamp(item.getStartTimestamp() != null ? item.getStartTimestamp().toDate() : null);
        ret.setEndTimestamp(item.getEndTimestamp() != null ? item.getEndTimestamp().toDate() : null);
        ret.setLicenseActiveToken(item.getLicenseActiveToken());
        return ret;

    }

    /**
     * Transform a LicenseItem into a {@link LicenseEntity}.
     */
    static LicenseEntity toEntity(LicenseItem item) {
        // Same mapping as the account overload; the two must be kept field for field in step.
        if (item == null) {
            return null;
        }
        LicenseEntity ret = new LicenseEntity();
        ret.setLicensePolicy(item.getLicensePolicy());
        ret.setApplication(item.getApplication());
        ret.setUniqueSerialNumber(item.getUniqueSerialNumber());
        ret.setStartTimestamp(item.getStartTimestamp() != null ? item.getStartTimestamp().toDate() : null);
        // A null end timestamp is kept as null, which getDaysUntilLicenseExpires reports as -1.
        ret.setEndTimestamp(item.getEndTimestamp() != null ? item.getEndTimestamp().toDate() : null);
        ret.setLicenseActiveToken(item.getLicenseActiveToken());
        return ret;
    }

}
