/*
 * Gson adapter that reads a token response given as a bare JSON string, with lenient mode also
 * accepting it unquoted. The single string fills both TokenResponse constructor arguments.
 */
package com.solraria.rvd.mobile_sdk.internal.api;

import com.solraria.rvd.mobile_sdk.internal.api.deviceauth.model.TokenResponse;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

class TokenResponseTypeAdapter extends TypeAdapter<TokenResponse> {

	@Override
	public void write(JsonWriter out, TokenResponse value) throws IOException {

	}

	@Override
	public TokenResponse read(JsonReader in) throws IOException {
		in.setLenient(true);
		String token = in.nextString();
		return new TokenResponse(token, token);
	}
}
