/*
 * Builds the parameterless get-subscription-ID command through the DongleRequest constructor that
 * takes only a command.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;

public class GetSubscriptionIdRequest extends DongleRequest {
    public GetSubscriptionIdRequest() {
        super(EDongleCommand.GET_SUBSCRIPTION_ID);
    }
}
