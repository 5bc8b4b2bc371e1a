/*
 * Hands out network sessions in two ways. The create* methods build a new session from a
 * caller-supplied context on every call. device, autodetect, dataRouter and geolocationResolver
 * instead keep one session per kind in a static field, build it on first use from
 * SDKApi.INSTANCE.getContext(), and return that same object afterwards. autodetectClient goes one
 * step further and asks the cached autodetect session for its client. Sessions for reports, DTC
 * interpretation, Ktype and validation are not built here.
 */
package com.solraria.rvd.mobile_sdk.internal.network.impl;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solraria.rvd.mobile_sdk.errors.SDKException;
import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.api.binding.AutodetectClient;
import com.solraria.rvd.mobile_sdk.internal.network.impl.binding.AutodetectClientSession;

public class NetworkFactory {

    public static DeviceClientSession createDeviceClientSession (@NonNull Context ctx) {
        return new DeviceClientSession(ctx);
    }

    public static AutodetectClientSession createAutodetectSession (@NonNull Context ctx) {
        return new AutodetectClientSession(ctx);
    }

    public static DataRouterClientSession createDataRouterClientSession (@NonNull Context ctx) {
        return new DataRouterClientSession(ctx);
    }

    public static GeolocationResolverClientSession createGeolocationResolverClientSession (@NonNull Context ctx) {
        return new GeolocationResolverClientSession(ctx);
    }

    /**
     * Each of these four fields is null until its matching accessor first runs; once set, this
     * class never clears or replaces it.
     */
    private static DeviceClientSession deviceClientSession;
    private static AutodetectClientSession autodetectClientSession;
    private static DataRouterClientSession dataRouterClientSession;
    private static GeolocationResolverClientSession geolocationResolverClientSession;

    /**
     * The context is read only on this first call, so SDKApi must be able to supply it by then. A
     * context obtained later never reaches the cached session.
     */
    public static DeviceClientSession device() {
        if (deviceClientSession == null) {
            deviceClientSession = createDeviceClientSession(SDKApi.INSTANCE.getContext());
        }
        return deviceClientSession;
    }

    public static AutodetectClientSession autodetect() {
        if (autodetectClientSession == null) {
            autodetectClientSession = createAutodetectSession(SDKApi.INSTANCE.getContext());
        }
        return autodetectClientSession;
    }

    /**
     * Any SDKException thrown by getClient reaches the caller unchanged.
     */
    public static AutodetectClient autodetectClient() throws SDKException {
        return NetworkFactory.autodetect().getClient();
    }

    public static DataRouterClientSession dataRouter() {
        if (dataRouterClientSession == null) {
            dataRouterClientSession = createDataRouterClientSession(SDKApi.INSTANCE.getContext());
        }
        return dataRouterClientSession;
    }

    public static GeolocationResolverClientSession geolocationResolver() {
        if (geolocationResolverClientSession == null) {
            geolocationResolverClientSession = createGeolocationResolverClientSession(SDKApi.INSTANCE.getContext());
        }
        return geolocationResolverClientSession;
    }
}
