// Stand-in for the platform: the team-engineering share checker. An object can be shared by its owner,
// or by a user holding VPLMProjectLeader or VPLMProjectAdministrator on its organization and
// collaborative space.
package com.matrixone.vplm.teamengineering.security;

import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.StandinDb;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class TEEngineShareChecker {
    private static final String[] SELECTS = { "owner", "organization", "project" };
    private static final String[] SHARING_ROLES = { "VPLMProjectLeader", "VPLMProjectAdministrator" };

    private Map<String, TEEngineObject> objects;
    private String user;
    private List<String> assignments;

    /** Adds the selects that the checker reads. */
    public void enrichSelectablesForObjects(Context context, StringList selects) {
        for (String select : SELECTS) {
            if (!selects.contains(select)) {
                selects.add(select);
            }
        }
    }

    public void setObjects(Context context, Map<String, TEEngineObject> objects) {
        this.objects = objects;
    }

    public void setActiveUser(Context context) {
        user = context.getUser();
        assignments = StandinDb.get().selectList(StandinDb.get().person(user), "assignments");
    }

    /** Marks each object: whether the active user can share it. */
    public void executeChecker(Context context) throws MatrixException {
        for (Map.Entry<String, TEEngineObject> entry : objects.entrySet()) {
            TEEngineObject object = entry.getValue();
            String place = object.object.getSelectData("organization") + "." + object.object.getSelectData("project");
            object.canShareAccess = user.equals(object.object.getSelectData("owner"));
            for (String role : SHARING_ROLES) {
                object.canShareAccess |= assignments.contains("ctx::" + role + "." + place);
            }
        }
    }
}
