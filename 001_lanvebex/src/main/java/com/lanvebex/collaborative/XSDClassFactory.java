package com.lanvebex.collaborative;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

/**
 * Base of TOSClassFactory: reads and writes JSON values, and builds the parts of the transfer
 * model that other classes create directly (organization, collab space, person, notification).
 * A key whose value is JSON null reads as absent.
 */
public class XSDClassFactory {

	/**
	 * Returns null when the key is absent or null.
	 */
	protected static String getString(final JsonObject jsonObject, final String key) {
		String value = null;
		// containsKey must come first, because JsonObject.isNull throws NullPointerException for a
		// missing key.
		if (jsonObject.containsKey(key) && !jsonObject.isNull(key)) {
			// getString throws ClassCastException when the value is not a string, such as a
			// number.
			value = jsonObject.getString(key);
		}
		return value;
	}

	/**
	 * Returns null when the key is absent or null, so a caller can tell a missing value from false.
	 */
	protected static Boolean getBoolean(final JsonObject jsonObject, final String key) {
		Boolean value = null;
		if (jsonObject.containsKey(key) && !jsonObject.isNull(key)) {
			// getBoolean throws ClassCastException for a value that is not a boolean, such as the
			// string "true".
			value = jsonObject.getBoolean(key);
		}
		return value;
	}

	protected static JsonObject getJsonObject(final JsonObject jsonObject, final String key) {
		JsonObject value = null;
		if (jsonObject.containsKey(key) && !jsonObject.isNull(key)) {
			// getJsonObject throws ClassCastException when the value is not an object.
			value = jsonObject.getJsonObject(key);
		}
		return value;
	}

	protected static JsonArray getJsonArray(final JsonObject jsonObject, final String key) {
		JsonArray value = null;
		if (jsonObject.containsKey(key) && !jsonObject.isNull(key)) {
			// getJsonArray throws ClassCastException when the value is not an array.
			value = jsonObject.getJsonArray(key);
		}
		return value;
	}

	/**
	 * The value is a primitive and is always written.
	 */
	protected static void addBoolean(final JsonObjectBuilder jsonObjectBuilder, final String key, final boolean value,
			final boolean skipIfNull) {
		jsonObjectBuilder.add(key, value);
	}

	/**
	 * A null value is left out (the callers all pass skipIfNull true).
	 */
	protected static void addString(final JsonObjectBuilder jsonObjectBuilder, final String key, final String value,
			final boolean skipIfNull) {
		if (value != null) {
			jsonObjectBuilder.add(key, value);
		}
	}

	/**
	 * A null value is left out (the callers all pass skipIfNull true).
	 */
	protected static void addJsonObject(final JsonObjectBuilder jsonObjectBuilder, final String key,
			final JsonObjectBuilder value, final boolean skipIfNull) {
		if (value != null) {
			jsonObjectBuilder.add(key, value);
		}
	}

	/**
	 * A null value is left out (the callers all pass skipIfNull true).
	 */
	protected static void addJsonArray(final JsonObjectBuilder jsonObjectBuilder, final String key,
			final JsonArrayBuilder value, final boolean skipIfNull) {
		if (value != null) {
			jsonObjectBuilder.add(key, value);
		}
	}

	/**
	 * Reads "code", "message" and "severity"; a missing key leaves the notification default.
	 */
	protected static CollabNotification createCollabNotification(final JsonObject jsonObject) {
		final CollabNotification collabNotification = new CollabNotification();

		// Each key is read on its own. Example: {"code":"E1"} gives code "E1", message "" and
		// severity null.
		String stringValue = getString(jsonObject, "code");
		if (stringValue != null) {
			collabNotification.setCode(stringValue);
		}

		stringValue = getString(jsonObject, "message");
		if (stringValue != null) {
			collabNotification.setMessage(stringValue);
		}

		stringValue = getString(jsonObject, "severity");
		if (stringValue != null) {
			collabNotification.setSeverity(stringValue);
		}
		return collabNotification;
	}

	/**
	 * Returns null for a null input; null fields are left out of the JSON.
	 */
	protected static JsonObjectBuilder createCollabNotification(final CollabNotification collabNotification) {
		// A null result passed to addJsonObject drops the key, so a missing notification leaves no
		// key at all.
		JsonObjectBuilder jsonObjectBuilder = null;

		if (collabNotification != null) {
			jsonObjectBuilder = Json.createObjectBuilder();
			addString(jsonObjectBuilder, "code", collabNotification.getCode(), true);
			// The default message "" is not null and is written. Example: a new CollabNotification
			// gives {"message":""}.
			addString(jsonObjectBuilder, "message", collabNotification.getMessage(), true);
			addString(jsonObjectBuilder, "severity", collabNotification.getSeverity(), true);
		}
		return jsonObjectBuilder;
	}

	/**
	 * Reads "orgID"; without it the id stays empty.
	 */
	public static Organization createOrganization(final JsonObject jsonObject) {
		final Organization organization = new Organization();

		// jsonObject must not be null. Example: {"orgID":null} keeps the id empty, as a missing
		// key does.
		final String stringValue = getString(jsonObject, "orgID");
		if (stringValue != null) {
			organization.setOrgID(stringValue);
		}
		return organization;
	}

	/**
	 * Reads "collabSpaceID"; without it the id stays empty.
	 */
	public static CollabSpace createCollabSpace(final JsonObject jsonObject) {
		final CollabSpace collabSpace = new CollabSpace();

		final String stringValue = getString(jsonObject, "collabSpaceID");
		// As with orgID, a JSON null keeps the id empty.
		if (stringValue != null) {
			collabSpace.setCollabSpaceID(stringValue);
		}
		return collabSpace;
	}

	/**
	 * Reads "personID"; without it the id stays empty. The name keys that callers also send
	 * ("personFullName", "personFirstName", "personLastName") are not kept.
	 */
	public static Person createPerson(final JsonObject jsonObject) {
		final Person person = new Person();

		// Only the id is read, whatever other keys the object holds.
		final String stringValue = getString(jsonObject, "personID");
		if (stringValue != null) {
			person.setPersonID(stringValue);
		}
		return person;
	}

}
