/*
 * Saves one object image record through the fry_int_logs operation create-object-images and
 * reports the outcome as a map of strings. The model's fields become snake_case inputs and the
 * request is invoked. The Result's text is stored under result_object_images, with status "true"
 * after the call or "false" if anything throws.
 */
package com.et.ae.util;

import com.et.ae.model.ObjectImagesModelV5;
import com.hcl.voltmx.middleware.api.OperationData;
import com.hcl.voltmx.middleware.api.ServiceRequest;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.dataobject.Result;

import java.util.HashMap;
import java.util.Map;

public class DataBaseIntegrationLogs {

/**
 * The operation data comes from request.getServicesManager(), while the request itself is built
 * from the servicesManager argument.
 */
public static HashMap<String, String> saveObjectImages(DataControllerRequest request, ServicesManager servicesManager, ObjectImagesModelV5 objectImage) {
    HashMap<String, String> response = new HashMap<>();
    Boolean status = false;

    try {
        // Prepare OperationData for saving object images
		OperationData serviceData = request.getServicesManager().getOperationDataBuilder()
		        .withServiceId("fry_int_logs")
		        .withOperationId("create-object-images")
		        .build();

        // Build payload
        Map<String, Object> payload = new HashMap<>();
        payload.put("file_url", objectImage.getFileUrl());
        payload.put("added_by", objectImage.getAddedBy());
        // The only non-string input: the int is boxed to an Integer.
        payload.put("thumbnail_image", objectImage.getThumbnailImage());
        payload.put("object_id", objectImage.getObjectId());
        payload.put("category", objectImage.getCategory());
        payload.put("content_type", objectImage.getContentType());
        payload.put("file_name", objectImage.getFile_name());

        // Build ServiceRequest
        ServiceRequest objectImagesServiceRequest = servicesManager.getRequestBuilder(serviceData)
                .withInputs(payload)
                .build();

        Result result = objectImagesServiceRequest.invokeServiceAndGetResult();
        response.put("result_object_images", String.valueOf(result));
        status = true;

    } catch (Exception e) {
        // Any exception is swallowed, including the NullPointerException from a null objectImage;
        // the map then holds only status "false", with no result or message.
        status = false;
    }
    response.put("status", String.valueOf(status));
    return response;
}
}
