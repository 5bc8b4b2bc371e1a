/*
 * Common view of a vehicle data payload item, letting callers read its content string and its Type
 * without knowing its concrete class.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.data_transmission.data_router.model;

import com.solraria.rvd.mobile_sdk.internal.vehicle_data.synchronization.datarouter.DataRouterBuffer.BufferedItem;

public interface PayloadItem extends BufferedItem
{

	/**
	 * Enum representing the kind of payload item
	 */
	enum Type {
		ENCRYPTED,
		UNENCRYPTED
	}

	 String getBytesValue();

	 PayloadItem.Type getType();
}
