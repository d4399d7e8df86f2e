// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
package com.hcl.voltmx.middleware.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.Map;

public class ObjectServiceInvoker {

	private final ServicesManager servicesManager;
	private final OperationData operationData;
	private final JsonObject payload;

	ObjectServiceInvoker(ServicesManager servicesManager, OperationData operationData, JsonObject payload) {
		this.servicesManager = servicesManager;
		this.operationData = operationData;
		this.payload = payload;
	}

	public Result invokeServiceAndGetResult() throws Exception {
		// Answers through ServicesManager.call, which records the call and echoes the payload
		// back, rather than invoking a deployed object service.
		return toResult(servicesManager.call(operationData, payload));
	}

	static Result toResult(JsonObject answer) {
		Result result = new Result();
		for (Map.Entry<String, JsonElement> field : answer.entrySet()) {
			JsonElement value = field.getValue();
			result.addParam(field.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
		}
		return result;
	}
}
