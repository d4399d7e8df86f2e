// Stand-in for the Foundry middleware server's part: it loads the server properties and configs,
// builds a request from its arguments, calls the named service class and prints the result.
// Usage: FoundryHost <class> [name=value ...] [header:name=value ...]
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Properties;

public class FoundryHost {

	public static void main(String[] args) throws Exception {
		System.out.println(call(servicesManager(), args));
	}

	public static ServicesManager servicesManager() throws IOException {
		Properties properties = new Properties();
		try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server.properties"))) {
			properties.load(reader);
		}
		try (Reader reader = Files.newBufferedReader(Paths.get("stubs/configs.json"))) {
			JsonObject configs = JsonParser.parseReader(reader).getAsJsonObject();
			return new ServicesManager(properties, configs);
		}
	}

	// Calls the class as the server does; a preprocessor's answer is its true/false and then its Result.
	public static String call(ServicesManager servicesManager, String... args) throws Exception {
		HashMap<String, String> parameters = new HashMap<>();
		HashMap<String, String> headers = new HashMap<>();
		for (int i = 1; i < args.length; i++) {
			boolean header = args[i].startsWith("header:");
			String pair = header ? args[i].substring("header:".length()) : args[i];
			int eq = pair.indexOf('=');
			(header ? headers : parameters).put(pair.substring(0, eq), pair.substring(eq + 1));
		}
		DataControllerRequest request = new DataControllerRequest(parameters, headers, servicesManager);
		DataControllerResponse response = new DataControllerResponse();
		Object service = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		if (service instanceof DataPreProcessor2) {
			Result result = new Result();
			boolean allowed = ((DataPreProcessor2) service).execute(parameters, request, response, result);
			return allowed + " " + result;
		}
		return String.valueOf(((JavaService2) service).invoke(null, new Object[0], request, response));
	}
}
