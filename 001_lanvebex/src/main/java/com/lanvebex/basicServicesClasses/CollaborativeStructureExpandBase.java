/*
 * Shared constants for structure-expand code: business-object and relationship type names, select
 * expressions for name, mandatory, once-instantiable and composition data, a project-owner suffix,
 * and keys for custom project, owner and organization names.
 */
package com.lanvebex.basicServicesClasses;

import com.matrixone.apps.domain.DomainObject;

public class CollaborativeStructureExpandBase {

    public static final String TYPE_BO="Class";
    public static final String TYPE_REL="RelationClass";

    
	
    protected static final String		SUFFIXE_OWNER		= "_PRJ";

    /**
     * Built through a library helper around the attribute name, while the other selects are
     * written out as literal select strings.
     */
    protected  static final String SELECT_TITLE =DomainObject.getAttributeSelect("PLMEntity.V_Name");
    protected  static final String SELECT_ISMANDATORY ="attribute[LPAbstractRepReference.V_isMandatory]";
    protected  static final String SELECT_ISONCEINSTANTIABLE ="attribute[PLMCoreRepReference.V_isOnceInstantiable]";
    protected  static final String SELECT_ISCOMPOSEE ="iscomposee";
    protected  static final String SELECT_COMPOSER ="composer";

    protected static final String EMPTY_STRING = "";
	protected static final String BOOLEAN_STRING_TRUE="TRUE";
    protected static final String CUSTOM_PROJ_NAME="custom_proj_name";
    protected static final String CUSTOM_OWNER_NAME="custom_owner_name";
    protected static final String CUSTOM_ORG_NAME="custom_org_name";
    protected static final String ATTR_TITLE="attribute[Title]";
	
}
