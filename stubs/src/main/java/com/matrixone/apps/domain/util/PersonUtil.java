// Stand-in for the platform: facts about the persons of the stand-in database.
package com.matrixone.apps.domain.util;

import java.util.Vector;

import org.json.JSONObject;

import matrix.db.Context;
import matrix.db.StandinDb;

public final class PersonUtil {
    private PersonUtil() {
    }

    /** The security contexts (ctx::Role.Organization.CollaborativeSpace) of the context's user. */
    public static Vector<String> getSecurityContextAssignments(Context context) {
        StandinDb db = StandinDb.get();
        return new Vector<>(db.selectList(db.person(context.getUser()), "assignments"));
    }

    /** "First Last", or the name itself for someone who is not a person. */
    public static String getFullName(Context context, String user) {
        JSONObject person = StandinDb.get().person(user);
        return person == null ? user : person.optString("firstName") + " " + person.optString("lastName");
    }
}
