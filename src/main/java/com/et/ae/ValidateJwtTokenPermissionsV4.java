/*
 * Returns true only when some entry of groups, trimmed and compared case-insensitively, equals the
 * trimmed service name; null groups give false.
 */
package com.et.ae;

import com.fasterxml.jackson.databind.JsonNode;

public class ValidateJwtTokenPermissionsV4 {
	
	public static Boolean mainMethod(String jwtToken, String foundrySerivceName, JsonNode groups) {
		if (groups == null) {
			return false;
		}
		for (JsonNode group : groups) {
			if (group.asText().trim().equalsIgnoreCase(foundrySerivceName.trim())) {
				return true;
			}
		}
		return false;
	}
}
