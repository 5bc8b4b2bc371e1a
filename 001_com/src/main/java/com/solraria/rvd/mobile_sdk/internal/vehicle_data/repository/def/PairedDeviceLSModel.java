/*
 * Stores one paired device in Realm as eight strings: name, MAC, serial number, and the app, PBL,
 * hardware, Bluetooth module and coverage versions. Each public getter and setter goes through a
 * realmGet$/realmSet$ accessor, so a Realm-managed proxy can override the accessor while an
 * unmanaged instance uses its own field. The static update copies every field from a
 * DongleInformation into an instance, and PairedDeviceDataMapper.toEntity reads them back out into
 * a DeviceInfo. Unlike the telegram and vehicle-data models, this one has no primary key.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.repository.def;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.DongleInformation;

import io.realm.PairedDeviceLSModelRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

/**
 * Class represents a paired device.
 * Implementation is related with {@link io.realm.Realm}
 * <p>
 * Number of stored information depends on the {@link DeviceInfo}.
 */
public class PairedDeviceLSModel extends RealmObject implements PairedDeviceLSModelRealmProxyInterface {

    /**
     * The fields are public, but the accessors below are the path a managed proxy can intercept,
     * so reads and writes should go through the getters and setters.
     */
    public String name;
    public String mac;
    public String sn;
    public String appVersion;
    public String pblVersion;
    public String hardwareVersion;
    public String btModuleVersion;
    public String coverageVersion;

    /**
     * The proxy context is injected only when this instance is a RealmObjectProxy; an instance
     * made with new stays unmanaged.
     */
    public PairedDeviceLSModel() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    //region Setters & Setters

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getMac() {
        return realmGet$mac();
    }

    public void setMac(String mac) {
        realmSet$mac(mac);
    }

    public String getSn() {
        return realmGet$sn();
    }

    public void setSn(String sn) {
        realmSet$sn(sn);
    }

    public String getAppVersion() {
        return realmGet$appVersion();
    }

    public void setAppVersion(String appVersion) {
        realmSet$appVersion(appVersion);
    }

    public String getPblVersion() {
        return realmGet$pblVersion();
    }

    public void setPblVersion(String pblVersion) {
        realmSet$pblVersion(pblVersion);
    }

    public String getBtModuleVersion() {
        return realmGet$btModuleVersion();
    }

    public void setBtModuleVersion(String btModuleVersion) {
        realmSet$btModuleVersion(btModuleVersion);
    }

    public String getCoverageVersion() {
        return realmGet$coverageVersion();
    }

    public void setCoverageVersion(String coverageVersion) {
        realmSet$coverageVersion(coverageVersion);
    }

    public String getHardwareVersion() {
        return realmGet$hardwareVersion();
    }

    public void setHardwareVersion(String hardwareVersion) {
        realmSet$hardwareVersion(hardwareVersion);
    }

    //endregion Setters & Setters


    /**
     * Helper-method for all versions entities.
     * Just copy all information from the original to the given object
     *
     * @param realmObj  of type {@link PairedDeviceLSModel}
     * @param origin    of type {@link DeviceInfo}
     */
    public static void update(@NonNull PairedDeviceLSModel realmObj, @NonNull DongleInformation origin) {

        // All eight fields are overwritten, so a null field in origin clears the stored value. If
        // realmObj is managed by Realm, this must run inside a write transaction, since Realm
        // rejects changes to managed objects outside one.
        realmObj.setSn(origin.sn);
        realmObj.setName(origin.name);
        realmObj.setMac(origin.mac);

        // The five version strings are copied as given, with no emptiness check, unlike the
        // isNotEmpty filtering in PairedDeviceDataMapper.toBackendDevice.
        realmObj.setAppVersion(origin.appVersion);
        realmObj.setPblVersion(origin.pblVersion);
        realmObj.setHardwareVersion(origin.hardwareVersion);
        realmObj.setBtModuleVersion(origin.btModuleVersion);
        realmObj.setCoverageVersion(origin.coverageVersion);
    }

    /**
     * On an unmanaged instance this accessor pair just returns or sets the plain field; a managed
     * proxy overrides the pair to reach the database.
     */
    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$mac() {
        return mac;
    }

    @Override
    public void realmSet$mac(String mac) {
        this.mac = mac;
    }

    @Override
    public String realmGet$sn() {
        return sn;
    }

    @Override
    public void realmSet$sn(String sn) {
        this.sn = sn;
    }

    @Override
    public String realmGet$appVersion() {
        return appVersion;
    }

    @Override
    public void realmSet$appVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    @Override
    public String realmGet$pblVersion() {
        return pblVersion;
    }

    @Override
    public void realmSet$pblVersion(String pblVersion) {
        this.pblVersion = pblVersion;
    }

    @Override
    public String realmGet$btModuleVersion() {
        return btModuleVersion;
    }

    @Override
    public void realmSet$btModuleVersion(String btModuleVersion) {
        this.btModuleVersion = btModuleVersion;
    }

    @Override
    public String realmGet$coverageVersion() {
        return coverageVersion;
    }

    @Override
    public void realmSet$coverageVersion(String coverageVersion) {
        this.coverageVersion = coverageVersion;
    }

    @Override
    public String realmGet$hardwareVersion() {
        return hardwareVersion;
    }

    @Override
    public void realmSet$hardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }
}
