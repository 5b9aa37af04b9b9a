package com.lanvebex.collaborative;

/**
 * A notification attached to a transfer item: a code, a message and a severity. The code and
 * severity may be null; the message is never null and starts empty.
 */
public class CollabNotification {

	private String code;

	/**
	 * Starts empty, not null, so createCollabNotification(CollabNotification) writes "message":""
	 * for a default notification.
	 */
	private String message = "";

	private String severity;

	public String getCode() {
		return this.code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	public String getMessage() {
		return this.message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	public String getSeverity() {
		return this.severity;
	}

	public void setSeverity(final String severity) {
		this.severity = severity;
	}

}
