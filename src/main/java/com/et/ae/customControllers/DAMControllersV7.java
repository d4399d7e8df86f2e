/*
 * Dispatches one middleware service call on the request's moduleName parameter to one of several
 * DAM operations and gathers every outcome as string params on a single Result. The upload
 * branches first get DAM login credentials, then parse the file_details JSON and hand it, the
 * target collection, the shared cookie map and the base URL to DAMServicesV7. The credentials come
 * either from a database lookup or from a token service called with server properties. Other
 * branches fetch DAM items, save fixed object-image records or return the raw credential lookup.
 * Any exception is caught and reported as a param, so the caller always gets a Result back.
 */
package com.et.ae.customControllers;

import com.et.ae.JwtTokenPreProcesser;
import com.et.ae.model.ObjectImagesModelV5;
import com.et.ae.services.DAMServicesV7;
import com.et.ae.tokenUtil.DAMCredentials;
import com.et.ae.util.DataBaseIntegrationLogs;
import com.et.ae.util.DataBaseLogsV3;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ConfigurableParametersHelper;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DAMControllersV7 implements JavaService2{
	
	/**
	 * Static and shared by every instance and request, and passed to each DAM service call, so
	 * cookie state kept in it outlives a single invoke.
	 */
	public static HashMap<String, String> dam_cookie = new HashMap<String, String>();
	
	/**
	 * Read once at class load from the dam.base.url system property, falling back to the literal
	 * default when that property is not set.
	 */
	public static String baseDxUrl = System.getProperty("dam.base.url", "https://dam.example/");
	/**
	 * Starts empty; invoke copies it into a local, so credentials fetched during a call are never
	 * stored back and each branch that checks it fetches them again.
	 */
	public String damCredentials = "";
    public static String assetCustomersCollectionId = "1a9e1de3-59ef-4ffd-bb30-21cea33be027";
    public static String assetFleetCollectionId = "abf09273-f87b-412a-99b0-89b85a1d721f";
    public static String thumbnailCollectionId = "6583386d-f4f3-40b2-8c1c-5e8260d4cbeb";
    
	@Override
	public Object invoke(String methodId, Object[] params,
            DataControllerRequest request, DataControllerResponse response) throws Exception {
		// A new service object per call; GetDAMItems instead uses a static method on the class.
		DAMServicesV7 damServices = new DAMServicesV7();
		
		Result result = new Result();
		// A missing moduleName makes the first equalsIgnoreCase throw NullPointerException, which
		// the catch below turns into parent_error_message.
		String moduleName = request.getParameter("moduleName");
		ServicesManager servicesManager = request.getServicesManager();
		String damCredentials = this.damCredentials;
		try {
			if(moduleName.equalsIgnoreCase("CreateItems")) {
				String collectionId = request.getParameter("collectionId");
				
				String user_token = request.getParameter("user_token");
				// Credentials come from a database lookup under the "dam_login" key for this user
				// token, and its "nestedJson" entry is used as the DAM credential text.
				if(damCredentials.equalsIgnoreCase("")) {
					HashMap<String, String> result_dam_credentials = DataBaseLogsV3.getDAMCredentials(request, servicesManager, "dam_login", user_token);
					damCredentials = result_dam_credentials.get("nestedJson");
				}
				// Unlike the other branches, this one adds the credentials to the result even when
				// they were not fetched in this call.
				result.addParam("result_dam_credentials", damCredentials);
				
				ObjectMapper objectMapper = new ObjectMapper();
				
				// file_details must be JSON text; a parse failure jumps to the catch before any
				// upload starts.
				JsonNode file_details = objectMapper.readTree(request.getParameter("file_details"));
				String moduleType = request.getParameter("moduleType");
				String user_id = request.getParameter("user_id");
				String is_org = request.getParameter("is_org");
				// Returns one map per processed file carrying at least fileName and is_error,
				// which the loop below tallies.
				List<Map<String, String>> multipleFilesDataResponse = damServices.uploadMultipleFileToCollection(file_details, collectionId, dam_cookie, damCredentials, result, baseDxUrl, request, servicesManager, moduleType, user_id, is_org, user_token);
    			
				  // size() counts elements of a JSON array, or fields of a JSON object, in the
				  // parsed input.
				  int file_count = file_details.size();
				  int successCount = 0;
		          int errorCount = 0;
				        for (Map<String, String> fileData : multipleFilesDataResponse) {
				            String fileName = fileData.get("fileName");
				            String isError = fileData.get("is_error");

				            // Only an is_error of "false", in any case, counts as success; a null
				            // or any other value counts as a failure.
				            if ("false".equalsIgnoreCase(isError)) {
				                System.out.println("✅ File uploaded successfully: " + fileName);
				                successCount++;
				            } else {
				                System.out.println("❌ Failed to upload file: " + fileName);
				                errorCount++;
				            }
				        
				}
				  // Success requires every input file to succeed: with 3 files and 2 successes the
				  // message is Fail, and it is also Fail when the service returns fewer entries
				  // than there were inputs.
				  if(file_count == successCount) {
					  result.addParam("message",  "Success");
				  }else {
					  result.addParam("message",  "Fail");
				  }
	
				// The whole per-file list is serialised back to one JSON string under "response".
				String multipleFilesDatajsonResponse = objectMapper.writeValueAsString(multipleFilesDataResponse);
				result.addParam("response",  multipleFilesDatajsonResponse);
			}else if(moduleName.equalsIgnoreCase("GetDAMItems")) {
				
				String user_token = request.getParameter("user_token");
				if(damCredentials.equalsIgnoreCase("")) {
					HashMap<String, String> result_dam_credentials = DataBaseLogsV3.getDAMCredentials(request, servicesManager, "dam_login", user_token);
					damCredentials = result_dam_credentials.get("nestedJson");
					result.addParam("result_dam_credentials", damCredentials);
				}
				ObjectMapper objectMapper = new ObjectMapper();
				JsonNode file_details = objectMapper.readTree(request.getParameter("file_details"));
				// Uses the same shared cookie map and the credentials fetched above to look up the
				// items described by file_details.
				List<Map<String, Object>> dam_items = DAMServicesV7.getDAMItems(dam_cookie, damCredentials, file_details);
				System.out.println(dam_items);
				// String.valueOf gives the list's Java toString form, not JSON text.
				result.addParam("dam_items", String.valueOf(dam_items));
				
			}else if(moduleName.equalsIgnoreCase("CreateItemsDAM")) {
				String collectionId = request.getParameter("collectionId");
				String user_token = request.getParameter("user_token");
				
				if(damCredentials.equalsIgnoreCase("")) {
					HashMap<String, String> result_dam_credentials = DataBaseLogsV3.getDAMCredentials(request, servicesManager, "dam_login", user_token);
					damCredentials = result_dam_credentials.get("nestedJson");
					result.addParam("result_dam_credentials", damCredentials);
				}
				
				ObjectMapper objectMapper = new ObjectMapper();
				
				JsonNode file_details = objectMapper.readTree(request.getParameter("file_details"));
				String moduleType = request.getParameter("moduleType");
				String user_id = request.getParameter("user_id");
				String is_org = request.getParameter("is_org");
				List<Map<String, String>> multipleFilesDataResponse = damServices.uploadMultipleFileToCollection(file_details, collectionId, dam_cookie, damCredentials, result, baseDxUrl, request, servicesManager, moduleType, user_id, is_org, user_token);
    			String multipleFilesDatajsonResponse = objectMapper.writeValueAsString(multipleFilesDataResponse);
				result.addParam("response",  multipleFilesDatajsonResponse);
			}else if(moduleName.equalsIgnoreCase("create_items_DAM")) {
				String collectionId = request.getParameter("collectionId");
				String user_token = request.getParameter("user_token");
				
				// Here credentials come from a token service instead of the database: server
				// properties give the app key, secret and base URL, and a JWT is generated from
				// another property.
				if(damCredentials.equalsIgnoreCase("")) {
					ConfigurableParametersHelper paramHelper = servicesManager.getConfigurableParametersHelper();
					String myServerApp = paramHelper.getServerProperty("ALWATANEYA_APP_SECRET_APP_2");
					String app_key = paramHelper.getServerProperty("ALWATANEYA_DEV_APP_KEY");
					String app_secret = paramHelper.getServerProperty("ALWATANEYA_DEV_APP_SECRET");
					String mern_base_url = paramHelper.getServerProperty("ALWATANEYA_DEV_MERN_BASE_URL");
					String jwt_token = JwtTokenPreProcesser.generateToken(myServerApp);
					JSONObject result_dam_credentials = DAMCredentials.getDAMCredentials(app_key, app_secret, user_token, jwt_token, mern_base_url);
					// JSONObject.get throws when the "data" key is absent, which sends the call to
					// the catch.
					damCredentials = result_dam_credentials.get("data").toString();
					result.addParam("result_dam_credentials", damCredentials);
				}
				
				ObjectMapper objectMapper = new ObjectMapper();
				
				JsonNode file_details = objectMapper.readTree(request.getParameter("file_details"));
				String moduleType = request.getParameter("moduleType");
				String user_id = request.getParameter("user_id");
				String is_org = request.getParameter("is_org");
				List<Map<String, String>> multipleFilesDataResponse = damServices.uploadMultipleFileToCollection(file_details, collectionId, dam_cookie, damCredentials, result, baseDxUrl, request, servicesManager, moduleType, user_id, is_org, user_token);
    			String multipleFilesDatajsonResponse = objectMapper.writeValueAsString(multipleFilesDataResponse);
    			// Round-trips the per-file list through JSON into generic maps so their values can
    			// be added as strings.
    			List<Map<String, Object>> jsonList = objectMapper.readValue(multipleFilesDatajsonResponse, List.class);
    			for (Map<String, Object> obj : jsonList) {
    	            for (Map.Entry<String, Object> entry : obj.entrySet()) {
    	                // Each file's fields become top-level result params under their own names
    	                // instead of one JSON string; with two files, each key is added once per
    	                // file.
    	                result.addParam(entry.getKey(), String.valueOf(entry.getValue()));
    	            }
    			}
			}else if(moduleName.equalsIgnoreCase("objectImage")) {
				// Builds an image record from fixed values, echoes it, then saves it through
				// DataBaseLogsV3 and returns that save's status, result and payload entries.
				ObjectImagesModelV5 object_image = new ObjectImagesModelV5();
				object_image.setAddedBy("4052");
				object_image.setFileUrl("test");
				object_image.setContentType("test");
				object_image.setObjectId("40820A93-D1C8-4212-81E1-037B0483A882");
				object_image.setCategory("test");
				object_image.setThumbnailImage(1);
				result.addParam("object_image", String.valueOf(object_image));
				HashMap<String, String> object_images = DataBaseLogsV3.saveObjectImages(request, servicesManager, object_image);
				result.addParam("is_object_image_loged", object_images.get("status"));
				result.addParam("object_image_loged_result", object_images.get("result"));
				result.addParam("object_images",object_images.get("payload"));
			}else if(moduleName.equalsIgnoreCase("objectTest")) {
				ObjectImagesModelV5 object_image = new ObjectImagesModelV5();
				object_image.setAddedBy("4052");
				object_image.setFileUrl("test");
				object_image.setContentType("test");
				object_image.setObjectId("40820A93-D1C8-4212-81E1-037B0483A882");
				object_image.setCategory("test");
				object_image.setThumbnailImage(1);
				result.addParam("object_image", String.valueOf(object_image));
				JsonObject payload = new JsonObject();
			     payload.addProperty("name", "Sample Works");
			}else if(moduleName.equalsIgnoreCase("GetDAMCredentials12")) {
			
				String user_token = request.getParameter("user_token");
				// Returns the raw database credential map as its toString form, with no parsing.
				HashMap<String, String> result_dam_credentials = DataBaseLogsV3.getDAMCredentials(request, servicesManager, "dam_login", user_token);
				result.addParam("response",  result_dam_credentials.toString());
			}
			else if(moduleName.equalsIgnoreCase("saveObjectImages")) {
				// Same fixed record shape as objectImage, but saved through
				// DataBaseIntegrationLogs, whose result comes back under different keys.
				ObjectImagesModelV5 object_image = new ObjectImagesModelV5();
				object_image.setAddedBy("4052");
				object_image.setFileUrl("test");
				object_image.setContentType("test");
				object_image.setObjectId("3757FC79-CE96-47E0-8096-63373C093FB9");
				object_image.setCategory("test");
				object_image.setThumbnailImage(1);											
				HashMap<String, String> object_images = DataBaseIntegrationLogs.saveObjectImages(request, servicesManager, object_image);
				result.addParam("result_object_images", object_images.get("result_object_images"));
				result.addParam("object_images_status", object_images.get("status"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			// The failure only adds this param; params added before the exception stay on the
			// returned Result.
			result.addParam("parent_error_message", e.getMessage());
		}
		// A moduleName that matches no branch returns a Result with no params.
		return result;
	}
}
