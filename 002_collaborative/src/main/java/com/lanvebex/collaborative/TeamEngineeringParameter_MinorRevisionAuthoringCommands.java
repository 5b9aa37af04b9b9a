/*
 * Switches one setting between enabled and disabled by storing "true" or "false" in an expression.
 * SetValue and RestoreFactoryDefault pass a level name to ApplyParam, which finds its index in
 * _PossibleValues, writes the parallel _PossibleExprValues entry and clears the secured command
 * cache. GetValue reads the expression, finds the text in _PossibleExprValues and returns the name
 * at the same index. Unlike the role-based parameters, no command user list is changed.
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

/**
 * Team Engineering Parameter to enable or disable Minor Revision authoring commands.
 */
public class TeamEngineeringParameter_MinorRevisionAuthoringCommands implements ITeamEngineeringParameter, IParamAccessor {
	
    private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_MinorRevisionAuthoringCommands.class);

    /**
     * Symbolic name only; it is resolved through PropertyUtil.getSchemaProperty before each print
     * or modify.
     */
    private static final String EXPR = "expression_EnableMinorRevisionAuthoringCommands";
    /**
     * Index 1, so a factory reset stores "false".
     */
    private static final String DEFAULT_VALUE = "DisableMinorRevisionAuthoringCommands";
    private static final String UPDATE_CMD = "modify expression $1 value $2";
    private static final String PRINT_CMD = "print expression $1 select $2 dump";
    private static final String VALUE = "value";
    
    private String _Name = "TeamEngineeringParameter_MinorRevisionAuthoringCommands";
	private String[] _PossibleValues = {"EnableMinorRevisionAuthoringCommands", "DisableMinorRevisionAuthoringCommands"};
	/**
	 * Position 0 pairs with the enable name and position 1 with the disable name; the order must
	 * mirror _PossibleValues.
	 */
	private String[] _PossibleExprValues = {"true", "false"};

	/**
	 * Returns null when the name is not this parameter's or when any exception is thrown, after
	 * logging it.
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
  		    // The dumped value is compared exactly after trimming, so "TRUE" or an empty value
  		    // yields no match and GetValue returns null.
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


	/**
	 * Returns 0 on success or 4 if resolving or updating the expression throws a MatrixException.
	 */
	public int RestoreFactoryDefault(Context context) throws Exception {
		return ApplyParam(context, DEFAULT_VALUE);
	}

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

	/**
	 * A value outside _PossibleValues, or a null context, is logged and reported as 4 without
	 * touching the expression.
	 */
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
  			// Resolved here rather than passing EXPR directly, because the modify command needs
  			// the expression's real name.
  			final String realName = PropertyUtil.getSchemaProperty(context, EXPR);
			MqlUtil.mqlCommand(context, UPDATE_CMD, new String[]{realName, _PossibleExprValues[iVal]});
  			
  			//Invalidate command's cache
			PLMSecurityManager pm = new PLMSecurityManager(context);
			// Runs only after the expression update succeeds; a failed update skips it.
			pm.invalidateSecuredCommandCache(context);
		}
		catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			errorCode = 4;
		}

		return errorCode;
	}
}
