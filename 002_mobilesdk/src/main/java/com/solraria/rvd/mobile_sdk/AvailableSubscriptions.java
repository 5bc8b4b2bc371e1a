package com.solraria.rvd.mobile_sdk;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores currently available subscriptions and pointer (id) of current in-use subscription stored in back-end.
 */
public class AvailableSubscriptions {
    /**
     * Represents list of subscriptions.
     */
    private final List<Subscription> subscriptions;

    /**
     * ID of the current in-use subscription.
     */
    private final String currentSubscriptionId;

    /**
     * Basic constructor.
     *
     * @param subscriptions available subscriptions, null is replaced by an empty list
     * @param currentSubscriptionId id of current subscription
     */
    public AvailableSubscriptions(List<Subscription> subscriptions, String currentSubscriptionId) {
        // A null list becomes an empty one, which lets getSubscriptions keep its NonNull promise.
        this.subscriptions = subscriptions != null ? subscriptions : new ArrayList<Subscription>();
        this.currentSubscriptionId = currentSubscriptionId;
    }

    @NonNull
    public List<Subscription> getSubscriptions() {
        // Returns the list given to the constructor, not a copy, so changes made by the caller
        // show through here.
        return subscriptions;
    }

    /**
     * Null when no subscription id was supplied.
     */
    @Nullable
    public String getCurrentSubscriptionId() {
        return currentSubscriptionId;
    }
}
