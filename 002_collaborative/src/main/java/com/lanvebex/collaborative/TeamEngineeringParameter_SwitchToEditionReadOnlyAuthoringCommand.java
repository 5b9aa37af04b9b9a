/*
 * Keeps one five-level role setting in step across two MQL commands, named by EXPR and EXPR2, and
 * the expression that EXPR resolves to in the schema properties. A write, through SetValue or
 * RestoreFactoryDefault, runs ApplyParam. ApplyParam checks the level, clears and refills the user
 * list of each command, records the level's role list in the expression and finally clears the
 * secured command cache. A read through GetValue turns the stored role list back into a level by
 * its index. getValue adds a name check in front of it, and both reads return null on failure.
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

public class TeamEngineeringParameter_SwitchToEditionReadOnlyAuthoringCommand
		implements ITeamEngineeringParameter, IParamAccessor {

	private static final XLogger _log = XLoggerFactory
			.getXLogger(TeamEngineeringParameter_SwitchToEditionReadOnlyAuthoringCommand.class);
	/**
	 * Templates for MqlUtil.mqlCommand, whose $1 and $2 take the entries of the String array
	 * passed with them.
	 */
	private static final String ADD_USER_CMD = "mod command $1 add user $2";
	private static final String REMOVE_ALL_USERS_CMD = "mod command $1 remove user all";
	/**
	 * EXPR is passed as it stands as a command name, and also, resolved through
	 * PropertyUtil.getSchemaProperty, names the expression holding the current role list; EXPR2
	 * serves only as a command name.
	 */
	private static final String EXPR = "vplm::ENOVIA_Editability_SwitchToEdition";
	private static final String EXPR2 = "vplm::ENOVIA_Editability_SwitchToReadOnly";
	/**
	 * Same text as the last level, so restoring the default grants all five roles.
	 */
	private static final String DEFAULT_VALUE = "Owner_Leader_Author_Contributor_Reader";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";

	private String _Name = "TeamEngineeringParameter_SwitchToEditionReadOnlyAuthoringCommand";
	/**
	 * Levels grow by one role each; a level's index selects both the switch case in ApplyParam and
	 * the entry of _PossibleExprValues.
	 */
	private String _PossibleValues[] = { "Owner", "Owner_Leader",
			"Owner_Leader_Author", "Owner_Leader_Author_Contributor",
			"Owner_Leader_Author_Contributor_Reader" };

	/**
	 * Must stay index-aligned with _PossibleValues, because GetValue finds the level by an exact
	 * match on these comma-separated role lists.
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

			// paramName must not be null; a NullPointerException from this call is caught below
			// and yields null.
			if (paramName.equals(_Name) == false) {
				throw new MatrixException("Parameter value " + paramName
						+ " is not valid");
			}

			// GetValue does not look at any name, so this comparison alone keeps other parameter
			// names out.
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

			// Trimming keeps surrounding whitespace from failing the exact comparison that
			// follows.
			sOutput = MqlUtil.mqlCommand(ctx, PRINT_CMD, new String[] { sExpr, VALUE }).trim();
			// is the value found valid ?
			int i = isValidPossibleExprValue(sOutput);
			// Any stored list not among the five gives null instead of a level.
			if (i == -1) {
				throw new MatrixException("Parameter value " + sOutput
						+ " is not valid");
			}

			// Example: the full five-role list matches index 4 and yields
			// "Owner_Leader_Author_Contributor_Reader".
			return _PossibleValues[i];
		} catch (MatrixException me) {
			_log.catching(me);
			me.printStackTrace();
			return null;
		}
	}

	/**
	 * Restores the factory default value for this parameter.
	 * SwitchToEdition/SwitchToReadOnly Authoring commands : Owner Leader Author
	 * Contributor Reader
	 * 
	 * @return job status
	 */
	public int RestoreFactoryDefault(Context ctx) throws Exception {

		return ApplyParam(ctx, DEFAULT_VALUE);
	}

	/**
	 * Checks every entry without breaking; since the entries are distinct, at most one index
	 * matches. An empty string gives -1, and a null string throws NullPointerException, which
	 * ApplyParam does not catch.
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
	 * Gives 0 when every step succeeds and 4 on a MatrixException from any step. Changes made
	 * before such an exception stay, and the expression is written only after both commands.
	 */
	private int ApplyParam(Context ctx, String sGivenValue) {
		try {
			if (ctx == null) {
				throw new MatrixException("ERROR: Context is null");
			}

			int i = isValidPossibleValue(sGivenValue);
			if (i == -1) {
				throw new MatrixException("Parameter value " + sGivenValue
						+ " is not valid");
			} else {
				// sExpr and sCmd are reused for both commands: first EXPR, then EXPR2.
				String sExpr = EXPR;
				String sCmd = REMOVE_ALL_USERS_CMD;

				// Removing every user first means the list ends up holding only the roles of the
				// chosen level; otherwise a lower level would keep roles granted by a higher one.
				MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr });

				// Case i grants the first i+1 roles; for "Owner_Leader" (index 1) these are
				// VPLMProjectAdministrator and VPLMProjectLeader. Indexes 0 to 4 are all covered,
				// since i was checked above.
				switch (i) {

				case 4:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectLeader" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMCreator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMExperimenter" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMViewer" });
					break;

				case 3:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectLeader" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMCreator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMExperimenter" });
					break;

				case 2:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectLeader" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMCreator" });
					break;

				case 1:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectLeader" });
					break;

				case 0:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });
					break;

				}

				// The second command goes through the same clear-then-add steps with the same
				// level, so it ends with the same users as the first.
				sExpr = EXPR2;
				sCmd = REMOVE_ALL_USERS_CMD;

				MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr });

				switch (i) {

				case 4:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectLeader" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMCreator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMExperimenter" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMViewer" });
					break;

				case 3:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectLeader" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMCreator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMExperimenter" });
					break;

				case 2:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectLeader" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMCreator" });
					break;

				case 1:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });

					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectLeader" });
					break;

				case 0:
					sCmd = ADD_USER_CMD;
					MqlUtil.mqlCommand(ctx, sCmd, new String[] { sExpr, "VPLMProjectAdministrator" });
					break;
				}
				// The name comes from the schema property of EXPR, and the value written is the
				// role list GetValue will match, e.g. "role_VPLMProjectAdministrator" for level 0.
				MqlUtil.mqlCommand(ctx, UPDATE_CMD, new String[] { PropertyUtil.getSchemaProperty(ctx, EXPR), _PossibleExprValues[i] });

				// Reached only once every MQL call above has succeeded; a MatrixException skips
				// it.
				PLMSecurityManager plmSM = new PLMSecurityManager(ctx);

				plmSM.invalidateSecuredCommandCache(ctx);
			}
		}

		catch (MatrixException me) {
			// The error is logged and printed, and status 4 replaces rethrowing it.
			_log.catching(me);
			me.printStackTrace();
			return 4;
		}
		return 0;
	}
	
	/**
	 * Returns the trimmed raw value of the expression named by a schema symbolic name, using the
	 * same print command as GetValue but without converting it to a level; a MatrixException
	 * reaches the caller.
	 */
	protected final String getExprVal(Context context, String exprName)
		      throws MatrixException
		  {
		    String sCmd = "print expression $1 select $2 dump";
		    String sExprVal = PropertyUtil.getSchemaProperty(context, exprName);
		    return MqlUtil.mqlCommand(context, sCmd, new String[] { sExprVal, "value" }).trim();
		  }
}
