/*
 * Logs in to the DAM once and then looks up one collection's id with an HTTP GET run through the
 * curl command line. The request carries the login cookie from the shared map, and the JSON reply
 * is scanned for an "id" field, either at the top level or in each element of an array. Failures
 * print a stack trace and give back an empty map rather than throwing.
 */
package com.et.ae.customControllers;

import com.et.ae.services.DAMServicesV7;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class R_D {
	
	public static String assetCustomersCollectionId = "1a9e1de3-59ef-4ffd-bb30-21cea33be027";
    public static String assetFleetCollectionId = "abf09273-f87b-412a-99b0-89b85a1d721f";
    public static String thumbnailCollectionId = "6583386d-f4f3-40b2-8c1c-5e8260d4cbeb";
    
    public static HashMap<String, String> dam_cookie = new HashMap<String, String>();
	public static String damCredentials = "{\r\n"
            + "  \"username\": \"demo.user\",\r\n"
            + "  \"password\": \"<DAM_PASSWORD>\"\r\n"
            + "}";

	public static void main(String[] args) {
		// Login runs before the lookup, which sends whatever dam_cookie holds under "cookie" as
		// the Cookie header.
		DAMServicesV7.ValidateDAMLogin(dam_cookie, damCredentials);
		HashMap<String, String> res = getDAMCollectionIDs(dam_cookie);
		System.out.println(res.get("id"));
	}
	/**
	 * Returns a map whose "id" key holds the collection id, or an empty map when none is found or
	 * the call fails.
	 */
	public static HashMap<String, String> getDAMCollectionIDs(HashMap<String, String> dam_cookie) {
		HashMap<String, String> response = new HashMap<>();
	    String url = DAMControllersV7.baseDxUrl + "dx/api/dam/v1/collections/AWA_Customers";
	    // -s silences curl's progress output and -L follows redirects; with no "cookie" entry the
	    // header is sent as "Cookie: null".
	    ProcessBuilder builder = new ProcessBuilder("curl", "-s", "-L", url, "-H", "Cookie: " + dam_cookie.get("cookie"));
	    // Merges curl's stderr into stdout, so any error text is read and parsed along with the
	    // body.
	    builder.redirectErrorStream(true);
	    
	    try {
	        Process process = builder.start();
	        StringBuilder responseBuilder = new StringBuilder();
	        
	        try(BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));){
	        	String line;
		        while ((line = reader.readLine()) != null) {
		        	System.out.println(line);
		            responseBuilder.append(line);
		        }
	        }
	        
	        // Parse the response to extract the "id"
	        ObjectMapper mapper = new ObjectMapper();
	        // Output that is not JSON throws a Jackson processing exception, which is an
	        // IOException and lands in the catch below.
	        JsonNode rootNode = mapper.readTree(responseBuilder.toString());
	        // For an array every element is checked and the last one with an id wins:
	        // [{"id":"a"},{"id":"b"}] gives "b".
	        if (rootNode.isArray()) {
	            for (JsonNode node : rootNode) {
	                JsonNode idNode = node.get("id");
	                if (idNode != null) {
	                    response.put("id", idNode.asText()); // Store as String
	                }
	            }
	        } else {
	            JsonNode idNode = rootNode.get("id");
	            if (idNode != null) {
                    response.put("id", idNode.asText()); // Store as String
	            }
	        }
	    } catch (IOException e) {
	        // Only IOException is caught; the partly filled map is still returned.
	        e.printStackTrace();
	    }
	    
	    return response;
	}

}
