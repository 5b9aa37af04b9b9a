package com.lanvebex.collaborative;

/**
 * A transfer restriction: a type ("owner", "project" or "organization") and the value the
 * object must have for it. Both start null.
 */
public class RestrictionTransfer {

	/**
	 * Any string is held as given; nothing here checks it against the three types.
	 */
	private String type;

	private String value;

	public String getType() {
		return this.type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(final String value) {
		this.value = value;
	}

}
