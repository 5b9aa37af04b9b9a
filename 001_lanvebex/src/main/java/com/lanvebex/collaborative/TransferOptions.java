package com.lanvebex.collaborative;

import java.util.ArrayList;
import java.util.List;

/**
 * Options of a transfer: what to expand and select, and the restrictions, kept in order. Every
 * flag starts false and the restriction list starts empty.
 */
public class TransferOptions {

	/**
	 * A new instance expands nothing and selects nothing until the setters are called.
	 */
	private boolean expandAll;

	private boolean expandFolder;

	private boolean expandSubFolder;

	private boolean selectInstance;

	private boolean selectReference;

	/**
	 * Final: the list is never replaced, only filled through getRestrictions.
	 */
	private final List<RestrictionTransfer> restrictions = new ArrayList<>();

	public boolean isExpandAll() {
		return this.expandAll;
	}

	public void setExpandAll(final boolean expandAll) {
		this.expandAll = expandAll;
	}

	public boolean isExpandFolder() {
		return this.expandFolder;
	}

	public void setExpandFolder(final boolean expandFolder) {
		this.expandFolder = expandFolder;
	}

	public boolean isExpandSubFolder() {
		return this.expandSubFolder;
	}

	public void setExpandSubFolder(final boolean expandSubFolder) {
		this.expandSubFolder = expandSubFolder;
	}

	public boolean isSelectInstance() {
		return this.selectInstance;
	}

	public void setSelectInstance(final boolean selectInstance) {
		this.selectInstance = selectInstance;
	}

	public boolean isSelectReference() {
		return this.selectReference;
	}

	public void setSelectReference(final boolean selectReference) {
		this.selectReference = selectReference;
	}

	/**
	 * The list itself, not a copy: callers add to it.
	 */
	public List<RestrictionTransfer> getRestrictions() {
		return this.restrictions;
	}

}
