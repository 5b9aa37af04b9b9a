/*
 * Adds folder-level names on top of DefaultModelerExpand: type names, relationship names and
 * select expressions for title and PLMEntity attributes. Its six-argument getAllChildren takes a
 * relationship name instead of the connection map and state, so it overloads rather than overrides
 * the inherited hook, and calls made with the seven-argument signature still reach the default.
 */
package com.lanvebex.basicServicesClasses.modelers;

import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.collaborative.CollabNotification;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.List;

import matrix.db.Context;

public class FolderModelerExpand extends DefaultModelerExpand {

	public CollabNotification getAllChildren(final Context context, final UObjectWithSelect mqlToolObject,
			final TransferImplementation impTransfer, final List<UObjectWithSelect> alreadyExtendedObject,
			final List<UObjectWithSelect> children, final String strRelOfExpansion) throws FrameworkException {
		return null;
	}

	private static String RELATIONSHIP_DATA_VAULTS = "Data Vaults";
	private static String RELATIONSHIP_SUB_VAULTS = "Sub Vaults";

	private static String SELECT_PHYSICALID = "physicalid";
	private static String EMPTY_STRING = "";

	protected static String RELATIONSHIP_VAULTED_OBJECTS = "Vaulted Objects";

	protected final static String TYPE_FOLDER = "workspace vault";
	protected final static String TYPE_ROOT_FOLDER = "workspace";
	protected static String TYPE_WORKSPACE_VAULT = "Workspace Vault";
	/**
	 * Built once when the class loads, from the title attribute name in DomainConstants, giving
	 * "attribute[" + that name + "]".
	 */
	protected static String SELECT_ATTRIBUTE_TITLE = "attribute[" + DomainConstants.ATTRIBUTE_TITLE + "]";
	protected static String SELECT_ATTRIBUTE_VNAME = "attribute[PLMEntity.V_Name]";
	protected static String SELECT_ATTRIBUTE_PLMEXTERNALID = "attribute[PLMEntity.PLM_ExternalID]";
	protected static String SELECT_ATTRIBUTE_VDESCRIPTION = "attribute[PLMEntity.V_description]";
}
