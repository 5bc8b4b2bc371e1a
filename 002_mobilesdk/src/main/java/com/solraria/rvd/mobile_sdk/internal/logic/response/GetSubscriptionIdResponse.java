/*
 * Holds the subscription ID of a dongle reply; the superclass constructor parses the raw bytes,
 * and the ID is then read from the parsed params.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;

public class GetSubscriptionIdResponse extends DongleResponse {

    public final String subscriptionId;

    public GetSubscriptionIdResponse(byte[] responseBytes) {
        super(responseBytes);
        // Runs after super(...), so the params field it reads is already filled.
        subscriptionId = DongleResponse.stringFromResponseParams(this);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("GetSubscriptionIdResponse{");
        sb.append(super.toString());
        sb.append(" subscriptionId='").append(subscriptionId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
