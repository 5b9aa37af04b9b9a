/*
 * Exercises the transfer-ownership REST endpoints over HTTP. Each test sends a request through the
 * inherited call helper, by way of to and ok, then checks the status code and the JSON body.
 * Request bodies come from requests, which wraps plain strings into a "requests" array, or from
 * BO, which names one business object. results turns the "results" array into sorted key=value
 * maps for one physicalId, so a whole group of entries compares as one string. The last test calls
 * the response builders directly, with no server involved.
 */
package com.lanvebex.collaborative.rest.services.v1;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.lanvebex.RestTestBase;

import jakarta.ws.rs.core.Response;

class CollabBaseServicesTest extends RestTestBase {
	/**
	 * BO lacks the closing brace of its outer object, so callers must append either "}" alone or a
	 * tail such as ",\"requests\":[]}" before sending it.
	 */
	private static final String P1 = "AAAA0000000000000000000000000001", P3 = "AAAA0000000000000000000000000003",
			A5 = "AAAA00000000000000000000000000A5", BO = "{\"businessObject\":[{\"objectID\":\"" + P1 + "\"}]";

	/**
	 * path may carry a query string, which is passed on unchanged after the transferOwnership base
	 * path.
	 */
	private static HttpResponse<String> to(String method, String path, String user, String sc, String body) throws Exception {
		return call(method, "/resources/v1/collabServices/base/transferOwnership/" + path, user, sc, body);
	}

	/**
	 * Sends no SecurityContext header. Unless the status is 200 it fails the test, with the
	 * response body as the message, and otherwise it parses the body as a JSON object.
	 */
	private static JSONObject ok(String method, String path, String user, String body) throws Exception {
		HttpResponse<String> response = to(method, path, user, null, body);
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body());
	}

	/**
	 * The values are joined with "," inside quotes and are not escaped, so requests("a","b") gives
	 * {"requests":["a","b"]}. A call with no values gives one empty string, [""].
	 */
	private static String requests(String... values) {
		return "{\"requests\":[\"" + String.join("\",\"", values) + "\"]}";
	}

	/** The "results" entries as one line each, without physicalId, for the given id. */
	private static String results(JSONObject result, String id) {
		StringBuilder out = new StringBuilder();
		for (Object entry : result.getJSONArray("results")) {
			// Each entry is copied into a TreeMap so its keys print in sorted order. Removing
			// physicalId both tests the id and drops it from the printed map: {physicalId=P1,
			// CSTransferFlag=true} appends "{CSTransferFlag=true};". An id that matches no entry
			// gives "".
			Map<String, Object> js = new TreeMap<>(((JSONObject) entry).toMap());
			if (id.equals(js.remove("physicalId"))) {
				out.append(js).append(';');
			}
		}
		return out.toString();
	}

	@Test
	void canUserChangePOVFlagsEachObject() throws Exception {
		JSONObject result = ok("PUT", "canUserChangePOV", "jdoe", requests(P1, P3));
		// For each object there are four entries in array order: three transfer flags, then the
		// entry holding ErrorList and LifecycleCheckCommand.
		assertEquals("{CSTransferFlag=true};{OrgTransferFlag=true};{RespTransferFlag=true};"
				+ "{ErrorList=success, LifecycleCheckCommand=true};", results(result, P1));
		// For P3 only the last entry is checked, and it must name the reservation.
		assertTrue(results(result, P3).endsWith("{ErrorList=Object prd-0003 is reserved by asmith., LifecycleCheckCommand=true};"));
	}

	@Test
	void cseOnlyForACollabSpaceOutsideTeam() throws Exception {
		// Index 3 is the fourth entry for P1, the same entry that holds ErrorList in the test
		// above; for this caller it also carries CSE=true.
		assertEquals(true, ok("PUT", "canUserChangePOV", "pparam", requests(P1)).getJSONArray("results").getJSONObject(3).getBoolean("CSE"));
	}

	@Test
	void preCheckValidatesTheTargetTriple() throws Exception {
		// The first three request values are the target user, project and organization, and the
		// values after them are object ids.
		JSONObject result = ok("PUT", "transferOwnershipPreCheck", "jdoe", requests("asmith", "ProjectAlpha", "CompanyA", P1, P3));
		assertEquals("{TransferFlag=true};{ErrorList=success, VALIDTRIPLE=true, org=CompanyA, project=ProjectAlpha, user=asmith};",
				results(result, P1));
		assertTrue(results(result, P3).startsWith("{TransferFlag=false};{ErrorList=Object prd-0003 is reserved by asmith."));
	}

	@Test
	void preCheckTakesBlanksFromTheObjectOrItsOwner() throws Exception {
		// The service fills in blanks in the triple before it validates it. A blank user becomes
		// the caller, as the second and third cases show. Of these three cases, only the second is
		// expected to form a valid triple.
		assertEquals("bmartin ProjectBeta CompanyA false", triple("bmartin", "ProjectBeta", ""));
		assertEquals("jdoe ProjectBeta CompanyA true", triple("", "ProjectBeta", ""));
		assertEquals("jdoe ProjectAlpha CompanyB false", triple("", "", "CompanyB"));
	}

	private static String triple(String user, String project, String org) throws Exception {
		// Entry 1 is the second result entry for P1, the one that holds user, project, org and
		// VALIDTRIPLE in the test above.
		JSONObject js = ok("PUT", "transferOwnershipPreCheck", "jdoe", requests(user, project, org, P1)).getJSONArray("results").getJSONObject(1);
		return js.get("user") + " " + js.get("project") + " " + js.get("org") + " " + js.get("VALIDTRIPLE");
	}

	@Test
	void userQueryListsMatchingPersonsOrganizationsAndCollabSpaces() throws Exception {
		// The path names the categories to search, and each category has its own wildcard
		// parameter. In the expected array, persons come first, then organizations, then
		// collaborative spaces.
		similar("[{person:{personFullName:'John Doe',personID:jdoe,personLastName:Doe,personFirstName:John}},"
				+ "{person:{personFullName:'Bob Martin',personID:bmartin,personLastName:Martin,personFirstName:Bob}},"
				+ "{organization:{orgTitle:'Company B',orgID:CompanyB}},{collabSpace:{collabSpaceTitle:'Project Beta',collabSpaceID:ProjectBeta}}]",
				ok("PUT", "canUserChangePOV_ChecksWithUserQuery/user,org,collabspace?user=*o*&org=*B&collabSpace=*beta", "jdoe",
						BO + ",\"requests\":[]}").getJSONArray("owner"));
	}

	private static void similar(String expected, JSONArray actual) {
		// similar compares array elements in order but object keys in any order. The expected text
		// uses unquoted keys and single quotes, which JSONArray parses. The actual array serves as
		// the failure message.
		assertTrue(new JSONArray(expected).similar(actual), actual.toString());
	}

	@Test
	void ownerListsActivePersonsByNameFirstOrLastName() throws Exception {
		// This endpoint returns person ids with a _PRJ suffix, while the user query above returns
		// them without it.
		similar("[{person:{personID:jdoe_PRJ,personFullName:'John Doe',personFirstName:John,personLastName:Doe}},"
				+ "{person:{personID:asmith_PRJ,personFullName:'Alice Smith',personFirstName:Alice,personLastName:Smith}}]",
				ok("POST", "owner?pattern=*h*&limit=10", "jdoe", BO + "}").getJSONArray("owner"));
	}

	@Test
	void ownerPatternRules() throws Exception {
		// A pattern with a space, sent as %20, matches first and last name together. A missing
		// pattern, or one made only of wildcards, is answered with 400.
		assertEquals("bmartin_PRJ", ok("POST", "owner?pattern=bob%20mar*&limit=10", "jdoe", BO + "}").getJSONArray("owner")
				.getJSONObject(0).getJSONObject("person").get("personID"));
		assertEquals(400, to("POST", "owner?limit=10", "jdoe", null, BO + "}").statusCode());
		assertEquals(400, to("POST", "owner?pattern=**&limit=10", "jdoe", null, BO + "}").statusCode());
	}

	@Test
	void checkDataGivesUserContextsAndObjectData() throws Exception {
		JSONObject data = ok("PUT", "checkData", "jdoe", requests(A5)).getJSONObject("data");
		assertEquals("jdoe [ctx::VPLMProjectLeader.CompanyA.ProjectAlpha, ctx::VPLMCreator.CompanyA.ProjectBeta]",
				data.get("currentUser") + " " + data.getJSONArray("currentUserSecurityContext").toList());
		JSONObject a5 = data.getJSONObject(A5);
		assertEquals("Pedal shape jdoe TRUE TRUE", a5.get("name") + " " + a5.get("owner") + " " + a5.get("V_isMandatory") + " " + a5.get("V_isOnceInstantiable"));
	}

	@Test
	void noOrBadCredentialsAreRefused() throws Exception {
		// null sends no Authorization header, and "nobody" sends credentials that fail. Both
		// canUserChangePOV variants answer 500, while the other three endpoints answer 401.
		for (String user : new String[] { null, "nobody" }) {
			assertEquals(500, to("PUT", "canUserChangePOV", user, null, requests(P1)).statusCode());
			assertEquals(500, to("PUT", "canUserChangePOV_ChecksWithUserQuery/org?org=*", user, null, BO + "}").statusCode());
			assertEquals(401, to("PUT", "transferOwnershipPreCheck", user, null, requests("", "", "", P1)).statusCode());
			assertEquals(401, to("POST", "owner?pattern=a*&limit=10", user, null, BO + "}").statusCode());
			assertEquals(401, to("PUT", "checkData", user, null, requests(P1)).statusCode());
		}
	}

	@Test
	void aSecurityContextTheUserDoesNotHoldIsRefused() throws Exception {
		String sc = "ctx::VPLMCreator.CompanyB.ProjectBeta";
		// The credentials are valid, but the named security context is one the user does not hold.
		// canUserChangePOV reports this as 500 with that message, while checkData answers 401.
		HttpResponse<String> response = to("PUT", "canUserChangePOV", "bmartin", sc, requests(P1));
		assertEquals(500, response.statusCode());
		assertTrue(response.body().contains("does not hold the security context"), response.body());
		assertEquals(401, to("PUT", "checkData", "bmartin", sc, requests(P1)).statusCode());
	}

	@Test
	void unknownObjectId() throws Exception {
		HttpResponse<String> response = to("PUT", "checkData", "jdoe", null, requests("NOPE"));
		// Each endpoint handles an unknown id in its own way. checkData answers 500 with status
		// "error", owner returns a fixed failure body, and canUserChangePOV still answers 200 but
		// reports the id in ErrorList.
		assertEquals(500, response.statusCode());
		assertEquals("error", new JSONObject(response.body()).get("status"));
		assertEquals("{\"success\":false,\"error\":\"error\"}", to("POST", "owner?pattern=a*&limit=10", "jdoe", null,
				"{\"businessObject\":[{\"objectID\":\"NOPE\"}]}").body());
		// The regex removes the three false flag entries and the lifecycle field, so only the
		// error text is compared.
		assertEquals("{ErrorList=Object NOPE does not exist.};", results(ok("PUT", "canUserChangePOV", "jdoe", requests("NOPE")), "NOPE")
				.replaceAll("\\{\\w+TransferFlag=false\\};|, LifecycleCheckCommand=true", ""));
	}

	@Test
	void cacheHeadersAnd418OnFailure() {
		Response cached = ENOCollabBaseServices.buildResponseWithCache(true, "{}", 60);
		assertEquals("200 max-age=60", cached.getStatus() + " " + cached.getHeaderString("Cache-Control"));
		Response failed = ENOCollabBaseServices.buildResponseWithCache(false, "{}", 60);
		assertEquals("418 max-age=0, no-cache, no-store, must-revalidate no-cache", failed.getStatus() + " "
				+ failed.getHeaderString("Cache-Control") + " " + failed.getHeaderString("Pragma"));
		assertEquals("max-age=0, no-cache, no-store, must-revalidate",
				ENOCollabBaseServices.buildResponseWithNoCache(true, "{}").getHeaderString("Cache-Control"));
	}
}
