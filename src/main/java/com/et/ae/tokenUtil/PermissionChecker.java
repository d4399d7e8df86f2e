/*
 * Pre-processor that decides whether the caller in the "user_token" header may run an action on a
 * service. The master ACL JSON is fetched once through DataBaseLogsV3.getDAMCredentials and cached
 * in a static field that every instance and every static helper reads. execute then decodes the
 * JWT payload and checks its expiry. It matches the user's job_title against the titles allowed
 * for the action, and it requires at least one permission that the user and the service entry
 * share under the same module key. Each failure adds a "message" to the result and returns false.
 */
package com.et.ae.tokenUtil;

import com.et.ae.util.DataBaseLogsV3;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.DataPreProcessor2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionChecker implements DataPreProcessor2 {
	
	/**
	 * An empty or null value means the ACLs are not loaded yet; getFoundryByServiceName parses
	 * whatever is here, so execute must have filled it first.
	 */
	private static String MASTER_PERMISSION_JSON = "";

    @Override
	public boolean execute(HashMap inputs, DataControllerRequest request, DataControllerResponse response, Result result)
			throws Exception {
		
		ServicesManager servicesManager = request.getServicesManager();
		String user_token = request.getHeader("user_token");
		
		
			// When the fetch fails, the returned map has no "nestedJson" key, so the field becomes
			// null and the next request tries again.
			if(MASTER_PERMISSION_JSON == null || MASTER_PERMISSION_JSON.equalsIgnoreCase("")) {
				HashMap<String, String> result_master_acls = DataBaseLogsV3.getDAMCredentials(request, servicesManager, "master_acls", user_token);
				MASTER_PERMISSION_JSON = result_master_acls.get("nestedJson");
			}
			
	    	result.addParam("result_dam_credentials", MASTER_PERMISSION_JSON);
		    
		    String foundrySerivceName = (String) inputs.get("foundrySerivceName");
		    String serviceAction = (String) inputs.get("serviceAction");
		    
		    // Both input keys are looked up exactly as spelled.
		    return validateUserPermissions(foundrySerivceName, serviceAction, user_token, result);
			
	}
	
	/**
	 * The cached JSON is parsed again on every call. It returns the first "portal_acls" element
	 * whose "serivceName" equals serviceName, ignoring case; elements that are not objects are
	 * skipped. It returns null when nothing matches or the JSON cannot be parsed.
	 */
	public static JSONObject getFoundryByServiceName(String serviceName) {
	    try {
	        JSONObject root = new JSONObject(MASTER_PERMISSION_JSON);
	        JSONArray foundryArray = root.getJSONArray("portal_acls");

	        return IntStream.range(0, foundryArray.length())
	            .mapToObj(index -> {
	                try {
	                    return foundryArray.getJSONObject(index);
	                } catch (JSONException e) {
	                    return null;
	                }
	            })
	            .filter(obj -> obj != null &&
	                serviceName.equalsIgnoreCase(obj.optString("serivceName")))
	            .findFirst()
	            .orElse(null);
	    } catch (JSONException e) {
	        e.printStackTrace();
	        return null;
	    }
	}
	
	/**
	 * Both arguments are semicolon lists, and the result is true as soon as any trimmed pair
	 * matches ignoring case; for example, "Admin; Manager" against "manager" returns true.
	 */
	public static boolean actionPermissionCheck(String masterAction, String userJobTitle) {
		String[] masterActions = masterAction.split(";");
		String[] userJobTitles = userJobTitle.split(";");
		for(String master: masterActions)
        {
            for(String user: userJobTitles)
            {
                if(master.trim().equalsIgnoreCase(user.trim()))
                {
            		return true;
                }
            }
        }
		return false;
	}
	
	/**
	 * Splits the token on dots, Base64url-decodes the second segment as UTF-8 JSON, and returns
	 * that payload marked tokenDecoded=true. Otherwise it returns a fresh object with
	 * tokenDecoded=false and a message. A null or malformed token lands in the catch as a parse
	 * error.
	 */
	public static JSONObject getUserObject(String userToken) 
			throws JSONException {
			JSONObject result = new JSONObject();
	        try {
	            String[] parts = userToken.split("\\.");
	            if (parts.length < 2) {
	                System.out.println("Invalid JWT token.");
	                result.put("tokenDecoded", false);
	                result.put("message", "Invalid JWT token.");
	                
	                return result;
	            }

	            String payload = parts[1];
	            String decodedPayload = new String(Base64.getUrlDecoder().decode(payload), StandardCharsets.UTF_8);

	            JSONObject payloadJson = new JSONObject(decodedPayload);
	            
	            if (payloadJson.has("exp")) {
	                long exp = payloadJson.getLong("exp");
	                // exp is in epoch seconds; with exp 1000 and now 1000 the token already counts
	                // as expired, and a payload without exp never expires here.
	                long now = System.currentTimeMillis() / 1000;

	                if (now >= exp) {
	                    result.put("tokenDecoded", false);
		                result.put("message", "Token has expired.");
		                
		                return result;
	                    
	                }
	            }
	            
	            // The flag is written into the payload itself, so callers read job_title and
	            // permissions from the same object.
	            payloadJson.put("tokenDecoded",true);

	            return payloadJson;

	        } catch (Exception e) {
	        	result.put("tokenDecoded", false);
                result.put("message", "Token parse error: " + e.getMessage());
                
                return result;
	        }
		
	}
	
	/**
	 * Only module keys present in both maps are compared, with exact case-sensitive strings.
	 * Master {"fleet":["add","edit"]} with user {"fleet":["edit"]} gives true, and user
	 * {"fleet":["Edit"]} gives false.
	 */
	public static boolean hasAnyValidPermissions(JSONObject masterJson, JSONObject userJson) throws JSONException {
        Map<String, List<String>> masterPermissions = extractPermissions(masterJson);
        Map<String, List<String>> userPermissions = extractPermissions(userJson);

        for (Map.Entry<String, List<String>> userEntry : userPermissions.entrySet()) {
            String module = userEntry.getKey();
            List<String> userPermList = userEntry.getValue();

            if (masterPermissions.containsKey(module)) {
                List<String> masterPermList = masterPermissions.get(module);
                // Check for overlapping permissions
                for (String permission : userPermList) {
                    if (masterPermList.contains(permission)) {
                        return true; // ✅ At least one match found
                    }
                }
            }
        }
        return false; // ❌ No matching permissions found
    }
    
    /**
     * Expects a "permissions" object whose values are arrays of strings; getJSONObject throws a
     * JSONException when "permissions" is missing.
     */
    public static Map<String, List<String>> extractPermissions(JSONObject jsonObject) throws JSONException {
        Map<String, List<String>> permissionsMap = new HashMap<>();
        JSONObject permissionsObject = jsonObject.getJSONObject("permissions");

        Iterator<String> keys = permissionsObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray array = permissionsObject.getJSONArray(key);
            List<String> permissionList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                permissionList.add(array.getString(i));
            }
            permissionsMap.put(key, permissionList);
        }

        return permissionsMap;
    }
    
    /**
     * The checks run in this order: token decoded and unexpired, service entry found, action
     * listed, job title allowed for the action, then a shared permission. The first failure sets
     * the message and returns false, and any exception becomes false with the exception message.
     */
    public static Boolean validateUserPermissions(String moduleName, String actionName, String userToken, Result result) {
    	try {
    		JSONObject userObject = getUserObject(userToken);
    		if((Boolean) userObject.get("tokenDecoded")) {
    			String userJobTitle = userObject.getString("job_title");
    			
    			JSONObject masterPermissions = getFoundryByServiceName(moduleName);
    			if(masterPermissions != null) {
    				JSONObject actions_obj = (JSONObject) masterPermissions.get("actions");
    				String masterAction = "";
    				try {
    					// The entry's "actions" object maps each action name to a semicolon list
    					// of job titles; a missing name makes get throw, which is reported as a
    					// bad action name.
    					masterAction = actions_obj.get(actionName).toString();
    				}
    				catch(Exception ex) {
    					result.addParam("message", "Please check the action name.");
    					return false;
    				}
    				Boolean hasActionPermission = actionPermissionCheck(masterAction, userJobTitle);
    				if(!hasActionPermission) {
    					result.addParam("message", "User don't have proper permissions.");
    					return false;
    				}
    				Boolean hasPermissions = hasAnyValidPermissions(masterPermissions, userObject);
    				if(!hasPermissions){
    					result.addParam("message", "User don't have proper permissions.");
    					return false;
    				}
    				return true;
    			}
    			else {
    				result.addParam("message", "Service not found.");
    				return false;
    			}
    		}
    		else {
    			result.addParam("message", userObject.get("message").toString());
    			return false;
    		}
    	}
    	catch(Exception ex) {
    		result.addParam("message", ex.getMessage());
    		ex.printStackTrace();
    		return false;
    	}
    }

}
