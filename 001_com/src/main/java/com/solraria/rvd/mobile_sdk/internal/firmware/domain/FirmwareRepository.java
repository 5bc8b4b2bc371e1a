package com.solraria.rvd.mobile_sdk.internal.firmware.domain;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import com.solraria.rvd.mobile_sdk.FirmwareCheckEntity;
import com.solraria.rvd.mobile_sdk.TApiCallback;

/**
 * Contract class for firmwareCheck persistence.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface FirmwareRepository {

	/**
	 * Returns an array of strings in which the latest backend firmware data resides. Array format:
	 * <ul>
	 * <li>APP version
	 * <li>PBL version
	 * <li>SBL version
	 * <li>APP dl url
	 * <li>PBL dl url
	 * <li>SBL dl url
	 * </ul>
	 * @param binding The binding. Pass null to fetch all firmwares, else only the binding's firmware
	 */
	void getBackEndFirmwareVersion(@Nullable String binding, @NonNull TApiCallback<String[]> callback);

	/**
	 * Saves the parameter received entity into LocalStorage.
	 * @param item FirmwareCheckEntity object to be saved
	 */
	void saveFirmwareCheckEntity(FirmwareCheckEntity item, TApiCallback<Void> callback);

	/**
	 * Delivers the saved FirmwareCheckEntity object from DB to the callback. If no object was stored
	 * it will be delivered as null.
	 */
	void getSavedFirmware(TApiCallback<FirmwareCheckEntity> callback);


}
