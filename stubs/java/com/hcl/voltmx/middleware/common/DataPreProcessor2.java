// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
package com.hcl.voltmx.middleware.common;

import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;

public interface DataPreProcessor2 {
	boolean execute(HashMap inputs, DataControllerRequest request, DataControllerResponse response, Result result) throws Exception;
}
