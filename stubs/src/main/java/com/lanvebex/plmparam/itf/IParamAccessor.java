// Stand-in for the platform: the accessor that the parameter administration calls on a parameter plug-in.
package com.lanvebex.plmparam.itf;

import matrix.db.Context;

public interface IParamAccessor {
    String GetName() throws Exception;

    String[] GetPossibleValues() throws Exception;

    /** 0 when the value was applied, 4 on an error. */
    int SetValue(Context context, String value) throws Exception;

    String GetValue(Context context) throws Exception;

    int RestoreFactoryDefault(Context context) throws Exception;
}
