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
	 * The value as a JSON object, or null when it is not one.
	 */
	public static JsonObject getObject(JsonValue value) {
		return value != null && value.getValueType() == JsonValue.ValueType.OBJECT ? value.asJsonObject() : null;
	}

	/**
	 * The array under that key, or an empty array when the key is absent or holds no array.
	 */
	public static JsonArray getArray(JsonObject object, String key) {
		JsonValue value = object.get(key);
		return value != null && value.getValueType() == JsonValue.ValueType.ARRAY ? value.asJsonArray()
				: JsonValue.EMPTY_JSON_ARRAY;
	}
}
