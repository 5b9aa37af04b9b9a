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
 * Parameter that switches the new revision authoring commands on or off by writing "true" or
 * "false" into a single expression.
 */
public class TeamEngineeringParameter_NewRevisionAuthoringCommands implements
		ITeamEngineeringParameter, IParamAccessor {

	private static final XLogger _log = XLoggerFactory
			.getXLogger(TeamEngineeringParameter_NewRevisionAuthoringCommands.class);

	/**
	 * This is a symbolic name. Both reading and writing resolve it through PropertyUtil before
	 * use.
	 */
	private static final String EXPR = "expression_EnableNewRevisionAuthoringCommands";

	/**
	 * Index 1 in _PossibleValues, so restoring the factory default writes "false".
	 */
	private static final String DEFAULT_VALUE = "DisableNewRevisionAuthoringCommands";

	private static final String UPDATE_CMD = "modify expression $1 value $2";

	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";

	/**
	 * Parameter name
	 */
	private String _Name = "TeamEngineeringParameter_NewRevisionAuthoringCommands";

	/**
	 * Parameter possible string values
	 */
	private String[] _PossibleValues = { "EnableNewRevisionAuthoringCommands",
			"DisableNewRevisionAuthoringCommands" };

	/**
	 * Possible expression values
	 */
	private String[] _PossibleExprValues = { "true", "false" };

	/**
	 * Default implementation returns the Parameter value if the Parameter name is correct.
	 * 
	 * @param context Context
	 * @param ParameterName Parameter name
	 * @return GetValue(context)
	 */
	public String getValue(Context context, String ParameterName) {
		// A null or mismatched ParameterName ends in null rather than an exception.
		try {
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
			//-- Get the Specific command value
			String expressionRN = PropertyUtil.getSchemaProperty(context, EXPR);
			// Only the exact lowercase strings "true" and "false" are recognised once surrounding
			// whitespace is trimmed.
			value = MqlUtil.mqlCommand(context, PRINT_CMD,
					new String[] { expressionRN, VALUE }).trim();

			//-- Check if the value is a valid defined/managed value !
			int valueIdx = isValidPossibleExprValue(value);
			if (valueIdx == -1) {
				throw new MatrixException("Parameter value " + value
						+ " is not valid");
			} else {
				// Parallel arrays: "true" at index 0 maps to "EnableNewRevisionAuthoringCommands"
				// and "false" at index 1 maps to the Disable value.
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
		// A null value throws NullPointerException, which escapes ApplyParam's catch.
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
	 * by updating the expression with the matching expression value
	 * 
	 * @param context Context
	 * @param value the Possible Value
	 * @return 0 for a successful application or 4 if error
	 */
	private int ApplyParam(Context context, String value) {

		// The return codes are 0 on success and 4 on a MatrixException, including a null context
		// or an unknown value.
		try {

			//-- Check that the Context is not null
			if (context != null) {

				//-- Check that the Parameter Value is an Allowed one...
				int valueIdx = isValidPossibleValue(value);
				if (valueIdx == -1) {

					throw new MatrixException("Parameter value " + value
							+ " is not valid");

				} else {

					//-- Get the Specific command value
					String expressionRN = PropertyUtil.getSchemaProperty(context, EXPR);

					// The index chosen in _PossibleValues selects the expression value, so the two
					// arrays must stay in the same order.
					MqlUtil.mqlCommand(context, UPDATE_CMD, new String[] {expressionRN, _PossibleExprValues[valueIdx]});
					
					//-- Reset the PLMSecurityManager Cache to apply changes
					PLMSecurityManager plmsm = new PLMSecurityManager(context);
					// Reset the secured command cache after the update so the new setting is used.
					// This is skipped if the update throws.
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

}
