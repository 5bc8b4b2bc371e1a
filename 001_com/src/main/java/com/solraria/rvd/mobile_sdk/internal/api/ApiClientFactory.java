/*
 * Builds an ApiClient for one service. The base URL comes from the SDK's service discovery model
 * for the given type, or from a caller-supplied URL for CUSTOM. The URL is normalised to end in
 * '/' and to carry a scheme. Certificate pinning is then installed on the client's OkHttp builder
 * when both the per-call flag and the static socket mode allow it. A null return means no usable
 * URL was found, and nothing is built beyond the bare ApiClient.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.solraria.rvd.mobile_sdk.internal.SDKApi;
import com.solraria.rvd.mobile_sdk.internal.logs.logging.MobileLogger;
import com.solraria.rvd.mobile_sdk.internal.network.OkHttpBuilderUtils;
import com.solraria.rvd.mobile_sdk.internal.sdk_configuration.domain.ServiceDiscoveryEntity;
import com.solraria.rvd.mobile_sdk.internal.utils.Utils;

import java.net.URL;

/**
 * Factory to create ApiClient
 */
@SuppressWarnings("ImplicitArrayToString")
public class ApiClientFactory {

	private final static String TAG = "NET";

	private enum SocketFactoryMode {
		NORMAL,
		CONTI_CERTS_PINNING,
		IGNORE_SSL
	}

	/** Global flag to enable/disable certificate pinning */
	public static boolean FORCE_CERTIFICATE_PINNING = false;

	// socket mode used for created clients
	private static SocketFactoryMode socketMode = SocketFactoryMode.CONTI_CERTS_PINNING;

	public static ApiClient createApiClient(@NonNull final Context ctx, @NonNull final ServiceType serviceType) {
		return createApiClient(ctx, serviceType, null);
	}

	public static ApiClient createApiClient(@NonNull final Context ctx, @NonNull final ServiceType serviceType,
											@Nullable final URL customAdress) {
		final ApiClient apiClient = new ApiClient(ctx);
		final ServiceDiscoveryEntity sd = SDKApi.INSTANCE.getServiceDiscoveryModel();
		String url = null;

		// Every discovered service asks for pinning; CUSTOM follows FORCE_CERTIFICATE_PINNING
		// instead.
		boolean useCertPinning = true;

		switch (serviceType) {
		case DEVICE_AUTH:
			url = sd.getApd();
			break;
		case MASTER_DATA:
			url = sd.getMaster_data();
			break;
		case DCS:
			url = sd.getDcs();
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
			// Only CUSTOM reads customAdress; all other types ignore it.
			url = customAdress.toExternalForm();
			useCertPinning = FORCE_CERTIFICATE_PINNING;
			break;
		default:
			break;
		}

		if (Utils.isNullOrEmpty(url)) {
			MobileLogger.w(TAG, "Empty service URL for " + serviceType);
			return null;
		}

		// the path may come without trailing '/'
		if (!url.endsWith("/")) {
			url = url + "/";
		}

		final String urlLc = url.toLowerCase();
		if (!(urlLc.startsWith("http://") || urlLc.startsWith("https://"))) {
			// the protocol is missing - default to http
			MobileLogger.d(TAG, "Custom service url without protocol: " + url);
			url = "http://" + url;
		}

		apiClient.setBaseUrl(url);

		// With the default socket mode, pinning needs a non-null Context and the SDK dev flag left
		// off. If pinning setup throws, the error is only logged and the client is returned
		// without it.
		if (useCertPinning && socketMode == SocketFactoryMode.CONTI_CERTS_PINNING) {
			if ((ctx != null) && !SDKApi.DEV_TEST_DO_NOT_INSTALL_CUSTOM_CERTS) {
				try {
					OkHttpBuilderUtils.useContiCertPinning(ctx, apiClient.getOkBuilder(), FORCE_CERTIFICATE_PINNING);
				} catch (final Exception e) {
					MobileLogger.w(TAG, "Error during conti cert pinning: " + e.getMessage(), e);
				}
			} else {
				MobileLogger.d(TAG, "No Context or DEV_TEST_DO_NOT_INSTALL_CUSTOM_CERTS");
			}
		}

		return apiClient;
	}

}
