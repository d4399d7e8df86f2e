// Stand-in of the Foundry middleware API (the host server's own code): the project only passes it on.
package com.hcl.voltmx.middleware.controller;

public class DataControllerResponse {
}
