// Stand-in for the platform: runs MQL commands on the stand-in kernel (matrix.db.Mql).
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.Mql;
import matrix.util.MatrixException;

public final class MqlUtil {
    private MqlUtil() {
    }

    public static String mqlCommand(Context context, String command, String... args) throws FrameworkException {
        try {
            return Mql.run(context, command, args);
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }
}
