package com.lanvebex.collaborative;

import java.util.ArrayList;
import java.util.List;

/**
 * The transferred items of one type, with the type name and its prefix. The item list starts
 * empty.
 */
public class TypeOfElement {

	/**
	 * There are no setters: the type name and prefix stay null here.
	 */
	private String nameType;

	private String prefixForType;

	private final List<TransferElement> element = new ArrayList<>();

	public String getNameType() {
		return this.nameType;
	}

	public String getPrefixForType() {
		return this.prefixForType;
	}

	public List<TransferElement> getElement() {
		return this.element;
	}

}
