/*
 * Delegates the whole decision to a new ValidateUserPermissionsV4 on each call, passing every
 * argument through, so its boolean and messages are returned unchanged.
 */
package com.et.ae.tokenUtilV2;

import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;

public class ValidateTokenPermissionsToAddFleet implements DataPreProcessor2 {

	@Override
	public boolean execute(HashMap map, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception {
		
		return new ValidateUserPermissionsV4().execute(map, request, response, result);
	}
}
