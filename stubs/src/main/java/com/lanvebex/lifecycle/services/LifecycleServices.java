// Stand-in for the platform: the lifecycle business logic run before and during a move of objects.
package com.lanvebex.lifecycle.services;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import matrix.db.Context;
import matrix.db.StandinDb;

public final class LifecycleServices {
    private LifecycleServices() {
    }

    /** Refuses an object reserved by another user than the context's, with a message naming who holds it. */
    public static boolean doesBusinessLogicAllowInputObjectsForMove(Context context, List<String> ids,
            HashMap<String, ?> metaTypes, HashMap<String, String> messages) {
        boolean allowed = true;
        for (String id : ids) {
            JSONObject record = StandinDb.get().bus(id);
            if (record == null) {
                record = StandinDb.get().connection(id);
            }
            String holder = record == null ? "" : record.optString("reservedby");
            if (record != null && "TRUE".equalsIgnoreCase(record.optString("reserved"))
                    && !holder.equals(context.getUser())) {
                messages.put(id, "Object " + record.optString("name", id) + " is reserved by " + holder + ".");
                allowed = false;
            }
        }
        return allowed;
    }

    public static boolean performBusinessLogicAction(Context context, List<String> ids, HashMap<String, ?> metaTypes,
            HashMap<String, String> messages) {
        return true;
    }
}
