/*
 * Pairs a request with the response and code it received; isValidResponse is false whenever the
 * response is null, as after an execute timeout.
 */
package com.solraria.rvd.mobile_sdk.internal.logic.queue

import com.solraria.rvd.mobile_sdk.internal.logic.DongleRequest
import com.solraria.rvd.mobile_sdk.internal.logic.DongleResponse
import com.solraria.rvd.mobile_sdk.internal.logic.bluetooth.IBTClient

internal data class DongleCommand(val request: DongleRequest, val response: DongleResponse?, val responseCode: IBTClient.ResponseCode?){

    val isValidResponse: Boolean
        get() = response != null
}
