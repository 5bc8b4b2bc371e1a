/*
 * Converts backend license models, AccountLicenseItem and LicenseItem, into the domain
 * LicenseEntity. Both overloads perform the same field copy: policy, application, serial number
 * and active token as they are, with start and end timestamps turned into Date via toDate(). A
 * null input yields null rather than an empty entity.
 */
package com.solraria.rvd.mobile_sdk.internal.license.repository.def;

import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.AccountLicenseItem;
import com.solraria.rvd.mobile_sdk.internal.api.masterdata.model.LicenseItem;
import com.solraria.rvd.mobile_sdk.internal.license.domain.LicenseEntity;

class LicenseDataMapper {

    static LicenseEntity toEntity(AccountLicenseItem licenseItem) {

        if (licenseItem == null) return null;

        LicenseEntity ret = new LicenseEntity();

        ret.setLicensePolicy(licenseItem.getLicensePolicy());
        ret.setApplication(licenseItem.getApplication());

        ret.setUniqueSerialNumber(licenseItem.getUniqueSerialNumber());
        // Each timestamp is converted only when present, so a missing start or end stays null
        // instead of throwing.
        ret.setStartTimestamp(licenseItem.getStartTimestamp()!=null ? licenseItem.getStartTimestamp().toDate() : null);
        ret.setEndTimestamp(licenseItem.getEndTimestamp()!=null ? licenseItem.getEndTimestamp().toDate() : null);
        ret.setLicenseActiveToken(licenseItem.getLicenseActiveToken());

        return ret;
    }

    static LicenseEntity toEntity(LicenseItem licenseItem) {

        if (licenseItem == null) return null;

        LicenseEntity ret = new LicenseEntity();

        ret.setLicensePolicy(licenseItem.getLicensePolicy());
        ret.setApplication(licenseItem.getApplication());

        ret.setUniqueSerialNumber(licenseItem.getUniqueSerialNumber());
        ret.setStartTimestamp(licenseItem.getStartTimestamp()!=null ? licenseItem.getStartTimestamp().toDate() : null);
        ret.setEndTimestamp(licenseItem.getEndTimestamp()!=null ? licenseItem.getEndTimestamp().toDate() : null);
        ret.setLicenseActiveToken(licenseItem.getLicenseActiveToken());

        return ret;
    }

}
