/*
 * Pre-processor that decodes the JWT from the "user_token" header through UserTokenDecoder. When
 * the token's exp lies in the future, it hands the token, the "foundrySerivceName" input and the
 * token's "groups" node to ValidateJwtTokenPermissionsV4.mainMethod. That boolean becomes the
 * return value and selects the message. A token without exp, or one already expired, returns false
 * without a message.
 */
package com.et.ae.tokenUtilV2;

import com.et.ae.ValidateJwtTokenPermissionsV4;
import com.et.ae.tokenUtil.UserTokenDecoder;
import com.fasterxml.jackson.databind.JsonNode;
import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.time.Instant;
import java.util.HashMap;

public class ValidateUserPermissionsV4 implements DataPreProcessor2 {

	@Override
	public boolean execute(HashMap inputs, DataControllerRequest request, DataControllerResponse response, Result result) throws Exception {

		String jwtToken =  request.getHeader("user_token");

		String foundrySerivceName = (String) inputs.get("foundrySerivceName");

		JsonNode userTokenData = UserTokenDecoder.getTokenDetails(jwtToken);

		if(userTokenData.has("exp")) {

			long tokenExp = userTokenData.get("exp").asLong();

			long currentTime = Instant.now().getEpochSecond();

			// The comparison is strict, so exp equal to the current second counts as expired.
			if(tokenExp > currentTime) {

				// Jackson returns null for a missing field, so a token without "groups" passes
				// null on.
				JsonNode userGroupsNode = userTokenData.get("groups");
				

				Boolean valid = ValidateJwtTokenPermissionsV4.mainMethod(jwtToken, foundrySerivceName, userGroupsNode);
				
				if(valid) {
					result.addParam("message", "User has permissions to add fleet");
				}
				else {
					result.addParam("message", "User don't have permissions");
				}

				return valid;
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}

	}

}
