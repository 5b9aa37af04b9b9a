/*
 * Exposes one administration setting. Its five labels decide how far down a fixed role ladder
 * access to the command named by EXPR reaches. Reads run through getValue or GetValue, which print
 * the expression's value and turn it back into a label. Writes run through SetValue or
 * RestoreFactoryDefault, which both call ApplyParam. The two arrays are parallel, so one index
 * ties a label to its stored role list, and that index is the only link between reading and
 * writing. Failures are logged and come back as null from reads and 4 from writes rather than as
 * exceptions.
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
 * Maps the authoring command named by EXPR to one of five cumulative role sets, reading it back
 * from the "value" of the expression and writing it by rebuilding the command's user list and
 * that value.
 */
public class TeamEngineeringParameter_AccessRightsAuthoringCommand implements ITeamEngineeringParameter, IParamAccessor {
	
	private static final XLogger _log = XLoggerFactory.getXLogger(TeamEngineeringParameter_AccessRightsAuthoringCommand.class);

	private static final String ADD_USER_CMD = "mod command $1 add user $2";
	private static final String REMOVE_ALL_USERS_CMD = "mod command $1 remove user all";
	/**
	 * EXPR is passed as written when it names the command in ApplyParam, but it is resolved
	 * through PropertyUtil.getSchemaProperty wherever it names the expression.
	 */
	private static final String EXPR = "vplm::ENOVIA_Ownership_ManageAccess";
	/**
	 * Factory default is the last and widest entry, index 4, so restoring grants all five roles.
	 */
	private static final String DEFAULT_VALUE = "Owner_Leader_Author_Contributor_Reader";
	private static final String UPDATE_CMD = "modify expression $1 value $2";
	private static final String PRINT_CMD = "print expression $1 select $2 dump";
	private static final String VALUE = "value";
	
	private String _Name = "TeamEngineeringParameter_AccessRightsAuthoringCommand";
	/**
	 * Ordered from narrowest to widest, each label adding one role to the previous one. Each
	 * position must match the entry at the same index in _PossibleExprValues.
	 */
	private String[] _PossibleValues = { "Owner",
										"Owner_Leader",
										"Owner_Leader_Author",
										"Owner_Leader_Author_Contributor",
										"Owner_Leader_Author_Contributor_Reader"
	};
	/**
	 * Comma-separated role lists stored as the expression value. GetValue compares the trimmed
	 * printed value to these by exact string equality, so another order or added spaces between
	 * entries finds no match.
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
	@Override
	public String getValue(Context context, String _Name) {
		try {
			// A null name throws NullPointerException here, which the broad catch turns into a
			// null return, the same as for a wrong name.
			if (!_Name.equals(this._Name)) {
				throw new MatrixException("Parameter value " + _Name + " is not valid");
			}
			// GetValue catches its own MatrixException, so null can mean a rejected name or a
			// stored value that is unreadable or unknown.
			return GetValue(context);
		} catch (Exception ex) {
			_log.catching(ex);
			ex.printStackTrace();
			return null;
		}
	}
	
	public String GetName() throws Exception {
		return _Name;
	}

	public String[] GetPossibleValues() throws Exception{
		// Returns the field array itself, not a copy, so writes by a caller change what
		// isValidPossibleValue accepts.
		return _PossibleValues;
	}

	public int SetValue(Context context, String Value) throws Exception{
		// Passes on ApplyParam's status: 0 on success, 4 when the context is null, the label is
		// unknown or an MQL call fails.
		return ApplyParam(context, Value);
	}

	public String GetValue(Context context) throws Exception {
		try {
			if( context == null)
				throw new MatrixException("Context is null");

			String sExpr = PropertyUtil.getSchemaProperty(context, EXPR);
			// Trimming strips surrounding whitespace from the dump output so the exact match below
			// can succeed.
			String sValue = MqlUtil.mqlCommand(context,PRINT_CMD,new String[]{sExpr,VALUE}).trim();

			int index = isValidPossibleExprValue(sValue);
			
			if (index == -1) {				
				throw new MatrixException("Parameter value " + sValue + " is not valid");
			} else {
				// Example: a stored value "role_VPLMProjectAdministrator,role_VPLMProjectLeader"
				// matches index 1 and is returned as "Owner_Leader".
				return _PossibleValues[index];
			}
		} catch (MatrixException ex) {
			_log.catching(ex);
			ex.printStackTrace();
			return null;
		}
	}

	public int RestoreFactoryDefault(Context context) throws Exception{
		return ApplyParam(context, DEFAULT_VALUE);
	}

	/**
	 * Scans every entry without breaking, so it returns the last match. The entries are distinct,
	 * so that is the only match. A null value throws NullPointerException, which ApplyParam does
	 * not catch.
	 */
	private int isValidPossibleValue(String value) {
		int ret = -1;
		for( int i=0;i<_PossibleValues.length;i++) {
			if( value.equals( _PossibleValues[i]) )
				ret = i;
		}
		return ret;
	}
	
	/**
	 * Same scan over the stored role lists; GetValue uses it to reverse the mapping.
	 */
	private int isValidPossibleExprValue(String value) {
		int ret = -1;
		for( int i=0;i<_PossibleExprValues.length;i++) {
			if( value.equals( _PossibleExprValues[i]) )
				ret = i;
		}
		return ret;
	}
	
	private int ApplyParam(Context context, String Value) {
		try {
			if( context == null)
				throw new MatrixException("ERROR: Context is null");
			
			int index = isValidPossibleValue(Value);
			
			if( index ==-1 )
				throw new MatrixException("Parameter value " + Value + " is not valid");
	
			// Clearing all users first makes the additions below replace the previous setting
			// rather than extend it. If a later call fails, the command keeps only the users added
			// so far and 4 is returned; the earlier list is not put back.
			MqlUtil.mqlCommand(context,REMOVE_ALL_USERS_CMD,new String[]{EXPR});
			
			// Each case adds the roles of every lower case plus one. For example,
			// "Owner_Leader_Author" gives index 2, which adds VPLMProjectAdministrator,
			// VPLMProjectLeader and VPLMCreator.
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
			// The value written is the entry at the same index, so the index 2 example stores the
			// three-role list. Because it is written after the user list, GetValue reports the new
			// label only once the users are in place.
			MqlUtil.mqlCommand(context,UPDATE_CMD,new String[]{PropertyUtil.getSchemaProperty(context, EXPR),_PossibleExprValues[index]});
			//force secured command cache clean up
			PLMSecurityManager secMgr = new PLMSecurityManager(context);
			// Reached only when every MQL call above succeeded, so a failed update leaves the
			// cache as it was.
			secMgr.invalidateSecuredCommandCache(context);
		} catch (MatrixException ex) {
			_log.catching(ex);
			ex.printStackTrace();
			return 4;
		}
		return 0;
	}
	
	/**
	 * Reads the trimmed value of any expression by symbolic name without mapping it to a label.
	 * Unlike GetValue, it lets MatrixException reach the caller.
	 */
	protected final String getExprVal(Context ctx, String exprName) throws MatrixException {
		final String PRINT_CMD = "print expression $1 select $2 dump";
		final String VALUE = "value";
	
		String sExpr = PropertyUtil.getSchemaProperty(ctx, exprName);
		return MqlUtil.mqlCommand(ctx, PRINT_CMD, new String[]{sExpr, VALUE}).trim();
	}
}
