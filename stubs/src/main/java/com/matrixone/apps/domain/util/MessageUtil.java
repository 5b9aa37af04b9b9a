// Stand-in for the platform: messages read from a resource bundle.
package com.matrixone.apps.domain.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import matrix.db.Context;

public final class MessageUtil {
    private MessageUtil() {
    }

    /** The message of that key in the bundle, with args put in place of {0}, {1}...; the key when missing. */
    public static String getMessage(Context context, String objectId, String key, String[] args, String[] values,
            Locale locale, String bundle) {
        ResourceBundle messages = ResourceBundle.getBundle(bundle, locale);
        if (!messages.containsKey(key)) {
            return key;
        }
        String message = messages.getString(key);
        return args == null || args.length == 0 ? message : MessageFormat.format(message, (Object[]) args);
    }
}
