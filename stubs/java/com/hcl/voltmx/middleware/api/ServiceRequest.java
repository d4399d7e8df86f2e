// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
package com.hcl.voltmx.middleware.api;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.Map;

public class ServiceRequest {

	private final ServicesManager servicesManager;
	private final OperationData operationData;
	private final JsonObject inputs;

	private ServiceRequest(Builder builder) {
		this.servicesManager = builder.servicesManager;
		this.operationData = builder.operationData;
		this.inputs = new Gson().toJsonTree(builder.inputs).getAsJsonObject();
	}

	/**
	 * Answers through ServicesManager.call, which echoes the inputs back, rather than invoking a
	 * deployed integration service.
	 */
	public Result invokeServiceAndGetResult() throws Exception {
		return ObjectServiceInvoker.toResult(servicesManager.call(operationData, inputs));
	}

	public String invokeServiceAndGetJson() throws Exception {
		return servicesManager.call(operationData, inputs).toString();
	}

	public static class Builder {
		private final ServicesManager servicesManager;
		private final OperationData operationData;
		private Map<String, Object> inputs = new HashMap<>();

		Builder(ServicesManager servicesManager, OperationData operationData) {
			this.servicesManager = servicesManager;
			this.operationData = operationData;
		}

		public Builder withInputs(Map<String, Object> inputs) {
			this.inputs = inputs;
			return this;
		}

		// Headers reach the real service beside the inputs; nothing here reads them.
		public Builder withHeaders(Map<String, Object> headers) {
			return this;
		}

		public ServiceRequest build() {
			return new ServiceRequest(this);
		}
	}
}
