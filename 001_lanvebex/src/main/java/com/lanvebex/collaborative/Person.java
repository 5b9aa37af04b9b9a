package com.lanvebex.collaborative;

/**
 * The person part of a transfer owner, by its id; the id starts empty.
 */
public class Person {

	/**
	 * Empty, not null, so a request without personID still gives an id to compare.
	 */
	private String personID = "";

	public String getPersonID() {
		return this.personID;
	}

	public void setPersonID(final String personID) {
		this.personID = personID;
	}

}
