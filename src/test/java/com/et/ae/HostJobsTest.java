/*
 * JUnit tests that run host jobs by class name through FoundryHost and check the text each job
 * answers. Tokens built by token() carry only a payload that matters. Answers begin with true or
 * false followed by JSON, which json() and refusal() pull apart. The object image test keeps one
 * services manager across three calls and reads its calls list to check which operations ran and
 * in what order.
 */
package com.et.ae;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.hcl.voltmx.middleware.api.ServicesManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import stubs.FoundryHost;

// The jobs that need no DAM, called as the host runner calls them.
public class HostJobsTest {

	static final ObjectMapper mapper = new ObjectMapper();

	// An unsigned JWT with this payload: the services read tokens without checking signatures.
	static String token(String payload) {
		// The result has the form header.payload.x, three dot-separated segments, so splitting on
		// dots puts the payload at index 1.
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		return encoder.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ encoder.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + ".x";
	}

	/**
	 * Unix seconds one hour ahead, the unit of a JWT exp claim; 1700000000 now gives 1700003600.
	 */
	static long inAnHour() {
		return System.currentTimeMillis() / 1000 + 3600;
	}

	static String call(String... args) throws Exception {
		return FoundryHost.call(FoundryHost.servicesManager(), args);
	}

	/**
	 * Skips any prefix before the first brace, so true {"message":...} parses from its JSON part;
	 * text with no brace makes substring throw.
	 */
	static JsonNode json(String text) throws Exception {
		return mapper.readTree(text.substring(text.indexOf('{')));
	}

	@Test
	void getFoundrySecrectKeysReturnsTheNamedServerProperties() throws Exception {
		JsonNode result = json(call("com.et.ae.preprocesser.GetFoundrySecrectKeys", "get_params=ALWATANEYA_DEV_APP_KEY;ALWATANEYA_DEV_MERN_BASE_URL"));
		assertEquals("local-app-key", result.get("ALWATANEYA_DEV_APP_KEY").asText());
		assertEquals("https://localhost:8443/mern/", result.get("ALWATANEYA_DEV_MERN_BASE_URL").asText());
	}

	static String permission(String payload, String service, String action) throws Exception {
		return call("com.et.ae.tokenUtil.PermissionChecker", "header:user_token=" + token(payload), "foundrySerivceName=" + service, "serviceAction=" + action);
	}

	@Test
	void permissionCheckerLetsAPermittedUserThrough() throws Exception {
		// A Fleet Manager holding fleet add asks for create on ms_fleet and is let through.
		String answer = permission("{\"job_title\":\"Fleet Manager\",\"permissions\":{\"fleet\":[\"add\"]},\"exp\":" + inAnHour() + "}", "ms_fleet", "create");
		assertTrue(answer.startsWith("true "), answer);
	}

	@Test
	void permissionCheckerRefusals() throws Exception {
		String user = "{\"job_title\":\"Fleet Manager\",\"permissions\":{\"fleet\":[\"add\"]},\"exp\":" + inAnHour() + "}";
		// Each case changes one thing from the permitted user: an unknown action, another job
		// title, a missing add permission, an unknown service, an exp of 1000 seconds (long past),
		// and finally a token with no dots at all.
		assertEquals("false Please check the action name.", refusal(permission(user, "ms_fleet", "delete")));
		assertEquals("false User don't have proper permissions.", refusal(permission(user.replace("Fleet Manager", "Driver"), "ms_fleet", "create")));
		assertEquals("false User don't have proper permissions.", refusal(permission(user.replace("\"add\"", "\"remove\""), "ms_fleet", "create")));
		assertEquals("false Service not found.", refusal(permission(user, "ms_unknown", "create")));
		assertEquals("false Token has expired.", refusal(permission(user.replace(String.valueOf(inAnHour()), "1000"), "ms_fleet", "create")));
		String malformed = call("com.et.ae.tokenUtil.PermissionChecker", "header:user_token=not-a-token", "foundrySerivceName=ms_fleet", "serviceAction=create");
		assertEquals("false Invalid JWT token.", refusal(malformed));
	}

	/**
	 * Keeps the first word and the message field: false {"message":"Token has expired."} becomes
	 * false Token has expired.; an answer with no space makes substring throw.
	 */
	static String refusal(String answer) throws Exception {
		return answer.substring(0, answer.indexOf(' ')) + " " + json(answer).get("message").asText();
	}

	@Test
	void groupValidatorsCheckTheTokensGroups() throws Exception {
		// The group " MS_Fleet " differs from ms_fleet only in spaces and case, so a pass shows
		// the validators trim and ignore case.
		String allowed = token("{\"groups\":[\" MS_Fleet \",\"other\"],\"exp\":" + inAnHour() + "}");
		String otherGroups = token("{\"groups\":[\"other\"],\"exp\":" + inAnHour() + "}");
		String expired = token("{\"groups\":[\"ms_fleet\"],\"exp\":1000}");
		for (String validator : new String[] {"com.et.ae.tokenUtilV2.ValidateUserPermissionsV4", "com.et.ae.tokenUtilV2.ValidateTokenPermissionsToAddFleet"}) {
			assertEquals("true User has permissions to add fleet", refusal(call(validator, "header:user_token=" + allowed, "foundrySerivceName=ms_fleet")));
			assertEquals("false User don't have permissions", refusal(call(validator, "header:user_token=" + otherGroups, "foundrySerivceName=ms_fleet")));
			// An expired token gives the bare answer false {} with no message, so it is compared
			// whole instead of through refusal.
			assertEquals("false {}", call(validator, "header:user_token=" + expired, "foundrySerivceName=ms_fleet"));
		}
	}

	@Test
	void objectImageJobsSaveThroughTheServerServices() throws Exception {
		ServicesManager servicesManager = FoundryHost.servicesManager();
		String controller = "com.et.ae.customControllers.DAMControllersV7";
		JsonNode objectImage = json(FoundryHost.call(servicesManager, controller, "moduleName=objectImage"));
		assertEquals("true", objectImage.get("is_object_image_loged").asText());
		assertEquals("40820A93-D1C8-4212-81E1-037B0483A882", json(objectImage.get("object_image_loged_result").asText()).get("object_id").asText());
		JsonNode saved = json(FoundryHost.call(servicesManager, controller, "moduleName=saveObjectImages"));
		assertEquals("true", saved.get("object_images_status").asText());
		assertEquals("3757FC79-CE96-47E0-8096-63373C093FB9", json(saved.get("result_object_images").asText()).get("object_id").asText());
		assertTrue(json(FoundryHost.call(servicesManager, controller, "moduleName=objectTest")).get("object_image").asText().contains("thumbnailImage=1"));
		// Exactly two operations are recorded, the two saves in call order; the objectTest call
		// records none.
		assertEquals(2, servicesManager.calls.size(), servicesManager.calls.toString());
		assertTrue(servicesManager.calls.get(0).startsWith("SQLServerLocal/object_images/create "));
		assertTrue(servicesManager.calls.get(1).startsWith("fry_int_logs/create-object-images "));
	}

	@Test
	void damCredentialsComeFromTheConfigService() throws Exception {
		// The decrypted config appears as escaped JSON under nestedJson, hence a backslash before
		// each quote.
		String answer = call("com.et.ae.customControllers.DAMControllersV7", "moduleName=GetDAMCredentials12", "user_token=t");
		assertTrue(answer.contains("nestedJson={\\\"username\\\":\\\"dam.user\\\",\\\"password\\\":\\\"<PASSWORD>\\\"}"), answer);
	}
}
