/*
 * Wraps a reply to a binding-result query and records whether binding succeeded. The constructor
 * hands the raw bytes to the DongleResponse constructor, then compares the first parameter byte
 * with StoreBindingResultRequest.BINDING_SUCCESSFULL. Null or empty parameters count as failure.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;
import com.solraria.rvd.mobile_sdk.internal.logic.request.StoreBindingResultRequest;

public class GetBindingResultResponse extends DongleResponse {

    public final boolean bindingSuccessfull;

    public GetBindingResultResponse(byte[] responseBytes) {
        super(responseBytes);
        bindingSuccessfull = (params != null && params.length > 0 && params[0] == StoreBindingResultRequest.BINDING_SUCCESSFULL);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GetBindingResultResponse{");
        sb.append(super.toString());
        sb.append('}');
        return sb.toString();
    }
}
