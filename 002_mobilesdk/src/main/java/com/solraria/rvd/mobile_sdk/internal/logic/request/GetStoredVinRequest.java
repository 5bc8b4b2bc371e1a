/*
 * Builds the parameterless get-stored-VIN command through the DongleRequest constructor that takes
 * only a command.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;

public class GetStoredVinRequest extends DongleRequest{
    public GetStoredVinRequest() {
        super(EDongleCommand.GET_STORED_VIN);
    }
}
