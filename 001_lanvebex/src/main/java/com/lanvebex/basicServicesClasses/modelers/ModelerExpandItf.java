package com.lanvebex.basicServicesClasses.modelers;

import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.collaborative.CollabNotification;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.List;
import java.util.Map;

import matrix.db.Context;

/**
 * How a modeler expands an object for a transfer: its children, its parents, and whether children
 * come with an expand all.
 */
public interface ModelerExpandItf {

	/**
	 * Both expansions report through the returned CollabNotification and may also throw
	 * FrameworkException.
	 */
	CollabNotification getAllChildren(Context context, UObjectWithSelect mqlToolObject,
			TransferImplementation impTransfer, List<UObjectWithSelect> alreadyExtendedObject,
			List<UObjectWithSelect> children, Map<String, String> mapConnection, String state)
			throws FrameworkException;

	CollabNotification getAllParentsForTransfer(Context context, UObjectWithSelect UObjectParent,
			TransferImplementation impImportExport, List<UObjectWithSelect> alreadyExtendedObject,
			boolean isForce) throws FrameworkException;

	/**
	 * True when an expand all also takes the children.
	 */
	boolean areChildrenWithExpandAll();
}
