/*
 * Controls which roles may run one MQL command, and keeps an expression that records the chosen
 * level. SetValue and RestoreFactoryDefault go through ApplyParam. It maps a level name such as
 * "Owner_Leader" to its index in _PossibleValues, rebuilds the command's user list from that
 * index, writes the matching _PossibleExprValues entry into the expression and clears the secured
 * command cache. GetValue and getValue go the other way: they read the expression, find its index
 * in _PossibleExprValues and return the level name at that same index, so both arrays must keep
 * the same length and order.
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

public class TeamEngineeringParameter_DuplicateAuthoringCommand implements ITeamEngineeringParameter, IParamAccessor {
	
    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_DuplicateAuthoringCommand.class);
 
    private static final String ADD_USER_CMD = "mod command $1 add user $2";
    private static final String REMOVE_ALL_USERS_CMD = "mod command $1 remove user all";
    
    /**
     * Used as the command name in the user-list commands as it stands, and also as the symbolic
     * name that PropertyUtil.getSchemaProperty resolves to the expression's real name.
     */
    private static final String EXPR = "vplm::Duplicate";
    /**
     * Must equal one entry of _PossibleValues, or RestoreFactoryDefault returns 4 and changes
     * nothing.
     */
    private static final String DEFAULT_VALUE = "Owner_Leader_Author_Contributor";
    private static final String UPDATE_CMD = "modify expression $1 value $2";
    private static final String PRINT_CMD = "print expression $1 select $2 dump";
    private static final String VALUE = "value";
    
    private String _Name = "TeamEngineeringParameter_DuplicateAuthoringCommand";
	private String[] _PossibleValues = {"Owner", "Owner_Leader", "Owner_Leader_Author",
										"Owner_Leader_Author_Contributor", "Owner_Leader_Author_Contributor_Reader"
										};
	/**
	 * Entry i is the stored form of _PossibleValues[i]; for example index 1, "Owner_Leader", is
	 * stored as two role names joined by a comma with no space.
	 */
	private String[] _PossibleExprValues = {
								"role_VPLMProjectAdministrator",
								"role_VPLMProjectAdministrator,role_VPLMProjectLeader",
								"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator",
								"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter",
								"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter,role_VPLMViewer"
								};

	/**
	 * Accepts only this parameter's own name and then delegates to GetValue; any exception,
	 * including one from a null paramname, is logged and gives a null result.
	 */
	public String getValue(Context context, String paramname) {
		String paramvalue = null;
		try {
			
			if (!paramname.equals(_Name)) {
				throw (new MatrixException("Parameter value "+paramname+" is not valid"));
			}
			paramvalue = GetValue(context);
		}

		catch (Exception ex) {
			_log.catching(ex);
			ex.printStackTrace();
		}

		return paramvalue;
	}


	public String GetName() throws Exception {
		return _Name;
	}

	public String[] GetPossibleValues() throws Exception {
		return _PossibleValues;
	}

	public int SetValue(Context context, String param) throws Exception {    
		return ApplyParam(context, param);
	}

	public String GetValue(Context context) throws Exception {
		String retVal = null;
		
		try {
  			if (context == null) {
				throw new MatrixException("Context is null");
			}
  			
  			String expr = PropertyUtil.getSchemaProperty(context, EXPR);
  		    // With "dump" the output is just the selected value, which is trimmed and then matched
  		    // exactly; any other text, such as roles in another order, fails the lookup and yields
  		    // null.
  		    String exprVal = MqlUtil.mqlCommand(context, PRINT_CMD, new String[]{ expr, VALUE });
  		    exprVal = exprVal.trim();
  		    int iVal = this.isValidPossibleExprValue(exprVal);
			if (iVal == -1) {
				throw (new MatrixException("Parameter value "+exprVal+" is not valid"));
			}
			retVal = _PossibleValues[iVal];
		}
		catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			retVal = null;
		}

		return retVal;

	}


	public int RestoreFactoryDefault(Context context) throws Exception {
		return ApplyParam(context, DEFAULT_VALUE);
	}

	/**
	 * Scans the whole array and keeps the last match; the entries are distinct, so the result is
	 * the single matching index, or -1 for an unknown or differently cased name.
	 */
	private int isValidPossibleValue(String param) {
		int isValid = -1;

		for (int i = 0; i < _PossibleValues.length; i++	) {
			if (param.equals(_PossibleValues[i])) {
				isValid = i;
			}
		}

		return isValid;
	}
	
	private int isValidPossibleExprValue(String param) {
		int isValid = -1;

		for (int i = 0; i < _PossibleExprValues.length; i++	) {
			if (param.equals(_PossibleExprValues[i])) {
				isValid = i;
			}
		}

		return isValid;
	}

	private int ApplyParam(Context context, String param) {
		int errorCode = 0;

		try {
  			if (context == null) {
				throw new MatrixException("ERROR: Context is null");
			}
  			
  			int iVal = isValidPossibleValue(param);
  			
  			if (iVal == -1) {
				throw new  MatrixException("Parameter value "+param+" is not valid");
			}
  			
  			// Removing every user first makes the list equal the chosen level exactly, instead of
  			// adding to the users left by an earlier setting.
  			MqlUtil.mqlCommand(context, REMOVE_ALL_USERS_CMD, new String[]{ EXPR });
  			// Roles are added cumulatively: "Owner_Leader_Author" gives index 2, and the command
  			// gets VPLMProjectAdministrator, VPLMProjectLeader and VPLMCreator.
  			switch (iVal) {
  			case 1:
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectAdministrator" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectLeader" });
  				break;
  			case 2:
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectAdministrator" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectLeader" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMCreator" });
  				break;
  			case 3:
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectAdministrator" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectLeader" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMCreator" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMExperimenter" });
  				break;
  			case 4:
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectAdministrator" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectLeader" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMCreator" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMExperimenter" });
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMViewer" });
  				break;
  			// Index 0 lands here and gets the administrator alone; -1 never arrives, because it
  			// was rejected above.
  			case 0:
  			default:
  				MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[]{ EXPR, "VPLMProjectAdministrator" });
  			}
  			// Written only after the user list has been rebuilt; if an earlier MQL call throws,
  			// the expression keeps its old value and the removed users are not restored.
  			MqlUtil.mqlCommand(context, UPDATE_CMD, new String[]{ PropertyUtil.getSchemaProperty(context, EXPR), _PossibleExprValues[iVal] });
  			
  			//Invalidate command's cache
			PLMSecurityManager pm = new PLMSecurityManager(context);
			pm.invalidateSecuredCommandCache(context);
		}
		catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			errorCode = 4;
		}

		return errorCode;
	}
	
    /**
     * Does the same read as GetValue, but for any expression symbolic name and without mapping the
     * raw value back to a level name.
     */
    protected final String getExprVal(final Context ctx,final String exprName) throws MatrixException {
		final String printCmd = "print expression $1 select $2 dump";
		final String realName = PropertyUtil.getSchemaProperty(ctx, exprName);
		return MqlUtil.mqlCommand(ctx, printCmd, new String[]{realName, "value"}).trim();
	}

}
