package com.lanvebex.collaborative;

/**
 * An object named in a transfer request, by its id, with the error reported for it if any.
 */
public class TOSBusinessObject {

	private String id;

	/**
	 * Only settable here; this class has no getter for it.
	 */
	private CollabNotification error;

	public String getId() {
		return this.id;
	}

	public void setId(final String id) {
		this.id = id;
	}

	public void setError(final CollabNotification error) {
		this.error = error;
	}

}
