/*
 * Forwards every service call unchanged to a new DAMControllersV7 instance and returns whatever
 * that instance builds, so requests routed here run the V7 dispatch logic.
 */
package com.et.ae.customControllers;

import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;

import java.util.HashMap;

public class DAMControllersV3_N_R implements JavaService2{
	
	public static HashMap<String, String> dam_cookie = new HashMap<String, String>();
	public static String baseDxUrl = "https://dam.example/";
    
    public static String assetFleetCollectionId = "4f622f74-49e4-486c-89ce-68800a2b7319";
    public static String assetCustomersCollectionId= "964c83dc-f701-44f4-897a-a060fb34f0c4";
    public static String thumbnailCollectionId = "636cb4c5-188d-4fbb-bc36-75ec6fe1d86d";
    
	@Override
	public Object invoke(String methodId, Object[] params,
            DataControllerRequest request, DataControllerResponse response) throws Exception {
		// A new V7 object per call means its damCredentials field starts empty each time, and V7
		// reads its own static cookie map and base URL rather than the fields declared here.
		return new DAMControllersV7().invoke(methodId, params, request, response);
	}
}
