package com.lanvebex.collaborative;

import java.util.ArrayList;
import java.util.List;

/**
 * One transferred element in a transfer outcome: its new and old owner, organization and
 * collaborative space, and the transferred items grouped by type. The type list starts empty.
 */
public class ElementForTransfer {

	/**
	 * There are no setters: every string stays null here.
	 */
	private String collaborativeSpace;

	private String organization;

	private String owner;

	private String oldOwner;

	private String oldProject;

	private String oldOrg;

	/**
	 * getTypeElem returns this list itself, so callers fill it in place.
	 */
	private final List<TypeOfElement> typeElem = new ArrayList<>();

	public String getCollaborativeSpace() {
		return this.collaborativeSpace;
	}

	public String getOrganization() {
		return this.organization;
	}

	public String getOwner() {
		return this.owner;
	}

	public String getOldOwner() {
		return this.oldOwner;
	}

	public String getOldProject() {
		return this.oldProject;
	}

	public String getOldOrg() {
		return this.oldOrg;
	}

	public List<TypeOfElement> getTypeElem() {
		return this.typeElem;
	}

}
