/*
 * Reads a stored-VIN reply: the base constructor parses the bytes first, then
 * stringFromResponseParams turns the parsed parameters into the vin string, which toString shows
 * alongside the base fields.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.response;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse;

public class GetStoredVinResponse extends DongleResponse {
    public final String vin;

    public GetStoredVinResponse(byte[] responseBytes) {
        super(responseBytes);

        this.vin = stringFromResponseParams(this);
    }

    @Override public String toString() {
        final StringBuilder sb = new StringBuilder("GetStoredVinResponse{");
        sb.append(super.toString());
        sb.append(" vin='").append(vin).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
