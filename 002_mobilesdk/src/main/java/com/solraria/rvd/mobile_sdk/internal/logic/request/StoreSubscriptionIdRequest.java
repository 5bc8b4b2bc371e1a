package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;
import com.solraria.rvd.mobile_sdk.internal.utils.DongleCommunicationUtils;

/**
 * Store_Subscription_ID
 * Request with EDongleCommand.STORE_SUBSCRIPTION_ID code from Mobile Application to Dongle.
 */
public class StoreSubscriptionIdRequest extends DongleRequest {
  /**
   * Create StoreSubscriptionIdRequest.
   * @param subscriptionId subscription id.
   */
  public StoreSubscriptionIdRequest(String subscriptionId) {
    // The subscription id is sent as its ASCII bytes with no length prefix, so the frame length
    // defines where the id ends.
    super(EDongleCommand.STORE_SUBSCRIPTION_ID, DongleCommunicationUtils.asciiStringToBytea(subscriptionId));
  }
}
