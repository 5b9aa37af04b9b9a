// Stand-in for the platform: the platform's string bundles and system properties, shipped as .properties resources.
package com.matrixone.apps.domain.util;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import matrix.db.Context;

public final class EnoviaResourceBundle {
    private EnoviaResourceBundle() {
    }

    /** The value of the key in the bundle, "" when missing. */
    public static String getProperty(Context context, String bundle, Locale locale, String key) {
        try {
            return ResourceBundle.getBundle(bundle, locale).getString(key);
        } catch (MissingResourceException e) {
            return "";
        }
    }

    /** A system property, from emxSystem.properties. */
    public static String getProperty(Context context, String key) {
        return getProperty(context, "emxSystem", Locale.ROOT, key);
    }
}
