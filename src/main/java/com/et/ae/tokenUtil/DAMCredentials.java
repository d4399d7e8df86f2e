/*
 * Fetches the decrypted DAM login configuration from a remote config service. It POSTs a UTF-8
 * JSON body naming the config key dam_login with the app key and secret. It sends the user token
 * and a bearer JWT as headers, then joins every line of the reply into one JSON object. Any status
 * other than 200 becomes an IOException, and the finally block disconnects on every path,
 * including failures.
 */
package com.et.ae.tokenUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class DAMCredentials {
	
	public static JSONObject getDAMCredentials(String app_key, String app_secret, String user_token, String jwt_token, String mern_base_url) throws IOException {
		URL url = new URL(mern_base_url + "config/decrypt");
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			JSONObject payload = new JSONObject();
			payload.put("config_key", "dam_login");
			payload.put("app_key", app_key);
			payload.put("app_secret", app_secret);
			
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setRequestProperty("user_token", user_token);
			connection.setRequestProperty("Authorization", "Bearer " + jwt_token);
			connection.setDoOutput(true);
			try (OutputStream os = connection.getOutputStream()) {
				os.write(payload.toString().getBytes(StandardCharsets.UTF_8));
			}
			
			int responseCode = connection.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				throw new IOException("Config decrypt failed: HTTP " + responseCode);
			}
			StringBuilder responseStr = new StringBuilder();
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
				String line;
				while ((line = reader.readLine()) != null) {
					responseStr.append(line);
				}
			}
			return new JSONObject(responseStr.toString());
		}
		finally {
			connection.disconnect();
		}
	}
}
