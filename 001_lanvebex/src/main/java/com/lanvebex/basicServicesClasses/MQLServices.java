package com.lanvebex.basicServicesClasses;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;

/**
 * Reads of platform admin objects through MQL.
 */
public final class MQLServices {

	private MQLServices() {
	}

	/**
	 * The value of the expression, or null when no expression has that name.
	 */
	public static String getExpressionValue(Context context, String exprName) throws FrameworkException {
		// An empty listing means no such expression. Null then tells this apart from an expression
		// whose value is empty.
		if (MqlUtil.mqlCommand(context, "list expression $1", exprName).isEmpty()) {
			return null;
		}
		return MqlUtil.mqlCommand(context, "print expression $1 select $2 dump", exprName, "value");
	}
}
