package com.lanvebex.collaborative;

/**
 * The organization part of a transfer owner, by its id; the id starts empty.
 */
public class Organization {

	/**
	 * Empty, not null, so a request without orgID still gives an id to compare.
	 */
	private String orgID = "";

	public String getOrgID() {
		return this.orgID;
	}

	public void setOrgID(final String orgID) {
		this.orgID = orgID;
	}

}
