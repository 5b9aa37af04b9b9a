/*
 * Maps a five-level role choice onto two MQL commands, named by EXPR and EXPR2, and onto the
 * expression that EXPR resolves to through the schema properties. SetValue and
 * RestoreFactoryDefault both go through ApplyParam. It validates the choice, rewrites the user
 * list of both commands, stores the matching role list in the expression and then clears the
 * secured command cache. GetValue reads the expression back and maps its role list to the level at
 * the same index, so the two value arrays must stay parallel. getValue checks the parameter name
 * before reading.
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

public class TeamEngineeringParameter_ReserveUnreserveAuthoringCommand implements
		ITeamEngineeringParameter, IParamAccessor {

	private static final XLogger _log = XLoggerFactory
			.getXLogger(TeamEngineeringParameter_ReserveUnreserveAuthoringCommand.class);
	/**
	 * MQL templates whose $1 and $2 are filled from the arguments passed to MqlUtil.mqlCommand;
	 * the remove template clears every user before ApplyParam adds the chosen ones.
	 */
	private static final String ADD_USER_CMD = "mod command $1 add user $2";
	private static final String REMOVE_ALL_USERS_CMD = "mod command $1 remove user all";
	/**
	 * EXPR is passed as it stands as a command name, and also, resolved through
	 * PropertyUtil.getSchemaProperty, names the expression that stores the current role list;
	 * EXPR2 is used only as a command name.
	 */
	private static final String EXPR = "vplm::ENOVIA_Reservation_Lock";
	private static final String EXPR2 = "vplm::ENOVIA_Reservation_Unlock";
	/**
	 * Equals the last entry of _PossibleValues, so a restore grants all five roles.
	 */
	private static final String DEFAULT_VALUE = "Owner_Leader_Author_Contributor_Reader";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";

	private String _Name = "TeamEngineeringParameter_ReserveUnreserveAuthoringCommand";
	/**
	 * Each level adds one role to the previous one; its index selects the switch case in
	 * ApplyParam and the matching entry of _PossibleExprValues.
	 */
	private String _PossibleValues[] = { "Owner", "Owner_Leader",
			"Owner_Leader_Author", "Owner_Leader_Author_Contributor",
			"Owner_Leader_Author_Contributor_Reader" };

	/**
	 * Parallel to _PossibleValues: entry i is the comma-separated role list stored in the
	 * expression for level i, and GetValue needs an exact string match against it.
	 */
	private String _PossibleExprValues[] = {
			"role_VPLMProjectAdministrator",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter,role_VPLMViewer" };

	/**
	 * returns the current value of the parameter
	 * 
	 * @param ctx
	 *            : ENOVIA context
	 * @param paramName
	 *            : the name of the parameter
	 * @return the value of the parameter, or null if the name is not valid or
	 *         the value cannot be read
	 * 
	 */
	public String getValue(Context ctx, String paramName) {
		try {

			// A null paramName throws NullPointerException here, which the catch below also turns
			// into null.
			if (paramName.equals(_Name) == false) {
				throw new MatrixException("Parameter value " + paramName
						+ " is not valid");
			}

			// GetValue ignores the name, so the check above is the only thing tying this call to
			// this parameter.
			return GetValue(ctx);
		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the name of this enum parameter.
	 * 
	 * @return a String which is unique for each parameter.
	 */
	public String GetName() throws Exception {
		return _Name;
	}

	/**
	 * Returns the possible values of the enum parameter
	 * 
	 * @return an array of possible values
	 * @see #GetName
	 */
	public String[] GetPossibleValues() throws Exception {
		return _PossibleValues;
	}

	/**
	 * Sets a new value for this parameter.
	 * 
	 * @param value
	 *            one of the possible values of the enum
	 * @return 0 if the new value was accepted and applied, else 4
	 * @see #GetPossibleValues
	 */
	public int SetValue(Context context, String value) throws Exception {

		return ApplyParam(context, value);

	}

	/**
	 * Returns the current value of the parameter among the possible values
	 * 
	 * @see #GetPossibleValues
	 */
	public String GetValue(Context ctx) throws Exception {
		try {
			String sOutput = "";
			if (ctx == null) {
				throw new MatrixException("Context is null");
			}
			String sExpr = PropertyUtil.getSchemaProperty(ctx, EXPR);

			// The value is trimmed so that surrounding whitespace does not break the exact match
			// below.
			sOutput = MqlUtil.mqlCommand(ctx, PRINT_CMD, new String[] { sExpr, VALUE }).trim();

			// is the value found valid ?
			int i = isValidPossibleExprValue(sOutput);
			// A role list that is not one of the five, for example one set outside this class,
			// makes the method return null rather than a nearby level.
			if (i == -1) {
				throw new MatrixException("Parameter value " + sOutput
						+ " is not valid");
			}

			// Example: "role_VPLMProjectAdministrator,role_VPLMProjectLeader" matches index 1 and
			// gives "Owner_Leader".
			return _PossibleValues[i];
		} catch (MatrixException me) {
			_log.catching(me);
			me.printStackTrace();
			return null;
		}
	}

	/**
	 * Restores the factory default value for this parameter. Reserve/Unreserve
	 * Authoring commands : Owner Leader Author Contributor Reader
	 * 
	 * @return job status
	 */
	public int RestoreFactoryDefault(Context ctx) throws Exception {

		return ApplyParam(ctx, DEFAULT_VALUE);
	}

	/**
	 * Scans the whole array without stopping early; the entries are distinct, so at most one index
	 * matches. A null s throws NullPointerException, which ApplyParam does not catch.
	 */
	private int isValidPossibleValue(String s) {
		// returns the index of the input value or -1 if not found
		int index = -1;

		for (int i = 0; i < _PossibleValues.length; i++) {
			if (s.equals(_PossibleValues[i])) {
				index = i;
			}
		}
		return index;
	}

	private int isValidPossibleExprValue(String s) {
		// returns the index of the input value or -1 if not found
		int index = -1;

		for (int i = 0; i < _PossibleExprValues.length; i++) {
			if (s.equals(_PossibleExprValues[i])) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Returns 0 on success and 4 when any step throws a MatrixException. An exception part-way
	 * leaves the changes already made in place, and the expression is written only after both
	 * commands are rewritten.
	 */
	private int ApplyParam(Context ctx, String sGivenValue) {
		try {
			String sExpr = "";
			String sCmd = "";
			if (ctx == null) {
				throw new MatrixException("ERROR: Context is null");
			}
			int i = isValidPossibleValue(sGivenValue);
			if (i == -1) {
				throw new MatrixException("Parameter value " + sGivenValue
						+ " is not valid");
			} else {
				// Clearing first makes the user list exactly the chosen roles; without it,
				// lowering from level 4 to 0 would keep VPLMViewer and the others.
				sExpr = EXPR;
				sCmd = REMOVE_ALL_USERS_CMD;
				MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr });

				// Case i adds the first i+1 roles in a fixed order; for "Owner_Leader_Author"
				// (index 2) that is VPLMProjectAdministrator, VPLMProjectLeader and VPLMCreator.
				// Every index from 0 to 4 has a case, since i was validated above.
				switch (i) {

				case 4:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectLeader");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr, "VPLMCreator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMExperimenter");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr, "VPLMViewer");
					break;

				case 3:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectLeader");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr, "VPLMCreator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMExperimenter");
					break;

				case 2:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectLeader");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr, "VPLMCreator");
					break;

				case 1:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectLeader");
					break;

				case 0:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");
					break;

				}

				// The second command is cleared and given the same user list as the first, so the
				// two commands are set together.
				sExpr = EXPR2;
				sCmd = REMOVE_ALL_USERS_CMD;
				MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr });

				switch (i) {

				case 4:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectLeader");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr, "VPLMCreator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMExperimenter");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr, "VPLMViewer");
					break;

				case 3:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectLeader");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr, "VPLMCreator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMExperimenter");
					break;

				case 2:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectLeader");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr, "VPLMCreator");
					break;

				case 1:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");

					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectLeader");
					break;

				case 0:
					MqlUtil.mqlCommand(ctx, ADD_USER_CMD, sExpr,
							"VPLMProjectAdministrator");
					break;
				}
				// Stores the role list that GetValue later reads back; for level 2 this is
				// "role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator".
				MqlUtil.mqlCommand(ctx, UPDATE_CMD, PropertyUtil.getSchemaProperty(ctx, EXPR), _PossibleExprValues[i]);

				// Runs last, after every MQL change has succeeded; after an earlier exception it
				// is skipped.
				PLMSecurityManager plmSM = new PLMSecurityManager(ctx);

				plmSM.invalidateSecuredCommandCache(ctx);
			}
		}

		catch (MatrixException me) {
			// Logs and prints the error, then reports status 4 instead of rethrowing.
			_log.catching(me);
			me.printStackTrace();
			return 4;
		}
		return 0;
	}
	
	/**
	 * Reads the trimmed value of any expression given by its symbolic name, using the same print
	 * command as GetValue but without mapping it to a level; a MatrixException goes to the caller.
	 */
	protected final String getExprVal(Context context, String exprName)
		      throws MatrixException
		  {
		    String sCmd = "print expression $1 select $2 dump";
		    String sExprVal = PropertyUtil.getSchemaProperty(context, exprName);
		    return MqlUtil.mqlCommand(context, sCmd, new String[] { sExprVal, "value" }).trim();
		  }
}
