/*
 * Tests the access-rights REST endpoints over HTTP through ar, which requires status 200 and
 * parses the body. ids builds a "requests" array of plain id strings, and typed builds
 * objectID/type objects from alternating arguments. lists reduces a validation result to its valid
 * and invalid id lists, so each outcome compares as one string. Most tests check which ids an
 * endpoint accepts, adds or rejects for a given user.
 */
package com.lanvebex.enovia.accessRightServices;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.lanvebex.RestTestBase;

class AccessRightServicesTest extends RestTestBase {
	/**
	 * Unlike the other ids, CID carries a cid: prefix. The tests expect it to be kept in valid
	 * lists and described as a member with owner and branch-like Revision fields.
	 */
	private static final String P1 = "AAAA0000000000000000000000000001", P2 = "AAAA0000000000000000000000000002",
			CID = "cid:AAAA0000000000000000000000000010", A4 = "AAAA00000000000000000000000000A4",
			A5 = "AAAA00000000000000000000000000A5", CO = "AAAA00000000000000000000000000C1",
			MINOR_CO = "AAAA00000000000000000000000000C2", ROUTE = "AAAA00000000000000000000000000C3";

	private static JSONObject ar(String method, String path, String user, String body) throws Exception {
		HttpResponse<String> response = call(method, "/resources/accessRightServices/ar/" + path, user, null, body);
		assertEquals(200, response.statusCode(), response.body());
		return new JSONObject(response.body());
	}

	private static String ids(String... ids) {
		return "{\"requests\":[\"" + String.join("\",\"", ids) + "\"]}";
	}

	private static String typed(String... idTypePairs) {
		JSONArray requests = new JSONArray();
		// Arguments are read in pairs, stepping by two: typed(P1, "VPMReference") gives
		// {"requests":[{"objectID":P1,"type":"VPMReference"}]}. An odd count throws
		// ArrayIndexOutOfBoundsException when it reads the missing type.
		for (int i = 0; i < idTypePairs.length; i += 2) {
			requests.put(new JSONObject().put("objectID", idTypePairs[i]).put("type", idTypePairs[i + 1]));
		}
		return new JSONObject().put("requests", requests).toString();
	}

	/** The lists of a result, or of the first of its "results", as "valid=[..] invalid=[..]". */
	private static String lists(JSONObject result) {
		// Endpoints answer either with a "results" array, whose first entry is used, or with the
		// lists at top level. A missing list comes back from optJSONArray as null and is printed
		// as "null".
		result = result.has("results") ? result.getJSONArray("results").getJSONObject(0) : result;
		return "valid=" + result.optJSONArray("validList") + " invalid=" + result.optJSONArray("invalidList");
	}

	@Test
	void aggregatedItemsAreTheMandatoryOnceInstantiableOnesNotAlreadySelected() throws Exception {
		// Here "results" is an object, not an array. A4 with P1 yields one aggregated item, A5,
		// pointing back to A4 through relatedSelectedObj. Selecting A5 as well leaves none.
		JSONArray items = ar("PUT", "getAggrList", "jdoe", ids(A4, P1)).getJSONObject("results").getJSONArray("aggrItems");
		assertEquals("1 " + A5 + " of " + A4, items.length() + " " + items.getJSONObject(0).getString("physicalId") + " of "
				+ items.getJSONObject(0).getString("relatedSelectedObj"));
		assertEquals(0, ar("PUT", "getAggrList", "jdoe", ids(A4, A5)).getJSONObject("results").getJSONArray("aggrItems").length());
	}

	@Test
	void completedDataAddsConnectedObjectsAndPassesMembers() throws Exception {
		// P2 was not requested: completion adds it right after P1, and CID is passed through
		// unchanged.
		assertEquals("valid=[\"" + P1 + "\",\"" + P2 + "\",\"" + CID + "\"] invalid=[]",
				lists(ar("POST", "getCompletedData", "jdoe", ids(P1, CID))));
	}

	@Test
	void completionPartialResultListsBoth() throws Exception {
		// An unknown id goes to the invalid list without stopping completion of the other ids.
		assertEquals("valid=[\"" + P1 + "\",\"" + P2 + "\",\"" + CID + "\"] invalid=[\"NOSUCHID\"]",
				lists(ar("POST", "getCompletedData", "jdoe", ids(P1, "NOSUCHID", CID))));
	}

	@Test
	void privateProjectListGivesTitles() throws Exception {
		assertEquals("[\"Project Beta\"]",
				ar("GET", "getPrivateProjectList", "jdoe", null).getJSONObject("PrivateProjects").getJSONArray("PrivateProjectList").toString());
	}

	@Test
	void commandAvailabilityFollowsTheCommandUsers() throws Exception {
		// The same GET gives true for one user and false for another, so the answer depends on the
		// caller.
		assertEquals(true, ar("GET", "getExpressions", "jdoe", null).getBoolean("CommandAvailability"));
		assertEquals(false, ar("GET", "getExpressions", "pparam", null).getBoolean("CommandAvailability"));
	}

	@Test
	void attributesForAccessRightsOfObjectsAndMembers() throws Exception {
		JSONObject response = ar("POST", "getAttributesForAccessRights", "jdoe", ids(P1, CID));
		// Results follow request order: entry 0 describes P1 and entry 1 the member CID.
		JSONObject part = response.getJSONArray("results").getJSONObject(0), member = response.getJSONArray("results").getJSONObject(1);
		assertEquals("Bike|Company A|Project Alpha|John Doe|A|3D Part|/snresources/images/icons/small/I_3DPart.png|false",
				String.join("|", part.getString("name"), part.getString("orgTitle"), part.getString("collabSpaceTitle"),
						part.getString("responsibleName"), part.getString("Revision"), part.getString("typeDisplayName"),
						part.getString("typeIcon"), String.valueOf(part.getBoolean("isPortConnection"))));
		assertEquals("Saddle|jdoe|John Doe|main|/snresources/images/icons/small/I_VPMReference.png",
				String.join("|", member.getString("name"), member.getString("owner"), member.getString("responsibleName"),
						member.getString("Revision"), member.getString("typeIcon")));
		// completionData carries its own lists. Here they hold no ids added by completion, unlike
		// getCompletedData for the same ids.
		assertEquals("valid=[\"" + P1 + "\",\"" + CID + "\"] invalid=[]", lists(response.getJSONObject("completionData")));
	}

	@Test
	void typeSupportedToCommand() throws Exception {
		JSONObject response = ar("POST", "isTypeSupportedToCommand", "jdoe", typed(P1, "VPMReference"));
		assertEquals("valid=[\"" + P1 + "\"] invalid=[] true",
				lists(response) + " " + response.getBoolean("CommandAvailability"));
	}

	@Test
	void blockedTypeByKind() throws Exception {
		// Each pair is an id and the type sent with it, which may be empty. An empty type on a
		// blocked object, or an unknown id, is rejected just like an id typed as a Change Order.
		// The type string serves as the failure message.
		for (String[] blocked : new String[][] { { CO, "Change Order" }, { MINOR_CO, "Minor Change Order" }, { MINOR_CO, "" },
				{ "NOSUCHID", "" } }) {
			assertEquals("valid=[] invalid=[\"" + blocked[0] + "\"]", lists(ar("POST", "isTypeSupportedToCommand", "jdoe",
					typed(blocked))), blocked[1]);
		}
	}

	@Test
	void mixedValidAndBlockedInput() throws Exception {
		// In isTypeSupportedToCommand, one blocked id empties the valid list for the whole
		// request. getAttributesForAccessRights instead keeps the valid id and lists only the
		// blocked one as invalid.
		assertEquals("valid=[] invalid=[\"" + ROUTE + "\"]", lists(ar("POST", "isTypeSupportedToCommand", "jdoe",
				typed(P1, "VPMReference", ROUTE, "Route"))));
		assertEquals("valid=[\"" + P1 + "\"] invalid=[\"" + CO + "\"]",
				lists(ar("POST", "getAttributesForAccessRights", "jdoe", ids(P1, CO)).getJSONObject("completionData")));
	}

	@Test
	void shareCheckerAcceptsTheOwner() throws Exception {
		assertEquals("[]", shareRefused("jdoe"));
	}

	@Test
	void shareRefusedForNonOwnerWithoutTheRole() throws Exception {
		// Of the two non-owners, only one is refused P1, and CID is listed as invalid for neither.
		assertEquals("[\"" + P1 + "\"]", shareRefused("bmartin"));
		assertEquals("[]", shareRefused("asmith"));
	}

	private static String shareRefused(String user) throws Exception {
		// Sends P1 and CID with empty types and returns the first result's invalid list as JSON
		// text.
		return ar("POST", "shareChecker", user, typed(P1, "", CID, "")).getJSONArray("results").getJSONObject(0)
				.getJSONArray("invalidList").toString();
	}
}
