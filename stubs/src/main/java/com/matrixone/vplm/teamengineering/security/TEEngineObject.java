// Stand-in for the platform: an object that the team-engineering share checker judges.
package com.matrixone.vplm.teamengineering.security;

import matrix.db.BusinessObjectWithSelect;

public class TEEngineObject {
    final BusinessObjectWithSelect object;
    boolean canShareAccess;

    public TEEngineObject(BusinessObjectWithSelect object) {
        this.object = object;
    }

    public boolean getCanShareAccess() {
        return canShareAccess;
    }
}
