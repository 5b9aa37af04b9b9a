package com.lanvebex.collaborative;

import java.util.ArrayList;
import java.util.List;

/**
 * A transfer request: the target owner, the options, and the business and relation objects to
 * transfer. Both object lists start empty.
 */
public class TransferQuery {

	private String idProgress;

	private boolean success;

	/**
	 * May be null. TransferExample passes it to updateOwner as it is.
	 */
	private Owner owner;

	/**
	 * Null until setOptions is called.
	 */
	private TransferOptions options;

	private CollabNotification error;

	/**
	 * Both lists are final and start empty, so the getters never return null.
	 */
	private final List<TOSBusinessObject> tosBusinessObject = new ArrayList<>();

	private final List<TOSBusinessObject> tosRelationObject = new ArrayList<>();

	public void setIdProgress(final String idProgress) {
		this.idProgress = idProgress;
	}

	public void setSuccess(final boolean success) {
		this.success = success;
	}

	public Owner getOwner() {
		return this.owner;
	}

	public void setOwner(final Owner owner) {
		this.owner = owner;
	}

	/**
	 * Null when the request gave no options.
	 */
	public TransferOptions getOptions() {
		return this.options;
	}

	public void setOptions(final TransferOptions options) {
		this.options = options;
	}

	public void setError(final CollabNotification error) {
		this.error = error;
	}

	/**
	 * The list itself, not a copy: callers add to it.
	 */
	public List<TOSBusinessObject> getTOSBusinessObject() {
		return this.tosBusinessObject;
	}

	/**
	 * The list itself, not a copy: callers add to it.
	 */
	public List<TOSBusinessObject> getTOSRelationObject() {
		return this.tosRelationObject;
	}

}
