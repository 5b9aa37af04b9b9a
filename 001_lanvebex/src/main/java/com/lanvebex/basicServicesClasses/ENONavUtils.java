package com.lanvebex.basicServicesClasses;

/**
 * Navigation helpers.
 */
public final class ENONavUtils {

	private ENONavUtils() {
	}

	/**
	 * The kinds of element navigated.
	 */
	public enum ElementType {
		/**
		 * Business objects are the only kind listed.
		 */
		BUSINESSOBJECT
	}
}
