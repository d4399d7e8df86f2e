// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
package com.hcl.voltmx.middleware.dataobject;

import com.google.gson.GsonBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

public class Result {

	private final Map<String, String> params = new LinkedHashMap<>();

	public void addParam(String name, String value) {
		params.put(name, value);
	}

	public String getParamValueByName(String name) {
		return params.get(name);
	}

	@Override
	public String toString() {
		return new GsonBuilder().disableHtmlEscaping().create().toJson(params);
	}
}
