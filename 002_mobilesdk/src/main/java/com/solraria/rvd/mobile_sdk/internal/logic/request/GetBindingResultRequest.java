/*
 * Builds the parameterless get-binding-result command through the DongleRequest constructor that
 * takes only a command.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;

public class GetBindingResultRequest extends DongleRequest {
    public GetBindingResultRequest() {
        super(EDongleCommand.GET_BINDING_RESULT);
    }
}
