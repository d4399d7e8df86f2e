package com.et.ae.tokenUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Base64;

public class UserTokenDecoder {
	
	// The payload of the token, read without a signature check.
	public static JsonNode getTokenDetails(String jwt) throws IOException {
		// Input with no dot throws ArrayIndexOutOfBoundsException; unpadded Base64url, as JWTs
		// use, decodes fine.
		String payload = jwt.split("\\.")[1];
		return new ObjectMapper().readTree(Base64.getUrlDecoder().decode(payload));
	}
}
