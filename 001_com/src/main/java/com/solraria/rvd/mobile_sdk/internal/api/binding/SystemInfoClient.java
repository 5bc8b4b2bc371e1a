/*
 * Contract for fetching system information asynchronously, with the result or error delivered
 * through a TApiCallback rather than returned.
 */
package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.SystemInfoResponse;

public interface SystemInfoClient extends IClient {

    void getSystemInfo(TApiCallback<SystemInfoResponse> callback);
}
