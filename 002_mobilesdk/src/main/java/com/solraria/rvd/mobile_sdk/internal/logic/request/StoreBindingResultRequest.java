package com.solraria.rvd.mobile_sdk.internal.logic.request;

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest;
import com.solraria.rvd.mobile_sdk.internal.logic.e.EDongleCommand;

/**
 * Store_Binding_Result
 * Request with EDongleCommand.STORE_BINDING_RESULT code from Mobile Application to Dongle.
 */
public class StoreBindingResultRequest extends DongleRequest {
  public static final byte BINDING_FAILED = 1;
  public static final byte BINDING_SUCCESSFULL = 2;

  /**
   * Create StoreBindingResultRequest.
   * @param bindingSuccessful binding successful flag.
   */
  public StoreBindingResultRequest(boolean bindingSuccessful) {
    // The single parameter byte is 2 on success and 1 on failure, never 0.
    super(EDongleCommand.STORE_BINDING_RESULT, bindingSuccessful ? BINDING_SUCCESSFULL : BINDING_FAILED);
  }
}
