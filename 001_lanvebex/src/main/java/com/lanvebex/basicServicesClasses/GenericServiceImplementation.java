package com.lanvebex.basicServicesClasses;

import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObjectBuilder;
import jakarta.ws.rs.core.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

/**
 * Services shared by the REST services: the kind of an id, error responses, the security context.
 */
public final class GenericServiceImplementation {

	private GenericServiceImplementation() {
	}

	/**
	 * "bus" when the id is a business object (or a member), "rel" when it is a connection, null when
	 * it is neither.
	 */
	public static String findTypeBusRelFromId(Context context, String id) throws FrameworkException {
		// The business object check comes first. A failure while checking is rethrown, not taken
		// to mean "not a business object".
		try {
			if (new BusinessObject(id).exists(context)) {
				return "bus";
			}
		} catch (MatrixException e) {
			throw new FrameworkException(e.getMessage());
		}
		try {
			// The value read is unused. Only whether the read throws decides "rel", and any
			// FrameworkException gives null.
			new DomainRelationship(id).getAttributeString(context, "id");
			return "rel";
		} catch (FrameworkException e) {
			return null;
		}
	}

	/**
	 * The kind of each id, keyed by id; ids that are neither business objects nor connections have no
	 * entry.
	 */
	public static Map findTypeBusRelFromId(Context context, List<String> ids) throws FrameworkException {
		// HashMap order is not the order of ids. A duplicate id yields one entry.
		Map<String, String> kinds = new HashMap<>();
		for (String id : ids) {
			String kind = findTypeBusRelFromId(context, id);
			if (kind != null) {
				kinds.put(id, kind);
			}
		}
		return kinds;
	}

	/**
	 * A 500 response whose "errors" array holds the message and code.
	 */
	public static SubResponse createSubResponseFromStringError(String message, String code) {
		// The status is always 500, whatever the code, and no severity is written.
		return new SubResponse(Response.Status.INTERNAL_SERVER_ERROR,
				Json.createObjectBuilder().add("errors", getListErrorFromError(message, null, code)).build());
	}

	/**
	 * The error of a command that failed while setting the field named, as a 500 response; null when
	 * the command has no error.
	 */
	public static SubResponse generateErrorSubResponseFromMQLResult(Context context, MQLCommand command, String fieldLabel) {
		// An empty error string means the command succeeded.
		String error = command.getError();
		if (error.isEmpty()) {
			return null;
		}
		// The code is always "000". Example: field "owner" and error " locked\n" give "Cannot
		// modify owner: locked".
		return createSubResponseFromStringError("Cannot modify " + fieldLabel + ": " + error.trim(), "000");
	}

	/**
	 * The "errors" array of one error: its message, code and severity (code and severity when not null).
	 */
	public static JsonArray getListErrorFromError(String message, String severity, String code) {
		// The message must not be null: JsonObjectBuilder.add throws NullPointerException on a
		// null value.
		JsonObjectBuilder error = Json.createObjectBuilder().add("message", message);
		if (code != null) {
			error.add("code", code);
		}
		if (severity != null) {
			error.add("severity", severity);
		}
		// The array always holds exactly one error.
		return Json.createArrayBuilder().add(error).build();
	}

	/**
	 * The security context of the context's role ctx::Role.Organization.CollabSpace, split as
	 * { "ctx", role, organization, collaborative space }.
	 */
	public static String[] getSecurityContext(Context context) {
		// A role without "::" throws ArrayIndexOutOfBoundsException. The rest needs at least two
		// dots, or substring throws.
		String[] prefixAndRest = context.getRole().split("::", 2);
		String rest = prefixAndRest[1];
		int first = rest.indexOf('.');
		int last = rest.lastIndexOf('.');
		// Splits at the first and last dot, so the organization may contain dots. Example:
		// "ctx::R.A.B.C" gives { "ctx", "R", "A.B", "C" }.
		return new String[] { prefixAndRest[0], rest.substring(0, first), rest.substring(first + 1, last),
				rest.substring(last + 1) };
	}
}
