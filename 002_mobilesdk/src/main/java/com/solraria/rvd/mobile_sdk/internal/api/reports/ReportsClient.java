package com.solraria.rvd.mobile_sdk.internal.api.reports;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.reports.model.BindingReference;

/**
 * Asynchronous access to the reports backend; results come back only through the supplied
 * callback.
 */
public interface ReportsClient extends IClient{
    /**
     * Call this method to get reference for binding from backend.
     *
     * @param deviceID    ID of dongle device.
     * @param apiCallback Callback to call when binding finish.
     */
    void bindingReference(String deviceID, TApiCallback<BindingReference> apiCallback);
}
