package com.lanvebex.basicServicesClasses;

import jakarta.json.JsonValue;
import jakarta.ws.rs.core.Response;

/**
 * The answer for one object of a request: a status and a JSON body.
 */
public class SubResponse {

	private final Response.Status status;

	private final JsonValue body;

	/**
	 * A status alone; the body is an empty JSON object.
	 */
	public SubResponse(Response.Status status) {
		// The shared empty JSON object is immutable.
		this(status, JsonValue.EMPTY_JSON_OBJECT);
	}

	/**
	 * Both fields are final, so a SubResponse never changes once built.
	 */
	public SubResponse(Response.Status status, JsonValue body) {
		this.status = status;
		this.body = body;
	}

	public Response.Status getStatus() {
		return status;
	}

	public JsonValue getBody() {
		return body;
	}
}
