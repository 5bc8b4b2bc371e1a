/*
 * Abstract base joining the public RvdApi with the event-listener interface. Here it only holds a
 * logger tagged "INTERNAL".
 */
package com.solraria.rvd.mobile_sdk.internal;

import com.solraria.rvd.mobile_sdk.IEventsInterface;
import com.solraria.rvd.mobile_sdk.RvdApi;
import com.solraria.rvd.mobile_sdk.internal.logger.MobileLogger;

/**
 * Implementation of external VDC SDK Interface.
 */
abstract class SDKApiInternal implements RvdApi, IEventsInterface.IEventListener {

    private static final MobileLogger logger = MobileLogger.forSdk().inClass("INTERNAL");

}
