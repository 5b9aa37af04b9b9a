package com.lanvebex.basicServicesClasses;

import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;

/**
 * Switches a context between its user and the admin user.
 */
public final class ContextHelper {

	private ContextHelper() {
	}

	/**
	 * True when running in the test environment (ADL_ODT_IN set).
	 */
	public static boolean isODTContext() {
		// A variable that is set but empty counts as not set.
		String odt = System.getenv("ADL_ODT_IN");
		return odt != null && !odt.isEmpty();
	}

	/**
	 * Runs the context as the admin user until setUserContext.
	 */
	public static void setAdminContext(Context context) {
		// Every call must be matched by exactly one setUserContext, or the context stays on the
		// admin user.
		ContextUtil.pushContext(context);
	}

	/**
	 * Back to the user that setAdminContext left.
	 */
	public static void setUserContext(Context context) throws FrameworkException {
		// Pops only what setAdminContext pushed. Call it once per push.
		ContextUtil.popContext(context);
	}
}
