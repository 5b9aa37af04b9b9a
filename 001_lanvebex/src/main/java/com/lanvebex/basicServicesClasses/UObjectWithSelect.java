package com.lanvebex.basicServicesClasses;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * A business object or a relationship, read through its selectables.
 */
public class UObjectWithSelect {

	/**
	 * Each constructor sets exactly one of the two fields, and isRelationship tests which one.
	 */
	private DomainObject domainObject;

	private DomainRelationship domainRelationship;

	private String url;

	public UObjectWithSelect(DomainObject domainObject) {
		this.domainObject = domainObject;
	}

	public UObjectWithSelect(DomainRelationship domainRelationship) {
		this.domainRelationship = domainRelationship;
	}

	/**
	 * True when the type is parentType or derives from it, following the types' parents.
	 */
	public static boolean isKindOf(Context context, String type, String parentType) throws FrameworkException {
		// Each step reads the parent through "derived" and stops when it comes back empty.
		// Example: type A derived from B, asked for B, is true on the second step. A null or empty
		// type is false.
		for (String t = type; t != null && !t.isEmpty();
				t = MqlUtil.mqlCommand(context, "print type $1 select $2 dump", t, "derived")) {
			if (t.equals(parentType)) {
				return true;
			}
		}
		return false;
	}

	public boolean isRelationship() {
		return domainRelationship != null;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType(Context context) throws FrameworkException {
		return select(context, "type");
	}

	public String getPhysicalId(Context context) throws FrameworkException {
		return select(context, "physicalid");
	}

	/**
	 * The value of a selectable; empty when it cannot be read.
	 */
	public String getSelectData(Context context, String select) {
		try {
			return select(context, select);
		} catch (FrameworkException e) {
			return "";
		}
	}

	/**
	 * The objects related to this business object, one map of the selects each; none for a
	 * relationship.
	 */
	public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList busSelects,
			StringList relSelects, boolean getTo, boolean getFrom, short level, String busWhere, String relWhere,
			int limit) throws FrameworkException {
		// A relationship gets an empty list rather than an error.
		if (isRelationship()) {
			return new MapList();
		}
		return domainObject.getRelatedObjects(context, relPattern, typePattern, busSelects, relSelects, getTo, getFrom,
				level, busWhere, relWhere, limit);
	}

	private String select(Context context, String select) throws FrameworkException {
		// On a relationship the selectable is read with getAttributeString, on a business object
		// with getInfo.
		return isRelationship() ? domainRelationship.getAttributeString(context, select)
				: domainObject.getInfo(context, select);
	}
}
