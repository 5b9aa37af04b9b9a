/*
 * Calls the transfer library's Java entry points directly, using the signed-in Context from
 * TransferTestBase. Each test checks the returned reports and then the stored records, through
 * holder and StandinDb. The update methods take the new owner either as an Owner object or as
 * user, project and organization strings. The factory tests parse request JSON into TransferQuery
 * objects and build response JSON back, and the last test runs the example program on a request
 * file.
 */
package com.lanvebex.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanvebex.TransferExample;
import com.lanvebex.basicServicesClasses.SubResponse;
import com.lanvebex.basicServicesClasses.TOSImplementationServices;
import com.lanvebex.basicServicesClasses.TOSServiceImplementation;
import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.basicServicesClasses.modelers.DefaultModelerExpand;
import com.lanvebex.collaborative.ClassforTransfer;
import com.lanvebex.collaborative.ElementForTransfer;
import com.lanvebex.collaborative.TOSClassFactory;
import com.lanvebex.collaborative.TOSClasses.TransferServices;
import com.lanvebex.collaborative.TransferQuery;
import com.matrixone.apps.domain.DomainObject;

import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;

import matrix.db.Context;
import matrix.db.StandinDb;

/** One test per public job of the transfer library, and the example that joins them. */
class TransferJobsTest extends TransferTestBase {

	@Test
	void updateOwnerTransfersWithHistoryAndSelects() throws Exception {
		// json turns every ' into ", so \' becomes an escaped quote and the comment arrives as say
		// "hi". The history assertion below expects it stored without those quotes.
		Map<String, SubResponse> responses = TOSServiceImplementation.updateOwner(context, list(P1, P2),
				owner("{'person':{'personID':'asmith'},'organization':{'orgID':'CompanyB'},"
						+ "'collabSpace':{'collabSpaceID':'ProjectBeta'},'comment':'say \\'hi\\''}"),
				list("physicalid", "type", "current"), TOSClassFactory.createTransferOptions(), false);
		// P2 was never requested, yet it has a response because completion added it. Its body
		// holds url and cestamp next to the three requested selects.
		JsonObject body = responses.get(P2).getBody().asJsonObject();
		assertEquals(Response.Status.OK, responses.get(P1).getStatus());
		assertEquals("model/bus/" + P2 + "|" + P2 + "|VPMReference|IN_WORK", body.getString("url") + "|"
				+ body.getString("physicalid") + "|" + body.getString("type") + "|" + body.getString("current"));
		// The returned cestamp must equal the value stored after the transfer.
		assertEquals(StandinDb.get().bus(P2).getString("cestamp"), body.getString("cestamp"));
		assertEquals("asmith|CompanyB|ProjectBeta", holder(P1));
		assertEquals("say hi", StandinDb.get().bus(P2).getJSONArray("history").getJSONObject(0).getString("comment"));
		// No transaction is left open once updateOwner returns.
		assertFalse(context.isTransactionActive());
	}

	@Test
	void updateOwnerCaaReportsEachId() throws Exception {
		// Only the project is given. The expected holder keeps the current owner and organization
		// and takes the new project, and the report has one entry per id.
		Map<String, JsonObject> report = TOSServiceImplementation.updateOwner_CAA(context, list(P2), "", "ProjectBeta", "",
				list("physicalid"));
		assertEquals(200, report.get(P2).getInt("Status"));
		assertEquals("jdoe|CompanyA|ProjectBeta", holder(P2));
	}

	@Test
	void updateOwnerXtendedTakesBlanksFromTheContextAndAppendsCompletion() throws Exception {
		// Reconnects with a named security context. The expected holder takes its organization and
		// project from that context, since both arguments below are blank.
		context = Context.connect("jdoe", "jdoe123", "ctx::VPLMCreator.CompanyA.ProjectBeta");
		List<String> ids = list(P1);
		Map<String, List<String>> related = new HashMap<>();
		// The test commits by itself before reading the stored records.
		assertTrue(TOSImplementationServices.updateOwner_Xtended(context, ids, "asmith", "", "", related));
		context.commit();
		// The ids list is changed in place: completion appends P2, and related maps P1 to the ids
		// it brought in.
		assertEquals(List.of(P1, P2), ids);
		assertTrue(related.get(P1).contains(P2));
		assertEquals("asmith|CompanyA|ProjectBeta", holder(P2));
	}

	@Test
	void factoryReadsRequestsAndWritesResults() throws Exception {
		TransferQuery query = query("{'owner':{'person':{'personID':'asmith'}},'options':{'expandAll':true,"
				+ "'restrictions':[{'type':'owner','value':'jdoe'}]},'tosBusinessObject':[{'id':'" + P1 + "'},{'id':'" + P2 + "'}]}");
		// another request read on another thread in between keeps its own ids
		ExecutorService other = Executors.newSingleThreadExecutor();
		other.submit(() -> TOSClassFactory.getIdsfromTOS(context, query("{'tosBusinessObject':[{'id':'" + RESERVED + "'}]}"))).get();
		other.shutdown();
		TOSClassFactory.getIdsfromTOS(context, query);
		// physicalidsToTransfer is read through get() on this thread after the call above, and it
		// lists the ids in request order.
		assertEquals(List.of(P1, P2), TOSClassFactory.physicalidsToTransfer.get());
		assertEquals("asmith", query.getOwner().getPerson().getPersonID());
		assertTrue(query.getOptions().isExpandAll());
		assertEquals("jdoe", query.getOptions().getRestrictions().get(0).getValue());
		ClassforTransfer result = new ClassforTransfer();
		result.getResults().add(new ElementForTransfer());
		// An empty result element, with succeed left false, still serializes, and typeElem comes
		// out as an empty array.
		assertEquals("{\"succeed\":false,\"results\":[{\"typeElem\":[]}]}",
				TOSClassFactory.createClassForTransfer(result).build().toString());
	}

	@Test
	void restrictionsAndComparisons() throws Exception {
		TransferQuery query = query("{'owner':{'person':{'personID':'asmith'}},'options':{'restrictions':[{'type':'owner','value':'jdoe'}]}}");
		// An owner restriction admits P1 but not RESERVED, because their stored owners differ.
		assertTrue(DefaultModelerExpand.isObjectToTransfer(context, query.getOptions(), new UObjectWithSelect(new DomainObject(P1))));
		assertFalse(DefaultModelerExpand.isObjectToTransfer(context, query.getOptions(), new UObjectWithSelect(new DomainObject(RESERVED))));
		TransferQuery same = query("{'owner':{'person':{'personID':'asmith'}},'options':{'restrictions':[{'type':'owner','value':'jdoe'}]}}");
		assertTrue(TransferServices.isSameTransferOptions(query.getOptions(), same.getOptions()));
		// Factory default options do not equal options that carry a restriction.
		assertFalse(TransferServices.isSameTransferOptions(query.getOptions(), TOSClassFactory.createTransferOptions()));
		assertTrue(TransferServices.isSameOwner(query.getOwner(), same.getOwner()));
		assertFalse(TransferServices.isSameOwner(query.getOwner(), owner("{'person':{'personID':'bmartin'}}")));
	}

	@Test
	void exampleTransfersTheSampleRequest() throws Exception {
		// The arguments are the request file, the user and the password. Afterwards both P1 and P2
		// hold the new owner, organization and project.
		TransferExample.main(new String[] { "examples/transfer-request.json", "jdoe", "jdoe123" });
		assertEquals("asmith|CompanyB|ProjectBeta", holder(P1));
		assertEquals("asmith|CompanyB|ProjectBeta", holder(P2));
	}
}
