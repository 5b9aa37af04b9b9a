/*
 * Lets callers read and set which project roles may run the transfer-ownership command, choosing
 * among five cumulative levels from owner-only up to reader. SetValue and RestoreFactoryDefault
 * both go through ApplyParam, which rewrites the command's user list and stores the matching role
 * list in a schema expression. GetValue reads that expression back and maps it to a level name, so
 * reading works only after a level has been stored in one of the five exact forms. The level
 * names, the expression values and the switch cases share one index order.
 */
package com.lanvebex.collaborative;

import com.lanvebex.plmparam.itf.IParamAccessor;
import com.lanvebex.vplmsecurity.PLMSecurityManager;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringParameter;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TeamEngineeringParameter_TransferOwnershipAuthoringCommand
        implements ITeamEngineeringParameter, IParamAccessor {

    private static final XLogger _log =
            XLoggerFactory.getXLogger(TeamEngineeringParameter_TransferOwnershipAuthoringCommand.class);
 
    private static final String ADD_USER_CMD = "mod command $1 add user $2";
    private static final String REMOVE_ALL_USERS_CMD = "mod command $1 remove user all";
    private static final String EXPR = "vplm::TransferOwnership";
    private static final String DEFAULT_VALUE = "Owner_Leader_Author_Contributor_Reader";
    private static final String UPDATE_CMD = "modify expression $1 value $2";
    private static final String PRINT_CMD = "print expression $1 select $2 dump";
    private static final String VALUE = "value";
 
    private String _Name = "TeamEngineeringParameter_TransferOwnershipAuthoringCommand";
    /**
     * Index i here must match index i in _PossibleExprValues and case i in ApplyParam's switch;
     * each level adds one role to the one before it.
     */
    private String[] _PossibleValues = { "Owner", "Owner_Leader", "Owner_Leader_Author", "Owner_Leader_Author_Contributor",
            "Owner_Leader_Author_Contributor_Reader" };
    //VPLMProjectAdministrator (owner)
    //VPLMProjectLeader (leader)
    //VPLMCreator (author)
    //VPLMExperimenter (contributor)
    //VPLMViewer (reader)
    private String[] _PossibleExprValues = { "role_VPLMProjectAdministrator",
            "role_VPLMProjectAdministrator,role_VPLMProjectLeader",
            "role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator",
            "role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter",
            "role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter,role_VPLMViewer" };
 
    @Override
    public String GetName() throws Exception {
        return this._Name;
    }
 
    @Override
    public String[] GetPossibleValues() throws Exception {
        // Returns the field array itself, so a caller that changes an element changes the values
        // this class accepts and reports.
        return this._PossibleValues;
    }
 
    @Override
    public int SetValue(Context Context, String Value) throws Exception {
        return this.ApplyParam(Context, Value);
    }
 
    @Override
    public String GetValue(Context Context) throws Exception {
        // Any MatrixException, from a null context, the MQL call or an unrecognised stored value,
        // is logged and turned into a null return.
        try {
            if (Context == null) {
                throw new MatrixException("Context is null");
            }
 
            String String_Res = "";
            String strTerm = PropertyUtil.getSchemaProperty(Context, EXPR);
            String output = MqlUtil.mqlCommand(Context, PRINT_CMD, new String[] { strTerm, VALUE });
            // Example: a stored value of "role_VPLMProjectAdministrator,role_VPLMProjectLeader"
            // matches index 1 and returns "Owner_Leader".
            String exprVal = output.trim();
            int ret = this.isValidPossibleExprValue(exprVal);
 
            if (ret != (-1)) {
                String_Res = this._PossibleValues[ret];
            } else {
                throw new MatrixException("Parameter value " + exprVal + " is not valid");
            }
 
            return String_Res;
        } catch (MatrixException loExp) {
            _log.catching(loExp);
            loExp.printStackTrace();
        }
 
        return null;
    }
 
    @Override
    public String getValue(Context pContext, String sParamName) {
        try {
            String stVal = null;
            // A null parameter name throws NullPointerException here, which the catch below also
            // turns into a null return.
            if (!sParamName.equals(_Name))
            {
                throw new MatrixException("Parameter value " + sParamName + " is not valid");
            } else {
                stVal = GetValue(pContext);
            }
            return stVal;
        } catch (Exception e) {
            _log.catching(e);
            e.printStackTrace();
        }
        return null;
    }
 
    public int RestoreFactoryDefault(Context Context) throws Exception {
        /**
         * Apply the "Factory Default" value
         */
        return this.ApplyParam(Context, DEFAULT_VALUE);
    }
 
    /**
     * Returns the index of an exact, case-sensitive match, or -1 if there is none; entries are
     * distinct, so at most one index matches. A null value throws NullPointerException.
     */
    private int isValidPossibleValue(String sValue) {
        int iRet = -1;
        for (int i = 0; i < _PossibleValues.length; i++) {
            if (sValue.equals(this._PossibleValues[i])) {
                iRet = i;
            }
        }
        return iRet;
    }
 
    /**
     * Same lookup as isValidPossibleValue, but over the stored role-list forms, giving the index
     * GetValue uses to pick the level name.
     */
    private int isValidPossibleExprValue(String sValue) {
        int iRet = -1;
        for (int i = 0; i < this._PossibleExprValues.length; i++) {
            if (sValue.equals(this._PossibleExprValues[i])) {
                iRet = i;
            }
        }
 
        return iRet;
    }
 
    /**
     * Returns 0 on success and 4 when a MatrixException is caught; a null value escapes as
     * NullPointerException, because only MatrixException is caught.
     */
    private int ApplyParam(Context pCtx, String sParamValue) {
        int iRC = 4;
        try {
            if (pCtx == null) {
                throw new MatrixException("ERROR: Context is null");
            }
 
            int iRet = this.isValidPossibleValue(sParamValue);
            if (iRet == (-1)) {
                throw new MatrixException("Parameter value " + sParamValue + " is not valid");
            }
 
            // All users are cleared before the chosen roles are added, so the result does not
            // depend on the earlier level; a failure after this point leaves the command with only
            // the roles added so far and the expression unchanged.
            MqlUtil.mqlCommand(pCtx, REMOVE_ALL_USERS_CMD, new String[] { EXPR });
 
            // Example: "Owner_Leader_Author" gives index 2, which adds VPLMProjectAdministrator,
            // VPLMProjectLeader and VPLMCreator.
            switch (iRet) {
            case 0: // "Owner"
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectAdministrator" });
                break;
 
            case 1: // "Owner_Leader"
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectAdministrator" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectLeader" });
                break;
 
            case 2: // "Owner_Leader_Author"
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectAdministrator" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectLeader" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMCreator" });
                break;
 
            case 3: // "Owner_Leader_Author_Contributor"
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectAdministrator" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectLeader" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMCreator" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMExperimenter" });
                break;
 
            case 4: // "Owner_Leader_Author_Contributor_Reader"
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectAdministrator" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMProjectLeader" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMCreator" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMExperimenter" });
                MqlUtil.mqlCommand(pCtx, ADD_USER_CMD, new String[] { EXPR, "VPLMViewer" });
                break;
            }
            // The expression is updated only after the command users are set, so GetValue reports
            // the new level only once the whole user list has been written.
            MqlUtil.mqlCommand(pCtx, UPDATE_CMD, new String[] { PropertyUtil.getSchemaProperty(pCtx, EXPR), _PossibleExprValues[iRet] });
 
            PLMSecurityManager loSecurityInstance = new PLMSecurityManager(pCtx);
            // Clears the cached secured-command data so later checks see the new user list.
            loSecurityInstance.invalidateSecuredCommandCache(pCtx);
 
            iRC = 0;
        } catch (MatrixException loExp) {
            _log.catching(loExp);
            loExp.printStackTrace();
        }
        return iRC;
    }
 
    /**
     * Returns the trimmed stored value of the named expression without checking it against the
     * known forms.
     */
    protected final String getExprVal(Context Context, String exprName) throws MatrixException {
        String exprVal = null;
        String strTerm = PropertyUtil.getSchemaProperty(Context, exprName);
        String output = MqlUtil.mqlCommand(Context, PRINT_CMD, new String[] { strTerm, VALUE });
        exprVal = output.trim();
 
        return exprVal;
    }
}
