/*
 * Static helpers that write records through middleware services and read decrypted configuration.
 * Three save methods copy model fields into a Gson JsonObject and run "create" on the
 * activity_logs, error_logs or object_images object of the "SQLServerLocal" service through
 * CallIntegrationObjectService. The two remaining methods build an OperationData and
 * ServiceRequest from the ServicesManager and call integration operations. Each method catches
 * exceptions and reports its outcome in the returned string map instead of throwing.
 */
package com.et.ae.util;

import com.et.ae.model.ActivityLogsModel;
import com.et.ae.model.ErrorLogsModel;
import com.et.ae.model.ObjectImagesModelV5;
import com.et.ae.model.SellerContractDetails;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ConfigurableParametersHelper;
import com.hcl.voltmx.middleware.api.ObjectServiceInvoker;
import com.hcl.voltmx.middleware.api.OperationData;
import com.hcl.voltmx.middleware.api.ServiceRequest;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.Map;

public class DataBaseLogsV3 {
	
	/**
	 * Returns "status" as "true" or "false" and, when the call ran, "result" holding the service
	 * result text.
	 */
	public static HashMap<String, String> saveActivityLog(DataControllerRequest request, ServicesManager servicesManager, ActivityLogsModel activity_log) {
		
		HashMap <String, String> result = new HashMap<>();
		
		Boolean status = false;
		
		try {
			
			// Prepare the JSON object for the request body
			JsonObject payload = new JsonObject();
			payload.addProperty("platform", activity_log.getPlatform());
			payload.addProperty("module", activity_log.getModule());
			payload.addProperty("component", activity_log.getComponent());
			payload.addProperty("device", activity_log.getDevice());
			payload.addProperty("message", activity_log.getMessage());
			payload.addProperty("activity_type", activity_log.getActivityType());
			payload.addProperty("status", activity_log.getStatus());
			payload.addProperty("activity_by", activity_log.getActivityBy());
			
	        ObjectServiceInvoker storageInvoker = null;
	        try {
	        	// When this throws, storageInvoker stays null, the invocation below throws, and
	        	// the outer catch leaves status "false" with no "result" key.
	        	storageInvoker =  CallIntegrationObjectService.getServiceInvoker(request, null, servicesManager, "SQLServerLocal", "activity_logs", "create", payload, null);
	        }
	        catch(Exception ex) {
	        	status = false;
	        }
	        Result result1 = storageInvoker.invokeServiceAndGetResult();
	        result.put("result", result1.toString());
	        
	        // status turns true whenever a Result object comes back; its contents are not
	        // inspected.
	        if(result1 != null) {
	        	try {
	        		status = true;
	        	}
	        	catch(Exception ex) {
	        		
	        		status = false;
		        }
        }
	}
	catch(Exception ex) {
		status = false;
	}
	result.put("status", String.valueOf(status));
	return result;
		
	}
	

/**
 * Same flow and map keys as saveActivityLog, but the payload carries error_code and error_message
 * in place of status and activity_by.
 */
public static HashMap<String, String> saveErrorLog(DataControllerRequest request, ServicesManager servicesManager, ErrorLogsModel errorLog) {
		
		HashMap <String, String> result = new HashMap<>();
		
		Boolean status = false;
		
		try {
			
			// Prepare the JSON object for the request body
			
			JsonObject payload = new JsonObject();
			payload.addProperty("platform", errorLog.getPlatform());
			payload.addProperty("module", errorLog.getModule());
			payload.addProperty("component", errorLog.getComponent());
			payload.addProperty("device", errorLog.getDevice());
			payload.addProperty("message", errorLog.getMessage());
			payload.addProperty("activity_type", errorLog.getActivityType());
			payload.addProperty("error_code", errorLog.getErrorCode());
			payload.addProperty("error_message", errorLog.getErrorMessage());
			
	        ObjectServiceInvoker storageInvoker = null;
	        try {
	        	storageInvoker =  CallIntegrationObjectService.getServiceInvoker(request, null, servicesManager, "SQLServerLocal", "error_logs", "create", payload, null);
	        }
	        catch(Exception ex) {
	        	status = false;
	        }
	        Result result1 = storageInvoker.invokeServiceAndGetResult();
	        result.put("result", result1.toString());
	        
	        if(result1 != null) {
	        	try {
	        		status = true;
	        	}
	        	catch(Exception ex) {
	        		
	        		status = false;
		        }
        }
	}
	catch(Exception ex) {
		status = false;
	}
	result.put("status", String.valueOf(status));
	return result;
		
	}

	
/**
 * Same flow as the other save methods. After a successful invocation the map also holds "payload",
 * the exact JSON text that was sent.
 */
public static HashMap<String, String> saveObjectImages(DataControllerRequest request, ServicesManager servicesManager, ObjectImagesModelV5 objectImage) {
	
	HashMap <String, String> result = new HashMap<>();
	Boolean status = false;
	try {
		
		// Prepare the JSON object for the request body
		
		JsonObject payload = new JsonObject();
		payload.addProperty("file_url", objectImage.getFileUrl());
		payload.addProperty("added_by", objectImage.getAddedBy());
		payload.addProperty("thumbnail_image", objectImage.getThumbnailImage());
		payload.addProperty("object_id", objectImage.getObjectId());
		payload.addProperty("category", objectImage.getCategory());
		
		payload.addProperty("content_type", objectImage.getContentType());
		payload.addProperty("file_name", objectImage.getFile_name());

        ObjectServiceInvoker storageInvoker = null;
        try {
        	storageInvoker =  CallIntegrationObjectService.getServiceInvoker(request, null, servicesManager, "SQLServerLocal", "object_images", "create", payload, null);
        }
        catch(Exception ex) {
        	status = false;
        }
        Result result1 = storageInvoker.invokeServiceAndGetResult();
        result.put("result", result1.toString());
        result.put("payload", payload.toString());
        if(result1 != null) {
        	status = true;
        }
}
catch(Exception ex) {
	status = false;
}
result.put("status", String.valueOf(status));
return result;
	
}	

/**
 * Calls operation create-seller-contract-details on service fry_int_logs with seller_id, is_org
 * and a fixed status "Contract Uploaded". The result text goes under
 * "result_savesellerContractDetails", and any exception message goes under
 * "error_savesellerContractDetails".
 */
public static HashMap<String, String> saveSellerContractDetails(DataControllerRequest request, ServicesManager servicesManager, SellerContractDetails sellerContractDetails) {
    HashMap<String, String> response = new HashMap<>();

    try {
        // Prepare OperationData for saving seller contract details
		OperationData serviceData = request.getServicesManager().getOperationDataBuilder()
		        .withServiceId("fry_int_logs")
		        .withOperationId("create-seller-contract-details")
		        .build();

        // Build payload
        Map<String, Object> payload = new HashMap<>();
        payload.put("seller_id", sellerContractDetails.getSellerId());
        payload.put("is_org", sellerContractDetails.getIsOrg());
        payload.put("status", "Contract Uploaded");

        // Build ServiceRequest
        ServiceRequest sellerContractServiceRequest = servicesManager.getRequestBuilder(serviceData)
                .withInputs(payload)
                .build();

        Result result = sellerContractServiceRequest.invokeServiceAndGetResult();
        response.put("result_savesellerContractDetails", String.valueOf(result));

    } catch (Exception e) {
        response.put("error_savesellerContractDetails", e.getMessage());
    }

    return response;
}
	
	/**
	 * Calls ms_config's config-decrypt operation with config_key and the app key and secret read
	 * from server properties, sending the user token as a header. PermissionChecker uses the
	 * "nestedJson" entry of the returned map with the key "master_acls".
	 */
	public static HashMap<String, String> getDAMCredentials(DataControllerRequest request, ServicesManager servicesManager, String config_key, String user_token) {
	    HashMap<String, String> response = new HashMap<>();

	    try {
	        // Prepare OperationData for DAM Authentication
	    	OperationData serviceData = request.getServicesManager().getOperationDataBuilder()
	    	        .withServiceId("ms_config")
	    	        .withOperationId("config-decrypt")
	    	        .build();
	    	
	    	ServicesManager sm = request.getServicesManager();
	    	ConfigurableParametersHelper paramHelper = sm.getConfigurableParametersHelper();
	    	
	        String app_key = paramHelper.getServerProperty("ALWATANEYA_DEV_APP_KEY");
	        String app_secret = paramHelper.getServerProperty("ALWATANEYA_DEV_APP_SECRET");

	        // Build payload
	        Map<String, Object> payload = new HashMap<>();
	        payload.put("config_key", config_key);
	        payload.put("app_key", app_key);
	        payload.put("app_secret", app_secret);
	        
	        Map<String, Object> headerPayload = new HashMap<>();
	        headerPayload.put("user_token", user_token);

	        // Build ServiceRequest
	        ServiceRequest configDecryptServiceRequest = servicesManager.getRequestBuilder(serviceData)
	                .withInputs(payload).withHeaders(headerPayload)
	                .build();

	        String result = configDecryptServiceRequest.invokeServiceAndGetJson();

	        // Convert JSON string to JsonNode
	        ObjectMapper mapper = new ObjectMapper();
	        JsonNode root = mapper.readTree(result);

	        // Get the "data" field as a string
	        String nestedJson = root.get("data").asText();
	        
	        JsonNode dataNode = mapper.readTree(nestedJson);
	        
	        // nestedJson is stored before the username and password lookups. If either field is
	        // missing, get returns null and the NullPointerException adds
	        // "error_getDAMCredentials", but nestedJson stays in the map.
	        response.put("nestedJson", nestedJson);
	        // JsonNode.toString keeps JSON quoting, so a text value u is stored as "u" with its
	        // quotes.
	        response.put("result_getDAMCredentialsdatausername", dataNode.get("username").toString());
	        response.put("result_getDAMCredentialsdatapassword", dataNode.get("password").toString());

            // The raw response is only stored when both username and password exist.
            response.put("result_getDAMCredentials", result);

	    } catch (Exception e) {
	        response.put("error_getDAMCredentials", e.getMessage());
	    }

	    return response;
	}
	
}
