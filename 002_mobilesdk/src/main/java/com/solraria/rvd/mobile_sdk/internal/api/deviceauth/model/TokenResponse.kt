/*
 * Holds the two tokens from the device-auth response and derives each one's expiry by
 * base64-decoding the token's second dot-separated segment, parsing it as JSON and reading its exp
 * field; the getters redo this on every access.
 */
package com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model

import com.solraria.rvd.mobile_sdk.internal.utils.AndroidUtils
import com.solraria.rvd.mobile_sdk.internal.utils.GsonUtils
import com.google.gson.annotations.SerializedName
import org.joda.time.DateTime

internal data class TokenResponse(
    @SerializedName("access_token") val accessToken: String,
    @SerializedName("data_trans_token") val dataTransmissionToken: String
) {
    val accessTokenExpireDate: DateTime get() = tokenExpireDate(accessToken)
    val dataTransmissionTokenExpireDate: DateTime get() = tokenExpireDate(dataTransmissionToken)

    private fun tokenExpireDate(token: String): DateTime {
        // Trailing empty segments are dropped; a token with fewer than two segments throws at the
        // index below.
        val slitted = token.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val payload = AndroidUtils.base64_decodeToString(slitted[1])
        val tokenPayload = GsonUtils.getJson().fromJson(payload, TokenPayload::class.java)
        // Seconds become milliseconds in Long arithmetic, e.g. exp 60 gives 60000; a payload
        // without exp gives 0, the epoch.
        return DateTime(tokenPayload.expireDateSecondsFromEpoch * 1000L)
    }

    @Suppress("UNUSED") // Used to document the model
    private class TokenPayload{
        @SerializedName("exp") internal var expireDateSecondsFromEpoch: Int = 0
            private set
        @SerializedName("sub") internal var dongleSerialNumber: String? = null
            private set
        internal var scope: String? = null
            private set
        internal var iss: String? = null
            private set
    }
}
