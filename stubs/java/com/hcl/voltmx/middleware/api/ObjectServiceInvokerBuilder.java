// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
package com.hcl.voltmx.middleware.api;

import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;

import java.util.Map;

public class ObjectServiceInvokerBuilder {

	private final ServicesManager servicesManager;
	private final OperationData operationData;
	private JsonObject payload = new JsonObject();

	ObjectServiceInvokerBuilder(ServicesManager servicesManager, OperationData operationData) {
		this.servicesManager = servicesManager;
		this.operationData = operationData;
	}

	// The request and the OData params shape the real call; nothing here reads them.
	public ObjectServiceInvokerBuilder withDCRRequest(DataControllerRequest request) {
		return this;
	}

	public ObjectServiceInvokerBuilder withPayload(JsonObject payload) {
		this.payload = payload;
		return this;
	}

	public ObjectServiceInvokerBuilder withODataParam(Map<String, String> oDataParam) {
		return this;
	}

	public ObjectServiceInvoker buildObjectService() {
		return new ObjectServiceInvoker(servicesManager, operationData, payload);
	}
}
