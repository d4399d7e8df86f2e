/*
 * Tests the DAM upload and read jobs end to end. upload() sends file descriptions to a controller
 * by class name and parses its JSON answer. Each test then checks the per-file results, plus the
 * services manager's calls list for the storage and log operations an upload should trigger.
 * Random UUIDs keep object and user ids apart between tests, and output() captures what the main
 * methods print.
 */
package com.et.ae.customControllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.et.ae.services.DAMServicesV7;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.hcl.voltmx.middleware.api.ServicesManager;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Base64;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import stubs.FoundryHost;

// The DAM jobs, against the stand-in DAM and MERN server that stubs/start runs.
public class DamJobsTest {

	static final ObjectMapper mapper = new ObjectMapper();
	/**
	 * 400 bytes that are the same on every run, because bytes() seeds Random with the size; they
	 * encode to 536 Base64 characters (134 groups of four).
	 */
	static final String IMAGE = Base64.getEncoder().encodeToString(bytes(400));

	static byte[] bytes(int size) {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		return data;
	}

	/**
	 * Builds one file_details entry by concatenation, so the name must contain no quotes;
	 * is_thumbnail is sent as the string "true" or "false", not a JSON boolean.
	 */
	static String file(String name, String base64, String type, boolean thumbnail) {
		return "{\"filename\":\"" + name + "\",\"base64\":\"" + base64 + "\",\"type\":\"" + type + "\",\"is_thumbnail\":\"" + thumbnail + "\"}";
	}

	/**
	 * Every upload also sends user_token=t and is_org=false, and the whole answer must parse as
	 * JSON.
	 */
	static JsonNode upload(ServicesManager servicesManager, String controller, String module, String moduleType, String objectId, String userId, String... files) throws Exception {
		String answer = FoundryHost.call(servicesManager, controller, "moduleName=" + module, "collectionId=" + objectId, "user_token=t",
				"file_details=[" + String.join(",", files) + "]", "moduleType=" + moduleType, "user_id=" + userId, "is_org=false");
		return mapper.readTree(answer);
	}

	static String unique() {
		return UUID.randomUUID().toString();
	}

	/**
	 * Records read "service/object/operation payload", so matching the operation plus a space
	 * keeps, say, a create operation from matching a longer name that starts with create.
	 */
	static boolean called(ServicesManager servicesManager, String operation) {
		return servicesManager.calls.stream().anyMatch(call -> call.startsWith(operation + " "));
	}

	@Test
	void createItemsStoresEachTypeAndLogsIt() throws Exception {
		ServicesManager servicesManager = FoundryHost.servicesManager();
		String contract = Base64.getEncoder().encodeToString("contract".getBytes());
		JsonNode result = upload(servicesManager, "com.et.ae.customControllers.DAMControllersV7", "CreateItems", "Customers", "OBJ-1", unique(),
				file("car.png", IMAGE, "Images", true), file("c.pdf", contract, "contract", false),
				file("slip.pdf", contract, "payment_slip", false), file("notes.txt", contract, "notes", false));
		assertEquals("Success", result.get("message").asText(), result.toString());
		JsonNode files = mapper.readTree(result.get("response").asText());
		// One entry per file sent; the index-based checks below assume the entries follow the
		// order the files were sent.
		assertEquals(4, files.size());
		assertEquals("200", files.get(0).get("thumbnail_res").asText());
		assertEquals("true", files.get(0).get("is_object_image_loged").asText());
		assertTrue(files.get(0).get("file_url").asText().startsWith("https://localhost:8443/dx/api/dam/v1/collections/"));
		// One upload is expected to reach the image, file, activity log, seller contract and fleet
		// status operations.
		for (String operation : new String[] {"SQLServerLocal/object_images/create", "SQLServerLocal/object_files/create", "SQLServerLocal/activity_logs/create",
				"fry_int_logs/create-seller-contract-details", "ms_fleet/fleet-wfstatus"}) {
			assertTrue(called(servicesManager, operation), operation + " in " + servicesManager.calls);
		}
	}

	static String collectionOf(JsonNode result) throws Exception {
		String url = mapper.readTree(result.get("response").asText()).get(0).get("file_url").asText();
		// The collection id is the path segment right after /collections/:
		// .../collections/C1/items/9 gives C1.
		return url.split("/collections/")[1].split("/")[0];
	}

	@Test
	void aSecondUploadToTheSameObjectUsesItsCollections() throws Exception {
		// The same fleet id is used twice per controller, so the second upload must land in the
		// collection the first one got.
		String fleet = unique();
		for (String controller : new String[] {"com.et.ae.customControllers.DAMControllersV7", "com.et.ae.customControllers.DAMControllersV3_N_R"}) {
			JsonNode first = upload(FoundryHost.servicesManager(), controller, "CreateItems", "Fleet", fleet, "7", file("a.png", IMAGE, "Images", false));
			JsonNode second = upload(FoundryHost.servicesManager(), controller, "CreateItems", "Fleet", fleet, "7", file("b.png", IMAGE, "Images", false));
			assertEquals("Success", first.get("message").asText(), first.toString());
			assertEquals("Success", second.get("message").asText(), second.toString());
			assertEquals(collectionOf(first), collectionOf(second));
		}
	}

	@Test
	void anEmptyFileFailsAndIsLoggedAsAnError() throws Exception {
		ServicesManager servicesManager = FoundryHost.servicesManager();
		// An empty Base64 body is answered with 400, and that failure must also produce an
		// error_logs record.
		JsonNode result = upload(servicesManager, "com.et.ae.customControllers.DAMControllersV7", "CreateItems", "Customers", "OBJ-2", unique(), file("empty.txt", "", "notes", false));
		assertEquals("Fail", result.get("message").asText());
		JsonNode file = mapper.readTree(result.get("response").asText()).get(0);
		assertEquals("400", file.get("error_code").asText());
		assertEquals("Upload failed with response code: 400", file.get("error_message").asText());
		assertTrue(called(servicesManager, "SQLServerLocal/error_logs/create"), servicesManager.calls.toString());
	}

	@Test
	void createItemsDAMAnswersPerFile() throws Exception {
		JsonNode result = upload(FoundryHost.servicesManager(), "com.et.ae.customControllers.DAMControllersV7", "CreateItemsDAM", "Customers", "OBJ-3", unique(), file("n.txt", IMAGE, "notes", false));
		assertEquals("false", mapper.readTree(result.get("response").asText()).get(0).get("is_error").asText(), result.toString());
	}

	@Test
	void createItemsWithMernCredentialsOnlyWithASignedToken() throws Exception {
		// create_items_DAM also returns the credentials it fetched, as a JSON string.
		JsonNode result = upload(FoundryHost.servicesManager(), "com.et.ae.customControllers.DAMControllersV7", "create_items_DAM", "Customers", "OBJ-4", unique(), file("n.txt", IMAGE, "notes", false));
		assertEquals("{\"username\":\"dam.user\",\"password\":\"<PASSWORD>\"}", result.get("result_dam_credentials").asText());
		assertEquals("false", result.get("is_error").asText(), result.toString());

		// Reloads the server properties and swaps in a wrong ALWATANEYA_APP_SECRET_APP_2, so the
		// credential fetch must be refused with a 401.
		Properties properties = new Properties();
		try (FileReader reader = new FileReader("stubs/server.properties")) {
			properties.load(reader);
		}
		properties.setProperty("ALWATANEYA_APP_SECRET_APP_2", "not-the-secret");
		JsonNode refused = upload(new ServicesManager(properties, new JsonObject()), "com.et.ae.customControllers.DAMControllersV7", "create_items_DAM", "Customers", "OBJ-4", unique(), file("n.txt", IMAGE, "notes", false));
		assertTrue(refused.get("parent_error_message").asText().contains("401"), refused.toString());
	}

	@Test
	void getDAMItemsReadsBackWhatWasUploaded() throws Exception {
		String small = Base64.getEncoder().encodeToString("small".getBytes());
		JsonNode result = upload(FoundryHost.servicesManager(), "com.et.ae.customControllers.DAMControllersV7", "CreateItems", "Customers", "OBJ-5", unique(),
				file("car.png", IMAGE, "Images", false), file("s.txt", small, "notes", false));
		JsonNode files = mapper.readTree(result.get("response").asText());
		String answer = FoundryHost.call(FoundryHost.servicesManager(), "com.et.ae.customControllers.DAMControllersV7", "moduleName=GetDAMItems", "user_token=t",
				"file_details=[{\"file_name\":\"car.png\",\"file_url\":\"" + files.get(0).get("file_url").asText() + "\"},"
				+ "{\"file_name\":\"s.txt\",\"file_url\":\"" + files.get(1).get("file_url").asText() + "\"}]");
		String items = mapper.readTree(answer).get("dam_items").asText();
		assertTrue(items.contains("content_type=image/png"), items);
		// The image is matched only by its first 300 Base64 characters; the small file must be
		// followed by a comma, so its value matches in full.
		assertTrue(items.contains("base64=" + IMAGE.substring(0, 300) + ","), items);
		assertTrue(items.contains("base64=" + small + ","), items);
	}

	/**
	 * Redirects System.out while main runs and restores it in finally, so a throwing main does not
	 * leave later output going into the buffer.
	 */
	static String output(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		System.setOut(new PrintStream(captured, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return captured.toString().trim();
	}

	@Test
	void mainsRunAgainstTheDAM() {
		// The last line R_D prints must be this fixed id.
		assertTrue(output(() -> R_D.main(new String[0])).endsWith("\n1a9e1de3-59ef-4ffd-bb30-21cea33be027"));
		// The demo item lies on another host, so DAMServicesV7 reads nothing from it.
		String demo = output(() -> DAMServicesV7.main(new String[0]));
		assertTrue(demo.contains("cookies received: 1") && demo.endsWith("\n[]"), demo);
	}
}
