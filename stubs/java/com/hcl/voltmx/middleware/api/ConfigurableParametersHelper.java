// Stand-in of the Foundry middleware API (the host server's own code): only what this project calls.
package com.hcl.voltmx.middleware.api;

import java.util.Properties;

public class ConfigurableParametersHelper {

	private final Properties serverProperties;

	ConfigurableParametersHelper(Properties serverProperties) {
		this.serverProperties = serverProperties;
	}

	public String getServerProperty(String name) {
		return serverProperties.getProperty(name);
	}
}
