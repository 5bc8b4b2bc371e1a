/*
 * Gson adapter that reads a challenge response whose JSON is a single string value and stores that
 * value as the nonce.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.ChallengeResponse;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class ChallengeResponseTypeAdapter extends TypeAdapter<ChallengeResponse> {

    @Override
    public void write(JsonWriter out, ChallengeResponse value) throws IOException {
    }

    @Override
    public ChallengeResponse read(JsonReader in) throws IOException {
        // Lenient mode lets nextString accept a bare unquoted token as well as a quoted string.
        in.setLenient(true);
        ChallengeResponse res = new ChallengeResponse();
        res.setNonce(in.nextString());
        return res;
    }
}
