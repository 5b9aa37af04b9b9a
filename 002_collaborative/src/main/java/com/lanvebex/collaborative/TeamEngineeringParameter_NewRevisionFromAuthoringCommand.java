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
 * Parameter that sets which roles may use the command named by EXPR. Each value stands for a fixed
 * role set.
 */
public class TeamEngineeringParameter_NewRevisionFromAuthoringCommand implements
		ITeamEngineeringParameter, IParamAccessor {

	private static final XLogger _log = XLoggerFactory
	.getXLogger(TeamEngineeringParameter_NewRevisionFromAuthoringCommand.class);

	private static final String ADD_USER_CMD = "mod command $1 add user $2";

	private static final String REMOVE_ALL_USERS_CMD = "mod command $1 remove user all";

	/**
	 * Used directly as the command name when adding and removing users, and through PropertyUtil
	 * when reading and writing the expression.
	 */
	private static final String EXPR = "vplm::NewVersionUsingDistantData";

	/**
	 * Index 2 in _PossibleValues, which grants the ProjectLeader and Creator roles only.
	 */
	private static final String DEFAULT_VALUE = "Leader_Author";

	private static final String UPDATE_CMD = "modify expression $1 value $2";

	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";

	/**
	 * Parameter name
	 */
	private String _Name = "TeamEngineeringParameter_NewRevisionFromAuthoringCommand";

	/**
	 * Parameter possible string values
	 */
	private String[] _PossibleValues = { "Owner", "Owner_Leader",
			"Leader_Author",
			"Owner_Leader_Author", "Owner_Leader_Author_Contributor",
			"Owner_Leader_Author_Contributor_Reader" };

	/**
	 * Possible expression values (for concrete Command access)
	 */
	private String[] _PossibleExprValues = {
			"role_VPLMProjectAdministrator",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader",
			"role_VPLMProjectLeader,role_VPLMCreator",
			"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator",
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
		try {
			// A null ParameterName gives NullPointerException, which is caught below, so the
			// method returns null.
			if (!ParameterName.equals(_Name))
				throw new MatrixException("Parameter value " + ParameterName
						+ " is not valid");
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
			//-- Get the specific command value
			String expressionRN = PropertyUtil.getSchemaProperty(context, EXPR);
			// Reads the stored role list. It must equal an entry character for character,
			// including role order, to be recognised.
			value = MqlUtil.mqlCommand(context, PRINT_CMD,
					new String[] { expressionRN, VALUE }).trim();

			//-- Check if the value is a valid defined/managed value !
			int valueIdx = isValidPossibleExprValue(value);
			// A role set that is not listed is logged and reported as null rather than thrown to
			// the caller.
			if (valueIdx == -1) {
				throw new MatrixException("Parameter value " + value
						+ " is not valid");
			} else {
				// Parallel lookup: "role_VPLMProjectLeader,role_VPLMCreator" at index 2 reads back
				// as "Leader_Author".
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
		// The last matching index wins. A null value is not caught by the MatrixException handler.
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

		// Only MatrixException is turned into 4. Other exceptions reach the caller.
		try {

			//-- Check that the Context is not null
			if (context != null) {

				//-- Check that the Parameter Value is an Allowed one...
				int valueIdx = isValidPossibleValue(value);
				// The value is rejected before the remove step, so an invalid value changes
				// nothing.
				if (valueIdx == -1) {

					throw new MatrixException("Parameter value " + value
							+ " is not valid");

				} else {

					//-- Delete all Context Users first
					MqlUtil.mqlCommand(context, REMOVE_ALL_USERS_CMD,
							new String[] { EXPR });
					
					//-- Switch the value...
					switch (valueIdx) {
					// Case numbers follow _PossibleValues order, which differs from the evolution
					// parameter: here index 2 is Leader_Author. Reordering either array requires
					// matching changes to these cases.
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
						//-- Leader + Author
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectLeader"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMCreator"});
						break;
					case 3:
						//-- Owner + Leader + Author (Contribute)
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectAdministrator"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMProjectLeader"});
						MqlUtil.mqlCommand(context, ADD_USER_CMD, new String[] {EXPR, "VPLMCreator"});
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
					// Invalidate the cache so access checks see the new user list. This is not
					// reached if any add fails, leaving a partial role set and returning 4.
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
	 * Resolves the symbolic expression name, then returns its trimmed value. MatrixException
	 * propagates to the caller.
	 */
	protected final String getExprVal(Context context, String exprName) throws MatrixException {
		final String expressionRN = PropertyUtil.getSchemaProperty(context,exprName);
		return MqlUtil.mqlCommand(context, PRINT_CMD,
				new String[] { expressionRN, VALUE }).trim();
	}

}
