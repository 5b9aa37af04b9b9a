/*
 * Shared setup for the transfer tests. Before each test the data is reloaded and a Context opened
 * for one user. The helpers turn '-quoted text into TransferQuery and Owner objects, and holder
 * reads an object's stored owner, organization and project.
 */
package com.lanvebex.transfer;

import com.lanvebex.collaborative.Owner;
import com.lanvebex.collaborative.TOSClassFactory;
import com.lanvebex.collaborative.TransferQuery;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;

import matrix.db.Context;
import matrix.db.StandinDb;

/** Fresh stand-in data and jdoe signed in for each test; JSON written with ' for ". */
abstract class TransferTestBase {
	static final String P1 = "AAAA0000000000000000000000000001", P2 = "AAAA0000000000000000000000000002",
			RESERVED = "AAAA0000000000000000000000000003";
	Context context;

	@BeforeEach
	void signIn() throws Exception {
		StandinDb.reload();
		// No security context is given, so tests that need one reconnect.
		context = Context.connect("jdoe", "jdoe123", null);
	}

	static JsonObject json(String text) {
		// Every ' becomes ", so \' in the text ends up as an escaped quote inside a JSON string.
		return Json.createReader(new StringReader(text.replace('\'', '"'))).readObject();
	}

	static TransferQuery query(String text) {
		return TOSClassFactory.createTransferQuery(json(text));
	}

	static Owner owner(String text) {
		// The owner text is wrapped in a query, so the factory parses it the same way it parses a
		// request.
		return query("{'owner':" + text + "}").getOwner();
	}

	static List<String> list(String... values) {
		// Returns a mutable list, because the transfer methods append completion ids to the list
		// they receive.
		return new ArrayList<>(Arrays.asList(values));
	}

	/** owner|organization|project of a business object, or of a branch. */
	static String holder(String id) {
		// Business objects are looked up first, then branches; an id found in neither gives a
		// NullPointerException.
		JSONObject record = StandinDb.get().bus(id) != null ? StandinDb.get().bus(id) : StandinDb.get().branch(id);
		return record.getString("owner") + "|" + record.getString("organization") + "|" + record.getString("project");
	}
}
