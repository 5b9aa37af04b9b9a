package com.lanvebex.collaborative;

/**
 * The collaborative space part of a transfer owner, by its id; the id starts empty.
 */
public class CollabSpace {

	/**
	 * Empty, not null, so a request without collabSpaceID still gives an id to compare.
	 */
	private String collabSpaceID = "";

	public String getCollabSpaceID() {
		return this.collabSpaceID;
	}

	public void setCollabSpaceID(final String collabSpaceID) {
		this.collabSpaceID = collabSpaceID;
	}

}
