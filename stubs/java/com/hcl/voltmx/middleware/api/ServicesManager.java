// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
// Integration service ms_config, operation config-decrypt, answers from the configs (stubs/configs.json);
// every other integration or object service call is recorded in calls and answered with what was sent.
package com.hcl.voltmx.middleware.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class ServicesManager {

	public final List<String> calls = Collections.synchronizedList(new ArrayList<>());
	private final Properties serverProperties;
	private final JsonObject configs;

	public ServicesManager(Properties serverProperties, JsonObject configs) {
		this.serverProperties = serverProperties;
		this.configs = configs;
	}

	public ConfigurableParametersHelper getConfigurableParametersHelper() {
		return new ConfigurableParametersHelper(serverProperties);
	}

	public OperationData.Builder getOperationDataBuilder() {
		return new OperationData.Builder();
	}

	public ServiceRequest.Builder getRequestBuilder(OperationData operationData) {
		return new ServiceRequest.Builder(this, operationData);
	}

	public ObjectServiceInvokerBuilder getObjectServiceInvokerBuilder(OperationData operationData) {
		return new ObjectServiceInvokerBuilder(this, operationData);
	}

	JsonObject call(OperationData operationData, JsonObject sent) throws Exception {
		if ("ms_config".equals(operationData.serviceId) && "config-decrypt".equals(operationData.operationId)) {
			JsonElement key = sent.get("config_key");
			JsonElement config = key == null ? null : configs.get(key.getAsString());
			if (config == null) {
				throw new Exception("Config not found: " + key);
			}
			JsonObject answer = new JsonObject();
			answer.addProperty("data", config.toString());
			return answer;
		}
		calls.add(operationData + " " + sent);
		return sent.deepCopy();
	}
}
