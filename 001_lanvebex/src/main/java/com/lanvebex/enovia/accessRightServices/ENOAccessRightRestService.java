/*
 * Serves REST endpoints that take a set of object IDs, or no input at all, and return the data a
 * client needs to decide whether the access rights of those objects can be shared. Every endpoint
 * first authenticates the request and copies the first Accept-Language tag into the context
 * locale, and answers 401 if that fails. Body-reading endpoints then pull the "requests" value
 * from the JSON body, check it against lifecycle preprocessing, a fixed table of blocked types or
 * a share checker, and return valid and invalid ID lists plus display attributes. The data
 * returned includes aggregated representations, per-object attributes, private project titles and
 * whether the current user is listed on a command. Shared static state is the blocked-type table
 * and a child-to-parent type cache that is filled from MQL under a lock and reused by all
 * requests.
 */
package com.lanvebex.enovia.accessRightServices;

import com.lanvebex.basicServicesClasses.ENONavUtils;
import com.lanvebex.basicServicesClasses.ENOResourcesServices;
import com.lanvebex.basicServicesClasses.GenericServiceConstants;
import com.lanvebex.basicServicesClasses.GenericServiceImplementation;
import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.basicServicesClasses.beans.Icon;
import com.lanvebex.basicServicesClasses.itf.ObjectWrapperAbstract;
import com.lanvebex.collaborative.rest.services.v1.ENOCollabBaseServices;
import com.lanvebex.lifecycle.itf.CompletionObject;
import com.lanvebex.lifecycle.itf.LifecycleExtensionServices;
import com.lanvebex.platform.restServices.RestService;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.json.JSONArray;
import com.matrixone.json.JSONObject;
import com.matrixone.jsystem.util.Sys;
import com.matrixone.vplm.teamengineering.security.TEEngineObject;
import com.matrixone.vplm.teamengineering.security.TEEngineShareChecker;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.ws.rs.Consumes;
import jakarta.ws.rs.GET;
import jakarta.ws.rs.POST;
import jakarta.ws.rs.PUT;
import jakarta.ws.rs.Path;
import jakarta.ws.rs.Produces;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Mounted under "/ar", so each sub-path below is relative to it; the class holds no per-request
 * state, as every endpoint builds its own context from the request.
 */
@Path("/ar")
public class ENOAccessRightRestService extends RestService {
    /**
     * Keys and value checked on the JSON returned by lifecycle preprocessing: RESULT names the
     * outcome field and MESSAGE_SUCCESS is the exact value that selects the all-valid branch.
     */
    private static final String RESULT = "result";
    private static final String MESSAGE = "message";
    private static final String MESSAGE_SUCCESS = "success";
    private static final String BAD_REQUEST = "Bad Request";

    private static final String INVALID = "invalid";
    private static final String VALID = "valid";

    private static final String MSG_EXCEPTION = "Got exception: {0}";
    private static final String MSG_401 = "Context is null, returning error code 401 - Unauthorized status";
    private static final String MSG_400 = "Request parameter is null, returning error code 400 - Bad request";
    private static final String JSON_MIME_TYPE = "application/json";


    /**
     * Selectables read on each related object during aggregated-item expansion; the same strings
     * are the keys used to pull values back out of each returned Hashtable row.
     */
    private static final String SELECT_ISONCEINSTANTIABLE = "attribute[PLMCoreRepReference.V_isOnceInstantiable]";
    private static final String SELECT_ISMANDATORY = "attribute[LPAbstractRepReference.V_isMandatory]";
    private static final String SELECT_PHYSICALID = "physicalid";
    private static final String OBJECTID = "objectid";
    private static final String ORGANIZATION = "organization";
    private static final String PROJECT = "project";
    private static final String TO_RELATIONSHIP_ID = "from.id";
    private static final String TO_RELATIONSHIP_TYPE = "from.type";
    private static final String TO_RELATIONSHIP_PHYSICAL_ID = "from.physicalid";
    private static final String TO_RELATIONSHIP_COMPOSITIONAL = "from.type.compositional";
    private static final String TO_RELATIONSHIP_INSTANCE = "from.type.kindof[PLMInstance]";
    private static final String TO_RELATIONSHIP_REP_INSTANCE = "from.type.kindof[PLMCoreRepInstance]";
    private static final String TO_OBJECT_IS_ONCE_INSTANTIABLE = "from.to.attribute[PLMCoreRepReference.V_isOnceInstantiable]";
    private static final String TO_OBJECT_PHYSICAL_ID = "from.to.physicalid";
    private static final String CLASS_NAME = ENOCollabBaseServices.class.getName();

    /**
     * Building blocks of the private-project query, which finds objects of type PnOProject with
     * any name, revision "-" and any vault; LIKEQ supplies the pattern-match operator, so the
     * where clause becomes (attribute[PnO Visibility].value ~~ 'Private').
     */
    private static final String TYPE_PNOPROJECT = "PnOProject";
    private static final String QUERY_WILDCARD = "*";
    private static final String DASH = "-";
    private static final String WHERECLAUSE_PNOVISIBILITY = "attribute[PnO Visibility]";
    private static final String SELECT_PROJECTTITLE = "attribute[Title].value";
    private static final String SELECT_PNOVISIBILITY = "attribute[PnO Visibility].value";
    private static final String LIKEQ = " ~~ '";
    private static final String SELECT_PROJECT_MATURITY = "project.maturity";
    private static final String EMPTY_STRING = "";

    private static final String PRINT_BUS_CMD = "print bus $1 select $2 dump $3";

    /**
     * Minimal wrapper passed to the icon service, one per object and keyed by physical ID,
     * carrying the object's type string through the superclass constructor so the service can pick
     * an icon by type.
     */
    protected class TypeIconUrl_AR extends ObjectWrapperAbstract {

        public TypeIconUrl_AR(String prefix) {
            super(prefix);
        }

        /**
         * Returns null for every attribute name, so the icon lookup gets nothing from this wrapper
         * beyond the type string given at construction.
         */
        @Override
        public List<String> getAttribute(String attributeName) {
            return null;
        }
    }

    /**
     * Finds, for each requested object, its direct children over the listed instance relationships
     * whose once-instantiable and mandatory attributes are both "TRUE", and returns them as
     * {"results":{"aggrItems":[...]}}; each item carries the child physicalId, the fixed flags
     * ECDataNotToTransfer=false, aggrObj=true and ContextInformation=true, and the requesting
     * object's physical ID in relatedSelectedObj; any failure after authentication returns 500
     * with the exception text.
     */
    @PUT
    @Path("/getAggrList")
    @Produces({"application/json", "application/ds-json", MediaType.APPLICATION_JSON})
    public Response getAggregatedItems(@Context HttpServletRequest request) throws Exception {
        matrix.db.Context context = null;

        try {
            System.out.print("getAggregatedItems ");
            try {
                // Authentication and locale must succeed before the body is read; any exception
                // here, including a malformed Accept-Language, ends the call with 401.
                context = this.authenticate(request);
                setContextLocaleFromRequest(context, request);
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised Access").build();
            }

            InputStream inputStream = request.getInputStream();
            String inputContentType = request.getContentType();
            JsonObject object = null;
            InputStream payload = request.getInputStream();
            JsonReader jsonReader = Json.createReader(payload);
            object = jsonReader.readObject();
            // The JSON array is turned into text and stripped rather than iterated: ["a","b"]
            // becomes [a,b] after removing quotes, then a,b after dropping the first and last
            // characters, then splits into a and b; IDs therefore must not contain commas or
            // quotes, and an empty array yields one empty ID.
            String objectIdsStr = object.get("requests").toString();
            objectIdsStr = objectIdsStr.replaceAll("\"", "");
            objectIdsStr = objectIdsStr.substring(1, objectIdsStr.length() - 1);
            StringList businessObjectSelectables = new StringList();
            StringList relationshipSelectables = new StringList();

            businessObjectSelectables.add(SELECT_PHYSICALID);
            businessObjectSelectables.add(SELECT_ISONCEINSTANTIABLE);
            businessObjectSelectables.add(SELECT_ISMANDATORY);

            String[] id = objectIdsStr.split(",");
            // mapID serves only as a set of the requested IDs, so a child that was itself
            // requested is not reported again as an aggregated item.
            Map<String, String> mapID = new HashMap();
            ArrayList<String> newId = new ArrayList<String>();

            for (int n = 0; n < id.length; n++) {
                mapID.put(id[n], "");
                newId.add(id[n]);
            }

            // An empty class list makes setObjWithSelect pass an empty type for every ID, which
            // forces getObjectFromPid to look up whether each ID is a business object or a
            // relationship.
            ArrayList<String> emptyObjectClasses = new ArrayList();
            Map<String, String> contextInfo = null;

            ArrayList<UObjectWithSelect> objects = this.setObjWithSelect(context, newId, emptyObjectClasses);

            JSONArray listAggrItems = new JSONArray();
            // Recursion level 1 limits the expansion to direct children; the relationship and
            // object patterns restrict which links and which child types are followed.
            short recursionLevel = 1;
            String relationshipPattern = "VPMInstance,VPMRepInstance,CATSysBehaviorLibRepInstance";
            String objectPattern = "VPMReference,VPMRepReference,Behavior_Continuous_BehLibRef,Behavior_Continuous_Root";

            for (UObjectWithSelect uo : objects) {
                String objectId = uo.getPhysicalId(context);

                // find the Aggregated Items for each and create json object
                for (Object relatedObject : uo.getRelatedObjects(context, relationshipPattern, objectPattern,
                        businessObjectSelectables, relationshipSelectables, false, true, recursionLevel, "", "", 0)) {
                    // Each related entry is a Hashtable keyed by the selectable strings requested
                    // above, so the same constants are used to read it back.
                    Hashtable<String, String> instance = (Hashtable<String, String>) relatedObject;
                    // Rows lacking any of the three values are skipped, so an object type without
                    // these attributes never produces an item.
                    if (instance.containsKey(SELECT_ISONCEINSTANTIABLE) && instance.containsKey(SELECT_ISMANDATORY)
                            && instance.containsKey(SELECT_PHYSICALID)) {
                        String IsOnceInstantiable = instance.get(SELECT_ISONCEINSTANTIABLE);
                        String IsMandatory = instance.get(SELECT_ISMANDATORY);
                        String physicalId = instance.get(SELECT_PHYSICALID);
                        // Comparison is exact and case-sensitive, so only the value "TRUE"
                        // qualifies; a child reached from two requested parents is reported twice,
                        // once per parent.
                        if (IsOnceInstantiable.equals("TRUE") && IsMandatory.equals("TRUE") && !mapID.containsKey(physicalId)) {
                            JSONObject aggrItem = new JSONObject();
                            aggrItem.put("physicalId", physicalId);
                            aggrItem.put("ECDataNotToTransfer", false);
                            aggrItem.put("aggrObj", true);
                            aggrItem.put("ContextInformation", true);
                            aggrItem.put("relatedSelectedObj", objectId);
                            listAggrItems.put(aggrItem);
                        }
                    }
                }
            }
            // The envelope is nested twice, results then aggrItems, and is returned as JSON text
            // with a 200 status.
            JSONObject results = new JSONObject();
            results.put("aggrItems", listAggrItems);

            JSONObject resultJSON = new JSONObject();
            resultJSON.put("results", results);
            return Response.ok(resultJSON.toString(), MediaType.APPLICATION_JSON_TYPE).build();
        } catch (Exception e) {
            return Response.serverError().entity(e.toString()).build();
        }

    }

    /**
     * Wraps each ID in a UObjectWithSelect with a URL of the form model/<class>/<id>; classes must
     * be empty or at least as long as objectIds, because a non-empty list is read at the same
     * index as each ID. With an empty list, ID abc gets model//abc, and getObjectFromPid fills the
     * gap once it knows the type.
     */
    public ArrayList<UObjectWithSelect> setObjWithSelect(matrix.db.Context context, ArrayList<String> objectIds, List<String> classes)
            throws MatrixException {
        ArrayList<UObjectWithSelect> objects = new ArrayList<>();
        try {
            for (int i = 0; i < objectIds.size(); i++) {
                String id = objectIds.get(i);

                String classRep = (classes.size() > 0) ? classes.get(i) : "";
                String fileUrl = "model/" + classRep + "/" + id;
                objects.add(getObjectFromPid(context, id, fileUrl, classRep));
            }
            return objects;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Defaults to en-US and otherwise takes the first tag of Accept-Language with its quality part
     * removed: "fr-FR,fr;q=0.9,en;q=0.8" gives fr-FR and "de;q=0.7,en" gives de; an empty or
     * absent header keeps en-US.
     */
    public static void setContextLocaleFromRequest(matrix.db.Context context, HttpServletRequest request) throws Exception {
        Locale locale = Locale.forLanguageTag("en-US");
        String locHeader = request.getHeader("Accept-Language");
        if (locHeader != null && !"".equals(locHeader)) {
            locale = Locale.forLanguageTag(locHeader.split(",")[0].split(";")[0].trim());
        }

        context.setLocale(locale);
    }

    /**
     * Builds a business-object or relationship wrapper for an ID and stores the URL on it. When
     * type is empty it is resolved from the ID and the double slash in the URL is replaced, so
     * model//abc becomes model/bus/abc for a business object. The resolved or given type is turned
     * into a MetaType, and only the bus meta type yields a DomainObject wrapper; every other value
     * yields a DomainRelationship.
     */
    public static UObjectWithSelect getObjectFromPid(matrix.db.Context context, String id, String url, String type) throws FrameworkException {
        if (type.equals("")) {
            type = GenericServiceImplementation.findTypeBusRelFromId(context, id);
            url = url.replace("//", "/" + type + "/");
        }
        GenericServiceConstants.MetaType metaType = GenericServiceConstants.MetaType.build(type, Response.Status.BAD_REQUEST);
        String strType = metaType.getMQLType();
        UObjectWithSelect uo = null;
        if (metaType.equals(GenericServiceConstants.MetaType.bus)) {
            DomainObject busObj = DomainObject.newInstance(context, id);
            uo = new UObjectWithSelect(busObj);
        } else {
            DomainRelationship relObj = DomainRelationship.newInstance(context, id);
            uo = new UObjectWithSelect(relObj);
        }

        uo.setUrl(url);
        return uo;
    }

    /**
     * Reads XCADEmbeddedCmp.V_IsEmbeddedComponent for one object and returns true only when the
     * value equals TRUE ignoring case; a row without that key leaves the result false.
     */
    private boolean isDataEC(matrix.db.Context context, String strID) throws Exception {
        boolean bIsEC = false;
        DomainObject dom = new DomainObject(strID);

        MapList mlData = new MapList();
        String[] oids = new String[1];
        oids[0] = strID;
        StringList selects = new StringList();
        String IS_EMBEDDED = DomainObject.getAttributeSelect("XCADEmbeddedCmp.V_IsEmbeddedComponent");
        selects.addElement(IS_EMBEDDED);

        mlData = DomainObject.getInfo(context, oids, selects);
        Iterator it = mlData.iterator();
        while (it.hasNext()) {
            Map lineData = (Map) it.next();
            if (lineData.containsKey(IS_EMBEDDED)) {
                bIsEC = lineData.get(IS_EMBEDDED).toString().equalsIgnoreCase("TRUE");
            }
        }

        return bIsEC;
    }

    /**
     * Runs lifecycle "Share" preprocessing on the given object IDs and sorts them by the outcome,
     * returning {"validList":[...],"invalidList":[...]}. On success, valid IDs that resolve to
     * business objects are kept; on a failure result, the not-valid IDs are listed; on a partial
     * result, both lists are filled without the business-object filter. Any other or missing
     * result leaves both lists empty apart from the cid entries, which are always added to the
     * valid list.
     */
    @SuppressWarnings("deprecation")
    private JSONObject getCompletionFromObjectIds(matrix.db.Context context, StringList lObjectIds, StringList lCids) throws Exception {
        JSONObject oResult = new JSONObject();
        Map<String, String> mapID = new HashMap();
        ArrayList<String> newId = new ArrayList<String>();

        for (int i = 0; i < lObjectIds.size(); i++) {
            mapID.put((String) lObjectIds.getElement(i), "");
            newId.add((String) lObjectIds.getElement(i));
        }

        ArrayList<String> oObjects = null;
        CompletionObject compObject = new CompletionObject();
        LifecycleExtensionServices Lifecycle = LifecycleExtensionServices.getInstance();
        boolean isObjIds = true;

        // The completion table is packed with the IDs treated as object IDs; the same table is set
        // on the completion object before preprocessing and is later unpacked from it, so the
        // order pack, set, preprocess, unpack must be kept.
        Hashtable compTable = Lifecycle.packInitialCompletionTable(newId, oObjects, isObjIds, compObject);

        compObject.setCompletionTable(compTable);
        compObject.setOrigin("Web");
        JSONObject preProcessResults = Lifecycle.callPreprocessing(context, "Share", false, compObject);
        System.out.println("preProcessResults = " + preProcessResults.toString());
        System.out.println("<<<<<<<<<<<<<<< CompletionObject = " + compObject.toString());
        ArrayList<String> aPreprocOIDS;
        ArrayList<String> aValidIdList = new ArrayList<String>();
        ArrayList<String> aInvalidIdList = new ArrayList<String>();
        JSONArray aValidIDs = new JSONArray();
        JSONArray aInValidIDs = new JSONArray();
        // Success needs an exact match on the result value, while failure and partial are detected
        // by substring, so a result such as "partial" never reaches the success branch.
        if (preProcessResults.contains(RESULT) && MESSAGE_SUCCESS.equals(preProcessResults.get(RESULT))) {
            aValidIdList.addAll(Lifecycle.unpackValidCompletionTable(compTable, compObject));

            JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
            Iterator<String> iItr = aValidIdList.iterator();
            while (iItr.hasNext()) {
                String sValidId = iItr.next();
                String sTypeId = GenericServiceImplementation.findTypeBusRelFromId(context, sValidId);
                // Only IDs that resolve to "bus" are reported on success; relationship IDs are
                // dropped from the valid list.
                if ("bus".equals(sTypeId)) {
                    aValidIDs.put(sValidId);
                }

            }
        } else if (preProcessResults.contains(RESULT) && preProcessResults.get(RESULT).toString().contains("failure")) {
            aInvalidIdList.addAll(Lifecycle.unpackNotValidCompletionTable(compTable, compObject));

            JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
            Iterator<String> iItr = aInvalidIdList.iterator();
            while (iItr.hasNext()) {
                String sInValidId = iItr.next();
                aInValidIDs.put(sInValidId);
            }

        } else if (preProcessResults.contains(RESULT) && preProcessResults.get(RESULT).toString().contains("partial")) {
            JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
            // In the partial case the not-valid IDs are unpacked first and copied out before the
            // temporary list is cleared; the valid IDs are unpacked afterwards from the same
            // table.
            aPreprocOIDS = Lifecycle.unpackNotValidCompletionTable(compTable, compObject);

            aInvalidIdList.addAll(aPreprocOIDS);
            aPreprocOIDS.clear();

            aValidIdList.addAll(Lifecycle.unpackValidCompletionTable(compTable, compObject));

            Iterator<String> iItr = aInvalidIdList.iterator();
            while (iItr.hasNext()) {
                String sInValidId = iItr.next();
                aInValidIDs.put(sInValidId);
            }
            iItr = aValidIdList.iterator();
            while (iItr.hasNext()) {
                String sValidId = iItr.next();
                aValidIDs.put(sValidId);
            }
        }

        // Cid entries never enter the completion table, so they are appended to the valid list
        // whatever the preprocessing outcome.
        Iterator iItr = lCids.iterator();
        while (iItr.hasNext()) {
            String sCid = (String) iItr.next();
            aValidIDs.put(sCid);
        }

        oResult.put("validList", aValidIDs);
        oResult.put("invalidList", aInValidIDs);

        return oResult;
    }

    /**
     * Lists the titles of projects whose visibility attribute is private and returns them as
     * {"PrivateProjectList":[...]}; the query is set up on the caller's context but iterated on a
     * separate frame context that is started first and shut down in the outer finally.
     */
    private JSONObject getListOfPrivateProjects(matrix.db.Context context) throws Exception {

        JSONObject oResult = new JSONObject();

        JsonObjectBuilder objectBuilder = Json.createObjectBuilder();
        JSONArray privateProjectList = new JSONArray();

        String pnoVisibility = "Private";
        matrix.db.Context frameContext = context.getFrameContext("getProjects");
        // like query
        String whereClauseString = "(" + SELECT_PNOVISIBILITY + LIKEQ + pnoVisibility + "')";

        Query projectQuery = new Query();
        projectQuery.open(context);

        projectQuery.setBusinessObjectType(TYPE_PNOPROJECT);
        projectQuery.setBusinessObjectName(QUERY_WILDCARD);
        projectQuery.setBusinessObjectRevision(DASH);
        projectQuery.setVaultPattern(QUERY_WILDCARD);

        StringList slSelectList = new StringList();
        slSelectList.addElement(SELECT_PNOVISIBILITY);
        slSelectList.addElement(SELECT_PROJECTTITLE);

        try {
            // The frame context has to be started before the where expression is applied and the
            // iterator is opened on it.
            frameContext.start(false);
            projectQuery.setWhereExpression(whereClauseString);

            QueryIterator projectQueryIterator = projectQuery.getIterator(frameContext, slSelectList, (short) 1000, null, false);
            try {
                String visibility_value;

                Set projectCids = new HashSet();
                while (projectQueryIterator.hasNext()) {
                    BusinessObjectWithSelect bos = (BusinessObjectWithSelect) projectQueryIterator.next();
                    visibility_value = bos.getSelectData(SELECT_PNOVISIBILITY).toLowerCase();
                    // Whatever the database match returned, a row is kept only when its
                    // visibility, lowercased, equals "private"; empty, public, protected or any
                    // other value is skipped.
                    if (visibility_value.isEmpty() || visibility_value.equalsIgnoreCase("public") || visibility_value.equalsIgnoreCase("protected")
                            || !visibility_value.equalsIgnoreCase("private")) {
                        continue;
                    }
                    String projectTitle = bos.getSelectData(SELECT_PROJECTTITLE);
                    privateProjectList.put(projectTitle);
                }
                
            } finally {
                // The nested finally blocks close the iterator first, then shut down the frame
                // context and close the query, even when reading a row throws.
                projectQueryIterator.close();
            }
        } finally {
            frameContext.shutdown();
            projectQuery.close(context);
        }

        oResult.put("PrivateProjectList", privateProjectList);

        return oResult;

    }
    
    /**
     * Splits the requested IDs into cid entries and ordinary object IDs, runs them through
     * getCompletionFromObjectIds and returns {"results":[{"validList":...,"invalidList":...}]};
     * any error after authentication prints the stack trace and returns 400 "Bad Request".
     */
    @POST
    @Produces({ "application/ds-json", "application/json" })
    @Consumes({ "application/ds-json", "application/json" })
    @Path("/getCompletedData")
    public Response getCompletedData(@Context HttpServletRequest request) throws MatrixException, IOException {
        JsonObject object = null;
        JSONObject results = new JSONObject();
        try {
            System.out.print("getCompletedData ");
            matrix.db.Context context = null;

            try {
                context = this.authenticate(request);
                setContextLocaleFromRequest(context, request);
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised Access").build();
            }

            String contentType = request.getContentType();
            InputStream payload = request.getInputStream();
            JsonReader jsonReader = Json.createReader(payload);
            object = jsonReader.readObject();

            String lSelectedObjectsList = object.get("requests").toString();
            lSelectedObjectsList = lSelectedObjectsList.replaceAll("\"", "");
            // Same text-stripping parse as the aggregated-items endpoint: quotes are removed, the
            // outer brackets dropped and the rest split on commas.
            String[] objectIdsList = lSelectedObjectsList.substring(1, lSelectedObjectsList.length() - 1).split(",");

            JSONArray result = new JSONArray();
            JSONObject ConnectionId = new JSONObject();

            StringList lCids = new StringList();
            StringList sObjectids = new StringList();
            for (int iIndex = 0, iSize = objectIdsList.length; iIndex < iSize; iIndex++) {
                // Only entries that start with "cid:" go to lCids; everything else, including an
                // empty entry, is treated as an object ID.
                if (!isCID(objectIdsList[iIndex])) {
                    sObjectids.add(objectIdsList[iIndex]);
                } else {
                    lCids.add(objectIdsList[iIndex]);
                }
            }

            JSONObject oCompletionResult = new JSONObject();

            oCompletionResult = getCompletionFromObjectIds(context, sObjectids, lCids);

            result.put(oCompletionResult);
            results.put("results", result);
            return Response.ok(results.toString(), MediaType.APPLICATION_JSON_TYPE).build();

        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(400).entity("Bad Request").build();
        }

    }

    /**
     * Returns {"PrivateProjects":{"PrivateProjectList":[titles]}} for the authenticated user; the
     * request body is not parsed, and any failure returns 500 with the exception text.
     */
    @GET
    @Path("getPrivateProjectList")
    @Consumes({ "application/ds-json", "application/json" })
    @Produces({ "application/xml", "application/ds-json", "application/json" })
    public Response getPrivateProjectList(@Context HttpServletRequest request) throws MatrixException {
        matrix.db.Context context = null;

        try {
            System.out.print("getAttributesForAccessRights ");
            try {
                context = this.authenticate(request);
                setContextLocaleFromRequest(context, request);
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised Access").build();
            }

            InputStream inputStream = request.getInputStream();
            String inputContentType = request.getContentType();
            JsonObject object = null;
            InputStream payload = request.getInputStream();
            JSONObject results = new JSONObject();
             
            JSONObject oProjectResult = getListOfPrivateProjects(context);
 
            JSONObject resultJSON = new JSONObject();
            resultJSON.put("PrivateProjects", oProjectResult);
            return Response.ok(resultJSON.toString(), MediaType.APPLICATION_JSON_TYPE).build();
        } catch (Exception e) {
            return Response.serverError().entity(e.toString()).build();
        }

    }

    /**
     * True only for a non-null ID that begins with "cid:"; the check is case-sensitive, so "CID:"
     * does not count.
     */
    private static boolean isCID(String sId) {
        if (null == sId || !sId.startsWith("cid:"))
            return false;
        return true;

    }

    /**
     * Returns the selectables used to read the access-right data of objects.
     * 
     * @param isBranch whether the branch selectables are wanted
     * @return list
     */
    private StringList getSelectablesForAccessRights(boolean isBranch) {
        // Both lists are passed as whole to getSelectBusinessObjectData, and the callers read the
        // rows back by these exact strings.
        StringList strList = null;

        // The branch variant reads organization, project, owner and their titles through the
        // "branch." prefix and adds the bare "branch" select, which the cid loop reports as the
        // revision; the plain variant reads them directly and adds revision and the
        // embedded-component attribute.
        if (true == isBranch) {
            strList = new StringList(new String[] { "branch." + ORGANIZATION, "branch." + PROJECT,
                    "attribute[PLMEntity.V_Name]", "attribute[PLMInstance.PLM_ExternalID]", "attribute[Title]", "name", "branch.owner",
                    "branch", SELECT_PHYSICALID, "type", "attribute[PLMEntity.V_usage]", "branch.project.property[Title].value",
                    "branch.organization.property[Title].value" });
        } else {
            strList = new StringList(new String[] { ORGANIZATION, PROJECT, "attribute[PLMEntity.V_Name]",
                    "attribute[PLMInstance.PLM_ExternalID]", "attribute[Title]", "name", "owner", "revision",
                    SELECT_PHYSICALID, "type", "attribute[v_IsEmbeddedComponent]", "attribute[PLMEntity.V_usage]",
                    "project.property[Title].value", "organization.property[Title].value" });
        }

        return strList;

    }

    /**
     * Returns {"CommandAvailability":true|false} from checkCommandValidForUserRole; the request
     * body is not parsed, and errors return 500 with the exception text.
     */
    @GET
    @Path("getExpressions")
    @Consumes({ "application/ds-json", "application/json" })
    @Produces({ "application/xml", "application/ds-json", "application/json" })
    public Response getExpressions(@Context HttpServletRequest request) throws MatrixException {
        matrix.db.Context context = null;

        try {
            System.out.print("getExpressions ");
            try {
                context = this.authenticate(request);
                setContextLocaleFromRequest(context, request);
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised Access").build();
            }

            InputStream inputStream = request.getInputStream();
            String inputContentType = request.getContentType();
            InputStream payload = request.getInputStream();

            JSONObject resultJSON = new JSONObject();
            resultJSON.put("CommandAvailability", checkCommandValidForUserRole(context));
            return Response.ok(resultJSON.toString(), MediaType.APPLICATION_JSON_TYPE).build();
        } catch (Exception e) {
            return Response.serverError().entity(e.toString()).build();
        }

    }

    /**
     * True only when the LifecycleConfidentialityEnabled expression exists, prints a non-empty
     * value and that value parses as "true" ignoring case; a missing expression or any exception
     * yields false.
     */
    private boolean getExpressionValue(matrix.db.Context context) {
        boolean bShowComitButton = false;
        try {
            String expressionListCommand = "list expr $1";
            String expressionPrintCommand = "print expr $1 select value dump";
            String expression = "LifecycleConfidentialityEnabled";
            String exprList = MqlUtil.mqlCommand(context, expressionListCommand, new String[] { expression });
            if (exprList != null && exprList.length() > 0) {
                String exprValue = MqlUtil.mqlCommand(context, expressionPrintCommand, new String[] { expression });
                if (exprValue != null && exprValue.length() > 0) {
                    bShowComitButton = Boolean.parseBoolean(exprValue);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        return bShowComitButton;
    }

    /**
     * Prints the type's "derived" select with a bound argument and returns its parent type name,
     * empty or null at the root of the hierarchy.
     */
    private static String getParent(matrix.db.Context context, String type) throws MatrixException {
        StringList cmdArgs = StringList.create(new String[] { type });
        StringList selects = StringList.create(new String[] { "derived" });
        return (String) MQLCommand.execWithBind(context, "print type $1", cmdArgs, selects).get("derived");
    }

    /**
     * Static cache of type name to direct parent, shared by all requests and threads; Hashtable
     * synchronizes each get and put, and derivedLock makes sure only one thread walks and fills a
     * chain at a time.
     */
    private static Hashtable<String, String> derivedTable = new Hashtable<String, String>();
    private static Object derivedLock = new Object();

    /**
     * Double-checked fill: a cached type returns at once, and the check is repeated inside the
     * lock so two threads do not walk the same chain. The walk stores each child-to-parent pair
     * until the root or until a parent is already cached, since that parent's chain is then
     * already present. With A→B→C cached, adding D whose parent is B stores D→B and stops.
     */
    private static void getParents(matrix.db.Context context, String type, Hashtable<String, String> table) throws MatrixException {
        if (table.containsKey(type)) {
            return;
        }
        synchronized (derivedLock) {
            if (table.containsKey(type)) {
                return;
            }
            String currentType = type;
            for (String parent = getParent(context, currentType); null != parent && !parent.isEmpty(); parent = getParent(context, currentType)) {
                table.put(currentType, parent);
                if (table.containsKey(parent)) {
                    break;
                }
                currentType = parent;
            }
        }
    }

    /**
     * Equal names return true without any MQL. Otherwise the cache is filled and the chain
     * followed upward: with X→Y→Z cached, asking whether X is a kind of Z checks Y and then Z and
     * returns true. Root types are never keys, which ends the loop when no ancestor matches.
     */
    public static boolean isKindOf(matrix.db.Context context, String objectType, String type) throws MatrixException {
        if (null != objectType && objectType.equals(type)) {
            return true;
        }

        getParents(context, objectType, derivedTable);
        String currentType = objectType;
        while (derivedTable.containsKey(currentType)) {
            String parent = derivedTable.get(currentType);
            if (parent.equals(type)) {
                return true;
            }
            currentType = parent;
        }

        return false;
    }

    /**
     * Type names that cannot be shared, mapped to a blocked flag; all thirteen entries are true,
     * so an exact match always counts as blocked, and checkInternalBlockedType also tests subtypes
     * against these names.
     */
    private static Hashtable<String, Boolean> BLOCKEDTYPEFORSHARE = new Hashtable<String, Boolean>() {
        {
            put("Change Order", true);
            put("Change Request", true);
            put("Change Action", true);
            put("Impact Analysis", true);
            put("Change Analysis", true);
            put("Configuration Rule", true);
            put("Route Template", true);
            put("Inbox Task", true);
            put("Route", true);
            put("Project Concept", true);
            put("Project Template", true);
            put("Task Management", true);
            put("Project Space", true);
        }
    };

    /**
     * Returns display and access data for each requested object as
     * {"results":[...],"completionData":{"validList":[...],"invalidList":[...]}}. Ordinary IDs are
     * read with the plain selectables and cid entries with the branch selectables, and every entry
     * of the results array has the same keys. Ordinary objects come first in the results, then cid
     * entries, each group in the order of its select result. Validity here is an exact type-name
     * lookup in the blocked table only; errors return 500 with the exception text.
     */
    @POST
    @Produces({ "application/ds-json", "application/json" })
    @Consumes({ "application/ds-json", "application/json" })
    @Path("getAttributesForAccessRights")
    public Response getAttributesForAccessRights(@Context HttpServletRequest request) throws Exception {
        matrix.db.Context context = null;

        try {
            System.out.print("getAttributesForAccessRights ");
            try {
                context = this.authenticate(request);
                setContextLocaleFromRequest(context, request);
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised Access").build();
            }

            InputStream inputStream = request.getInputStream();
            String inputContentType = request.getContentType();
            JsonObject object = null;
            InputStream payload = request.getInputStream();
            JsonReader jsonReader = Json.createReader(payload);
            object = jsonReader.readObject();
            String objectIdsStr = object.get("requests").toString();
            objectIdsStr = objectIdsStr.replaceAll("\"", "");
            objectIdsStr = objectIdsStr.substring(1, objectIdsStr.length() - 1);
            String[] id = objectIdsStr.split(",");

            StringList lCids = new StringList();
            StringList sObjectids = new StringList();
            for (int iIndex = 0, iSize = id.length; iIndex < iSize; iIndex++) {
                if (isCID(id[iIndex])) {
                    lCids.add(id[iIndex]);
                } else {
                    sObjectids.add(id[iIndex]);
                }
            }

            JSONObject resultJSON = new JSONObject();
            JSONArray oValidIDs = new JSONArray();
            JSONArray oInvalidIDs = new JSONArray();
            int iCounter = 0;
            JSONArray oValidResults = new JSONArray();

            StringList slBranchSelects = getSelectablesForAccessRights(true);
            BusinessObjectWithSelectList busBosList = new BusinessObjectWithSelectList();
            // The bulk select runs only when there are IDs of that kind, so an all-cid or
            // all-object request skips the other query and leaves that list empty.
            if (lCids.size() > 0)
                busBosList = BusinessObject.getSelectBusinessObjectData(context, lCids, slBranchSelects);

            StringList slObjectSelects = getSelectablesForAccessRights(false);
            BusinessObjectWithSelectList orgBosList = new BusinessObjectWithSelectList();
            if (sObjectids.size() > 0)
                orgBosList = BusinessObject.getSelectBusinessObjectData(context, sObjectids, slObjectSelects);

            String envelopId = "";
            String name = "";
            String PLMEntity = "";

            for (int i = 0; i < orgBosList.size(); ++i) {
                BusinessObjectWithSelect bos = (BusinessObjectWithSelect) orgBosList.elementAt(i);
                // The first attribute named Title or ending in .Title that has a non-blank value,
                // or null.
                Attribute attribute = getTitleAttribute(context, bos);

                JSONObject oValidResult = new JSONObject();

                String strOrganization = bos.getSelectData(ORGANIZATION);
                String strProject = bos.getSelectData(PROJECT);
                String strType = bos.getSelectData("type");
                String strOrgTitle = bos.getSelectData("organization.property[Title].value");
                String strProjectTitle = bos.getSelectData("project.property[Title].value");
                String strUsage = bos.getSelectData("attribute[PLMEntity.V_usage]");

                oValidResult.put(ORGANIZATION, strOrganization);
                oValidResult.put(PROJECT, strProject);
                oValidResult.put("type", strType);
                oValidResult.put("orgTitle", strOrgTitle);
                oValidResult.put("collabSpaceTitle", strProjectTitle);
                oValidResult.put("PLMEntity", strUsage);
                name = "";
                if (null != attribute) {
                    name = attribute.getValue();
                }
                // Name fallback order is title attribute, V_Name, PLM_ExternalID, then the object
                // name; for example a blank title and V_Name "Bracket" give "Bracket".
                if (null == name || name.trim().isEmpty()) {
                    name = bos.getSelectData("attribute[PLMEntity.V_Name]");
                }
                if (null == name || name.trim().isEmpty()) {
                    name = bos.getSelectData("attribute[PLMInstance.PLM_ExternalID]");
                }
                if (null == name || name.trim().isEmpty()) {
                    name = bos.getSelectData("name");
                }
                oValidResult.put("name", name);

                String strPhysicalId = bos.getSelectData(SELECT_PHYSICALID);
                BusinessObject busobj = new BusinessObject(strPhysicalId);
                boolean isPort = false;
                boolean isConnection = false;
                int isEmbeddedEMXCad = 0;
                int isEmbeddedCatDelimiter = 0;
                String strOwner = bos.getSelectData("owner");
                oValidResult.put("owner", strOwner);
                // The owner login is reported as is, and its full name is looked up separately for
                // responsibleName.
                oValidResult.put("responsibleName", PersonUtil.getFullName(context, strOwner));

                // Uses the static cached kind-of check on the type name, whereas the cid loop asks
                // the object itself; both mark ports and connections with one combined flag.
                isPort = isKindOf(context, strType, "PLMPort");
                isConnection = isKindOf(context, strType, "PLMConnection");

                oValidResult.put("isPortConnection", isPort || isConnection);
                String revision = bos.getSelectData("revision");
                // Any type whose name contains "Workspace" reports an empty revision.
                if (strType.contains("Workspace")) {
                    revision = "";
                }

                oValidResult.put("Revision", revision);
                oValidResult.put("physicalId", strPhysicalId);

                String smallIcon = "";
                String fileType = strType;
                // Icon and display-name lookups share one try: a failure at any step sets the
                // default small-type icon from the framework property, and the display name keeps
                // whatever value was assigned before the failure, at least the raw type name.
                try {
                    Map selectedEnvelopObjects = new HashMap();
                    selectedEnvelopObjects.put(strPhysicalId, new TypeIconUrl_AR(strType));
                    smallIcon = ((Icon) ENOResourcesServices
                            .getIcons(context, selectedEnvelopObjects, ENONavUtils.ElementType.BUSINESSOBJECT, ENOResourcesServices.IconSizeBase.SMALL)
                            .get(strPhysicalId)).getSmall();

                    // The display name comes from the framework string resource under
                    // emxFramework.Type.<type> in the context locale; a null or empty value falls
                    // back to the raw type name.
                    fileType = EnoviaResourceBundle.getProperty(context, "emxFrameworkStringResource", context.getLocale(),
                            "emxFramework.Type." + strType);
                    if (null == fileType || fileType.isEmpty()) {
                        fileType = strType;
                    }

                    // A VPMReference whose usage is 3DPart gets a fixed icon path and a display
                    // name from the lifecycle services string resource instead of the generic
                    // ones.
                    if (strUsage.equals("3DPart") && strType.equals("VPMReference")) {
                        String iconName = "I_3DPart.png";
                        fileType = EnoviaResourceBundle.getProperty(context, "emxENOLifecycleServicesStringResource", context.getLocale(),
                                "emxFramework.Type.3DPart");
                        smallIcon = "/snresources/images/icons/small/" + iconName;
                    }

                } catch (Exception e) {
                    smallIcon = "/snresources/images/icons/small/"
                                    + EnoviaResourceBundle.getProperty(context, "emxFramework.smallIcon.defaultType");
                }
                oValidResult.put("typeIcon", smallIcon);
                oValidResult.put("typeDisplayName", fileType);

                // Only the exact type name is looked up here; a subtype of a blocked type counts
                // as valid in this endpoint.
                if (BLOCKEDTYPEFORSHARE.containsKey(strType)) {
                    if (BLOCKEDTYPEFORSHARE.get(strType)) {
                        oInvalidIDs.put(strPhysicalId);
                    } else {
                        oValidIDs.put(strPhysicalId);
                    }
                } else {
                    oValidIDs.put(strPhysicalId);
                }
                oValidResults.put(oValidResult);
            }

            // Each cid row is paired with lCids by position, so this loop relies on the bulk
            // select returning rows in the same order and number as the IDs it was given.
            for (int i = 0; i < busBosList.size(); ++i) {

                BusinessObjectWithSelect bos = (BusinessObjectWithSelect) busBosList.elementAt(i);
                Attribute attributeT = getTitleAttribute(context, bos);

                JSONObject oValidResultT = new JSONObject();
                String strOrganizationT = bos.getSelectData("branch." + ORGANIZATION);
                String strProjectT = bos.getSelectData("branch." + PROJECT);
                String strTypeT = bos.getSelectData("type");
                String strOrgTitleT = bos.getSelectData("branch.organization.property[Title].value");
                String strProjectTitleT = bos.getSelectData("branch.project.property[Title].value");
                PLMEntity = bos.getSelectData("attribute[PLMEntity.V_usage]");
                oValidResultT.put(ORGANIZATION, strOrganizationT);
                oValidResultT.put(PROJECT, strProjectT);
                oValidResultT.put("type", strTypeT);
                oValidResultT.put("orgTitle", strOrgTitleT);
                oValidResultT.put("collabSpaceTitle", strProjectTitleT);
                oValidResultT.put("PLMEntity", PLMEntity);
                name = "";
                if (null != attributeT) {
                    name = attributeT.getValue();
                }
                if (null == name || name.trim().isEmpty()) {
                    name = bos.getSelectData("attribute[PLMEntity.V_Name]");
                }
                if (null == name || name.trim().isEmpty()) {
                    name = bos.getSelectData("attribute[PLMInstance.PLM_ExternalID]");
                }
                if (null == name || name.trim().isEmpty()) {
                    name = bos.getSelectData("name");
                }
                oValidResultT.put("name", name);

                envelopId = (String) lCids.getElement(i);

                BusinessObject busobj = new BusinessObject(envelopId);

                boolean isPort = false;
                boolean isConnection = false;
                int isEmbeddedFromECcad = 0;

                // Kind-of is asked only when the object exists; an ID that does not resolve leaves
                // both flags false.
                if (null != busobj && busobj.exists(context)) {
                    DomainObject boobj = new DomainObject(busobj);
                    if (null != boobj) {
                        isPort = boobj.isKindOf(context, "PLMPort");
                        isConnection = boobj.isKindOf(context, "PLMConnection");
                    }
                }

                oValidResultT.put("isPortConnection", isPort || isConnection);
                // The responsible name is resolved from the cid itself, which makes
                // getResponsibleFullName read branch.owner, while owner reports the branch owner
                // select directly.
                String strOwner = getResponsibleFullName(context, envelopId);
                oValidResultT.put("owner", bos.getSelectData("branch.owner"));
                oValidResultT.put("responsibleName", strOwner);
                String strTypeF = bos.getSelectData("type");
                // For cid entries the revision field carries the value of the "branch" select, and
                // physicalId carries the cid string rather than a physical ID.
                oValidResultT.put("Revision", bos.getSelectData("branch"));
                oValidResultT.put("physicalId", envelopId);

                FrameworkUtil.getAliasForAdmin(context, "type", strTypeF, true);

                String smallIcon = "";
                String fileTypeF = strTypeF;

                try {
                    Map selectedEnvelopObjects = new HashMap();

                    selectedEnvelopObjects.put(envelopId, new TypeIconUrl_AR(strTypeF));
                    smallIcon = ((Icon) ENOResourcesServices
                            .getIcons(context, selectedEnvelopObjects, ENONavUtils.ElementType.BUSINESSOBJECT, ENOResourcesServices.IconSizeBase.SMALL)
                            .get(envelopId)).getSmall();

                    // Cid entries get no localized type name; the display name stays the raw type
                    // unless the 3DPart override applies.
                    if (PLMEntity.equals("3DPart") && strTypeF.equals("VPMReference")) {
                        String iconName = "I_3DPart.png";
                        fileTypeF = EnoviaResourceBundle.getProperty(context, "emxENOLifecycleServicesStringResource", context.getLocale(),
                                "emxFramework.Type.3DPart");
                        smallIcon = "/snresources/images/icons/small/" + iconName;
                    }

                } catch (Exception e) {
                    smallIcon = "/snresources/images/icons/small/"
                                    + EnoviaResourceBundle.getProperty(context, "emxFramework.smallIcon.defaultType");
                }
                oValidResultT.put("typeIcon", smallIcon);
                oValidResultT.put("typeDisplayName", fileTypeF);

                if (BLOCKEDTYPEFORSHARE.containsKey(strTypeF)) {
                    if (BLOCKEDTYPEFORSHARE.get(strTypeF)) {
                        oInvalidIDs.put(envelopId);
                    } else {
                        oValidIDs.put(envelopId);
                    }
                } else {
                    oValidIDs.put(envelopId);
                }
                oValidResults.put(oValidResultT);
            }

            resultJSON.put("validList", oValidIDs);
            resultJSON.put("invalidList", oInvalidIDs);

            JSONObject oAccessRes = new JSONObject();
            oAccessRes.put("results", oValidResults);
            oAccessRes.put("completionData", resultJSON);

            return Response.ok(oAccessRes.toString(), MediaType.APPLICATION_JSON_TYPE).build();
        } catch (Exception e) {
            return Response.serverError().entity(e.toString()).build();
        }

    }

    /**
     * Scans the object's attributes in list order and returns the first one named Title or ending
     * in ".Title" whose value is not blank; when none qualifies it returns null, so callers fall
     * back to other name sources.
     */
    private Attribute getTitleAttribute(matrix.db.Context context, BusinessObjectWithSelect bos) throws Exception {
        Attribute attribute = null;

        AttributeList nList = bos.getAttributes(context).getAttributes();

        for (Iterator iterator = nList.iterator(); iterator.hasNext();) {
            Attribute attributeTitle = (Attribute) iterator.next();
            String attrName = attributeTitle.getName();
            if (attrName.endsWith(".Title") || attrName.equals("Title")) {
                String value = attributeTitle.getValue();
                if (value != null && !value.trim().isEmpty()) {
                    return attributeTitle;
                }
            }
        }
        return attribute;
    }

    /**
     * True only when the user at index 1 of the security context appears in the "user" list of the
     * ENOVIA_Ownership_ManageAccess command. The list is split on commas and matched exactly, so
     * "u1,u2" gives {"u1","u2"}, while "u1, u2" gives " u2" with its leading space. The
     * RestrictShareToResponsible expression value is read first and stored in a local map.
     */
    private boolean checkCommandValidForUserRole(matrix.db.Context context) throws Exception {
        HashMap<String, String> commandDetails = new HashMap<>();
        MQLCommand sDetailMQL = new MQLCommand();

        // One MQLCommand instance is reused, so each result has to be read before the next command
        // runs.
        sDetailMQL.executeCommand(context, "print expr $1 select $2 dump", new String[] { "RestrictShareToResponsible", "value" });
        String commandAccess = sDetailMQL.getResult().trim();
        commandDetails.put("RestrictShareToResponsible", commandAccess);

        // Get the users assigned to the command.
        final String cmd = "print command $1 select $2 dump";

        // Execute MQL command
        sDetailMQL.executeCommand(context, cmd, new String[] { "vplm::ENOVIA_Ownership_ManageAccess", "user" });
        String userList = sDetailMQL.getResult().trim();

        Set<String> commandUserList = Stream.of(userList.trim().split(",")).collect(Collectors.toSet());

        String cmdUserName = "";
        boolean isApplicableTOUser = false;

        String[] securityCtx = GenericServiceImplementation.getSecurityContext(context);
        cmdUserName = securityCtx[1];
        if (commandUserList.contains(cmdUserName))
            isApplicableTOUser = true;

        return isApplicableTOUser;
    }

    /**
     * Reads "requests" as an array of objects with objectID and type, keeps one representative
     * object ID per distinct type, and returns
     * {"CommandAvailability":...,"results":[{"validList":[...],"invalidList":[...]}]}. If a type
     * is blank and cannot be resolved from its object, parsing stops and only that ID is reported
     * invalid. Otherwise each type is resolved to a real type and checked against the blocked
     * table including subtypes. A malformed entry or any later error returns 400.
     */
    @POST
    @Produces({ "application/ds-json", "application/json" })
    @Consumes({ "application/ds-json", "application/json" })
    @Path("isTypeSupportedToCommand")
    public Response isTypeSupportedToCommand(@Context HttpServletRequest request) throws Exception {
        JSONObject oAccessRes = new JSONObject();
        JSONArray oValidResults = new JSONArray();
        JSONObject oValidResult = new JSONObject();

        try {
            System.out.print("isTypeSupportedToCommand ");
            matrix.db.Context context = null;

            try {
                context = this.authenticate(request);
                setContextLocaleFromRequest(context, request);
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised Access").build();
            }

            String contentType = request.getContentType();
            InputStream payload = request.getInputStream();

            JsonReader jsonReader = Json.createReader(payload);
            JsonObject object = jsonReader.readObject();

            JsonArray lSelectedObjectsList = object.getJsonArray("requests");

            ArrayList<String> objectIds = new ArrayList<>();

            Hashtable TypeFromDTO = new Hashtable();
            HashMap<String, String> typeOnly = new HashMap<>();
            boolean isBlockedObject = false;
            String blockedId = "";
            
            // construct the unique type map to optimize
            for (JsonValue requestobjs : lSelectedObjectsList) {
                JsonObjectBuilder objectBuilder = Json.createObjectBuilder();

                try {
                    JsonObject requestObject = (JsonObject) requestobjs;
                    // jakarta.json getString throws when the key is missing or not a string, which
                    // the catch below turns into 400.
                    String Oid = requestObject.getString("objectID");
                    String type = requestObject.getString("type");
                    if (null == type || type.trim().isEmpty()) {
                        type = getObjectType(context, Oid);
                        // The break leaves the remaining entries unread, so only this one ID is
                        // reported.
                        if (null == type) {
                            isBlockedObject = true;
                            blockedId = Oid;
                            break;
                        }
                    }

                    // Only the first object ID seen for each type is kept, so the lists hold one
                    // ID per distinct type, not every requested ID.
                    if (null == typeOnly.get(type)) {
                        typeOnly.put(type, Oid);
                    }
                    objectIds.add(Oid);

                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.status(400).entity("Bad Request").build();
                }
            }

            JSONArray oValidIDs = new JSONArray();
            JSONArray oInvalidIDs = new JSONArray();

            // an object whose type could not be resolved is reported as invalid
            if (true == isBlockedObject) {
                oInvalidIDs.put(blockedId);
                oValidResult.put("invalidList", oInvalidIDs);
                oValidResult.put("validList", oValidIDs);
            }

            if (false == isBlockedObject) {
                // The real-type map is computed first and passed in alongside typeOnly, so each
                // representative ID is judged by the resolved type of its entry.
                oValidResult = checkIfTypeBlocked(context, typeOnly, setRealTypeInMap(context, typeOnly));
            }

            oAccessRes.put("CommandAvailability", checkCommandValidForUserRole(context));
            oValidResults.put(oValidResult);
            oAccessRes.put("results", oValidResults);

            return Response.ok(oAccessRes.toString(), MediaType.APPLICATION_JSON_TYPE).build();

        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(400).entity(BAD_REQUEST).build();
        }
    }

    /**
     * Returns the object's type, or null for a null or blank ID, an object that does not exist, or
     * any exception while reading it.
     */
    private String getObjectType(matrix.db.Context context, String oid) throws MatrixException {
        String objectType = null;
        try {
            if (null == oid || oid.trim().isEmpty())
                return objectType;

            DomainObject domObj = null;
            BusinessObject businessObject = null;

            String businessObjectType = "";
            businessObject = new BusinessObject(oid);
            domObj = new DomainObject(businessObject);
            try {
                if (null != domObj && domObj.exists(context)) {
                    UObjectWithSelect uBusWithSelect = new UObjectWithSelect(domObj);
                    objectType = uBusWithSelect.getType(context);
                }
                return objectType;
            } catch (Exception e1) {
                return null;
            }

        } catch (MatrixException e) {
            return objectType;
        }
    }

    /**
     * For each client type, asks MQL to list a type of that name; an empty answer means the string
     * is not a known type, and the representative object's actual type is used instead, otherwise
     * the given name is kept. A MatrixException stops the loop and returns the types mapped so
     * far.
     */
    private HashMap<String, String> setRealTypeInMap(matrix.db.Context context, HashMap<String, String> typeOnly) throws MatrixException {

        HashMap finaltype = new HashMap<>();

        for (String type : typeOnly.keySet()) {
            String oid = typeOnly.get(type);
            try {

                String command = "";
                command = "list type $1";
                List listCommand = new ArrayList();
                listCommand.add(type);
                listCommand.add("|");
                command = MQLCommand.exec(context, command, (String[]) listCommand.toArray(new String[0]));

                String realtype;
                if (command.trim().isEmpty() || command == null) {
                    realtype = getObjectType(context, oid);
                } else {
                    realtype = type;

                }
                finaltype.put(type, realtype);
            } catch (MatrixException e) {
                return finaltype;
            }

        }

        return finaltype;

    }

    /**
     * Judges each type by its representative ID and builds the valid and invalid lists. When both
     * lists are non-empty the valid list is emptied, so any blocked type makes only invalid IDs
     * come back. For example, type A blocked with oid1 and type B allowed with oid2 give invalid
     * [oid1] and valid [].
     */
    private JSONObject checkIfTypeBlocked(matrix.db.Context context, HashMap<String, String> typeOnly, HashMap<String, String> finaltype) throws MatrixException {
        int isFirst = 0;
        JSONArray oInvalidIDs = new JSONArray();
        JSONArray oValidIDs = new JSONArray();
        JSONObject oValidResults = new JSONObject();
        for (String type : typeOnly.keySet()) {
            String oid = typeOnly.get(type);
            if (true == checkInternalBlockedType(context, oid, finaltype.get(type))) {
                oInvalidIDs.put(oid);
            } else {
                oValidIDs.put(oid);
            }
        }

        if (oInvalidIDs.length() > 0 && oValidIDs.length() > 0) {
            oValidIDs = new JSONArray();
        }

        oValidResults.put("validList", oValidIDs);
        oValidResults.put("invalidList", oInvalidIDs);

        return oValidResults;
    }

    /**
     * An exact entry in the blocked table returns its flag. Otherwise each blocked type is tested
     * with a kind-of check and the first match's flag is used, with errors counted as no match.
     * Hashtable enumeration order is unspecified, but every flag is true, so the order does not
     * change the result.
     */
    private boolean checkInternalBlockedType(matrix.db.Context context, String oid, String type) {
        boolean isBlocked = false;
        if (BLOCKEDTYPEFORSHARE.containsKey(type)) {
            return BLOCKEDTYPEFORSHARE.get(type);
        } else {
            boolean bTypeBlocked = false;
            for (Enumeration e = BLOCKEDTYPEFORSHARE.keys(); e.hasMoreElements();) {
                String item = (String) e.nextElement();

                boolean isKindOfStatus = false;

                try {
                    isKindOfStatus = UObjectWithSelect.isKindOf(context, type, item);
                } catch (Exception ex) {
                    isKindOfStatus = false;

                }

                if (true == isKindOfStatus) {
                    bTypeBlocked = BLOCKEDTYPEFORSHARE.get(item);
                    break;

                }

            }

            isBlocked = bTypeBlocked;

        }

        return isBlocked;
    }

    /**
     * Reads the owner of an object (branch.owner for cid entries), then queries Person objects of
     * that name for first and last name and returns "First Last". When the ODT_LOG_NAME
     * environment variable is set, fixed sample strings replace both MQL results. Parse errors in
     * the person step are printed and leave the name as far as it was built, usually empty.
     */
    private String getResponsibleFullName(matrix.db.Context context, String objectId) throws MatrixException {
        String mqlResult = "";
        String owner = "";
        String fullName = "";
        String printOwnerCmd = "print bus $1 select $2";
        String ownerSelect;

        String isDebug = Sys.getEnv("ODT_LOG_NAME");

        if (isCID(objectId)) {
            ownerSelect = "branch.owner";
        } else {
            ownerSelect = "owner";
        }
        System.out.println(
                "cmd:" + printOwnerCmd);

        if (isDebug == null) {
            mqlResult = MqlUtil.mqlCommand(context, printOwnerCmd, new String[] { objectId, ownerSelect });
        } else {
            mqlResult = "business object  VPMReference prd-51235470-00000015 A.1\n    owner = SampleUser1";

        }

        System.out.println(
                "mqlResult:" + mqlResult);
        // The first token is the header line and the second the "owner = value" line; indexOf('=')
        // + 2 skips the equals sign and the space, so "    owner = u1" yields "u1".
        StringTokenizer vals = new StringTokenizer(mqlResult, "\n");
        vals.nextToken();
        String line = vals.nextToken();

        owner = line.substring(line.indexOf('=') + 2, line.length());
        mqlResult = "";
        // Temp query on Person with the owner as name and any revision, selecting the first and
        // last name attributes.
        String temp_query = "temp query bus $1 $2 $3 select $4 $5";
        String[] queryArgs = new String[] { "Person", owner, "*", "attribute[First Name]", "attribute[Last Name]" };
        try {
            mqlResult = MqlUtil.mqlCommand(context, temp_query, queryArgs);

            if (isDebug == null) {
                mqlResult = MqlUtil.mqlCommand(context, temp_query, queryArgs);
            } else {
                mqlResult = "business object  VPMReference prd-51235470-00000015 A.1\n    attribute[First Name] = SampleUser1\n  attribute[Last Name] = SampleUser1";

            }

            // Output is read in groups of three lines: the header, the first-name line and the
            // last-name line. The fixed offsets strip the indented prefixes: four spaces plus
            // "attribute[First Name] = " is 28 characters, and four spaces plus "attribute[Last
            // Name] = " is 27. If several persons match, the last group wins.
            if (mqlResult != null && mqlResult.length() > 0) {
                vals = new StringTokenizer(mqlResult, "\n");
                while (vals.hasMoreTokens()) {
                    line = vals.nextToken();
                    String firstNameLine = vals.nextToken();
                    String firstn = firstNameLine.substring(28, firstNameLine.length());
                    String lastNameLine = vals.nextToken();
                    String lastn = lastNameLine.substring(27, lastNameLine.length());
                    fullName = firstn + " " + lastn;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fullName;
    }

    /**
     * Runs the share checker on the requested objects that are not cid entries and returns
     * {"results":[{"invalidList":[...]}]}, listing only objects that cannot be shared; there is no
     * valid list. A malformed entry or any other error after authentication returns 400.
     */
    @POST
    @SuppressWarnings({ "deprecation", "null", "unused" })
    @Produces({ "application/ds-json", "application/json" })
    @Consumes({ "application/ds-json", "application/json" })
    @Path("/shareChecker")
    public Response doShareCheckerForIds(@Context HttpServletRequest request) throws Exception {
        JSONObject oAccessRes = new JSONObject();
        try {
            System.out.print("doShareCheckerForIds ");
            matrix.db.Context context = null;

            try {
                context = this.authenticate(request);
                setContextLocaleFromRequest(context, request);
            } catch (Exception e) {
                return Response.status(401).entity("Unauthorised Access").build();
            }

            String contentType = request.getContentType();
            InputStream payload = request.getInputStream();

            JsonReader jsonReader = Json.createReader(payload);
            JsonObject object = jsonReader.readObject();

            JsonArray lSelectedObjectsList = object.getJsonArray("requests");
            ArrayList<String> objectIds = new ArrayList<>();
            for (Iterator requestIterator = lSelectedObjectsList.iterator(); requestIterator.hasNext();) {

                JsonValue requestobjs = (JsonValue) requestIterator.next();
                JsonObjectBuilder objectBuilder = Json.createObjectBuilder();

                try {
                    JsonObject requestObject = (JsonObject) requestobjs;
                    String Oid = requestObject.getString("objectID");

                    // Entries containing "cid:" anywhere are dropped, a wider test than isCID,
                    // which looks only at the prefix.
                    if (!Oid.contains("cid:")) {
                        objectIds.add(Oid);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return Response.status(400).entity("Bad Request").build();
                }
            }

            JSONArray oValidResults = new JSONArray();
            JSONObject oValidResult = new JSONObject();
            JSONArray oValidIDs = new JSONArray();
            JSONArray oInvalidIDs = new JSONArray();
            HashSet<String> sIdsInvalid = new HashSet<>();
            TEEngineShareChecker scc = new TEEngineShareChecker();
            StringList selects = new StringList();
            // The checker adds its own selectables to the empty list, so the bulk query fetches
            // exactly what it needs to judge each object.
            scc.enrichSelectablesForObjects(context, selects);
            String[] ids = objectIds.toArray(new String[0]);
            QueryIterator queryIterator = QueryParams.getParams().setIds(ids).setSelectStatements(selects).exec(context);
            Map<String, TEEngineObject> sharecheckers = new HashMap<>();

            int i = 0;
            for (Iterator iterator = queryIterator.iterator(); iterator.hasNext(); i++) {
                BusinessObjectWithSelect bos = (BusinessObjectWithSelect) iterator.next();
                // Rows are keyed by ids[i], which assumes the query returns one row per ID in the
                // order the IDs were given.
                sharecheckers.put(ids[i], new TEEngineObject(bos));
            }
            // The query iterator is closed before the checker runs; the checker only works on the
            // TEEngineObject instances already built.
            queryIterator.close();

            // The objects and the active user are both set on the checker before executeChecker is
            // called.
            scc.setObjects(context, sharecheckers);
            scc.setActiveUser(context);
            try {
                scc.executeChecker(context);
            } catch (Exception e) {
                // the objects that it judged are marked either way
            }
            // Iteration follows HashMap order, so the invalid list does not keep the request
            // order; objects the checker allows are left out entirely.
            for (Map.Entry<String, TEEngineObject> entry : sharecheckers.entrySet()) {
                TEEngineObject o = entry.getValue();
                if (!o.getCanShareAccess()) {
                    oInvalidIDs.put(entry.getKey());
                }
            }
            oValidResult.put("invalidList", oInvalidIDs);
            oValidResults.put(oValidResult);
            oAccessRes.put("results", oValidResults);

            return Response.ok(oAccessRes.toString(), MediaType.APPLICATION_JSON_TYPE).build();
        } catch (Exception e) {
            e.printStackTrace();
            return Response.status(400).entity("Bad Request").build();
        }
    }
}
