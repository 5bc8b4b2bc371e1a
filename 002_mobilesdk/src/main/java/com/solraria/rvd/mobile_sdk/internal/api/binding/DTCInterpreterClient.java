package com.solraria.rvd.mobile_sdk.internal.api.binding;

import com.solraria.rvd.mobile_sdk.TApiCallback;
import com.solraria.rvd.mobile_sdk.internal.api.IClient;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterRequest;
import com.solraria.rvd.mobile_sdk.internal.api.binding.model.DtcInterpreterResponse;

/**
 * Client for interpreting diagnostic trouble codes against a coverage release. Implementations
 * report results or errors only through the callback.
 */
public interface DTCInterpreterClient extends IClient {

    /**
     * Obtain information about specific DTCs.
     *
     * @param coverageRelease The coverage release to be requested.
     * @param request List of DTCs to be interpreted.
     * @param callback The callback for the session data.
     */
    void dtcLookup(Integer coverageRelease, DtcInterpreterRequest request, TApiCallback<DtcInterpreterResponse> callback);
}
