/*
 * Picks the Bluetooth client implementation. createDefault returns the stub when either the SDKApi
 * or the public dev flag is set and DefaultBTClient otherwise; the other two methods force one
 * choice.
 */
package com.solraria.rvd.mobile_sdk.internal.vehicle_data;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.SDKPublicDevConst;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.DefaultBTClient;
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient;

public class VDCClientFactory {

	public static IBTClient createReal(@NonNull Context ctx) {
		return new DefaultBTClient(ctx);
	}

	/**
	 * Only way to build a StubBTClient from outside its package, since its constructor is
	 * package-private.
	 */
	public static IBTClient createStub(@NonNull Context ctx) {
		return new StubBTClient(ctx);
	}

	public static IBTClient createDefault(Context ctx) {
		if (SDKApi.DEV_TEST_VDC_CLIENT || SDKPublicDevConst.DEV_USE_DEVICE_STUB_MODE) {
			return createStub(ctx);
		} else {
			return createReal(ctx);
		}
	}

}
