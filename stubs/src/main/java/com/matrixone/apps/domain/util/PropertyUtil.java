// Stand-in for the platform: maps a symbolic name to the admin name it stands for, from the data file.
package com.matrixone.apps.domain.util;

import matrix.db.Context;
import matrix.db.StandinDb;

public final class PropertyUtil {
    private PropertyUtil() {
    }

    public static String getSchemaProperty(Context context, String symbolicName) {
        return StandinDb.get().schemaProperty(symbolicName);
    }
}
