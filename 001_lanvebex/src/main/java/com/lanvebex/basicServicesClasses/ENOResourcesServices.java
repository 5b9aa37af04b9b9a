package com.lanvebex.basicServicesClasses;

import java.util.HashMap;
import java.util.Map;

import com.lanvebex.basicServicesClasses.beans.Icon;
import com.lanvebex.basicServicesClasses.itf.ObjectWrapperAbstract;

import matrix.db.Context;

/**
 * Urls of the resources (icons) shown for elements.
 */
public final class ENOResourcesServices {

	private static final String SMALL_ICONS = "/snresources/images/icons/small/I_";

	private ENOResourcesServices() {
	}

	/**
	 * The sizes of icon.
	 */
	public enum IconSizeBase {
		SMALL
	}

	/**
	 * The icon of each object, keyed as the objects are: for a business object, the icon of its type,
	 * the type name being the wrapper's prefix.
	 */
	public static Map getIcons(Context context, Map objectsById, ENONavUtils.ElementType elementType, IconSizeBase size) {
		Map<Object, Icon> icons = new HashMap<>();
		for (Object id : objectsById.keySet()) {
			// Every value must be an ObjectWrapperAbstract, or the cast throws ClassCastException.
			String typeName = ((ObjectWrapperAbstract) objectsById.get(id)).getPrefix();
			icons.put(id, new Icon(SMALL_ICONS + typeName + ".png"));
		}
		return icons;
	}
}
