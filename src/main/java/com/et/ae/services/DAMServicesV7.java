/*
 * Talks to a digital asset management server over HTTPS: it logs in, keeps the session cookie,
 * creates collections, uploads files as multipart posts and downloads stored files. Session state
 * lives in a caller-owned map under the keys "cookie" and "cookie_exp_time". ValidateDAMLogin
 * refreshes that map and must run before any request that reads the cookie;
 * CheckCollectionIsAlreadyExists relies on its caller having done so.
 * uploadMultipleFileToCollection builds a two-level hierarchy: an object-level collection, then
 * one type-level collection per file type under it. It uploads each file there and records the
 * outcome through DataBaseLogsV3 and middleware services. getDAMItems reads files back through
 * getDamResponse, which only contacts the host configured in DAMControllersV7.baseDxUrl.
 */
package com.et.ae.services;

import com.et.ae.customControllers.DAMControllersV7;
import com.et.ae.model.ActivityLogsModel;
import com.et.ae.model.ErrorLogsModel;
import com.et.ae.model.ObjectImagesModelV5;
import com.et.ae.model.SellerContractDetails;
import com.et.ae.util.CallIntegrationObjectService;
import com.et.ae.util.DataBaseLogsV3;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ObjectServiceInvoker;
import com.hcl.voltmx.middleware.api.OperationData;
import com.hcl.voltmx.middleware.api.ServiceRequest;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has no fields. uploadFileToDAM, getDAMToken and uploadMultipleFileToCollection are
 * instance methods, so callers need an instance even though those methods read no instance state.
 */
public class DAMServicesV7 {
	/**
	 * Sends postData as a JSON login body. On HTTP 200 it stores every set-cookie value, joined
	 * into one Cookie header string, under "cookie". On any other status the map is left
	 * unchanged, so an earlier cookie, if any, stays in place.
	 */
	public static void DAMLogin(String endpointUrl, String postData,HashMap<String, String> dam_cookie) throws IOException, NoSuchAlgorithmException,KeyManagementException {
        URL url = new URL(endpointUrl+"dx/api/core/v1/auth/login");           
        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
        try {
            System.out.println("42 -> login request");
        	connection.setRequestMethod("POST");
        	connection.setRequestProperty("Content-Type", "application/json");
        	connection.setDoOutput(true);

        	// writeBytes sends only the low byte of each char, so the login body must hold
        	// single-byte characters.
        	try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
        	    os.writeBytes(postData);
        	    os.flush();
        	}
        	
        	System.out.println(connection.getResponseMessage());
   
        	// Reading the status code completes the request; the body was already written and
        	// closed above.
        	int responseCode = connection.getResponseCode();
        	if (responseCode == HttpsURLConnection.HTTP_OK) { 
        	    Map<String, List<String>> headerFields = connection.getHeaderFields();
        	    List<String> cookies = headerFields.get("set-cookie"); // Get "set-cookie" header
        	    System.out.println("cookies received: " + cookies.size());
        	    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        	    String line;
        	    StringBuilder response = new StringBuilder();

        	    // The login reply body is read fully but not used; only the cookie headers matter
        	    // here.
        	    while ((line = reader.readLine()) != null) {
        	        response.append(line);
        	    }
        	    reader.close();

        	    
        	    // Joining ["a=1; Path=/", "b=2"] gives "a=1; Path=/; b=2", which is later sent
        	    // verbatim as the Cookie request header.
        	    dam_cookie.put("cookie", String.join("; ", cookies));
        	} else {
        	    List<String> cookies = new ArrayList<>();
        	    cookies.add("Error: " + responseCode);
        	}
        } 
        finally {
            // Runs on every path, including exceptions thrown while writing or reading.
            connection.disconnect();
        }
	}
	
	/**
	 * Logs in when no cookie is stored, or when the current epoch second has reached the stored
	 * expiry, and then stamps a new expiry five minutes ahead. Example: a login at second 1,000
	 * stores 1,300; a call at 1,299 reuses the cookie and a call at 1,300 logs in again. Every
	 * exception is printed and swallowed, so callers continue with whatever cookie the map holds.
	 */
	public static void ValidateDAMLogin(HashMap<String, String> dam_cookie, String DAM_Credentials) {
	    try {
	        String cookie = dam_cookie.get("cookie");
	        String expiry_time = null;
	        if (cookie == null) {
	            DAMLogin(DAMControllersV7.baseDxUrl, DAM_Credentials, dam_cookie);
	            cookie = dam_cookie.get("cookie");

	            // The expiry is stamped after DAMLogin returns, whether or not that call stored a
	            // new cookie.
	            long expiryTime = Instant.now().plus(5, ChronoUnit.MINUTES).getEpochSecond();
	            dam_cookie.put("cookie_exp_time", String.valueOf(expiryTime));
	            expiry_time = String.valueOf(expiryTime);
	            System.out.println("line 165");
	            System.out.println(dam_cookie.get("cookie_exp_time"));
	        } else {
	            expiry_time = dam_cookie.get("cookie_exp_time");
	            // If "cookie" exists without "cookie_exp_time", parseLong throws and the catch
	            // below ends the method without a login.
	            long expiryTimeStored = Long.parseLong(expiry_time);
	            long currentTime = Instant.now().getEpochSecond();

	            if (currentTime >= expiryTimeStored) {
	                System.out.println("Cookie expired.");
	                DAMLogin(DAMControllersV7.baseDxUrl, DAM_Credentials, dam_cookie);
	                long expiryTime = Instant.now().plus(5, ChronoUnit.MINUTES).getEpochSecond();
	                dam_cookie.put("cookie_exp_time", String.valueOf(expiryTime));
	                expiry_time = String.valueOf(expiryTime);
	                System.out.println("line 165");
	                System.out.println(dam_cookie.get("cookie_exp_time"));
	            } else {
	                System.out.println("Cookie is still valid.");
	            }
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
    }
	
	
	/**
	 * Looks up a collection by unique name using the stored cookie and reports the result in a
	 * map. A 200 gives is_collection_found "true" plus "id"; a 404 gives "false". Any other status
	 * gives only "error" with the code and no is_collection_found key. The method does not
	 * validate the login itself.
	 */
	public static HashMap<String, String> CheckCollectionIsAlreadyExists(String collection_uniqueName,HashMap<String, String> dam_cookie) throws IOException {
		    String cookies= dam_cookie.get("cookie");
			URL url = new URL(DAMControllersV7.baseDxUrl+"dx/api/dam/v1/collections/"+collection_uniqueName);
	        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
	        HashMap<String, String>  response = new HashMap<>();
	        try {
	        	System.out.print("test -> cookie set: " + (cookies != null));
	        	connection.setRequestMethod("GET");
	        	connection.setRequestProperty("Cookie", cookies);
	        	connection.setRequestProperty("Content-Type", "application/json"); // Assuming JSON content type
	        	connection.setDoOutput(false);
	        	int responseCode = connection.getResponseCode();
	        	System.out.println("Response Code 119: " + responseCode);
	        	if (responseCode == HttpsURLConnection.HTTP_OK) {
	        		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        		String line;
	        		StringBuilder responseStr = new StringBuilder();
	        		while ((line = reader.readLine()) != null) {
	        			responseStr.append(line);
	        		}
	            	reader.close();
	            	JSONObject jsonResponse = null;
	            	try {
	            	    jsonResponse = new JSONObject(responseStr.toString());
	            	} catch (JSONException e) {
	            	    e.printStackTrace();
	            	}
	            	try {
					    // String.valueOf turns the id into text whether the server sends it as a
					    // string or as a number.
					    response.put("id", String.valueOf(jsonResponse.get("id")));
					} catch (JSONException e) {
					    e.printStackTrace();
					}
	            	response.put("is_collection_found", "true");
	        	} else if(responseCode == HttpsURLConnection.HTTP_NOT_FOUND){
	        		response.put("is_collection_found", "false");
	        	}
	        	else {
	        		System.out.println("Unexpected response code: " + responseCode);
	        		response.put("error", String.valueOf(responseCode));
	            }
        }
	        finally {
	            connection.disconnect();
	        }
	        return response;
	}
	
	/**
	 * Creates a collection only when the lookup by jsonPostData's "uniqueName" reports it missing;
	 * "uniqueName" must be present or toString throws. The returned "res" is "OK" on success in
	 * both branches, which is what callers test. Example: an existing collection gives
	 * is_collection_exsits "true" with its id and res "OK". A lookup that returned 500 has no
	 * is_collection_found key, so it takes the else branch and gives res "500" with a null id.
	 */
	public static HashMap<String, String> CreateDAMCollection(HashMap<String, Object> jsonPostData,HashMap<String, String> dam_cookie, String DAM_Credentials) throws IOException, JSONException {
		String collection_uniqueName = jsonPostData.get("uniqueName").toString();
	        JSONObject jsonPayload = new JSONObject(jsonPostData);
	        String postData = jsonPayload.toString();
	        ValidateDAMLogin(dam_cookie, DAM_Credentials);
			String cookies= dam_cookie.get("cookie");
			URL url = new URL(DAMControllersV7.baseDxUrl+"dx/api/dam/v1/collections");
	        // The connection is opened before the existence check; it is only written to on the
	        // create branch, and its response message feeds "res" on that branch.
	        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
	        HashMap<String, String>  response = new HashMap<>();
	        HashMap<String, String> is_collection_exists = CheckCollectionIsAlreadyExists(collection_uniqueName,dam_cookie);
	        if (is_collection_exists.get("is_collection_found")=="false"){
	        	try {
	        		System.out.println("test 177 -> cookie set: " + (cookies != null));
	        		System.out.println("postData -> " + postData);
	        		System.out.println("collection_id -> " + collection_uniqueName);
	        		connection.setRequestMethod("POST");
	        		connection.setRequestProperty("Cookie", cookies);
	        		connection.setRequestProperty("Content-Type", "application/json"); // Assuming JSON content type
	        		connection.setDoOutput(true);

	        		try (DataOutputStream os = new DataOutputStream(connection.getOutputStream())) {
	        			os.writeBytes(postData);
	        			os.flush();
	        		}
	        		int responseCode = connection.getResponseCode();
	        		System.out.println("Response Code 188: " + responseCode);
	        		System.out.println("Response Code 188: " + connection.getResponseMessage());
	        		// The raw create status is kept under "status"; only 200 is parsed for an id.
	        		response.put("status", String.valueOf(responseCode));
	        		if (responseCode == HttpsURLConnection.HTTP_OK) {
	        			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        			String line;
	        			StringBuilder responseStr = new StringBuilder();
	        			while ((line = reader.readLine()) != null) {
	        				responseStr.append(line);
	        			}
	        			reader.close();
	        			// getString throws JSONException if "id" is missing or not a string, and
	        			// the exception propagates to the caller.
	        			JSONObject jsonResponse = new JSONObject(responseStr.toString());
	        			response.put("id", jsonResponse.getString("id"));
	        			response.put("message", "Collection Created Successfully");
	        		} else {
	        			response.put("message", connection.getResponseMessage());
	        		}
	       }
	       finally {
	            connection.disconnect();
	        }
	       response.put("is_collection_exsits", "false");
	      }
		 else {
	         response.put("is_collection_exsits", "true");
	         response.put("id", is_collection_exists.get("id"));
	        }
		 // The key keeps its spelling "is_collection_exsits" because both branches above write it
		 // and this line reads it; renaming one without the others breaks the lookup.
		 response.put("res", response.get("is_collection_exsits").equals("true") ? is_collection_exists.getOrDefault("error", "OK") : connection.getResponseMessage());
	return response;
	}
	
	/**
	 * Maps the text after the last dot, lowercased, to a MIME type. "Report.PDF" gives "pdf" and
	 * "application/pdf"; "a.tar.gz" gives "gz" and the octet-stream default. A name without a dot
	 * is used whole as the extension and usually hits the default.
	 */
	public static String getMimeType(String fileName) {
		String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
		switch (fileExtension) {
		case "pdf":
			return "application/pdf";
		case "doc":
			return "application/msword";
		case "docx":
			return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		case "xls":
			return "application/vnd.ms-excel";
		case "xlsx":
			return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		case "txt":
			return "text/plain";
		case "csv":
			return "text/csv";
		case "jpeg":
			return "image/jpeg";
		case "jpg":
			return "image/jpg";
		case "png":
			return "image/png";
		case "mp4":
			return "video/mp4";
		case "mp3":
			return "audio/mpeg";
		default:
			return "application/octet-stream";
		}
	}
	
	/**
	 * Posts one multipart body with a "file" part holding the decoded bytes and a "name" part
	 * holding fileName. It returns statusCode, hasError and either message or errorMessage, plus
	 * the server's reply under "response". Invalid base64 or any I/O failure is caught and
	 * reported as hasError "true"; in that case statusCode is not set.
	 */
	public HashMap<String, String> uploadFileToDAM(String base64String, String fileName, String collection_id,HashMap<String, String> dam_cookie, String DAM_Credentials, String mimeType) {
		    ValidateDAMLogin(dam_cookie, DAM_Credentials);
		    String apiUrl = DAMControllersV7.baseDxUrl+"dx/api/dam/v1/collections/"+collection_id+"/items";
		    // Parts are delimited by this fixed boundary, so it must not occur in the file bytes
		    // or the file name.
		    String boundary = "----WebKitFormBoundary7MA4YWxkTrZu0gW";
		    String cookie= dam_cookie.get("cookie");
		    HashMap<String, String> responseMap = new HashMap<>();
		    try {
		        URL url = new URL(apiUrl);
		        HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		        connection.setRequestMethod("POST");
		        connection.setRequestProperty("Cookie", cookie);
		        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		        connection.setDoOutput(true);
		        try (OutputStream outputStream = connection.getOutputStream();
		             PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true)) {
		            byte[] decodedBytes = Base64.getDecoder().decode(base64String);
		            writer.append("--" + boundary).append("\r\n");
		            writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"").append("\r\n");
		            writer.append("Content-Type: "+mimeType).append("\r\n").append("\r\n");
		            // The writer buffers text, so it is flushed before the raw bytes go straight
		            // to the underlying stream; without the flush the file bytes would precede
		            // their part headers.
		            writer.flush();
		            outputStream.write(decodedBytes);
		            outputStream.flush();
		            // The CRLF after the bytes ends the file part before the next boundary line
		            // begins.
		            writer.append("\r\n").flush();
		            writer.append("--" + boundary).append("\r\n");
		            writer.append("Content-Disposition: form-data; name=\"name\"").append("\r\n").append("\r\n");
		            writer.append(fileName).append("\r\n").flush();
		            // The boundary followed by "--" closes the multipart body.
		            writer.append("--" + boundary + "--").append("\r\n");
		            writer.flush();
		        }

		        int responseCode = connection.getResponseCode();
		        responseMap.put("statusCode", String.valueOf(responseCode));
		        // Codes below 400 are read from the normal stream and others from the error
		        // stream, so the server's reply text is captured either way.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(responseCode < HttpsURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream()));
		        String line;
		        StringBuilder responseStr = new StringBuilder();
		        while ((line = reader.readLine()) != null) {
		        	responseStr.append(line);
		        }
		        reader.close();
		        
		        // Only exactly 200 counts as success; any other code, such as 201, is reported
		        // with hasError "true".
		        if (responseCode == HttpsURLConnection.HTTP_OK) {
		            responseMap.put("hasError", "false");
		            responseMap.put("message", "File uploaded successfully");
		            responseMap.put("response", responseStr.toString());
		        } else {
		        	responseMap.put("hasError", "true");
		            responseMap.put("errorMessage", "Upload failed with response code: " + responseCode);
		            responseMap.put("response", responseStr.toString());
		        }
		    } catch (Exception e) {
			responseMap.put("hasError", "true");
		        responseMap.put("errorMessage", "Exception occurred: " + e.getMessage());
		    }
		    return responseMap;
	}

	/**
	 * Returns the session cookie after refreshing it if needed; it can be null if no login has
	 * ever succeeded.
	 */
	public String getDAMToken(HashMap<String, String> dam_cookie, String DAM_Credentials) {
		ValidateDAMLogin(dam_cookie, DAM_Credentials);
		return dam_cookie.get("cookie");
	}
	
	/**
	 * Creates or reuses an object-level collection, then for each file a type-level collection
	 * below it. It uploads the file there, plus a thumbnail copy when flagged, and records the
	 * outcome. It returns one map per file whose type collection was ready. Problems with single
	 * files go into those maps or into result rather than being thrown.
	 */
	public List<Map<String, String>> uploadMultipleFileToCollection(JsonNode file_details, String collectionId,HashMap<String, String> dam_cookie, String damCredentials, Result result,String baseDxUrl,DataControllerRequest request,ServicesManager servicesManager,String ModuleType,String user_id,String is_org,String user_token) {
		List<Map<String, String>> multipleFilesDataResponse = new ArrayList<>();
		try {
			String object_collection_id = "";
			String object_collection_status = "";
			String parent_collection_id = "";
			HashMap<String, Object> object_level_payload = new HashMap<>();
			// Customers name the object collection after user_id and Fleet after collectionId. Any
			// other module type leaves out uniqueName, so CreateDAMCollection throws and the outer
			// catch returns the empty list.
			if (ModuleType.equalsIgnoreCase("Customers")) {
				object_collection_id = DAMControllersV7.assetCustomersCollectionId;
				object_level_payload.put("name", user_id);
				object_level_payload.put("description", user_id);
				object_level_payload.put("uniqueName", user_id);
			} else if(ModuleType.equalsIgnoreCase("Fleet")) {
				object_collection_id = DAMControllersV7.assetFleetCollectionId;
				object_level_payload.put("name", collectionId);
				object_level_payload.put("description", collectionId);
				object_level_payload.put("uniqueName", collectionId);
			}else {
				object_collection_id = "";
			}
			object_level_payload.put("isCustomUniqueName", true);
			object_level_payload.put("userid", "dam.user");
			object_level_payload.put("parentid", object_collection_id);
			HashMap<String, String> object_level_collection = CreateDAMCollection(object_level_payload,dam_cookie, damCredentials);
			object_collection_status = object_level_collection.get("res");
			// Nothing is uploaded unless the object-level collection was found or created with res
			// "OK".
			if (object_collection_status.equalsIgnoreCase("OK")) {
				parent_collection_id = object_level_collection.get("id");
				if (file_details != null) {
					for (int i = 0; i < file_details.size(); i++) {
						HashMap<String, Object> type_level_payload = new HashMap<>();
						JsonNode node = file_details.get(i);
						System.out.println(node.get("filename").asText());
						String fileName = node.get("filename").asText();
						// The input encodes "+" as the literal text "/plus/", which is turned back
						// into "+" before the base64 is decoded.
						String base64 = node.get("base64").asText().replaceAll("/plus/", "+");
						String mimeType = getMimeType(fileName);
						String fileType = node.get("type").asText();
						String type_collection_status = "";
						String type_collection_id = "";
						type_level_payload.put("description", fileType);
						type_level_payload.put("isCustomUniqueName", true);
						type_level_payload.put("userid", "dam.user");
						type_level_payload.put("parentid", parent_collection_id);
						// Type collections are named per type and owner. Type "Images" with user
						// "u1" gives "Images_u1", so later files of the same type find and reuse
						// that collection.
						if (ModuleType.equalsIgnoreCase("Customers")) {
							type_level_payload.put("name", fileType + "_" + user_id);
							type_level_payload.put("uniqueName", fileType + "_" + user_id);
						} else if(ModuleType.equalsIgnoreCase("Fleet")){
							type_level_payload.put("name", fileType + "_" + collectionId);
							type_level_payload.put("uniqueName", fileType + "_" + collectionId);
						}
						HashMap<String, String> type_level_collection = CreateDAMCollection(type_level_payload,dam_cookie, damCredentials);
						type_collection_status = type_level_collection.get("res");
						type_collection_id = type_level_collection.get("id");
						// A file whose type collection fails adds no entry to the returned list.
						if (type_collection_status.equalsIgnoreCase("OK")) {
							Map<String, String> fileData = new HashMap<>();
							// filename, base64, type and is_thumbnail must all be present; a
							// missing one makes node.get return null. The outer catch then ends
							// the loop, and only the files handled so far are returned.
							String is_thumbnail = node.get("is_thumbnail").asText();
							if(is_thumbnail.equalsIgnoreCase("true")) {
							// The extension keeps its dot and case. "car.PNG" with collectionId
							// "F42" gives "thumbnail_F42.PNG", and the same bytes are uploaded
							// twice, once here and once below.
							String extension = node.get("filename").asText().substring(node.get("filename").asText().lastIndexOf("."));
							String fileName_thumbnail = "thumbnail_"+collectionId+extension;
							String base64_thumbnail = node.get("base64").asText().replaceAll("/plus/", "+");
							String mimeType_thumbnail = getMimeType(fileName);
							fileData.put("fileName", fileName);
							HashMap<String, String> thumbnail_res = uploadFileToDAM(base64_thumbnail, fileName_thumbnail,DAMControllersV7.thumbnailCollectionId, dam_cookie,damCredentials, mimeType_thumbnail);
							int status = Integer.parseInt(thumbnail_res.get("statusCode"));
							fileData.put("thumbnail_res", String.valueOf(status));
							}
							// The main upload goes into the type-level collection found or created
							// above.
							HashMap<String, String> res = uploadFileToDAM(base64, fileName, type_collection_id,dam_cookie, damCredentials, mimeType);
							int status = Integer.parseInt(res.get("statusCode"));
							try {
								if (status == HttpsURLConnection.HTTP_OK) {
									JSONObject jsonObject = new JSONObject(res.get("response"));
									JSONObject mediaInfo = jsonObject.getJSONObject("mediaInfo");
									// The stored URL joins the baseDxUrl parameter with the item's
									// mediaInfo "self" path. getDamResponse later accepts it only
									// if that parameter points at the same protocol, host and port
									// as DAMControllersV7.baseDxUrl.
									String file_url = baseDxUrl+"dx/api/dam/v1"+mediaInfo.getString("self")+"?binary=true";
									fileData.put("fileName", fileName);
									fileData.put("file_url", file_url);
									fileData.put("is_error", "false");
									// Image uploads are saved as object image records, with the
									// MIME type used as both category and content type and the
									// thumbnail flag stored as 1 or 0.
									if(fileType.equalsIgnoreCase("Images")) {
										ObjectImagesModelV5 object_image = new ObjectImagesModelV5();
										object_image.setAddedBy(user_id);
										object_image.setFileUrl(file_url);
										object_image.setContentType(mimeType);
										object_image.setObjectId(collectionId);
										object_image.setCategory(mimeType);
										object_image.setFile_name(fileName);
										if(is_thumbnail.equalsIgnoreCase("true")) {
											object_image.setThumbnailImage(1);
										}else {
											object_image.setThumbnailImage(0);
										}
										fileData.put("object_image", String.valueOf(object_image));
										JsonObject payload = new JsonObject();
										payload.addProperty("file_url",object_image.getFileUrl());
										payload.addProperty("added_by",object_image.getAddedBy());
										payload.addProperty("thumbnail_image",object_image.getThumbnailImage());
										payload.addProperty("object_id",object_image.getObjectId());
										payload.addProperty("category",object_image.getCategory());
										payload.addProperty("content_type",object_image.getContentType());
										payload.addProperty("file_name",object_image.getFile_name());
										fileData.put("object_image_payload", payload.toString());
										HashMap<String, String> object_images = DataBaseLogsV3.saveObjectImages(request, servicesManager, object_image);
										fileData.put("is_object_image_loged", object_images.get("status"));
										fileData.put("object_image_loged_result", object_images.get("result"));
										fileData.put("object_image", object_image.toString());
									}else {
										// Non-image uploads are stored through the "object_files"
										// create operation. If the invoker cannot be built, the
										// error goes into result and no record is saved.
										JsonObject payload = new JsonObject();
										payload.addProperty("file_name",fileName);
										payload.addProperty("file_description",fileName);
										payload.addProperty("type",fileType);
										payload.addProperty("file_url",file_url);
										payload.addProperty("uploaded_by",user_id);
										payload.addProperty("object_id", collectionId);
										ObjectServiceInvoker storageInvoker = null;
										try {
											storageInvoker = CallIntegrationObjectService.getServiceInvoker(
													request, null, servicesManager, "SQLServerLocal",
													"object_files", "create", payload, null);
										} catch (Exception e) {
											result.addParam("mess1", e.toString());
											result.addParam("mess2", "Error in line 58");
										}
										Result result1 = storageInvoker == null ? null : storageInvoker.invokeServiceAndGetResult();
										if (result1 != null) {
											fileData.put("is_record_saved", "true");
											try {
												fileData.put("is_record_saved_result1", result1.toString());
											} catch (Exception e) {
												fileData.put("is_record_saved_result1_error", e.getMessage());
											}
										}
									}
									
//									 Start - Adding logic To store Seller contract Document Details.
									if(fileType.equalsIgnoreCase("contract")) {
										 SellerContractDetails sellerContractDetails = new SellerContractDetails();
										 sellerContractDetails.setSellerId(user_id);
										 sellerContractDetails.setIsOrg(is_org);
										 HashMap<String, String> seller_contract = DataBaseLogsV3.saveSellerContractDetails(request, servicesManager, sellerContractDetails);
										 fileData.put("result_savesellerContractDetails", seller_contract.get("result_savesellerContractDetails"));
									}else if(fileType.equalsIgnoreCase("payment_slip")) {
//										 Start - Adding logic To Update the Slip.
										servicesManager = request.getServicesManager();
										 OperationData operationData = servicesManager.getOperationDataBuilder().withServiceId("ms_fleet").withOperationId("fleet-wfstatus").build();
										 Map<String, Object> JavaServiceInputs = new HashMap<>();
										 JavaServiceInputs.put("object_id", collectionId);
										 JavaServiceInputs.put("action_name", "Upload Payment Slip");
										 Map<String, Object> JavaServiceHeader = new HashMap<>();
										 JavaServiceHeader.put("user_token", user_token);
										 ServiceRequest createJavaServiceRequest = servicesManager.getRequestBuilder(operationData).withInputs(JavaServiceInputs).withHeaders(JavaServiceHeader).build();
										 // Reassigning result means later addParam calls in this
										 // method write to this returned Result, not to the
										 // caller's object.
										 result = createJavaServiceRequest.invokeServiceAndGetResult();
//										 End - Adding logic To Update the Slip.
									}
//									 End - Adding logic To Store Seller contract Document Details.
									
//									 Start - Adding logic To Store Activity Logs.
									ActivityLogsModel activity_log = new ActivityLogsModel();
									 activity_log.setMessage("Successfully saved file_name-> "+fileName);
									 activity_log.setActivityType("USER");
									 activity_log.setStatus("Success");
									 activity_log.setActivityRefId(file_url);
									 activity_log.setActivityBy("4052");
									 activity_log.setDevice("WEB");
									 activity_log.setPlatform("Foundary");
									 activity_log.setModule("DAM File Upload");
									 activity_log.setComponent("uploadMultipleFileToCollection");
									 HashMap<String, String> activity_loged = DataBaseLogsV3.saveActivityLog(request, servicesManager, activity_log);
									 fileData.put("is_activity_loged", activity_loged.get("status"));
									 fileData.put("activity_loged_result", activity_loged.get("result"));
									 
								}
									 else {
//										 Start - Adding logic To Store Error Logs.
										 fileData.put("error_code", String.valueOf(status));
										 fileData.put("error_message", res.get("errorMessage"));
										 fileData.put("is_error", "true");
										 ErrorLogsModel error_logs = new ErrorLogsModel();
										 error_logs.setPlatform("Foundary");
										 error_logs.setComponent("uploadMultipleFileToCollection");
										 error_logs.setModule("DAM File Upload");
										 error_logs.setDevice("WEB");
										 error_logs.setMessage("Error filr not saved file_name-> "+fileName);
										 error_logs.setActivityType("USER");
										 error_logs.setErrorCode(String.valueOf(status));
										 error_logs.setErrorMessage(res.get("errorMessage"));
										 HashMap<String, String> error_loged = DataBaseLogsV3.saveErrorLog(request, servicesManager, error_logs);
										 fileData.put("is_error_loged", error_loged.get("status"));
										 fileData.put("error_loged_result", error_loged.get("result"));
//									     End - Adding logic To Store Error Logs.
									}
							}catch(Exception e) {
											// The key carries the loop index, for example
											// "status_error2" for the third file, and that file's
											// map is still added below.
											result.addParam("status_error"+i, e.getMessage());
							}
							multipleFilesDataResponse.add(fileData);
						}
					}
					return multipleFilesDataResponse;
				}
			}else {
				return multipleFilesDataResponse;
			}
		}catch(Exception e){
			e.printStackTrace();	
		}
			return multipleFilesDataResponse;
		
	}
	
	/**
	 * Downloads file_url with the stored cookie, reading the whole body into memory in 4096-byte
	 * chunks. It returns the Content-Type header and the body as base64 or as UTF-8 text. The host
	 * check comes before the connection is opened, so the cookie is only sent to the configured
	 * server. A non-200 status throws IOException.
	 */
	public static HashMap<String, String> getDamResponse(boolean base64Encoded, HashMap<String, String> dam_cookie,String file_url) throws IOException {
		HashMap<String, String> response = new HashMap<String, String>();
        URL url = new URL(file_url);
        if (!isDamHost(url)) {
            throw new IOException("URL does not point to the DAM server: " + file_url);
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("GET");
        String cookie= dam_cookie.get("cookie");
        connection.setRequestProperty("Cookie", cookie);
        connection.setDoInput(true);
        int responseCode = connection.getResponseCode();
        if (responseCode != HttpURLConnection.HTTP_OK) {
            throw new IOException("Failed to connect: HTTP " + responseCode);
        }
        String contentType = connection.getContentType();
        InputStream inputStream = connection.getInputStream();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(buffer)) != -1) {
            byteArrayOutputStream.write(buffer, 0, bytesRead);
        }
        byte[] completeData = byteArrayOutputStream.toByteArray();
        String responseBody;
        if (base64Encoded) {
            responseBody = Base64.getEncoder().encodeToString(completeData);
        } else {
            responseBody = new String(completeData, "UTF-8");
        }
        response.put("contentType", contentType);
        response.put("responseBody", responseBody);
        return response;
    }

	private static boolean isDamHost(URL url) throws IOException {
		URL base = new URL(DAMControllersV7.baseDxUrl);
		int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
		int urlPort = url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
		return base.getProtocol().equalsIgnoreCase(url.getProtocol())
				&& base.getHost().equalsIgnoreCase(url.getHost())
				&& basePort == urlPort;
	}

	/**
	 * Fetches each listed file after refreshing the login and returns its name, content type and
	 * the first 300 base64 characters. A 10,000-character body is cut to 300, and a 120-character
	 * body is kept whole. Each entry needs "file_url" and "file_name"; any exception stops the
	 * loop, and the entries gathered so far are returned.
	 */
	public static List<Map<String, Object>> getDAMItems(HashMap<String, String> dam_cookie, String DAM_Credentials, JsonNode file_details) {
		List<Map<String, Object>> response = new ArrayList<>();
		try {
			ValidateDAMLogin(dam_cookie, DAM_Credentials);
			if (file_details != null) {
				for (int i = 0; i < file_details.size(); i++) {
					Map<String, Object> file_detail = new HashMap<>();
					JsonNode file = file_details.get(i);
					HashMap<String, String> dam_response = getDamResponse(true,dam_cookie, file.get("file_url").asText());
					file_detail.put("file_name", file.get("file_name").asText());
					file_detail.put("base64", dam_response.get("responseBody").substring(0, Math.min(300, dam_response.get("responseBody").length())));
					file_detail.put("content_type", dam_response.get("contentType"));
					file_detail.put("message", "Success");
					response.add(file_detail);
				}
			} else {
				System.out.println("file details is null.");
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return response;
	}
	  
	/**
	 * Builds a one-element array with file_name and file_url, in the shape getDAMItems reads.
	 */
	public static JsonNode getStaticJsonNode() {
	    ObjectMapper mapper = new ObjectMapper();
	    ArrayNode arrayNode = mapper.createArrayNode();
	    ObjectNode fileNode = mapper.createObjectNode();
	    fileNode.put("file_name", "demo.png");
	    fileNode.put("file_url", "https://dam-dev.example/dx/api/dam/v1/collections/799f62da-fe56-4f35-82ee-220ab54bb93b/items/3bc2055f-3e59-4824-8397-95948c419db0/renditions/18d12626-a928-43bb-b33d-8d49603c614b?binary=true");
	    arrayNode.add(fileNode);
	    return arrayNode;
    }

	/**
	 * Runs getDAMItems on the sample array with an empty cookie map, so the first ValidateDAMLogin
	 * call performs a login before the download.
	 */
	public static void main(String[] args) {	
		try {
			HashMap<String, String> dam_cookie = new HashMap<>();
			String DAM_Credentials = "{\"username\":\"dam.user\",\"password\":\"<PASSWORD>\"}";
			JsonNode staticJson = getStaticJsonNode();
			List<Map<String, Object>> dam_items = getDAMItems(dam_cookie, DAM_Credentials, staticJson);
			System.out.println(dam_items);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
