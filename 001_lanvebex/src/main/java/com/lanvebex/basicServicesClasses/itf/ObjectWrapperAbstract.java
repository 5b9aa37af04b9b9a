package com.lanvebex.basicServicesClasses.itf;

import java.util.List;

/**
 * An object seen through a prefix (for a business object, its type name) and its attributes.
 */
public abstract class ObjectWrapperAbstract {

	private final String prefix;

	/**
	 * Fixed at construction. ENOResourcesServices puts it into icon urls as the type name.
	 */
	protected ObjectWrapperAbstract(String prefix) {
		this.prefix = prefix;
	}

	public String getPrefix() {
		return prefix;
	}

	/**
	 * The values of an attribute of the object.
	 */
	public abstract List<String> getAttribute(String attributeName);
}
