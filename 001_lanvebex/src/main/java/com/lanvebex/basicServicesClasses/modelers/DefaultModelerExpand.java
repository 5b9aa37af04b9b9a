/*
 * Supplies a default expansion modeler whose child and parent hooks do nothing and return null,
 * plus static checks deciding whether an object passes the owner, project and organization
 * restrictions of a TransferOptions. The object overload reads those three values from the object
 * and delegates to the string overload, which does the filtering. The public static old* fields
 * are shared by every instance and thread.
 */
package com.lanvebex.basicServicesClasses.modelers;

import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.collaborative.CollabNotification;
import com.lanvebex.collaborative.RestrictionTransfer;
import com.lanvebex.collaborative.TransferOptions;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

public class DefaultModelerExpand implements ModelerExpandItf {
	/**
	 * Private and never reassigned, so areChildrenWithExpandAll reports true unless a subclass
	 * overrides that method.
	 */
	private boolean areChildrenWithExpandAll = true;

	private final static String PROPERTIES_FILE = "PLMServer_CollabErrors";

	public static String oldOwner = "";
	public static String oldProject = "";
	public static String oldOrg = "";

	/**
	 * An owner restriction also matches when its value is the owner followed by this suffix, e.g.
	 * restriction "u1_PRJ" admits owner "u1".
	 */
	protected final static String SUFFIXE_OWNER = "_PRJ";

	/**
	 * Default hook: leaves children untouched and returns null instead of a notification.
	 */
	@Override
	public CollabNotification getAllChildren(final Context context, final UObjectWithSelect mqlToolObject,
			final TransferImplementation impTransfer, final List<UObjectWithSelect> alreadyExtendedObject,
			final List<UObjectWithSelect> children, final Map<String, String> mapConnection, final String state)
			throws FrameworkException {
		// No implementation by default
		return null;
	}

	@Override
	public CollabNotification getAllParentsForTransfer(final Context context, final UObjectWithSelect UObjectParent,
			final TransferImplementation impImportExport, final List<UObjectWithSelect> alreadyExtendedObject,
			final boolean isForce) throws FrameworkException {
		// No implementation by default
		return null;
	}

	/*
	 * Check if object is restricted in TransferOptions
	 */
	public static boolean isObjectToTransfer(final Context context, final TransferOptions transferOption,
			final UObjectWithSelect uOWS) {
		// The three values come from select expressions on the object and feed the string overload
		// below.
		final String strProject = uOWS.getSelectData(context, "project");
		final String strOrganization = uOWS.getSelectData(context, "organization");

		return isObjectToTransfer(context, transferOption, uOWS.getSelectData(context, "owner"),
				strOrganization, strProject);
	}

	public static boolean isObjectToTransfer(final Context context, final TransferOptions transferOption,
			final String strOwner, final String strOrg, final String strProject) {
		// Within one type, any matching restriction wins: once a type reaches 1, later ones of
		// that type are skipped, while a mismatch sets 0 that a later match can still raise to 1.
		// Example: with restrictions owner=u1 and owner=u2, owner u2 goes 0 then 1 and is allowed;
		// owner u3 ends at 0 and is rejected.
		final List<RestrictionTransfer> listRestriction = transferOption.getRestrictions();
		// Value : 1 = true / 0 = false / -1 = undetermined
		int isAuthorAllowed = -1;
		int isProjectAllowed = -1;
		int isOrgAllowed = -1;

		for (final RestrictionTransfer restriction : listRestriction) {
			switch (restriction.getType()) {
			case TransferImplementation.RESTRICTION_OWNER:
				if (isAuthorAllowed == 1) {
					break;
				}
				if (restriction.getValue().equals(strOwner)) {
					isAuthorAllowed = 1;
				} else if (restriction.getValue().equals(strOwner + SUFFIXE_OWNER)) {
					isAuthorAllowed = 1;
				} else {
					isAuthorAllowed = 0;
				}
				break;
			case TransferImplementation.RESTRICTION_PROJECT:
				if (isProjectAllowed == 1) {
					break;
				}
				if (restriction.getValue().equals(strProject)) {
					isProjectAllowed = 1;
				} else {
					isProjectAllowed = 0;
				}
				break;
			case TransferImplementation.RESTRICTION_ORG:
				if (isOrgAllowed == 1) {
					break;
				}
				if (restriction.getValue().equals(strOrg)) {
					isOrgAllowed = 1;
				} else {
					isOrgAllowed = 0;
				}
				break;
			default:
				break;
			}
		}
		// A type with no restriction stays -1 and never blocks, so an empty list returns true;
		// types other than the three constants are ignored.
		if (isAuthorAllowed == 0) {
			return false;
		} else if (isProjectAllowed == 0) {
			return false;
		} else if (isOrgAllowed == 0) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean areChildrenWithExpandAll() {
		return areChildrenWithExpandAll;
	}

	private static boolean isPrivate = false;
	private final static String _3DSHAPE_BASE_TYPE = "3DShape";
	private static Hashtable<String, Boolean> baselineEnvTable = new Hashtable<>();
}
