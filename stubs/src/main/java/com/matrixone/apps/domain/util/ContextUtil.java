// Stand-in for the platform: runs a context as the admin user, and back.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.util.MatrixException;

public final class ContextUtil {
    private ContextUtil() {
    }

    public static void pushContext(Context context) {
        context.pushUser();
    }

    public static void popContext(Context context) throws FrameworkException {
        try {
            context.popUser();
        } catch (MatrixException e) {
            throw new FrameworkException(e.getMessage());
        }
    }
}
