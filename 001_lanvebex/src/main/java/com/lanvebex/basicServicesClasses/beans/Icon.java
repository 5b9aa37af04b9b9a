package com.lanvebex.basicServicesClasses.beans;

/**
 * The icon urls of an element.
 */
public class Icon {

	private final String small;

	/**
	 * Only the small url is held, matching ENOResourcesServices, which builds small icons only.
	 */
	public Icon(String small) {
		this.small = small;
	}

	public String getSmall() {
		return small;
	}
}
