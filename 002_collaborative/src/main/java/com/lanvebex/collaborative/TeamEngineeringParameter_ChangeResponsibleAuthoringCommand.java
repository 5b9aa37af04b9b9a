/*
 * Controls which roles may use the command named by EXPR, choosing one of five labels that each
 * widen the previous role set by one role. SetValue and RestoreFactoryDefault both go through
 * ApplyParam. ApplyParam rebuilds the command's user list, stores the matching comma-separated
 * role list as the expression value, and then clears the secured command cache. getValue checks
 * the parameter name and defers to GetValue, which prints that stored value and maps it back
 * through the shared index of the two parallel arrays. Errors are logged and returned as null or
 * the status 4.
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

public class TeamEngineeringParameter_ChangeResponsibleAuthoringCommand implements ITeamEngineeringParameter, IParamAccessor {

	private final static XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_ChangeResponsibleAuthoringCommand.class);

	private static final String ADD_USER_CMD = "mod command $1 add user $2";
	private static final String REMOVE_ALL_USERS_CMD = "mod command $1 remove user all";
	private static final String EXPR = "vplm::TransferUser";
	/**
	 * Index 4 of _PossibleValues, so a factory reset grants every role, VPLMViewer included.
	 */
	private static final String DEFAULT_VALUE = "Owner_Leader_Author_Contributor_Reader";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";

	private String _Name = "TeamEngineeringParameter_ChangeResponsibleAuthoringCommand";
	/**
	 * Order matters: position i here must describe the same roles as position i in
	 * _PossibleExprValues, and ApplyParam's switch relies on these indices.
	 */
	private String[] _PossibleValues = { "Owner",
	"Owner_Leader",
	"Owner_Leader_Author",
	"Owner_Leader_Author_Contributor",
	"Owner_Leader_Author_Contributor_Reader"
	};
	/**
	 * Compared by exact, whole-string equality after trimming, so entries must keep this spelling,
	 * order and separator.
	 */
	private String[] _PossibleExprValues = { "role_VPLMProjectAdministrator",
	"role_VPLMProjectAdministrator,role_VPLMProjectLeader",
	"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator",
	"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter",
	"role_VPLMProjectAdministrator,role_VPLMProjectLeader,role_VPLMCreator,role_VPLMExperimenter,role_VPLMViewer"
	};

	/********************************************************************************************************
	 * getValue
	 * 		This method overloads the ITeamEngineeringParameter.getValue(Context context, String _Name).
	 * 		It invokes the other methods.
	 ********************************************************************************************************/			
	public String getValue(Context context, String name) {
		try {
			// A null name raises NullPointerException, which the catch of Exception also turns
			// into null.
			if (!name.equals(this._Name)) {
				throw new MatrixException("Parameter value " + name + " is not valid");
			}
			// Returns null, without throwing, when the stored value matches no entry, because
			// GetValue catches that MatrixException itself.
			return GetValue(context);
		} catch (Exception ex) {
			_log.catching(ex);
			ex.printStackTrace();
			return null;
		}
	}

	public String GetName() throws Exception {
		return this._Name;
	}
	
	public String[] GetPossibleValues() throws Exception {
		// The internal array is returned directly, so a caller that edits it changes the accepted
		// labels.
		return this._PossibleValues;
	}
	
	public int SetValue(Context context, String value)  throws Exception {
		// Returns 0 after a full update and 4 after any MatrixException. A null value throws
		// NullPointerException instead of returning a code.
		return ApplyParam(context, value);
	}
	
	public String GetValue(Context context) throws Exception {
		try {
			if (context == null) {
				throw new MatrixException("Context is null");
			}
			String sExpr = PropertyUtil.getSchemaProperty(context, EXPR);
			// The schema name is resolved before printing. The select "value" with dump yields
			// only the stored string, which is trimmed for the comparison below.
			String sValue = MqlUtil.mqlCommand(context,PRINT_CMD,new String[]{sExpr,VALUE}).trim();
			int index = isValidPossibleExprValue(sValue);
			if (index == -1) {				
				throw new MatrixException("Parameter value " + sValue + " is not valid");
			}
			// Example: a stored "role_VPLMProjectAdministrator" is index 0 and comes back as
			// "Owner".
			return _PossibleValues[index];
		}
		catch (MatrixException ex) {
			_log.catching(ex);
			ex.printStackTrace();
		}
		return null;
	}
	
	public int RestoreFactoryDefault(Context context) throws Exception {
		return ApplyParam(context, DEFAULT_VALUE);
	}

	private int isValidPossibleValue(String value) {
		int ret = -1;
		// No early exit, so the last equal entry wins; with distinct entries that is the single
		// match, and otherwise the result is -1.
		for (int i=0;i< this._PossibleValues.length;i++) {
			if (value.equals(_PossibleValues[i])) {
				ret = i;
			}
		}
		return ret;
	}

	private int isValidPossibleExprValue(String value) {
		int ret = -1;
		// Mirror of isValidPossibleValue for the stored role lists.
		for (int i=0;i< this._PossibleExprValues.length;i++) {
			if (value.equals(_PossibleExprValues[i])) {
				ret = i;
			}
		}
		return ret;
	}

	private int ApplyParam(Context context, String value) {
		try {
			if (context == null) {
				throw new MatrixException("ERROR: Context is null");
			}
			int index = isValidPossibleValue(value);
			if (index == -1) {
				throw new MatrixException("Parameter value " + value + " is not valid");
			}
			// Removing every user first lets each case add a complete set instead of a difference.
			// A failure after this point returns 4 with only part of the set added.
			MqlUtil.mqlCommand(context,REMOVE_ALL_USERS_CMD,new String[]{EXPR});
			// The cases are cumulative. "Owner_Leader_Author_Contributor" is index 3 and adds four
			// roles, stopping before VPLMViewer.
			switch (index) {
			case 0:
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectAdministrator"});
				break;
			case 1:
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectAdministrator"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectLeader"});
				break;
			case 2:
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectAdministrator"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectLeader"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMCreator"});
				break;
			case 3:
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectAdministrator"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectLeader"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMCreator"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMExperimenter"});
				break;
			case 4:
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectAdministrator"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMProjectLeader"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMCreator"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMExperimenter"});
				MqlUtil.mqlCommand(context,ADD_USER_CMD,new String[]{EXPR,"VPLMViewer"});
				break;
			}
			// Written after the users are added, using the role list at the same index, so the
			// stored value and the command's users describe the same set once both succeed.
			MqlUtil.mqlCommand(context,UPDATE_CMD,new String[]{PropertyUtil.getSchemaProperty(context, EXPR),_PossibleExprValues[index]});
			//force secured command cache clean up
			PLMSecurityManager secMgr = new PLMSecurityManager(context);
			secMgr.invalidateSecuredCommandCache(context);
		} catch (MatrixException ex) {
			_log.catching(ex);
			ex.printStackTrace();
			return 4;
		}
		return 0;
	}

	/**
	 * Returns the raw trimmed value of the named expression with no label lookup or validation,
	 * and passes MatrixException on to the caller.
	 */
	protected final String getExprVal(Context context, String exprName) throws MatrixException {
		
		String printCmd = "print expression $1 select $2 dump";
		String valueSelect = "value";
		String sExpr = PropertyUtil.getSchemaProperty(context, exprName);
		return MqlUtil.mqlCommand(context, printCmd, new String[] { sExpr, valueSelect }).trim();
	}
}
