// Stand-in for the platform: the symbolic name of an admin object.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public final class FrameworkUtil {
    private FrameworkUtil() {
    }

    /** ADMINTYPE_Name (no spaces) for an admin object that exists, "" otherwise. */
    public static String getAliasForAdmin(Context context, String adminType, String name, boolean cached)
            throws FrameworkException {
        String found = MqlUtil.mqlCommand(context, "list " + adminType + " $1", name);
        return found.isEmpty() ? "" : adminType + "_" + found.replace(" ", "");
    }
}
