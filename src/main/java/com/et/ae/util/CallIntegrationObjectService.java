/*
 * Builds an invoker for one object-service operation. It first builds an OperationData from the
 * service, object and operation ids, then an invoker carrying the request, the JSON payload and
 * the OData parameters. Nothing is run here; the caller invokes the returned object.
 */
package com.et.ae.util;

import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ObjectServiceInvoker;
import com.hcl.voltmx.middleware.api.OperationData;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;

import java.util.Map;

public class CallIntegrationObjectService {
	
	public static ObjectServiceInvoker getServiceInvoker(DataControllerRequest request, DataControllerResponse response, ServicesManager servicesManager, String serviceId, String objectId, String operation, JsonObject payload, Map<String, String> oDataParam) throws Exception {
		
		OperationData serviceData = servicesManager.getOperationDataBuilder()
		        .withServiceId(serviceId)
		        .withObjectId(objectId)
		        .withOperationId(operation)
		        .build();
		
		return servicesManager.getObjectServiceInvokerBuilder(serviceData)
				.withDCRRequest(request)
				.withPayload(payload)
				.withODataParam(oDataParam)
				.buildObjectService();
	}
}
