/*
 * Covers the failure and edge paths of the owner transfer: a failing object, refused input,
 * connection-only transfers, members changed through their branches, left-out parts, and the error
 * reports of the CAA and Xtended variants. It then checks the restriction and comparison rules.
 * transfer wraps updateOwner with default options and the physicalid and current selects. Each
 * test checks the per-id response map and, through holder, whether the stored records changed.
 */
package com.lanvebex.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.basicServicesClasses.SubResponse;
import com.lanvebex.basicServicesClasses.TOSImplementationServices;
import com.lanvebex.basicServicesClasses.TOSServiceImplementation;
import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.basicServicesClasses.modelers.DefaultModelerExpand;
import com.lanvebex.collaborative.TOSClassFactory;
import com.lanvebex.collaborative.TOSClasses.TransferServices;
import com.lanvebex.collaborative.TransferOptions;
import com.matrixone.apps.domain.DomainObject;

import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import matrix.db.StandinDb;

/** The rules and error paths under the transfer jobs. */
class TransferRulesTest extends TransferTestBase {
	/**
	 * MEMBER has a cid: prefix, and its owner data is read and written on BRANCH, as
	 * memberIsModifiedThroughItsBranch shows. CONNECTION is read through StandinDb.connection, not
	 * bus.
	 */
	static final String FORK = "AAAA00000000000000000000000000B1", MANDATORY = "AAAA00000000000000000000000000A5",
			MEMBER = "cid:AAAA0000000000000000000000000010", BRANCH = "BBBB0000000000000000000000000001",
			CONNECTION = "CCCC0000000000000000000000000001";

	Map<String, SubResponse> transfer(List<String> ids, String owner) throws Exception {
		return TOSServiceImplementation.updateOwner(context, ids, owner(owner), list("physicalid", "current"),
				TOSClassFactory.createTransferOptions(), false);
	}

	@Test
	void failingObjectAbortsAndEveryIdReportsItsError() throws Exception {
		// completion adds the reserved object connected from the fork; its modification fails
		Map<String, SubResponse> responses = transfer(list(FORK), "{'person':{'personID':'bmartin'},'comment':'c'}");
		// Every id in the run gets a response, including RESERVED. FORK's response has status 500
		// and the same errors as RESERVED's.
		JsonObject fork = responses.get(FORK).getBody().asJsonObject();
		JsonObject reserved = responses.get(RESERVED).getBody().asJsonObject();
		assertEquals(Response.Status.INTERNAL_SERVER_ERROR, responses.get(FORK).getStatus());
		assertEquals(FORK, fork.getString("physicalid"));
		assertEquals(reserved.get("errors"), fork.get("errors"));
		assertTrue(reserved.toString().contains("reserved by asmith"), reserved.toString());
		// Nothing is written: FORK keeps its holder and gets no history entry, so the whole run
		// was rolled back.
		assertEquals("jdoe|CompanyA|ProjectAlpha", holder(FORK));
		assertTrue(StandinDb.get().bus(FORK).getJSONArray("history").isEmpty());
	}

	@Test
	void businessLogicRefusalChangesNothing() throws Exception {
		// When a check refuses the request, only the refused id gets a response. P2 gets none and
		// keeps its owner, and no transaction is left open.
		Map<String, SubResponse> responses = transfer(list(P2, RESERVED), "{'person':{'personID':'bmartin'}}");
		assertTrue(responses.get(RESERVED).getBody().toString().contains("reserved by asmith"), responses.toString());
		assertNull(responses.get(P2));
		assertFalse(context.isTransactionActive());
		assertEquals("jdoe|CompanyA|ProjectAlpha", holder(P2));
	}

	@Test
	void connectionsAloneAreTransferredAndTheUserIsGivenBack() throws Exception {
		// no business object gives no owner to compare with, so the transfer is forced as admin
		Map<String, SubResponse> responses = transfer(list(CONNECTION), "{'person':{'personID':'asmith'}}");
		// After the run, the context reports the caller as its user again.
		assertEquals(Response.Status.OK, responses.get(CONNECTION).getStatus());
		assertEquals("asmith", StandinDb.get().connection(CONNECTION).getString("owner"));
		assertEquals("jdoe", context.getUser());
	}

	@Test
	void prefetchedMemberOtherThanASystemModelIsRefused() throws Exception {
		// This overload takes objects already fetched, keyed by id. A member among them is refused
		// with a message, and its branch stays unchanged.
		HashMap<String, UObjectWithSelect> objects = new HashMap<>();
		objects.put(MEMBER, new UObjectWithSelect(new DomainObject(MEMBER)));
		Map<String, SubResponse> responses = TOSServiceImplementation.updateOwner(context, list(MEMBER), objects,
				owner("{'person':{'personID':'asmith'}}"), list("physicalid"), TOSClassFactory.createTransferOptions(), false);
		assertTrue(responses.get(MEMBER).getBody().toString().contains("not supported for this member"), responses.toString());
		assertEquals("jdoe|CompanyA|ProjectAlpha", holder(BRANCH));
		assertFalse(context.isTransactionActive());
	}

	@Test
	void completionAddedIdsAreTransferred() throws Exception {
		List<String> ids = list(P1);
		Map<String, SubResponse> responses = transfer(ids, "{'organization':{'orgID':'CompanyB'}}");
		assertEquals(List.of(P1, P2), ids);
		assertEquals(Response.Status.OK, responses.get(P2).getStatus());
		assertEquals("jdoe|CompanyB|ProjectAlpha", holder(P2));
	}

	@Test
	void memberIsModifiedThroughItsBranch() throws Exception {
		// Marking the branch FROZEN shows that the member's response reports the current state of
		// its branch.
		StandinDb.get().branch(BRANCH).put("current", "FROZEN");
		JsonObject body = transfer(list(MEMBER), "{'person':{'personID':'asmith'}}").get(MEMBER).getBody().asJsonObject();
		assertEquals(MEMBER + "|FROZEN", body.getString("physicalid") + "|" + body.getString("current"));
		// The branch takes the new owner, while the member's own record keeps the old one.
		assertEquals("asmith|CompanyA|ProjectAlpha", holder(BRANCH));
		assertEquals("jdoe|CompanyA|ProjectAlpha", holder(MEMBER));
	}

	@Test
	void mandatoryOnceInstantiablePartsAreLeftOut() throws Exception {
		// Sent with other ids, MANDATORY gets no response and the others are transferred. Sent
		// alone, it is reported with error code 6000005 and left unchanged.
		Map<String, SubResponse> responses = transfer(list(P2, MANDATORY), "{'person':{'personID':'asmith'}}");
		assertNull(responses.get(MANDATORY));
		assertEquals("asmith", holder(P2).split("\\|")[0]);
		JsonObject alone = transfer(list(MANDATORY), "{'person':{'personID':'asmith'}}").get(MANDATORY).getBody().asJsonObject();
		assertEquals("6000005", alone.getJsonArray("errors").getJsonObject(0).getString("code"));
		assertEquals("jdoe|CompanyA|ProjectAlpha", holder(MANDATORY));
	}

	@Test
	void caaReportsInvalidIdsAndFailuresWithCode52() throws Exception {
		// An invalid id stops the whole call. Only that id is reported, and the valid P1 is not
		// transferred.
		Map<String, JsonObject> report = TOSServiceImplementation.updateOwner_CAA(context, list(P1, "nope"), "asmith", "", "",
				list("physicalid"));
		assertEquals(List.of("nope"), List.copyOf(report.keySet()));
		assertEquals("Invalid phyical id.", report.get("nope").getJsonObject("errorReport").getString("errorMessage"));
		assertEquals("jdoe|CompanyA|ProjectAlpha", holder(P1));
		// An unknown target user gives Status 400 and error code 52 for the id, with a message
		// naming the user.
		JsonObject failed = TOSServiceImplementation.updateOwner_CAA(context, list(P2), "nobody", "", "", list("physicalid")).get(P2);
		assertEquals(400, failed.getInt("Status"));
		assertEquals(52, failed.getJsonObject("errorReport").getInt("errorCode"));
		assertTrue(failed.toString().contains("'nobody' does not exist"));
	}

	@Test
	void xtendedAnswersFalseWhenAModificationFails() throws Exception {
		// A failed modification, here to an unknown user, is reported as false rather than as an
		// exception.
		assertFalse(TOSImplementationServices.updateOwner_Xtended(context, list(P2), "nobody", "", "", null));
	}

	@Test
	void restrictionRules() throws Exception {
		TransferOptions options = query("{'options':{'restrictions':[{'type':'owner','value':'asmith'},"
				+ "{'type':'owner','value':'jdoe_PRJ'},{'type':'owner','value':'other'},{'type':'family','value':'x'},"
				+ "{'type':'project','value':'ProjectAlpha'},{'type':'organization','value':'CompanyA'}]}}").getOptions();
		// The expected results fit any-of among owner values and all-of across owner, project and
		// organization. Owner jdoe matches the value jdoe_PRJ, and the family restriction does not
		// change this three-string form.
		assertTrue(DefaultModelerExpand.isObjectToTransfer(context, options, "jdoe", "CompanyA", "ProjectAlpha"));
		assertFalse(DefaultModelerExpand.isObjectToTransfer(context, options, "jdoe", "CompanyA", "ProjectBeta"));
		assertFalse(DefaultModelerExpand.isObjectToTransfer(context, options, "jdoe", "CompanyB", "ProjectAlpha"));
		assertFalse(DefaultModelerExpand.isObjectToTransfer(context, options, "bmartin", "CompanyA", "ProjectAlpha"));
		// Default options admit any triple.
		assertTrue(DefaultModelerExpand.isObjectToTransfer(context, TOSClassFactory.createTransferOptions(), "x", "y", "z"));
		TransferOptions reversed = query("{'options':{'restrictions':[{'type':'owner','value':'jdoe_PRJ'},"
				+ "{'type':'owner','value':'asmith'}]}}").getOptions();
		TransferOptions inOrder = query("{'options':{'restrictions':[{'type':'owner','value':'asmith'},"
				+ "{'type':'owner','value':'jdoe_PRJ'}]}}").getOptions();
		// Restriction order counts in the comparison, and null never equals options that are set.
		assertFalse(TransferServices.isSameTransferOptions(reversed, inOrder));
		assertFalse(TransferServices.isSameTransferOptions(reversed, null));
		// An owner with an empty person equals one with no person, but a comment alone makes two
		// owners differ.
		assertTrue(TransferServices.isSameOwner(owner("{}"), owner("{'person':{}}")));
		assertFalse(TransferServices.isSameOwner(owner("{'comment':'a'}"), owner("{}")));
	}
}
