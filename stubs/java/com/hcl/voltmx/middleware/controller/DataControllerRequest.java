// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
package com.hcl.voltmx.middleware.controller;

import com.hcl.voltmx.middleware.api.ServicesManager;

import java.util.Map;

public class DataControllerRequest {

	private final Map<String, String> parameters;
	private final Map<String, String> headers;
	private final ServicesManager servicesManager;

	public DataControllerRequest(Map<String, String> parameters, Map<String, String> headers, ServicesManager servicesManager) {
		this.parameters = parameters;
		this.headers = headers;
		this.servicesManager = servicesManager;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public String getHeader(String name) {
		return headers.get(name);
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}
}
