package com.lanvebex.collaborative;

/**
 * One transferred item: its id, its name and the error reported for it if any.
 */
public class TransferElement {

	/**
	 * There are no setters: the fields stay null here.
	 */
	private String id;

	private String objectName;

	private CollabNotification error;

	public String getId() {
		return this.id;
	}

	public String getObjectName() {
		return this.objectName;
	}

	public CollabNotification getError() {
		return this.error;
	}

}
