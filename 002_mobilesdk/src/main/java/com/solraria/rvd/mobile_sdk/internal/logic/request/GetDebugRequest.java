/*
 * Represents the get-debug command, whose single parameter byte is a domain code. create(byte[])
 * decodes a frame, requires exactly one parameter byte and maps it through EDomain.fromCode.
 * create(EDomain) writes domain.code as that byte. toString names the domain whenever the one-byte
 * parameter is present.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDomain;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EFlags;

public class GetDebugRequest extends DongleRequest {
    public final EDomain domain;

    private GetDebugRequest(byte[] data, EDongleCommand cmd, EFlags[] flags, byte[] params,
                            boolean checksum, EDomain domain) {
        super(data, cmd, flags, params, checksum);
        this.domain = domain;
    }

    public static GetDebugRequest create(byte[] bytes) {
        DongleRequest req = DongleRequest.create(bytes);
        EDomain domain = null;

        // Null, empty or multi-byte params throw. What happens to a code unknown to EDomain
        // depends on EDomain.fromCode.
        if(req.params != null && req.params.length == 1){
            domain = EDomain.fromCode(req.params[0]);
        } else
            throw new RuntimeException("Expected 1 parameter byte.");

        return new GetDebugRequest(bytes, req.cmd, req.flags, req.params, req.checksum, domain);
    }

    public static GetDebugRequest create(EDomain domain) {
        // A null domain fails here when domain.code is read.
        DongleRequest dr = DongleRequest.create(EDongleCommand.GET_DEBUG, new byte[] {domain.code});
        return new GetDebugRequest(dr.data, dr.cmd, dr.flags, dr.params, true, domain);
    }

    @Override
    public String toString() {
        String str = super.toString();
        if (this.params != null && this.params.length == 1) {
            str += ", Domain: " + domain;
        }
        return str;
    }
}
