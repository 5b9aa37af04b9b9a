/*
 * Signs in with the user and password from the arguments and reads a JSON transfer request into a
 * TransferQuery. It then filters the ids to transfer through the request's restrictions and
 * transfers the kept ids to the query's owner. For each kept or answered id, it prints the status
 * and body of the response, then the owner, organization and project read back from the database.
 */
package com.lanvebex;

import com.lanvebex.basicServicesClasses.SubResponse;
import com.lanvebex.basicServicesClasses.TOSServiceImplementation;
import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.basicServicesClasses.modelers.DefaultModelerExpand;
import com.lanvebex.collaborative.TOSClassFactory;
import com.lanvebex.collaborative.TransferOptions;
import com.lanvebex.collaborative.TransferQuery;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import jakarta.json.Json;
import jakarta.json.JsonReader;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

/**
 * The transfer example: signs in, reads a transfer request, keeps the ids that its restrictions
 * allow, transfers them and prints each id's response and its owner, organization and
 * collaborative space after.
 */
public final class TransferExample {

	private TransferExample() {
	}

	public static void main(String[] args) throws Exception {
		// With fewer than three arguments it prints the usage and exits with status 2.
		if (args.length < 3) {
			System.err.println("Usage: TransferExample <request.json> <user> <password> [securityContext]");
			System.exit(2);
		}
		// The fourth argument is optional; without it, null is passed as the security context.
		Context context = Context.connect(args[1], args[2], args.length > 3 ? args[3] : null);
		System.out.println("Signed in as " + context.getUser() + " (" + context.getRole() + ")");
		TransferQuery query;
		try (JsonReader reader = Json.createReader(Files.newBufferedReader(Path.of(args[0])))) {
			query = TOSClassFactory.createTransferQuery(reader.readObject());
		}
		TOSClassFactory.getIdsfromTOS(context, query);
		// A request without options gets default options from the factory.
		TransferOptions options = query.getOptions() != null ? query.getOptions()
				: TOSClassFactory.createTransferOptions();

		List<String> ids = new ArrayList<>();
		// The ids are read from TOSClassFactory.physicalidsToTransfer only after getIdsfromTOS has
		// run on the query.
		for (String id : TOSClassFactory.physicalidsToTransfer.get()) {
			if (DefaultModelerExpand.isObjectToTransfer(context, options, new UObjectWithSelect(new DomainObject(id)))) {
				ids.add(id);
			} else {
				System.out.println(id + ": left out by the restrictions");
			}
		}
		// the allowed ids first, then the ones that completion added
		Set<String> shown = new LinkedHashSet<>(ids);
		// Wrapped in an ArrayList because List.of alone would give an unmodifiable list.
		List<String> selectables = new ArrayList<>(List.of("physicalid", "type", "current"));
		Map<String, SubResponse> responses = TOSServiceImplementation.updateOwner(context, ids, query.getOwner(),
				selectables, options, false);

		// The LinkedHashSet keeps first-insertion order and drops duplicates: with ids [a, b] and
		// response keys {b, c}, the printout lists a, b, c.
		shown.addAll(responses.keySet());
		for (String id : shown) {
			// A kept id with no entry in the response map is reported as not transferred.
			SubResponse response = responses.get(id);
			System.out.println(id + ": " + (response == null ? "no response, not transferred"
					: response.getStatus().getStatusCode() + " " + response.getStatus() + " " + response.getBody()));
			// a member is owned through its branch
			String on = id.contains("cid:") ? "branch." : "";
			try {
				// The five values fill $1 to $5 in order, and dump " | " joins the three selects
				// on one line, for example "branch.owner | branch.organization | branch.project"
				// for a member.
				System.out.println("    owner | organization | collaborative space: " + MqlUtil.mqlCommand(context,
						"print bus $1 select $2 $3 $4 dump $5", id, on + "owner", on + "organization", on + "project", " | "));
			} catch (FrameworkException e) {
				System.out.println("    " + e.getMessage());
			}
		}
		context.shutdown();
	}
}
