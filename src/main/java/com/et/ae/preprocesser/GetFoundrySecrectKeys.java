/*
 * Returns server configuration properties named in the request: the semicolon-separated
 * "get_params" parameter is split into names, each is looked up through the configurable
 * parameters helper, and each name/value pair is added to the returned Result.
 */
package com.et.ae.preprocesser;

import com.hcl.voltmx.middleware.api.ConfigurableParametersHelper;
import com.hcl.voltmx.middleware.api.ServicesManager;
import com.hcl.voltmx.middleware.common.JavaService2;
import com.hcl.voltmx.middleware.controller.DataControllerRequest;
import com.hcl.voltmx.middleware.controller.DataControllerResponse;
import com.hcl.voltmx.middleware.dataobject.Result;

public class GetFoundrySecrectKeys implements JavaService2
{
    @Override
    public Object invoke(String methodId, Object[] inputArray, DataControllerRequest request, DataControllerResponse response) throws Exception
    {
    	Result result = new Result();
    	
    	String propertyNames = request.getParameter("get_params");
    	
    	// String.split drops trailing empty pieces, so "A;B;" yields two lookups, while an empty
    	// parameter yields a single empty name.
    	String[] properties = propertyNames.split(";");
    	
    	
    	ServicesManager sm = request.getServicesManager();
    	ConfigurableParametersHelper paramHelper = sm.getConfigurableParametersHelper();
    	
    	for(String propertyName : properties)
    	{
    		String propertyValue = paramHelper.getServerProperty(propertyName);
    		result.addParam(propertyName,propertyValue);
    	}
    	
    	return result;
    }
}
