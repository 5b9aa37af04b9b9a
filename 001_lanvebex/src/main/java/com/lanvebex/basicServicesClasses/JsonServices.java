package com.lanvebex.basicServicesClasses;

import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonValue;

/**
 * Helpers reading JSON values.
 */
public final class JsonServices {

	private JsonServices() {
	}

	/**
	 * The value (a response body, always an object) as a JSON object.
	 */
	public static JsonObject getObject(JsonValue value) {
		// Throws ClassCastException when the value is not an object.
		return value.asJsonObject();
	}

	/**
	 * The array under that key, or an empty array when the key is absent or holds no array.
	 */
	public static JsonArray getArray(JsonObject object, String key) {
		JsonValue value = object.get(key);
		// JSON null, a missing key or another type all give the shared, immutable empty array.
		return value != null && value.getValueType() == JsonValue.ValueType.ARRAY ? value.asJsonArray()
				: JsonValue.EMPTY_JSON_ARRAY;
	}
}
