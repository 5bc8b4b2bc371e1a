/*
 * Builds an ApiClient for one backend service. It looks up the base URL in the SDK's service
 * discovery model, or takes a caller-supplied URL for CUSTOM, then normalises it and may install
 * certificate pinning on the client's OkHttp builder. FORCE_CERTIFICATE_PINNING and socketMode are
 * static and shared by every call, so changing them affects all clients created afterwards.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.network.servicediscovery.ServiceDiscoveryEntity;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.net.URL;

public class ApiClientFactory {
    private enum SocketFactoryMode {
        NORMAL, CONTI_CERTS_PINNING, IGNORE_SSL
    }

    private static final MobileLogger logger = MobileLogger.forNetworkClient().inClass("API-CLIENT-FACTORY");
    /**
     * Public and mutable: it turns on pinning for CUSTOM URLs and is also passed to the pinning
     * helper for every pinned client.
     */
    public static boolean FORCE_CERTIFICATE_PINNING = false;

    /**
     * Pinning is attempted only when this equals CONTI_CERTS_PINNING; nothing in this class
     * reassigns it.
     */
    private static SocketFactoryMode socketMode = SocketFactoryMode.CONTI_CERTS_PINNING;

    public static ApiClient createApiClient(@NonNull Context ctx, @NonNull ServiceType type, @Nullable URL customAdress) {
        ServiceDiscoveryEntity sd = SDKApi.INSTANCE.getServiceDiscoveryModel();

        String url = null;
        boolean useCertPinning = true;
        switch (type) {
            case DEVICE_AUTH:
                url = sd.getApd();
                break;
            case MASTER_DATA:
                url = sd.getMaster_data();
                break;
            case BINDING:
                url = sd.getBinding();
                break;
            case REPORTS:
                url = sd.getReports();
                break;
            case DATA_ROUTER:
                url = sd.getData_router();
                break;
            case GEOLOCATION_RESOLVER:
                url = sd.getGeolocation_resolver();
                break;
            case CUSTOM:
                url = customAdress.toExternalForm();
                useCertPinning = FORCE_CERTIFICATE_PINNING;
                break;
        }

        // A service missing from discovery yields null rather than an exception, so callers must
        // null-check the result.
        if (Utils.isNullOrEmpty(url)) {
            logger.atWarning().log("Empty service URL for ", type);
            return null;
        }

        if (!url.endsWith("/")) {
            url += "/";
        }

        final String lowerCase = url.toLowerCase();
        if (!(lowerCase.startsWith("http://") || lowerCase.startsWith("https://"))) {
            logger.atDebug().log("Custom service url without protocol: ", url);
            url = "http://" + url;
        }

        final ApiClient apiClient = new ApiClient(ctx, url);
        if (useCertPinning && socketMode == SocketFactoryMode.CONTI_CERTS_PINNING) {
            // pin certificates unless there is no context or custom certs are disabled for dev tests
            if (ctx != null && !SDKApi.DEV_TEST_DO_NOT_INSTALL_CUSTOM_CERTS) {
                try {
                    OkHttpBuilderUtils.useContiCertPinning(ctx, apiClient.getOkBuilder(), FORCE_CERTIFICATE_PINNING);
                } catch (Exception e) {
                    logger.atWarning().withCause(e).log("Error during conti cert pinning.");
                }
            } else {
                logger.atDebug().log("No Context or DEV_TEST_DO_NOT_INSTALL_CUSTOM_CERTS");
            }
        }

        return apiClient;
    }

    public static ApiClient createApiClient(@NonNull Context ctx, @NonNull ServiceType type) {
        return createApiClient(ctx, type, null);
    }


}
