// Stand-in for the platform: a team engineering parameter, read by its name.
package com.matrixone.vplm.teamengineeringparameter.itf;

import matrix.db.Context;

public interface ITeamEngineeringParameter {
    String getValue(Context context, String paramName);
}
