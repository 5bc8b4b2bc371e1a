package com.solraria.rvd.mobile_sdk.internal.firmware.repository.def;

import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.FirmwareCheck;

import io.realm.RealmObject;

/**
 * Local storage model of the latest firmware check result.
 * <p>
 * Only one instance is kept in the local storage; saving a new one replaces the previous one.
 */
public class FirmwareCheckEntityLSModel extends RealmObject
{
	/* Firmware (APP) version currently running on the device */
	private String deviceFirmwareVersion;

	/* Bootloader (PBL) version currently running on the device */
	private String deviceBootloaderVersion;

	/* Backend value for the available firmware*/
	private String latestFirmwareVersion;

	/* Backend value for the available bootloader*/
	private String latestBootloaderVersion;

	/* Backend value for the available SBL*/
	private String latestSBLVersion;

	/* Whether an APP update can be made */
	private boolean canFirmwareUpdateBeMade;

	/* Whether a PBL update can be made */
	private boolean canBootloaderUpdateBeMade;

	/* Backend value for the download link of the available APP update*/
	private String latestAPPdlUrl;

	/* Backend value for the download link of the available PBL*/
	private String latestPBLdlUrl;

	/* Backend value for the download link of the available SBL*/
	private String latestSBLdlUrl;


	/**
	 * Realm needs a public no-argument constructor to create instances such as realm.createObject.
	 */
	public FirmwareCheckEntityLSModel()
	{
	}


	public String getDeviceFirmwareVersion() {
		return deviceFirmwareVersion;
	}

	public void setDeviceFirmwareVersion(String deviceFirmwareVersion) {
		this.deviceFirmwareVersion = deviceFirmwareVersion;
	}

	public String getDeviceBootloaderVersion() {
		return deviceBootloaderVersion;
	}

	public void setDeviceBootloaderVersion(String deviceBootloaderVersion) {
		this.deviceBootloaderVersion = deviceBootloaderVersion;
	}

	public String getLatestFirmwareVersion() {
		return latestFirmwareVersion;
	}

	public void setLatestFirmwareVersion(String latestFirmwareVersion) {
		this.latestFirmwareVersion = latestFirmwareVersion;
	}

	public String getLatestBootloaderVersion() {
		return latestBootloaderVersion;
	}

	public void setLatestBootloaderVersion(String latestBootloaderVersion) {
		this.latestBootloaderVersion = latestBootloaderVersion;
	}

	public String getLatestSBLVersion() {
		return latestSBLVersion;
	}

	public void setLatestSBLVersion(String latestSBLVersion) {
		this.latestSBLVersion = latestSBLVersion;
	}

	public boolean isCanFirmwareUpdateBeMade() {
		return canFirmwareUpdateBeMade;
	}

	public void setCanFirmwareUpdateBeMade(boolean canFirmwareUpdateBeMade) {
		this.canFirmwareUpdateBeMade = canFirmwareUpdateBeMade;
	}

	public boolean isCanBootloaderUpdateBeMade() {
		return canBootloaderUpdateBeMade;
	}

	public void setCanBootloaderUpdateBeMade(boolean canBootloaderUpdateBeMade) {
		this.canBootloaderUpdateBeMade = canBootloaderUpdateBeMade;
	}

	public String getLatestAPPdlUrl() {
		return latestAPPdlUrl;
	}

	public void setLatestAPPdlUrl(String latestAPPdlUrl) {
		this.latestAPPdlUrl = latestAPPdlUrl;
	}

	public String getLatestPBLdlUrl() {
		return latestPBLdlUrl;
	}

	public void setLatestPBLdlUrl(String latestPBLdlUrl) {
		this.latestPBLdlUrl = latestPBLdlUrl;
	}

	public String getLatestSBLdlUrl() {
		return latestSBLdlUrl;
	}

	public void setLatestSBLdlUrl(String latestSBLdlUrl) {
		this.latestSBLdlUrl = latestSBLdlUrl;
	}

	/**
	 * Copies every stored field from the entity, overwriting any earlier values. Must run inside a
	 * Realm write transaction, as saveFirmwareCheckEntity does, because it modifies a managed
	 * object. Entity names differ from column names: APP maps to firmware and PBL to bootloader.
	 */
	public static void update(@NonNull FirmwareCheckEntityLSModel realmObjectRef, @NonNull FirmwareCheck user) {
		realmObjectRef.setCanBootloaderUpdateBeMade(user.canPBLUpdateBeMade);
		realmObjectRef.setCanFirmwareUpdateBeMade(user.canAPPUpdateBeMade);
		realmObjectRef.setDeviceFirmwareVersion(user.deviceAPPVersion);
		realmObjectRef.setDeviceBootloaderVersion(user.devicePBLVersion);
		realmObjectRef.setLatestFirmwareVersion((user.latestAPPVersion));
		realmObjectRef.setLatestBootloaderVersion(user.latestPBLVersion);
		realmObjectRef.setLatestSBLVersion(user.latestSBLVersion);
		realmObjectRef.setLatestAPPdlUrl(user.latestAPPdlUrl);
		realmObjectRef.setLatestPBLdlUrl(user.latestPBLdlUrl);
		realmObjectRef.setLatestSBLdlUrl(user.latestSBLdlUrl);
	}

	@Override
	public String toString() {
		// The two update flags are left out of this text, so logs do not show whether an update
		// was possible.
		return "FirmwareCheckEntityLSModel{" +
				"deviceFirmwareVersion='" + deviceFirmwareVersion + '\'' +
				", deviceBootloaderVersion='" + deviceBootloaderVersion + '\'' +
				", latestFirmwareVersion='" + latestFirmwareVersion + '\'' +
				", latestBootloaderVersion='" + latestBootloaderVersion + '\'' +
				", latestSBLVersion='" + latestSBLVersion + '\'' +
				", latestAPPdlUrl='" + latestAPPdlUrl + '\'' +
				", latestPBLdlUrl='" + latestPBLdlUrl + '\'' +
				", latestSBLdlUrl='" + latestSBLdlUrl + '\'' +
				'}';
	}
}
