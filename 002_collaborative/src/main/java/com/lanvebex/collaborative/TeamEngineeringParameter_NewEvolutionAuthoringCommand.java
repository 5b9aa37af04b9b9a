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
 * Parameter implementation: To configure the Evolution command accessibility
 */
public class TeamEngineeringParameter_NewEvolutionAuthoringCommand implements
		ITeamEngineeringParameter, IParamAccessor {
	
	/**
	 * Shared by all instances; every failure below is logged through it and also printed to
	 * standard error.
	 */
	private static final XLogger _log = XLoggerFactory
	.getXLogger(TeamEngineeringParameter_NewEvolutionAuthoringCommand.class);

	/**
	 * $1 is the command name and $2 a single role name; ApplyParam issues one call per role.
	 */
	private static final String ADD_USER_CMD = "mod command $1 add user $2";

	/**
	 * Clears every user from the command so that applying a value replaces the previous role set
	 * instead of adding to it.
	 */
	private static final String REMOVE_ALL_USERS_CMD = "mod command $1 remove user all";

	private static final String EXPR = "vplm::NewEvolution";

	/**
	 * Must match an entry of _PossibleValues, or RestoreFactoryDefault returns 4. Here it is index
	 * 3, which grants Leader, Author and Contributor.
	 */
	private static final String DEFAULT_VALUE = "Leader_Author_Contributor";

	private static final String UPDATE_CMD = "modify expression $1 value $2";

	/**
	 * The trailing "dump" prints the bare value with no label. GetValue still trims it before
	 * comparing.
	 */
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";

	/**
	 * Parameter name
	 */
	private String _Name = "TeamEngineeringParameter_NewEvolutionAuthoringCommand";

	/**
	 * Parameter possible string values
	 */
	private String[] _PossibleValues = { "Owner", "Owner_Leader",
			"Owner_Leader_Author", "Leader_Author_Contributor",
			"Owner_Leader_Author_Contributor",
			"Owner_Leader_Author_Contributor_Reader" };

	/**
	 * Possible expression values (for concrete Command access)
	 */
	private String[] _PossibleExprValues = {
			"role_VPLMProjectAdministrator",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator",
			"role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter,role_VPLMViewer" };

	/**
	 * Default implementation returns the Parameter value if the Parameter name is correct.
	 * 
	 * @param context Context
	 * @param ParameterName Parameter name
	 * @return GetValue(context)
	 */
	public String getValue(Context context, String ParameterName) {
		// A null ParameterName throws NullPointerException here. The catch below absorbs it, so
		// the caller gets null.
		try {
			if (!ParameterName.equals(_Name))
				throw new MatrixException("Parameter value " + ParameterName
						+ " is not valid");
			// A name match only delegates to GetValue, which can itself return null.
			return this.GetValue(context);

		} catch (Exception e) {
			_log.catching(e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Default implementation returns the Parameter Name
	 * 
	 * @return _Name the Parameter name
	 */
	@Override
	public String GetName() throws Exception {
		return _Name;
	}
	
	/**
	 * Default implementation returns the Possible values
	 * 
	 * @return _PossibleValues
	 */
	@Override
	public String[] GetPossibleValues() throws Exception {
		return _PossibleValues;
	}
	
	/**
	 * Default implementation set the Parameter value
	 * 
	 * @param context Context
	 * @param value Parameter value
	 * @return ApplyParam(context, value)
	 */
	@Override
	public int SetValue(Context context, String value) throws Exception {
		return ApplyParam(context, value);
	}
	
	/**
	 * Default implementation return the parameter value
	 * 
	 * @param context Context
	 * @return value
	 */
	@Override
	public String GetValue(Context context) throws Exception {
		//-- Get the Expression value
		String value = null;
		try {
			if(context == null){
				throw new MatrixException("Context is null");
			}
			//-- Get the Specific command value
			String expressionRN = PropertyUtil.getSchemaProperty(context, EXPR);
			// The result is compared as one whole string. The same roles in another order, or with
			// spaces after the commas, do not match any entry.
			value = MqlUtil.mqlCommand(context, PRINT_CMD,
					new String[] { expressionRN, VALUE }).trim();

			//-- Check if the value is a valid defined/managed value !
			int valueIdx = isValidPossibleExprValue(value);
			// Any role set not listed in _PossibleExprValues is reported as invalid, even if it
			// was set outside this class.
			if (valueIdx == -1) {
				throw new MatrixException("Parameter value " + value
						+ " is not valid");
			} else {
				// This relies on _PossibleExprValues and _PossibleValues being parallel arrays.
				// For example, "role_VPLMProjectAdministrator,role_VPLMProjectLeader" sits at
				// index 1 and reads back as "Owner_Leader".
				return _PossibleValues[valueIdx];
			}
		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Default implementation to Restore Factory Default value
	 * 
	 * @param context Context
	 * @return ApplyParam(context, DEFAULT_VALUE)
	 */
	@Override
	public int RestoreFactoryDefault(Context context) throws Exception {
		return ApplyParam(context, DEFAULT_VALUE);
	}

	
	/**
	 * Private method to check if a value is a valid Possible Value
	 *  
	 * @param value the Parameter value
	 * @return -1 if not a valid one, else the position in the Possible PossibleValues
	 */
	private int isValidPossibleValue(String value) {
		// If there are duplicate entries the loop keeps the last match. A null value throws
		// NullPointerException, which the MatrixException catch in ApplyParam does not handle.
		int index = -1;
		for (int i = 0; i < _PossibleValues.length; i++) {
			if (value.equals(_PossibleValues[i])) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Private method to check if a value is a valid Expression managed Value
	 * @param value the new expression returned managed value
	 * @return -1 if not a valid one, else the position in the PossibleExprValues
	 */
	private int isValidPossibleExprValue(String value) {
		int index = -1;
		for (int i = 0; i < _PossibleExprValues.length; i++) {
			if (value.equals(_PossibleExprValues[i])) {
				index = i;
			}
		}
		return index;
	}

	/**
	 * Private method to apply a parameter value
	 * The different case are preceded by a Remaining All Users command 
	 * 
	 * @param context Context
	 * @param value the Possible Value
	 * @return 0 for a successful application or 4 if error
	 */
	private int ApplyParam(Context context, String value) {

		// Only MatrixException becomes return code 4. Other exceptions propagate to SetValue and
		// RestoreFactoryDefault.
		try {

			//-- Check that the Context is not null
			if (context != null) {

				//-- Check that the Parameter Value is an Allowed one...
				int valueIdx = isValidPossibleValue(value);
				// The value is validated before anything is removed, so an unknown value leaves
				// the command's users untouched.
				if (valueIdx == -1) {

					throw new MatrixException("Parameter value " + value
							+ " is not valid");

				} else {

					//-- Delete all Context Users first
					MqlUtil.mqlCommand(context, REMOVE_ALL_USERS_CMD,
							new String[] { EXPR });
					
					//-- Switch the value...
					switch (valueIdx) {
					// Case numbers are indexes into _PossibleValues. Each case must add the same
					// roles as the entry at that index in _PossibleExprValues.
					case 0:
						//-- Owner
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectAdministrator"});
						break;
					case 1:
						//-- Owner + Leader
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectAdministrator"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectLeader"});
						break;
					case 2:
						//-- Owner + Leader + Author (Contribute)
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectAdministrator"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectLeader"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMCreator"});
						break;
					case 3:
						//-- Leader + Author + Contributor
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectLeader"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMCreator"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMExperimenter"});
						break;
					case 4:
						//-- Owner + Leader + Author + Contributor
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectAdministrator"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectLeader"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMCreator"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMExperimenter"});
						break;
					case 5:
						//-- Owner + Leader + Author + Contributor + Reader
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectAdministrator"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectLeader"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMCreator"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMExperimenter"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMViewer"});
						break;
					default:
						break;
					}
					MqlUtil.mqlCommand(context, UPDATE_CMD, new String[] {PropertyUtil.getSchemaProperty(context, EXPR), _PossibleExprValues[valueIdx]});
					
					//-- Reset the PLMSecurityManager Cache to apply changes
					PLMSecurityManager plmsm = new PLMSecurityManager(context);
					// Runs only after every add has succeeded. If an add throws, the command keeps
					// a partial role set, the cache is not reset and 4 is returned.
					plmsm.invalidateSecuredCommandCache(context);
					//-- Return the 0 code value
					return 0;
				}
			} else {
				throw new MatrixException("ERROR: Context is null");
			}

		} catch (MatrixException e) {
			_log.catching(e);
			e.printStackTrace();
			return 4;
		}
	}

	/**
	 * Resolves the symbolic name through the schema properties first, then prints that
	 * expression's value trimmed. MatrixException is left to the caller.
	 */
	protected final String getExprVal(Context context, String exprName) throws MatrixException {
		final String expressionRN = PropertyUtil.getSchemaProperty(context,exprName);
		return MqlUtil.mqlCommand(context, PRINT_CMD,
				new String[] { expressionRN, VALUE }).trim();
	}

}
