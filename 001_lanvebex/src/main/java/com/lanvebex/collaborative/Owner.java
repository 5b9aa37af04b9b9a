/*
 * Plain mutable holder with no checks: every field starts null and each setter stores the
 * reference as given, so a getter returns what was last set, null included.
 */
package com.lanvebex.collaborative;

/**
 * The target of a transfer: organization, collaborative space and person (each may be null),
 * with an optional comment written to the history.
 */
public class Owner {

	private Organization organization;

	private CollabSpace collabSpace;

	private Person person;

	private TOSBusinessObject tosBusinessObject;

	private String visibility;

	private String family;

	private String comment;

	public Organization getOrganization() {
		return this.organization;
	}

	public void setOrganization(final Organization organization) {
		this.organization = organization;
	}

	public CollabSpace getCollabSpace() {
		return this.collabSpace;
	}

	public void setCollabSpace(final CollabSpace collabSpace) {
		this.collabSpace = collabSpace;
	}

	/**
	 * May be null, so check it before reading the person id.
	 */
	public Person getPerson() {
		return this.person;
	}

	public void setPerson(final Person person) {
		this.person = person;
	}

	public void setTOSBusinessObject(final TOSBusinessObject tosBusinessObject) {
		this.tosBusinessObject = tosBusinessObject;
	}

	public void setVisibility(final String visibility) {
		this.visibility = visibility;
	}

	public void setFamily(final String family) {
		this.family = family;
	}

	public String getComment() {
		return this.comment;
	}

	/**
	 * Null means there is no comment to write.
	 */
	public void setComment(final String comment) {
		this.comment = comment;
	}

}
