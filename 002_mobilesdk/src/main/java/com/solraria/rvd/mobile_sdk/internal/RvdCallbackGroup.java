package com.solraria.rvd.mobile_sdk.internal;

import com.solraria.rvd.mobile_sdk.CallbackGroup;

public class RvdCallbackGroup implements CallbackGroup {

    /** Hidden callback group, which will be used by callbacks not registered in any other groups. */
    public static final RvdCallbackGroup MAIN = new RvdCallbackGroup(Long.MIN_VALUE);

    private final long groupId;

    RvdCallbackGroup(long groupId) {
        this.groupId = groupId;
    }

    @Override
    public long getGroupId() {
        return groupId;
    }
}
