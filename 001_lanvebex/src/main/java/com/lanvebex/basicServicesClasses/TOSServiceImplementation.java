/*
 * Changes the owner, organization and collaborative space of business objects and connections
 * inside one database transaction, and returns one JSON sub-response per id. The public
 * updateOwner sorts ids into bus or rel and drops mandatory once-instantiable 3DPart reps. It runs
 * lifecycle completion, first with the real command and then with a fake command, either of which
 * can add ids, and checks business logic. It then calls the private updateOwner once per id to run
 * the MQL mod commands, and finally commits, or aborts and copies one failure onto every id. The
 * static completionObject, the keyPhysicalId and valCurrent lists and listOfPhysicalIds carry
 * state between these steps. updateOwner_CAA wraps the flow for plain string inputs, one id per
 * transaction, and reshapes the results into status objects.
 */
package com.lanvebex.basicServicesClasses;

import com.lanvebex.collaborative.CollabNotification;
import com.lanvebex.collaborative.CollabSpace;
import com.lanvebex.collaborative.Organization;
import com.lanvebex.collaborative.Owner;
import com.lanvebex.collaborative.Person;
import com.lanvebex.collaborative.TOSClassFactory;
import com.lanvebex.collaborative.TOSClasses.TransferDataClass;
import com.lanvebex.collaborative.TransferOptions;
import com.lanvebex.i3dx.lwc.LWCEvent;
import com.lanvebex.i3dx.lwc.LWCServices;
import com.lanvebex.lifecycle.itf.CompletionData;
import com.lanvebex.lifecycle.itf.CompletionObject;
import com.lanvebex.lifecycle.itf.LifecycleExtensionServices;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MessageUtil;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.json.JSONObject;
import com.matrixone.jsystem.util.Sys;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;
import jakarta.json.JsonReader;
import jakarta.json.JsonString;
import jakarta.json.JsonValue;
import jakarta.ws.rs.core.Response;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.ClientTask;
import matrix.db.ClientTaskItr;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;
import matrix.util.ErrorMessage;
import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Every member is static, so the fields below live for the whole class, not per call. The
 * synchronized static methods lock on the class object, so only one of them runs at a time.
 */
public class TOSServiceImplementation {

    /**
     * Physical ids already written by genericSetSelectableOnJSon. It runs in step with valCurrent,
     * so position i in both lists is meant to describe the same object.
     */
    private static List<String> keyPhysicalId = new ArrayList<>();
    /**
     * Current-state values recorded by genericSetSelectableOnJSon. A known id takes its state back
     * from here instead of the freshly selected value.
     */
    private static List<String> valCurrent = new ArrayList<String>();

    // list of all physical ids including members
    private static List<String> listOfPhysicalIds = new ArrayList<String>();
    /**
     * Holds the raw result value of the latest preprocessing, fake-command or before-processing
     * call; it is overwritten by each of them.
     */
    private static String completionError;
    // completion object for the list of source and destination objects
    public static CompletionObject completionObject = new CompletionObject();
    /**
     * Role substring: when the context role contains it, every id in the batch is transferred with
     * forceTransfer, which switches to the admin context during the mod commands.
     */
    private static String roleAdmin = "VPLMAdmin";
    /**
     * Status value written into each successful entry built by updateOwner_CAA.
     */
    private static int _CAA_STATUS_OK = 200;

    /**
     * Used by updateOwner_CAA when updateOwner returns an empty map; then every input id gets this
     * message with errorCode 48 and Status 500.
     */
    private static String _CAA_ERROR_MESSAGE_500 = "Cannot transfer requested object. This could be due to invalid parameters, insufficient rights etc.";
    /**
     * Fallback text for updateOwner_CAA when a failed sub-response has no error messages left
     * after filtering.
     */
    private static String _CAA_ERROR_MESSAGE_400 = "Insufficient rights to transfer.";
    /**
     * Reported with Status 400 for each id that does not exist as a business object, or whose
     * existence check throws.
     */
    private static String _CAA_ERROR_MESSAGE_INVALIDID_400 = "Invalid phyical id.";

    /**
     * Only used by updateOwner_CAA to trace error bodies and the owner, organization and
     * collaborative space of a failed call.
     */
    private static final XLogger _log = XLoggerFactory.getXLogger(TOSServiceImplementation.class);

    /**
     * Name looked up first as a database expression and then as a process environment variable,
     * through getEnvVariableValue.
     */
    private static final String ENV_DEBUG_TRACE_ON = "DEBUG_TRACE_ON";
    /**
     * Gates the MQL traces, the System.out lines and analyzedCurrentTransaction. Being static, a
     * value set in one call is still in place when the next call begins.
     */
    private static boolean isDebugOn = false;

    /**
     * Command name passed to callPreprocessing in the second completion pass when the batch is a
     * transfer.
     */
    private static final String TRANSFER_FAKE_CMD = "TransferFakeCommand";
    /**
     * Command name for the second completion pass when the batch is a change owner, that is, when
     * neither an organization nor a collaborative space id is given.
     */
    private static final String CHANGE_OWNER_FAKE_CMD = "ChangeOwnerFakeCommand";
    /**
     * Key of the completion JSON results; any value other than "success" ends the batch with an
     * abort.
     */
    private static final String RESULT = "result";
    /**
     * When set, a change without organization nor collaborative space is still
     * handled as a transfer.
     */
    private static boolean bRestrictToResponsible = false;

    /**
     * Convenience overload without preloaded objects. hmDestObjects is null, so the type of every
     * id is queried from the database and no member is checked for SystemModel kind.
     */
    public static Map<String, SubResponse> updateOwner(Context context, List<String> lstData, Owner owner,
            List<String> selectables, TransferOptions transferOptions, boolean isAdmin) throws Exception {
        return updateOwner(context, // context
                lstData, // id-s
                null, // objects
                owner, // the set of parameters in new Owner format
                selectables, // the set of selectables in new format
                transferOptions, // the set of transfer options
                isAdmin);
    }

    /**
     * Returns a map from id to sub-response and ends the transaction it uses: it aborts on any
     * failure and commits otherwise. It changes the caller's lists: lstData loses mandatory reps
     * and gains ids added by completion, and selectables gains "cestamp". owner, selectables and
     * transferOptions must not be null.
     */
    public static synchronized Map<String, SubResponse> updateOwner(Context context, List<String> lstData,
            HashMap<String, UObjectWithSelect> hmDestObjects, Owner owner, List<String> selectables,
            TransferOptions transferOptions, boolean isAdmin) throws Exception {
        String debugOnEnv = null;

        try {
            // Failure to read DEBUG_TRACE_ON is only printed, so the transfer still proceeds.
            debugOnEnv = getEnvVariableValue(context, ENV_DEBUG_TRACE_ON);
            // && binds tighter than ||, so this reads as (value is TRUE) or (ODT context). For
            // example, a null value in an ODT context still takes the branch.
            if (null != debugOnEnv && debugOnEnv.equalsIgnoreCase("TRUE") || ContextHelper.isODTContext()) {
                // tracing stays off here
                isDebugOn = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing ODT_LOG_NAME is treated as an empty string, so none of the later equals or
        // contains checks on it can hit a null.
        String logfileName = Sys.getEnv("ODT_LOG_NAME");
        if (null == logfileName) {
            logfileName = "";
        }
        // getTriggerErrorMessage reports every pending client task. Clearing here keeps tasks left
        // over from earlier work out of this batch's error messages.
        if (logfileName.trim().length() > 0 && !"ENOTransferOwnership_ClientTask_TST".equals(logfileName)) {
            // do not add previous ClientTask!
            context.clearClientTasks();
        }
        // Every later abort, commit and early return acts on this transaction. If a transaction
        // was already open, it is the caller's transaction that gets committed or aborted.
        if (!context.isTransactionActive()) {
            context.start(true);
        }

        // This log name also turns tracing on. Because isDebugOn is static, it then stays on for
        // later calls until the DEBUG_TRACE_ON branch turns it off.
        if ("ENOTransferOwnership_ClientTask_TST".equals(logfileName)) {
            isDebugOn = true;
        }

        // Appends to the caller's list, so the same list passed to two calls holds "cestamp"
        // twice.
        selectables.add("cestamp");
        if (isDebugOn) {

            // The trace commands run between pushContext and popContext, so the caller's context
            // is back in place before the printouts below.
            ContextUtil.pushContext(context);

            MQLCommand.exec(context, "trace type jpo on filename traces.txt", new String[0]);
            MQLCommand.exec(context, "trace type trigger on filename traces.txt", new String[0]);
            MQLCommand.exec(context, "trace type mql on filename traces.txt", new String[0]);
            MQLCommand.exec(context, "trace type verbose on filename traces.txt", new String[0]);

            ContextUtil.popContext(context);

            System.out.println("########### BEGIN PUBLIC UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
            System.out.println("##########3 BEGIN PUBLIC  UPDATEOWNER Transaction Type = "+context.getTransactionType());

            String currRole = context.getRole();
            String currUser = context.getUser();
            System.out.println("updateOwner ---> Current User: {} "+currUser+" / Current Role:  {} "+currRole);
        }
        // Results are keyed by id. A later step for the same id overwrites the earlier entry; for
        // example, the abort and failed-commit branches replace OK responses.
        Map<String, SubResponse> mapResponse = new HashMap<String, SubResponse>();

        // Both parts count as missing when null or when their id is blank. Example: organization
        // null and collaborative space id "  " gives "Change Owner".
        Organization iOrg = owner.getOrganization();
        CollabSpace iCS = owner.getCollabSpace();
        String completionMethodName = "Transfer";
        // No valid Organization nor Project
        if ((null == iOrg || iOrg.getOrgID().trim().isEmpty())
                && (null == iCS || iCS.getCollabSpaceID().trim().isEmpty())) {
            completionMethodName = "Change Owner";
            if (true == bRestrictToResponsible) {
                completionMethodName = "Transfer";
            }
        }
        // Ids of every non-connection, members included; they make up the rows of the second
        // completion table.
        List<String> lstObjectsForCompletion = new ArrayList<String>();

        // Id to bus or rel. The first entry for an id wins because of the containsKey guards, and
        // only ids listed here can be scheduled for transfer.
        HashMap<String, GenericServiceConstants.MetaType> hmTypeBusRel = new HashMap<String, GenericServiceConstants.MetaType>();

        // Sets select-reference on the options passed in; the same options object is then handed
        // unchanged to each private updateOwner call.
        transferOptions.setSelectReference(true);

        LifecycleExtensionServices extService = LifecycleExtensionServices.getInstance();

        HashMap<String, String> hmCompletionTable = new HashMap<String, String>();
        // Types known from hmDestObjects, passed to the second packInitialCompletionTable so those
        // ids need no type lookup there.
        HashMap<String, String> findTypeMap = new HashMap<String, String>(); // types of the known objects

        // Ids without a preloaded object; their bus or rel kind is fetched in one batch after the
        // loop.
        List<String> lstPidsToQuery = new ArrayList<String>(); // ids whose type must be queried
        List<String> lstMemberIds = new ArrayList<String>();
        // lstPhysicalIds holds non-member ids plus ids added by completion; lstBusPhysicalIds
        // holds only non-member, non-connection ids and decides whether completion runs at all.
        List<String> lstPhysicalIds = new ArrayList<String>();
        List<String> lstBusPhysicalIds = new ArrayList<String>();

        // The lookup runs before any other step, so the removed reps take no part in completion,
        // business logic or transfer.
        ArrayList<String> lstMandatoryOnceinstantiableAggrId = getListofMandatoryAggrReps(context, lstData);

        // If non-empty, remove the list of Mandatory , once-Instantiable part Ids before call to completion
        if (null != lstMandatoryOnceinstantiableAggrId && lstMandatoryOnceinstantiableAggrId.size() > 0) {
            // List.remove(Object) drops only the first occurrence, so a duplicated rep id stays in
            // lstData once.
            for (String mandatoryAggrID : lstMandatoryOnceinstantiableAggrId) {
                if (lstData.contains(mandatoryAggrID)) {
                    lstData.remove(mandatoryAggrID);
                }
            }
        }

        // Turned false at the first unsupported member; it also makes the loop abort right after
        // that member.
        boolean bFirstNotSupported = true;
        String sStringResourceFile = "enoAttributesStringResource";
        // Suffix of the message keys: "Transfer" or "changeOwner". Example: "Change Owner" yields
        // key enoAttributes.Server.Error.changeOwner.notSupported.
        String changeAction = "Transfer";
        if (completionMethodName != "Transfer") {
            changeAction = "changeOwner";
        }
        String sNotSupportedMessage = "";
        // members other than system models are not supported
        for (int i = 0; i < lstData.size(); i++) {
            String sMemberId = lstData.get(i);
            UObjectWithSelect myUObject = null == hmDestObjects || !sMemberId.contains("cid:") ? null : hmDestObjects.get(sMemberId);
            if (null != myUObject && !UObjectWithSelect.isKindOf(context, myUObject.getType(context), "SystemModel")) {
                if (bFirstNotSupported) {
                    bFirstNotSupported = false;
                    // Loaded once per call because the loop leaves after the first unsupported
                    // member.
                    sNotSupportedMessage = MessageUtil.getMessage(context, null, "enoAttributes.Server.Error." + changeAction + ".notSupported",
                            new String[] {}, null, context.getLocale(), sStringResourceFile);
                }
                try {
                    JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                    JsonObjectBuilder errors = Json.createObjectBuilder();
                    errors.add("message", sNotSupportedMessage);
                    errors.add("code", "000");
                    arrayOfErrors.add(errors);
                    JsonObjectBuilder job = Json.createObjectBuilder();
                    job.add("errors", arrayOfErrors.build());
                    job.add("physicalid", sMemberId);
                    mapResponse.put(sMemberId, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR, job.build()));
                } catch (Exception e) {
                }
            }
            // The abort rolls back nothing done by this call yet, but it still ends the
            // transaction opened or inherited above.
            if (!bFirstNotSupported) {
                context.abort();
                return mapResponse;
            }
        }

        // Only when removal emptied lstData does each removed rep get a 6000005 error. When other
        // ids remain, the removed reps get no entry in the result at all.
        if (null != lstMandatoryOnceinstantiableAggrId && lstData.size() == 0 && lstMandatoryOnceinstantiableAggrId.size() > 0)
        {
            for (String mandLstPhysicalID : lstMandatoryOnceinstantiableAggrId)
            {
                String sErrorOnceMandLstPhyID = MessageUtil.getMessage(context, null, "enoAttributes.Server.Error.update.owner.Code6000005", new String[] {}, null, context.getLocale(), sStringResourceFile);
                JsonObjectBuilder errors = null;
                JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                try {
                    errors = Json.createObjectBuilder();
                    errors.add("message", sErrorOnceMandLstPhyID);
                    errors.add("code", "6000005");

                    arrayOfErrors.add(errors);
                    JsonObjectBuilder job = Json.createObjectBuilder();
                    job.add("errors", arrayOfErrors.build());
                    job.add("physicalid", mandLstPhysicalID);
                    mapResponse.put(mandLstPhysicalID, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR, job.build()));
                } catch (Exception e) {
                }
            }
        }

        // Sorts each id into member or plain, records its bus or rel kind where a preloaded object
        // gives it, and queues the rest for one database query.
        for (String sPhysicalId : lstData) {

            if (isDebugOn) {
                System.out.println("########### BEGIN FIND BUS OR REL UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                System.out.println("##########3 BEGIN BEGIN FIND BUS OR REL UPDATEOWNER Transaction Type = "+context.getTransactionType());
            }

            boolean isMember = false;
            // A "cid:" inside the id marks a member; members never go into lstPhysicalIds or
            // lstBusPhysicalIds.
            if (sPhysicalId.contains("cid:")) {
                isMember = true;
                lstMemberIds.add(sPhysicalId);
            } else {
                lstPhysicalIds.add(sPhysicalId);
            }

            // get object type
            UObjectWithSelect myUObject = null;
            if (null != hmDestObjects) {
                myUObject = hmDestObjects.get(sPhysicalId);
            }
            GenericServiceConstants.MetaType objectType = null;
            // Without a preloaded object the kind is unknown here, so the id joins lstPidsToQuery
            // and is added to the completion list after the batch query.
            if (null == myUObject) {
                lstPidsToQuery.add(sPhysicalId);
            } else {
                String sMetaType = "bus";
                // The kind comes from the preloaded object itself: rel when it reports a
                // relationship, bus otherwise.
                boolean bIsRel = myUObject.isRelationship();
                if (true == bIsRel) {
                    sMetaType = "rel";
                }
                String sObjType = myUObject.getType(context);
                if (null != sObjType) {
                    hmCompletionTable.put(sPhysicalId, sObjType);
                    findTypeMap.put(sPhysicalId, sObjType);
                }
                objectType = GenericServiceConstants.MetaType.build(sMetaType, Response.Status.BAD_REQUEST);
                if (!hmTypeBusRel.containsKey(sPhysicalId)) {
                    hmTypeBusRel.put(sPhysicalId, objectType);
                }

                // Connections are left out of every completion table; they are still transferred
                // later through hmTypeBusRel.
                if (objectType != GenericServiceConstants.MetaType.rel) {
                    lstObjectsForCompletion.add(sPhysicalId);

                    if (false == isMember) {
                        lstBusPhysicalIds.add(sPhysicalId);
                    }
                }
            }

            if (isDebugOn) {
                System.out.println("########### AFTER FIND BUS OR REL UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                System.out.println("##########3 AFTER BEGIN FIND BUS OR REL UPDATEOWNER Transaction Type = "+context.getTransactionType());
            }

        }

        // One findTypeBusRelFromId call for all unknown ids; each result string is then turned
        // into a meta type with the same rules as above.
        if (!lstPidsToQuery.isEmpty()) {
            Map hmMetaTypeLstData = GenericServiceImplementation.findTypeBusRelFromId(context,
                    lstPidsToQuery);
            for (String sPhysicalId : lstPidsToQuery) {
                GenericServiceConstants.MetaType objectMetaType = GenericServiceConstants.MetaType.build(
                        (String) hmMetaTypeLstData.get(sPhysicalId), Response.Status.BAD_REQUEST);
                if (!hmTypeBusRel.containsKey(sPhysicalId)) {
                    hmTypeBusRel.put(sPhysicalId, objectMetaType);
                }

                if (objectMetaType != GenericServiceConstants.MetaType.rel) {
                    // Same sorting as for preloaded objects: every non-connection goes to
                    // completion, and only non-members are also added to lstBusPhysicalIds.
                    if (false == sPhysicalId.contains("cid:")) {
                        lstBusPhysicalIds.add(sPhysicalId);
                    }
                    lstObjectsForCompletion.add(sPhysicalId);
                }
            }
        }

        boolean bAbort = false;
        SubResponse abortResponse = null;
        // Filled with one entry per id the business logic reported on. Ids with an empty message
        // get a null entry and are skipped when the refusals are copied out.
        HashMap<String, SubResponse> hmBLNegaResp = new HashMap<String, SubResponse>();
        // A refusal by the business logic skips completion and every transfer below. Nothing is
        // modified, the transaction is aborted and each refused id reports its refusal.
        if (lstPhysicalIds.size() > 0
                && false == doesBusinessLogicAllowInputObjects(context, lstPhysicalIds, hmTypeBusRel, hmBLNegaResp)) {
            // The check only runs when there is at least one non-member id, so a batch made only
            // of members never consults the business logic.
            bAbort = true;
        }

        // Id to the transfer data list. Each id gets one entry, and only ids with an entry are
        // transferred and receive the abort copy.
        HashMap<String, List<TransferDataClass>> mapDataToTransfer = new HashMap<String, List<TransferDataClass>>();

        if (false == bAbort) {
            if (!lstObjectsForCompletion.isEmpty()) {

                if (isDebugOn) {
                    System.out.println("########### BEFORE COMPLETION UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                    System.out.println("##########3 BEFORE COMPLETION UPDATEOWNER Transaction Type = "+context.getTransactionType());
                }

                // Completion, the fake command, before-processing and post-processing all need at
                // least one plain business object. Batches of only members or only connections
                // skip them.
                if (!lstBusPhysicalIds.isEmpty()) {
                    // completionObject is a static field. It is replaced on each call here and
                    // read by the private updateOwner to flag rows as processed; updateOwner is
                    // synchronized, so one call at a time uses it.
                    completionObject = new CompletionObject();
                    // The first table covers only plain business objects; a null table skips every
                    // completion step but not the transfers.
                    Hashtable lstInitialRowTableCompletion = extService.packInitialCompletionTable(lstBusPhysicalIds, null, false, completionObject);

                    if (lstInitialRowTableCompletion != null) {

                        // When the transaction type reads 3, or the log name asks for it, each
                        // plain business object gets the generic transaction error and the batch
                        // is aborted before preprocessing.
                        if (context.getTransactionType() == 3
                                || logfileName.equalsIgnoreCase("ENOChangeOwnership_BeforeCompletion_TransactionAbort_TST"))
                        {
                            String sErrorPartial = MessageUtil.getMessage(context, null, "enoAttributes.Server.Error.genericTransactionError", new String[] {}, null, context.getLocale(), sStringResourceFile);
                            JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                            for (String sPhysicalId : lstBusPhysicalIds)
                            {
                                JsonObjectBuilder errors = null;
                                try {
                                    errors = Json.createObjectBuilder();
                                    errors.add("message", sErrorPartial);
                                    errors.add("code", "000");
                                    arrayOfErrors.add(errors);
                                    JsonObjectBuilder job = Json.createObjectBuilder();
                                    job.add("errors", arrayOfErrors.build());
                                    job.add("physicalid", sPhysicalId);
                                    mapResponse.put(sPhysicalId, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR,
                                            job.build()));
                                }
                                catch (Exception e) {}
                            }
                            context.abort();
                            return mapResponse;
                        }

                        // Table and origin must be set before callPreprocessing, which reads them
                        // from completionObject.
                        completionObject.setCompletionTable(lstInitialRowTableCompletion);
                        completionObject.setOrigin("Web");
                        JSONObject jsonObject = extService.callPreprocessing(context, completionMethodName, false,
                                completionObject);

                        if (isDebugOn) {
                            System.out.println("########### BEGIN AFTER COMPLETION UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                            System.out.println("##########3 BEGIN AFTER COMPLETION UPDATEOWNER Transaction Type = "+context.getTransactionType());
                        }

                        // The transaction is checked again after preprocessing with the same rule,
                        // but with the completion-specific message key.
                        if (context.getTransactionType() == 3
                                || logfileName.equalsIgnoreCase("ENOChangeOwnership_AfterCompletion_TransactionAbort_TST"))
                        {
                            String sErrorPartial = MessageUtil.getMessage(context, null, "enoAttributes.Server.Error."
                                    + "completionTransactionError", new String[] {}, null, context.getLocale(), sStringResourceFile);
                            JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                            for (String sPhysicalId : lstBusPhysicalIds){
                                JsonObjectBuilder errors = null;
                                try {
                                    errors = Json.createObjectBuilder();
                                    errors.add("message", sErrorPartial);
                                    errors.add("code", "000");
                                    arrayOfErrors.add(errors);
                                    JsonObjectBuilder job = Json.createObjectBuilder();
                                    job.add("errors", arrayOfErrors.build());
                                    job.add("physicalid", sPhysicalId);
                                    mapResponse.put(sPhysicalId, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR,
                                            job.build()));
                                }
                                catch (Exception e) {}
                            }
                            context.abort();
                            return mapResponse;
                        }

                        // A missing result key means the batch goes on. A result other than
                        // "success" adds the completion's own message after " : " and aborts every
                        // plain business object.
                        if (jsonObject.contains(RESULT)) {
                            completionError = jsonObject.get(RESULT).toString();
                            if(isDebugOn) {
                                System.out.println("############## Completion Error !! error: "+completionError);
                            }
                            if(!"success".equals(jsonObject.getString(RESULT))
                                    || logfileName.equalsIgnoreCase("ENOTransferOwnership_CompletionError_TransactionAbort_TST"))
                            {
                                String sActionKey = "Transfer";
                                if(completionMethodName != "Transfer") {
                                    sActionKey = "changeOwner";
                                }
                                String strMessage = MessageUtil.getMessage(context, null, "enoAttributes.Server.Error."+sActionKey+".unable",
                                        new String[] {}, null, context.getLocale(), sStringResourceFile);
                                if (jsonObject.contains("message")) {
                                    strMessage += " : " + jsonObject.getString("message");
                                }

                                JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                                for (String sPhysicalId : lstBusPhysicalIds){
                                    JsonObjectBuilder errors = null;
                                    try {
                                        errors = Json.createObjectBuilder();
                                        errors.add("message", strMessage);
                                        errors.add("code", "000");
                                        arrayOfErrors.add(errors);
                                        JsonObjectBuilder job = Json.createObjectBuilder();
                                        job.add("errors", arrayOfErrors.build());
                                        job.add("physicalid", sPhysicalId);
                                        mapResponse.put(sPhysicalId, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR,
                                                job.build()));
                                    }
                                    catch (Exception e) {}
                                }
                                context.abort();
                                return mapResponse;
                            }
                        }

                        // Ids added by completion that have no kind yet are appended to lstData,
                        // so they are transferred too. The caller's list grows, and their kinds
                        // are fetched in one more batch query.
                        ArrayList lstCreated = extService.unpackAddedObjectsCompletionTable(completionObject.getCompletionTable(),
                                completionObject);
                        List<String> lstAdded = new ArrayList<String>();
                        if (lstCreated != null && lstCreated.size() > 0) {
                            for (int i = 0; i < lstCreated.size(); i++) {
                                String sNewId = (String) lstCreated.get(i);
                                // only ids that are not known yet
                                if (!hmTypeBusRel.containsKey(sNewId)) {
                                    // These ids are not added to lstObjectsForCompletion, so they
                                    // do not appear in the second completion table.
                                    lstData.add(sNewId);
                                    lstAdded.add(sNewId);
                                    lstPhysicalIds.add(sNewId);
                                }
                            }
                            if (isDebugOn) {
                                System.out.println("########### BEGIN BUS?REL FOR ADDING TO MAP UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                                System.out.println("##########3 BEGIN BUS?REL FOR ADDING TO MAP UPDATEOWNER Transaction Type = "+context.getTransactionType());
                            }
                            Map hmMetaTypeLstData = GenericServiceImplementation
                                    .findTypeBusRelFromId(context, lstAdded);
                            if (isDebugOn) {
                                System.out.println("########### AFTER BUS?REL FOR ADDING TO MAP UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                                System.out.println("##########3 AFTER BUS?REL FOR ADDING TO MAP UPDATEOWNER Transaction Type = "+context.getTransactionType());
                            }
                            for (int i = 0; i < lstAdded.size(); i++) {
                                String sPhysicalId = lstAdded.get(i);
                                GenericServiceConstants.MetaType objectMetaType = GenericServiceConstants.MetaType.build(
                                        (String) hmMetaTypeLstData.get(sPhysicalId),
                                        Response.Status.BAD_REQUEST);
                                if (!hmTypeBusRel.containsKey(sPhysicalId)) {
                                    hmTypeBusRel.put(sPhysicalId, objectMetaType);
                                }
                            }
                        }

                        // Only the fake command name and the message key differ between the two
                        // branches below; the steps are the same.
                        boolean isChangeOwnerCommand = false;
                        if (completionMethodName != "Transfer") {
                            isChangeOwnerCommand = true;
                        }
                        if (!isChangeOwnerCommand)
                        {
                            /** stamp list **/
                            for (int i = 0; i < lstObjectsForCompletion.size(); i++) {
                                // Each row of the current table is marked as not processed before
                                // repacking. The private updateOwner sets the flag back to true
                                // once an id has been handled.
                                String sPhysicalId = lstObjectsForCompletion.get(i);
                                if (null != completionObject) {
                                    Hashtable hashComp = completionObject.getCompletionTable();
                                    if (hashComp != null) {
                                        CompletionData completion = (CompletionData) hashComp.get(sPhysicalId);
                                        if (completion != null) {
                                            completion.setProcessedByWebcore(false);
                                        }
                                    }
                                }
                            }
                            // The second table covers all non-connections, members included, and
                            // reuses the known types; it replaces the first table in the shared
                            // completionObject.
                            Hashtable lstInitialRowTable = extService.packInitialCompletionTable(lstObjectsForCompletion, false,
                                    findTypeMap, completionObject);
                            completionObject.setCompletionTable(lstInitialRowTable);
                            completionObject.setOrigin("Web");

                            if (isDebugOn) {
                                System.out.println("########### BEFORE COMPLETION UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                                System.out.println("##########3 BEFORE COMPLETION UPDATEOWNER Transaction Type = "+context.getTransactionType());
                            }
                            // The fake command runs between pushContext and popContext, so its
                            // preprocessing does not run under the caller's own context.
                            ContextUtil.pushContext(context);
                            JSONObject jsonFakeResult = extService.callPreprocessing(context,
                                    TRANSFER_FAKE_CMD, false, completionObject);
                            ContextUtil.popContext(context);

                            // Same result handling as the first pass, but the error rows are still
                            // built only for plain business objects, not for members.
                            if (jsonFakeResult.contains(RESULT)) {
                                completionError = jsonFakeResult.get(RESULT).toString();
                                if (isDebugOn) {
                                    System.out.println("############## Completion Error !! error: " + completionError);
                                }
                                if (!"success".equals(jsonFakeResult.getString(RESULT))
                                        || logfileName.equalsIgnoreCase(
                                                "ENOTransferOwnership_FakeCmd_CompletionError_TransactionAbort_TST"))
                                {
                                    String sActionKey = "Transfer";
                                    if (completionMethodName != "Transfer") {
                                        sActionKey = "changeOwner";
                                    }
                                    String strMessage = MessageUtil.getMessage(context, null, "enoAttributes.Server.Error."
                                            + sActionKey + ".unable", new String[] {}, null, context.getLocale(),
                                            sStringResourceFile);

                                    if (jsonFakeResult.contains("message")) {
                                        strMessage += " : " + jsonFakeResult.getString("message");
                                    }

                                    JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                                    for (String sPhysicalId : lstBusPhysicalIds) {
                                        JsonObjectBuilder errors = null;
                                        try {
                                            errors = Json.createObjectBuilder();
                                            errors.add("message", strMessage);
                                            errors.add("code", "000");
                                            arrayOfErrors.add(errors);
                                            JsonObjectBuilder job = Json.createObjectBuilder();
                                            job.add("errors", arrayOfErrors.build());
                                            job.add("physicalid", sPhysicalId);
                                            mapResponse.put(sPhysicalId, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR,
                                                    job.build()));
                                        } catch (Exception e) {
                                        }
                                    }
                                    context.abort();
                                    return mapResponse;
                                }
                            }
                            // Here new ids are filtered against lstData rather than hmTypeBusRel.
                            // An id the first pass already appended is therefore not appended
                            // twice.
                            lstCreated = extService.unpackAddedObjectsCompletionTable(completionObject.getCompletionTable(),
                                    completionObject);
                            lstAdded = new ArrayList<String>();
                            if (lstCreated != null && lstCreated.size() > 0) {
                                for (int i = 0; i < lstCreated.size(); i++) {
                                    boolean newAdded = true;
                                    if (lstData.contains(lstCreated.get(i))) {
                                        newAdded = false;
                                    }
                                    if (newAdded == true) {
                                        lstData.add((String) lstCreated.get(i));
                                        lstAdded.add((String) lstCreated.get(i));
                                        lstPhysicalIds.add((String) lstCreated.get(i));
                                    }
                                }
                                if (isDebugOn) {
                                    System.out.println("########### BEGIN BUS?REL FOR ADDING TO MAP UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                                    System.out.println("##########3 BEGIN BUS?REL FOR ADDING TO MAP UPDATEOWNER Transaction Type = "+context.getTransactionType());
                                }
                                Map hmMetaTypeLstData = GenericServiceImplementation.findTypeBusRelFromId(context,
                                        lstAdded);
                                if (isDebugOn) {
                                    System.out.println("########### AFTER BUS?REL FOR ADDING TO MAP UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                                    System.out.println("##########3 AFTER BUS?REL FOR ADDING TO MAP UPDATEOWNER Transaction Type = "+context.getTransactionType());
                                }

                                for (int i = 0; i < lstAdded.size(); i++) {
                                    String sPhysicalId = lstAdded.get(i);
                                    GenericServiceConstants.MetaType objectMetaType = GenericServiceConstants.MetaType
                                            .build((String) hmMetaTypeLstData.get(sPhysicalId),
                                                    Response.Status.BAD_REQUEST);
                                    if (!hmTypeBusRel.containsKey(sPhysicalId)) {
                                        hmTypeBusRel.put(sPhysicalId, objectMetaType);
                                    }
                                }
                            }
                        }
                        else {
                            /** stamp list **/
                            for (int i = 0; i < lstObjectsForCompletion.size(); i++) {
                                String sPhysicalId = lstObjectsForCompletion.get(i);
                                if (null != completionObject) {
                                    Hashtable hashComp = completionObject.getCompletionTable();
                                    if (hashComp != null) {
                                        CompletionData completion = (CompletionData) hashComp.get(sPhysicalId);
                                        if (completion != null) {
                                            completion.setProcessedByWebcore(false);
                                        }
                                    }
                                }
                            }
                            Hashtable lstInitialRowTable = extService.packInitialCompletionTable(lstObjectsForCompletion, false,
                                    findTypeMap, completionObject);
                            completionObject.setCompletionTable(lstInitialRowTable);
                            completionObject.setOrigin("Web");

                            if (isDebugOn) {
                                System.out.println("########### BEFORE COMPLETION UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                                System.out.println("##########3 BEFORE COMPLETION UPDATEOWNER Transaction Type = "+context.getTransactionType());
                            }
                            ContextUtil.pushContext(context);
                            JSONObject jsonFakeResult = extService.callPreprocessing(context,
                                    CHANGE_OWNER_FAKE_CMD, false, completionObject);
                            ContextUtil.popContext(context);

                            if (jsonFakeResult.contains(RESULT)) {
                                completionError = jsonFakeResult.get(RESULT).toString();
                                if (isDebugOn) {
                                    System.out.println("############## Completion Error !! error: " + completionError);
                                }
                                // This branch always uses the changeOwner message key, since it is
                                // only reached when completionMethodName is not "Transfer".
                                if (!"success".equals(jsonFakeResult.getString(RESULT))
                                        || logfileName.equalsIgnoreCase(
                                                "ENOChangeOwnership_FakeCmd_CompletionError_TransactionAbort_TST")) {
                                    String strMessage = MessageUtil.getMessage(context, null, "enoAttributes.Server.Error."
                                            + "changeOwner" + ".unable", new String[] {}, null, context.getLocale(),
                                            sStringResourceFile);

                                    if (jsonFakeResult.contains("message")) {
                                        strMessage += " : " + jsonFakeResult.getString("message");
                                    }

                                    JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                                    for (String sPhysicalId : lstBusPhysicalIds) {
                                        JsonObjectBuilder errors = null;
                                        try {
                                            errors = Json.createObjectBuilder();
                                            errors.add("message", strMessage);
                                            errors.add("code", "000");
                                            arrayOfErrors.add(errors);
                                            JsonObjectBuilder job = Json.createObjectBuilder();
                                            job.add("errors", arrayOfErrors.build());
                                            job.add("physicalid", sPhysicalId);
                                            mapResponse.put(sPhysicalId, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR,
                                                    job.build()));
                                        } catch (Exception e) {
                                        }
                                    }
                                    context.abort();
                                    return mapResponse;
                                }
                            }
                            lstCreated = extService.unpackAddedObjectsCompletionTable(completionObject.getCompletionTable(),
                                    completionObject);
                            lstAdded = new ArrayList<String>();
                            if (lstCreated != null && lstCreated.size() > 0) {
                                for (int i = 0; i < lstCreated.size(); i++) {
                                    boolean newAdded = true;
                                    if (lstData.contains(lstCreated.get(i))) {
                                        newAdded = false;
                                    }
                                    if (newAdded == true) {
                                        lstData.add((String) lstCreated.get(i));
                                        lstAdded.add((String) lstCreated.get(i));
                                        lstPhysicalIds.add((String) lstCreated.get(i));
                                    }
                                }
                                if (isDebugOn) {
                                    System.out.println("########### BEGIN BUS?REL FOR ADDING TO MAP UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                                    System.out.println("##########3 BEGIN BUS?REL FOR ADDING TO MAP UPDATEOWNER Transaction Type = "+context.getTransactionType());
                                }
                                Map hmMetaTypeLstData = GenericServiceImplementation.findTypeBusRelFromId(context,
                                        lstAdded);
                                if (isDebugOn) {
                                    System.out.println("########### AFTER BUS?REL FOR ADDING TO MAP UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
                                    System.out.println("##########3 AFTER BUS?REL FOR ADDING TO MAP UPDATEOWNER Transaction Type = "+context.getTransactionType());
                                }

                                for (int i = 0; i < lstAdded.size(); i++) {
                                    String sPhysicalId = lstAdded.get(i);
                                    GenericServiceConstants.MetaType objectMetaType = GenericServiceConstants.MetaType
                                            .build((String) hmMetaTypeLstData.get(sPhysicalId),
                                                    Response.Status.BAD_REQUEST);
                                    if (!hmTypeBusRel.containsKey(sPhysicalId)) {
                                        hmTypeBusRel.put(sPhysicalId, objectMetaType);
                                    }
                                }
                            }
                        }
                    }
                }
            }
                // Copy of the final id list, completion additions included, for getListPhysicalId.
                // It is not refreshed when business logic refuses the batch or an early return
                // happens.
                listOfPhysicalIds.clear();
                listOfPhysicalIds.addAll(lstData);

                // owner of the first business object
                String strLogInOwner = "";
                // Uses the current owner of the first id in lstData that is not a connection. Each
                // connection owner is compared with it just below.
                for (String sObjectId : lstData) {
                    if (!hmTypeBusRel.containsKey(sObjectId)) {
                        continue;
                    }
                    GenericServiceConstants.MetaType objectMetaType = hmTypeBusRel.get(sObjectId);
                    if (null != objectMetaType && objectMetaType != GenericServiceConstants.MetaType.rel) {
                        strLogInOwner = findOwner(context, sObjectId,
                                GenericServiceConstants.MetaType.build("bus", Response.Status.NOT_FOUND).getMQLType());
                        break;
                    }
                }

                // Computed once, before the transfer loop, so a single connection with a different
                // owner forces the transfer of every id in the batch.
                boolean isForceTransfer = context.getRole().contains(roleAdmin);

                for (String sObjectId : lstData)
                {
                    // gather dataToTransfer
                    List<TransferDataClass> listOfDataToTransfer = new ArrayList<TransferDataClass>();
                    // Ids without a known kind get no transfer data, so they are neither modified
                    // nor reported.
                    if (hmTypeBusRel.containsKey(sObjectId))
                    {
                        GenericServiceConstants.MetaType objectMetaType = hmTypeBusRel.get(sObjectId);
                        // A connection gets type "rel" and its owner is checked, after which the
                        // plain-object branch is skipped.
                        if (null != objectMetaType && objectMetaType == GenericServiceConstants.MetaType.rel) {
                            if (!mapDataToTransfer.containsKey(sObjectId)) {
                                TransferDataClass transfer = new TransferDataClass();
                                transfer.setObjectID(sObjectId);
                                transfer.setObjectType("rel");
                                // a connection owned by someone else needs a forced transfer
                                if (!findOwner(context, sObjectId, GenericServiceConstants.MetaType.build("rel",
                                        Response.Status.NOT_FOUND).getMQLType()).equals(strLogInOwner))
                                {
                                    isForceTransfer = true;
                                }
                                listOfDataToTransfer.add(transfer);
                                mapDataToTransfer.put(sObjectId, listOfDataToTransfer);
                            }
                            continue;
                        }
                        // The containsKey guard keeps the first entry when lstData holds the same
                        // id twice, so the id is transferred once per occurrence but with one
                        // shared data list.
                        if (!mapDataToTransfer.containsKey(sObjectId)) {
                            TransferDataClass transfer = new TransferDataClass();
                            transfer.setObjectID(sObjectId);
                            transfer.setObjectType("bus");
                            listOfDataToTransfer.add(transfer);
                            mapDataToTransfer.put(sObjectId, listOfDataToTransfer);
                        }
                    }
                }

                // Before-processing runs only when the first completion table was built. A result
                // other than success aborts the batch before any transfer.
                if (!lstBusPhysicalIds.isEmpty()) {
                    // A refusal here stores one generic sub-response as abortResponse. The loop
                    // below then does nothing, and the abort step copies that response onto every
                    // scheduled id.
                    JSONObject jObject = LifecycleExtensionServices.getInstance().callBeforeprocessing(context,
                            completionMethodName, false, completionObject);
                    if (jObject.contains(RESULT)) {
                        completionError = jObject.get(RESULT).toString();
                        if (isDebugOn) {
                            System.out.println("############33 completionError: " + completionError);
                        }
                        if (!"success".equals(jObject.getString(RESULT))) {
                            bAbort = true;
                            abortResponse = GenericServiceImplementation.createSubResponseFromStringError(MessageUtil.getMessage(context,
                                    null, "enoAttributes.Server.Error." + changeAction + ".unable", new String[] {}, null,
                                    context.getLocale(), sStringResourceFile)
                                    + (jObject.contains("message") ? " : " + jObject.getString("message") : ""), "000");
                        }
                    }
                }

                // one call per object, stopped at the first failure
                Iterator<String> itData = lstData.iterator();
                // The condition is tested only after the body, so when before-processing already
                // set bAbort the body runs once, skips its guarded call and the loop ends.
                do {
                    if (!itData.hasNext()) {
                        break;
                    }
                    String sObjectId = itData.next();
                    if (!bAbort && mapDataToTransfer.containsKey(sObjectId)) {
                        // Each call gets only this id's data list. forceTransfer is the batch-wide
                        // flag computed above.
                        Map<String, SubResponse> retResp = updateOwner(context, sObjectId, owner, selectables,
                                transferOptions, isForceTransfer, mapDataToTransfer.get(sObjectId));
                        for (String physicalId : retResp.keySet()) {
                            SubResponse subres = retResp.get(physicalId);
                            mapResponse.put(physicalId, subres);
                            if (isDebugOn) {
                                System.out.println("############### PRIVATE UPDATE OWNER Key2 = " + physicalId);
                            }

                            // Each result holds a single id, so the first non-OK status ends the
                            // loop and becomes the response copied onto every id.
                            if (subres.getStatus().compareTo(Response.Status.OK) != 0)
                            {
                                abortResponse = subres;
                                bAbort = true;
                                if (isDebugOn) {
                                    System.out.println("############### ABORT VALUE UPDATE OWNER status = " + subres.getStatus());
                                    System.out.println("############### ABORT BODY UPDATE OWNER body = " + subres.getBody());
                                }
                            }
                        }
                    }
                } while (!bAbort);
        } else {
                // Refusals are copied as they are, and the last non-null one, in HashMap order,
                // becomes abortResponse. mapDataToTransfer is empty on this branch, so the abort
                // step below keeps these responses.
                for (String key : hmBLNegaResp.keySet()) {
                    SubResponse subres = hmBLNegaResp.get(key);
                    if (null != subres) {
                        mapResponse.put(key, subres);
                        abortResponse = subres;
                    }
                }
            }

            // The business logic action runs after all transfers and only without an earlier
            // abort. A failure sets the generic error, replaced by any non-null per-id message;
            // the last one in HashMap order is kept.
            HashMap<String, SubResponse> hmBLActionResp = new HashMap<String, SubResponse>();
            if (!bAbort && lstPhysicalIds.size() > 0
                    && false == performBusinessLogicAction(context, lstPhysicalIds, hmTypeBusRel, hmBLActionResp)) {
                bAbort = true;
                abortResponse = GenericServiceImplementation.createSubResponseFromStringError(MessageUtil.getMessage(context, null,
                        "enoAttributes.Server.Error.genericTransactionError", new String[] {}, null, context.getLocale(),
                        sStringResourceFile), "000");
                for (SubResponse subres : hmBLActionResp.values()) {
                    if (null != subres) {
                        abortResponse = subres;
                    }
                }
            }

            // Every scheduled id gets abortResponse's status and body keys, with physicalid set to
            // its own id when the body has that key. Example: A succeeded and B failed, so A is
            // reported with B's errors and status.
            if (bAbort) {
                // report the failure on every object of the transaction
                for (String sPhysicalId : lstData) {
                    if (mapDataToTransfer.containsKey(sPhysicalId)) {
                        JsonObject jsonAbort = JsonServices.getObject(abortResponse.getBody());
                        Iterator<String> itKeys = jsonAbort.keySet().iterator();
                        JsonObjectBuilder job = Json.createObjectBuilder();
                        while (itKeys.hasNext()) {
                            String key = itKeys.next();
                            if ("physicalid".equals(key)) {
                                job.add(key, sPhysicalId);
                                continue;
                            }
                            job.add(key, jsonAbort.get(key));
                        }
                        SubResponse newAbortedResp = new SubResponse(abortResponse.getStatus(), job.build());
                        mapResponse.put(sPhysicalId, newAbortedResp);
                        if (isDebugOn) {
                            System.out.println("############### physicalId UPDATE OWNER status = " + sPhysicalId);
                            System.out.println("############### newAbortedResp VALUE UPDATE OWNER status = " + newAbortedResp.getStatus());
                            System.out.println("############### newAbortedResp BODY UPDATE OWNER body = " + newAbortedResp.getBody());
                        }
                    }
                }
                // Rolls back every mod command of the batch, including those whose ids were
                // reported OK before the abort.
                context.abort();
                if (isDebugOn) {
                    System.out.println("################# ABORTED TRANSACTION=" + bAbort);
                }
            } else {
                // Post-processing runs before the commit and only when the first completion table
                // was built for plain business objects.
                if (lstBusPhysicalIds.size() > 0 && null != completionObject) {
                    extService.callPostprocessing(context, completionMethodName, false, completionObject);
                }

                if(isDebugOn){
                    System.out.println("################# COMMITING TRANSACTION ");
                }
                try{
                    // When the commit check fails, every id in lstData, added ids included, gets a
                    // 500 with an empty message and code 000 in place of its earlier response.
                    if (!context.commitWithCheck()) {
                        if (logfileName == null) {
                            return mapResponse;
                        }
                        for (String physicalId : lstData) {
                            String error = "enoAttributes.Server.Error.genericTransactionError";
                            String message = "";
                            JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                            JsonObjectBuilder errors = null;
                            try {
                                errors = Json.createObjectBuilder();
                                errors.add("message", message);
                                errors.add("code", "000");
                                arrayOfErrors.add(errors);
                                JsonObjectBuilder job = Json.createObjectBuilder();
                                job.add("errors", arrayOfErrors.build());
                                job.add("physicalid", physicalId);
                                mapResponse.put(physicalId, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR, job.build()));
                            } catch (Exception e) {
                            }
                        }
                    }
                } catch (MatrixException e) {
                    // Messages from client tasks, collected by getTriggerErrorMessage, take
                    // precedence. Otherwise the exception's messages are joined with "." in
                    // between, for example "A" and "B" become "A.B".
                    String message = "";
                    Vector messageList;
                    SubResponse errorResult = getTriggerErrorMessage(context);

                    if(null == errorResult){
                        messageList = e.getMessages();
                        int errorCount = 0;
                        for( ErrorMessage error: (Vector<ErrorMessage>)messageList){
                            if(errorCount++ > 0 ){
                                message += ".";
                            }
                            message += error.getMessage();
                        }
                    }
                    else
                    {
                        // The trigger sub-response body is read back as an object, and its error
                        // messages are joined with "." in the same way.
                        JsonValue jsonRet = errorResult.getBody();
                        JsonObject jsonBody = Json.createReader(new StringReader(jsonRet.toString())).readObject();
                        if(null != jsonBody){

                            JsonArray aryOfJsonErrors = jsonBody.getJsonArray("errors");
                            int nbJsonErrors = aryOfJsonErrors.size();
                            for(int ErrorIndex = 0 ; ErrorIndex < nbJsonErrors ; ErrorIndex++){
                                if(ErrorIndex > 0 ){
                                    message += ".";
                                }
                                message += aryOfJsonErrors.getJsonObject(ErrorIndex).getString("message");
                            }
                        }
                    }
                    // The same combined message is reported for every id, since the commit failure
                    // covers the whole transaction.
                    for (String physicalId : lstData) {
                        JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
                        JsonObjectBuilder errors = null;
                        try {
                            errors = Json.createObjectBuilder();
                            errors.add("message", message);
                            errors.add("code", "000");
                            arrayOfErrors.add(errors);
                            JsonObjectBuilder job = Json.createObjectBuilder();
                            job.add("errors", arrayOfErrors.build());
                            job.add("physicalid", physicalId);
                            mapResponse.put(physicalId, new SubResponse(Response.Status.INTERNAL_SERVER_ERROR, job.build()));
                        } catch (Exception ee) {
                        }
                    }
                }
                // With tracing on, the state of every id is printed after the commit; an exception
                // from that report is thrown on to the caller.
                try {
                    if (isDebugOn) {
                        analyzedCurrentTransaction(context, lstData, hmTypeBusRel);
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        return mapResponse;
    }

    /**
     * Prints type, policy, name, owner, project, organization, reservation and current state for
     * each id. The kind is looked up per id, and connections and business objects are read through
     * different APIs. An exception stops the report for the remaining ids and is only printed, and
     * popContext in finally runs in every case.
     */
    public static void analyzedCurrentTransaction(Context context, List<String> lstPhysicalIds, HashMap<String, GenericServiceConstants.MetaType> hmLstTypeBusRel) throws Exception
    {
        System.out.println("--> TOSServiceImplementation::analyzedCurrentTransaction()");
        System.out.println("--> TOSServiceImplementation::analyzedCurrentTransaction()");

        try
        {
            try
            {
                for (int i=0; i<lstPhysicalIds.size(); i++)
                {
                    String sType;
                    String sPolicy;
                    String sName;
                    String sOwner;
                    String sProject;
                    String sOrga;
                    String sReserved;
                    String sReservedBy;
                    String sCurrent;

                    // Single-id lookup, so one query per listed id; its result is turned into a
                    // meta type to pick the connection or object reader.
                    boolean bIsRel = (GenericServiceConstants.MetaType.build(GenericServiceImplementation.findTypeBusRelFromId(context,
                            lstPhysicalIds.get(i)), Response.Status.BAD_REQUEST) == GenericServiceConstants.MetaType.rel);

                    if (bIsRel)
                    {
                        DomainRelationship iDomRel = new DomainRelationship(lstPhysicalIds.get(i));
                        new UObjectWithSelect(iDomRel);

                        sType        = iDomRel.getAttributeString(context, "type[connection]");
                        sPolicy      = iDomRel.getAttributeString(context, "policy");
                        sName        = iDomRel.getAttributeString(context, "name[connection]");
                        iDomRel.getAttributeString(context, "revision");
                        sOwner       = iDomRel.getAttributeString(context, "owner");
                        sProject     = iDomRel.getAttributeString(context, "project");
                        sOrga        = iDomRel.getAttributeString(context, "organization");
                        sReserved    = iDomRel.getAttributeString(context, "reserved");
                        sReservedBy  = iDomRel.getAttributeString(context, "reservedby");
                        sCurrent     = iDomRel.getAttributeString(context, "current");
                    }
                    else
                    {
                        DomainObject iDomBO = new DomainObject(lstPhysicalIds.get(i));

                        sType        = iDomBO.getInfo(context, "type");
                        sPolicy      = iDomBO.getInfo(context, "policy");
                        sName        = iDomBO.getInfo(context, "name");
                        iDomBO.getInfo(context, "revision");
                        sOwner       = iDomBO.getInfo(context, "owner");
                        sProject     = iDomBO.getInfo(context, "project");
                        sReserved    = iDomBO.getInfo(context, "reserved");
                        sReservedBy  = iDomBO.getInfo(context, "reservedby");
                        sOrga        = iDomBO.getInfo(context, "organization");
                        sCurrent     = iDomBO.getInfo(context, "current");
                    }
                    // Header line printed before each row; the values of the row follow on the
                    // next line, separated by spaces.
                    System.out.println("*  id: {} / type: {} / policy: {} / name: {} / owner: {} / project: {} / organization: {}/ reserved: {} / reservedby: {} / current: {}");
                    System.out.println("** "+lstPhysicalIds.get(i) +"   "+sType+"   "+sPolicy+"  "+sName+"    "+sOwner+"  "+
                            sProject+" "+sOrga+"    "+sReserved+"   "+sReservedBy+"  "+sCurrent);
                    System.out.println("--> *  id: {} / type: {} / policy: {} / name: {} / owner: {} / project: {} / organirzation: {}");
                }
            }
            catch (Exception iExeTReport)
            {
                System.out.println("ERROR: Print transaction report failed: {}"+iExeTReport);
            }
        }
        finally
        {
            try {
                ContextUtil.popContext(context);
            } catch (MatrixException exInFinally) {
                System.out.println("catch error message on Error at popContext");
            }
        }
    }

    // Converts the business logic messages into error sub-responses.
    private static boolean doesBusinessLogicAllowInputObjects(Context context, List<String> PhysicalIdList,
            HashMap<String, GenericServiceConstants.MetaType> lstConfigTypes, HashMap<String, SubResponse> hmBLNegaResp)
            throws Exception {
        // Filled by the lifecycle services through reflection with id to message. The boolean
        // result is independent of how many messages come back.
        HashMap<String, String> imResp = new HashMap<String, String>();
        boolean bAllowed = doesBusinessLogicAllowInputObjectsForMove(context, PhysicalIdList, lstConfigTypes, imResp);

        for (Iterator it = imResp.keySet().iterator(); it.hasNext();) {
            String sPhysicalId = (String) it.next();
            String strErrorMessage = imResp.get(sPhysicalId);
            // An empty or null message leaves a null entry, so callers that skip nulls report
            // nothing for that id.
            if (null != strErrorMessage && !strErrorMessage.isEmpty()) {
                SubResponse subres = GenericServiceImplementation.createSubResponseFromStringError(strErrorMessage,
                        "000");
                hmBLNegaResp.put(sPhysicalId, subres);
            } else {
                hmBLNegaResp.put(sPhysicalId, null);
            }
        }
        return bAllowed;
    }

    /**
     * Same conversion as doesBusinessLogicAllowInputObjects, for the action run after the
     * transfers; the returned flag reports success of the action.
     */
    private static boolean performBusinessLogicAction(Context context, List<String> PhysicalIdList,
            HashMap<String, GenericServiceConstants.MetaType> lstConfigTypes, HashMap<String, SubResponse> hmBLNegaResp)
            throws Exception {
        HashMap<String, String> imResp = new HashMap<String, String>();
        boolean bSuccess = performBusinessLogicActionForMove(context, PhysicalIdList, lstConfigTypes, imResp);
        for (Iterator it = imResp.keySet().iterator(); it.hasNext();) {
            String sPhysicalId = (String) it.next();
            String strErrorMessage = imResp.get(sPhysicalId);
            if (null != strErrorMessage && !strErrorMessage.isEmpty()) {
                SubResponse subres = GenericServiceImplementation.createSubResponseFromStringError(strErrorMessage,
                        "000");
                hmBLNegaResp.put(sPhysicalId, subres);
            } else {
                hmBLNegaResp.put(sPhysicalId, null);
            }
        }
        return bSuccess;
    }

    // Delegates by reflection to the lifecycle services.
    public static boolean doesBusinessLogicAllowInputObjectsForMove(Context context, List<String> PhysicalIdList,
            HashMap<String, GenericServiceConstants.MetaType> lstConfigTypes, HashMap<String, String> hmBLMessage)
            throws Exception {
        // The class and method are resolved on every call and invoked statically with a null
        // target. Exceptions thrown inside arrive wrapped by reflection, and a null result fails
        // on unboxing.
        return (Boolean) Class.forName("com.lanvebex.lifecycle.services.LifecycleServices")
                .getDeclaredMethod("doesBusinessLogicAllowInputObjectsForMove", Class.forName("matrix.db.Context"),
                        List.class, HashMap.class, HashMap.class)
                .invoke(null, context, PhysicalIdList, lstConfigTypes, hmBLMessage);
    }

    // Delegates by reflection to the lifecycle services.
    public static boolean performBusinessLogicActionForMove(Context context, List<String> PhysicalIdList,
            HashMap<String, GenericServiceConstants.MetaType> lstConfigTypes, HashMap<String, String> hmBLMessage)
            throws Exception {
        // Same reflective call pattern; the lifecycle method invoked here is
        // performBusinessLogicAction.
        return (Boolean) Class.forName("com.lanvebex.lifecycle.services.LifecycleServices")
                .getDeclaredMethod("performBusinessLogicAction", Class.forName("matrix.db.Context"), List.class,
                        HashMap.class, HashMap.class)
                .invoke(null, context, PhysicalIdList, lstConfigTypes, hmBLMessage);
    }

    /**
     * Handles the transfer data of one id. A notification yields an error directly. Otherwise the
     * method adds an optional history comment and runs the single mod command matching which of
     * organization, collaborative space and person are set. It returns the select response on
     * success or an errors-only body, and marks the id's completion row as processed.
     */
    private static Map<String, SubResponse> updateOwner(Context context, String sObjectId, Owner owner,
            List<String> selectables, TransferOptions copyOptions, boolean forceTransfer, List<TransferDataClass> listOfDataToTransfer)
            throws Exception {
        // output map , to return
        Map<String, SubResponse> mapResponse = new HashMap<String, SubResponse>();

        boolean isMember = false;
        if (sObjectId.contains("cid:")) {
            isMember = true;
        }
        if (isDebugOn) {
            System.out.println("########### BEGIN PRIVATE UPDATEOWNER isTransactionActive = "+context.isTransactionActive());
            System.out.println("##########3 BEGIN PRIVATE UPDATEOWNER Transaction Type = "+context.getTransactionType());
        }
        // Normally the caller's transaction is already active; the start only happens when this
        // method runs outside one.
        if (!context.isTransactionActive()) {
            context.start(true);
        }
        // Read before any context switch; a non-null value is one of two conditions for logging a
        // LWC event after success.
        String customFromAppli = context.getCustomData("Change Id");
        if (forceTransfer)
        {
            // With forceTransfer, the context switches to admin before any modification, and back
            // to the user at the end.
            ContextHelper.setAdminContext(context);
        }
        // ODT_LOG_NAME is ignored when ODT_TOS_ACTIVE is "TRUE", and a missing value becomes an
        // empty string.
        String clientTaskLog = Sys.getEnv("ODT_LOG_NAME");
        if (null == clientTaskLog) {
            clientTaskLog = "";
        }
        else
        {
            if("TRUE".equals(Sys.getEnv("ODT_TOS_ACTIVE")))
            {
                clientTaskLog = "";
            }
        }
        // Clearing the list also empties the caller's map entry, so an empty map comes back and
        // the calling loop records nothing for this id.
        if(clientTaskLog.contains("ENOChangeOwnershipEmptyList_TST") )
        {
            //mock Empty data to Transfer!
            listOfDataToTransfer.clear();
        }
        // When no person is given, the current owner is read before each mod and passed back as
        // the owner, so organization or collaborative space changes leave the owner as it was.
        String strLogInOwner = "";
        for(TransferDataClass dataToTransfer : listOfDataToTransfer)
        {
            CollabNotification notification = dataToTransfer.getNotification();
            String transferrableID = dataToTransfer.getObjectID();
            String objectUid = transferrableID;
            SubResponse subres = null;

            // A notification counts as an error when it has a code or a non-empty message; such an
            // id skips every MQL step.
            if (null != notification && (null != notification.getCode() || !notification.getMessage().isEmpty())) {
                subres = GenericServiceImplementation.createSubResponseFromStringError(notification.getMessage(),
                            notification.getCode());
            }
            else
            {
                String objectType = dataToTransfer.getObjectType();
                // objectType is "bus" or "rel" as set by the public updateOwner. The MQL type
                // taken from it fills the "mod" and "print" commands.
                GenericServiceConstants.MetaType metaType = GenericServiceConstants.MetaType.build(objectType,
                            Response.Status.NOT_FOUND);
                String sTypeValue = metaType.getMQLType();
                if(null == owner.getPerson())
                {
                    strLogInOwner = findOwner(context, transferrableID, sTypeValue);
                }
                MQLCommand mqlCommand = new MQLCommand();

                // Members never get a history comment. Double quotes are stripped, for example:
                // say "ok" becomes say ok.
                if (!isMember && null != owner.getComment()) {
                    if (isDebugOn) {
                        System.out.println("########### GET COMMENT isTransactionActive = "+context.isTransactionActive());
                        System.out.println("##########3 GET COMMENT Transaction Type = "+context.getTransactionType());
                    }

                    String addHistoryComment = owner.getComment();
                    if(addHistoryComment.indexOf("\"") > -1)
                    {
                        addHistoryComment = addHistoryComment.replaceAll("\"", "");
                    }

                    // Arguments are bound to $1..$3, so the id and the comment text are not
                    // spliced into the command string.
                    String myCmd = "mod " + sTypeValue + " $1 add history $2 comment $3";
                    List args_History = new ArrayList();
                    args_History.add(transferrableID);
                    args_History.add("TransferHistory");
                    args_History.add(addHistoryComment);

                    mqlCommand.executeCommand(context, myCmd, args_History);
                    if (isDebugOn) {
                        System.out.println("updateOwner ---> MQL Command: {} " + myCmd);
                        System.out.println("########### AFTER COMMENT MQL isTransactionActive = "+context.isTransactionActive());
                        System.out.println("##########3 AFTER COMMENT MQL Transaction Type = "+context.getTransactionType());
                    }
                    // Only the first non-null result is kept, so an error here hides any later mod
                    // error for this id. When client tasks carry messages they are reported before
                    // the MQL result.
                    if(null == subres){
                        if (mqlCommand.getError().length() > 0) {
                            subres = getTriggerErrorMessage(context);
                            if (subres == null) {
                                subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand,
                                    "History comment");
                            }
                        }
                        else {
                                subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand,
                                    "History comment");
                        }
                    }
                }
                // a member is modified through its branch
                if (isMember)
                {
                    LocalMIBContentServices contentServices = new LocalMIBContentServices(context);
                    StringList lstContentUris = new StringList();
                    lstContentUris.add(transferrableID);
                    StringList lstBranchUuids = contentServices.queryBranchesUuidsFromContentUris(lstContentUris);
                    if (lstBranchUuids.size() > 0) {
                        objectUid = (String) lstBranchUuids.get(0);
                        sTypeValue = "branch";
                    }
                }

                /** Set Owner **/
                if (null == owner.getOrganization() && null == owner.getCollabSpace() && null != owner.getPerson()) {

                    // Resulting command shape: mod <type> <uid> owner <personID>.
                    String modMQL = "mod " + sTypeValue + " $1 $2 $3";
                    List args_Bus = new ArrayList();

                    args_Bus.add(objectUid);
                    args_Bus.add("owner");
                    args_Bus.add(owner.getPerson().getPersonID());

                    mqlCommand.executeCommand(context, modMQL, args_Bus);
                    if (isDebugOn) {
                        String sMQLTraceLog = mqlCommand.getError();
                        System.out.println("MQL Change OWNER error  = {}"+sMQLTraceLog);
                        System.out.println("MQL Change OWNER error Target OWNER = {}"+owner.getPerson().getPersonID());
                    }
                    if(null == subres){
                        if (mqlCommand.getError().length()>0) {
                            subres = getTriggerErrorMessage(context);
                            if (subres == null) {
                                subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "owner");
                            }
                        }
                        else {
                                subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "owner");
                        }
                    }
                }

                // test CollabSpace
                if (null == owner.getOrganization() && null != owner.getCollabSpace() && null == owner.getPerson()) {

                    // Sets project and rewrites the current owner read earlier, for example mod
                    // bus <uid> project <cs> owner <currentOwner>.
                    String modMQL = "mod " + sTypeValue + " $1 $2 $3 $4 $5";

                    List args_Bus = new ArrayList();

                    args_Bus.add(objectUid);
                    args_Bus.add("project");
                    args_Bus.add(owner.getCollabSpace().getCollabSpaceID());
                    args_Bus.add("owner");
                    args_Bus.add(strLogInOwner);

                    if (isDebugOn) {
                        System.out.println("########### BEFORE CHANGE CS isTransactionActive = "+context.isTransactionActive());
                        System.out.println("##########3 BEFORE CHANGE CS Transaction Type = "+context.getTransactionType());
                    }
                    mqlCommand.executeCommand(context, modMQL, args_Bus);

                    if (isDebugOn) {
                        System.out.println("########### isTransactionActive = "+context.isTransactionActive());
                        System.out.println("##########3 Transaction Type = "+context.getTransactionType());
                        String sMQLTraceLog = mqlCommand.getError();
                        System.out.println("MQL Change CS error  = {}"+ sMQLTraceLog);
                        System.out.println("MQL Change CS  ID = {}"+ transferrableID);
                        System.out.println("MQL Change CS  Target CS = {}"+owner.getCollabSpace().getCollabSpaceID());
                        System.out.println("MQL Change CS  Target OWNER = {}"+strLogInOwner);
                    }

                    if(null == subres){
                    if (mqlCommand.getError().length() > 0) {
                        subres = getTriggerErrorMessage(context);
                        if (subres == null) {
                            subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "project");
                        }
                    }
                    else {
                        subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "project");
                        }
                    }
                }

                // test Organization
                if (null != owner.getOrganization() && null == owner.getCollabSpace() && null == owner.getPerson()) {

                    // Sets organization and rewrites the current owner read earlier, so the owner
                    // itself stays as it was.
                    String modMQL = "mod " + sTypeValue + " $1 $2 $3 $4 $5";

                    List args_Bus = new ArrayList();

                    args_Bus.add(objectUid);
                    args_Bus.add("organization");
                    args_Bus.add(owner.getOrganization().getOrgID());
                    args_Bus.add("owner");
                    args_Bus.add(strLogInOwner);

                    mqlCommand.executeCommand(context, modMQL, args_Bus);

                    if (isDebugOn) {
                        String sMQLTraceLog = mqlCommand.getError();
                        System.out.println("MQL Change ORG error  = {}"+ sMQLTraceLog);
                        System.out.println("MQL Change ORG error ID = {}"+ transferrableID);
                        System.out.println("MQL Change ORG error Target ORG = {}"+owner.getOrganization().getOrgID());
                        System.out.println("MQL Change ORG  Target OWNER = {}"+ strLogInOwner);
                    }
                    if(null == subres){
                    if (mqlCommand.getError().length() > 0) {
                        subres = getTriggerErrorMessage(context);
                        if (subres == null) {
                            subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "organization");
                        }
                    }
                    else {
                        subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "organization");
                        }
                    }
                }

                // test Organization + CollabSpace
                if (null != owner.getOrganization() && null != owner.getCollabSpace() && null == owner.getPerson()) {

                    // Seven bound arguments: uid, project and collaborative space id, organization
                    // and id, owner and the current owner.
                    String modMQL = "mod " + sTypeValue + " $1 $2 $3 $4 $5 $6 $7";

                    List args_Bus = new ArrayList();

                    args_Bus.add(objectUid);
                    args_Bus.add("project");
                    args_Bus.add(owner.getCollabSpace().getCollabSpaceID());
                    args_Bus.add("organization");
                    args_Bus.add(owner.getOrganization().getOrgID());
                    args_Bus.add("owner");
                    args_Bus.add(strLogInOwner);

                    mqlCommand.executeCommand(context, modMQL, args_Bus);
                    if (isDebugOn) {
                        String sMQLTraceLog = mqlCommand.getError();
                        System.out.println("MQL Change CS + ORG error  = {}"+ sMQLTraceLog);
                        System.out.println("MQL Change CS + ORG error ID = {}"+transferrableID);
                        System.out.println("MQL Change CS + ORG error Target CS = {}"+owner.getCollabSpace().getCollabSpaceID());
                        System.out.println("MQL Change CS + ORG error Target ORG = {}"+owner.getOrganization().getOrgID());
                        System.out.println("MQL Change CS + ORG error Target OWNER = {}"+strLogInOwner);
                    }

                    if(null == subres){
                    if (mqlCommand.getError().length() > 0) {
                        subres = getTriggerErrorMessage(context);
                        if (subres == null) {
                            subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "organization project");
                        }
                    }
                    else {
                        subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "organization project");
                        }
                    }
                }

                // test Organization + Owner
                if (null != owner.getOrganization() && null == owner.getCollabSpace() && null != owner.getPerson()) {

                    // Organization with a new person: mod <type> <uid> organization <org> owner
                    // <person>.
                    String modMQL = "mod " + sTypeValue + " $1 $2 $3 $4 $5";

                    List args_Bus = new ArrayList();

                    args_Bus.add(objectUid);
                    args_Bus.add("organization");
                    args_Bus.add(owner.getOrganization().getOrgID());
                    args_Bus.add("owner");
                    args_Bus.add(owner.getPerson().getPersonID());

                    mqlCommand.executeCommand(context, modMQL, args_Bus);

                    if (isDebugOn) {
                        String sMQLTraceLog = mqlCommand.getError();
                        System.out.println("MQL Change OWNER + ORG error  = {}"+sMQLTraceLog);
                        System.out.println("MQL Change OWNER + ORG error ID = {}"+transferrableID);
                        System.out.println("MQL Change OWNER + ORG error Target ORG = {}"+owner.getOrganization().getOrgID());
                        System.out.println("MQL Change OWNER + ORG error Target OWNER = {}"+owner.getPerson().getPersonID());
                    }

                    if(null == subres){
                       // For this branch, a ClientTask log name also sends the result through
                       // getTriggerErrorMessage even when MQL reports no error.
                       if (mqlCommand.getError().length() > 0 || ("ENOTransferOwnership_ClientTask_TST".equals(clientTaskLog)) )
                       {
                            subres = getTriggerErrorMessage(context);
                            if (subres == null) {
                                subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "organization");
                            }
                        }
                       else
                       {
                           subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "organization");
                       }
                   }
                }

                // test CollabSpace + Owner
                if (null == owner.getOrganization() && null != owner.getCollabSpace() && null != owner.getPerson()) {

                    // Collaborative space with a new person: mod <type> <uid> project <cs> owner
                    // <person>.
                    String modMQL = "mod " + sTypeValue + " $1 $2 $3 $4 $5";

                    List args_Bus = new ArrayList();

                    args_Bus.add(objectUid);
                    args_Bus.add("project");
                    args_Bus.add(owner.getCollabSpace().getCollabSpaceID());
                    args_Bus.add("owner");
                    args_Bus.add(owner.getPerson().getPersonID());

                    mqlCommand.executeCommand(context, modMQL, args_Bus);

                    if (isDebugOn) {
                        String sMQLTraceLog = mqlCommand.getError();
                        System.out.println("MQL Change CS + OWNER error  = {}"+sMQLTraceLog);
                        System.out.println("MQL Change CS + OWNER error ID = {}"+transferrableID);
                        System.out.println("MQL Change CS + OWNER error Target CS = {}"+owner.getCollabSpace().getCollabSpaceID());
                        System.out.println("MQL Change CS + OWNER error Target OWNER = {}"+owner.getPerson().getPersonID());
                    }

                    if(null == subres){
                    if (mqlCommand.getError().length() > 0) {
                        subres = getTriggerErrorMessage(context);
                        if (subres == null) {
                            subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "project");
                        }
                    }
                    else {
                        subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "project");
                        }
                    }
                }

                // test Organization + CollabSpace + Owner
                if (null != owner.getOrganization() && null != owner.getCollabSpace() && null != owner.getPerson()) {

                    // All three parts are set in one command, so they change together for this id.
                    String modMQL = "mod " + sTypeValue + " $1 $2 $3 $4 $5 $6 $7";

                    List args_Bus = new ArrayList();

                    args_Bus.add(objectUid);
                    args_Bus.add("project");
                    args_Bus.add(owner.getCollabSpace().getCollabSpaceID());
                    args_Bus.add("organization");
                    args_Bus.add(owner.getOrganization().getOrgID());
                    args_Bus.add("owner");
                    args_Bus.add(owner.getPerson().getPersonID());

                    mqlCommand.executeCommand(context, modMQL, args_Bus);
                    if (isDebugOn) {
                        String sMQLTraceLog = mqlCommand.getError();
                        System.out.println("MQL Change CS + ORG + OWNER error  = {}"+sMQLTraceLog);
                        System.out.println("MQL Change CS + ORG + OWNER error ID = {}"+transferrableID);
                        System.out.println("MQL Change CS + ORG + OWNER error Target CS = {}"+owner.getCollabSpace().getCollabSpaceID());
                        System.out.println("MQL Change CS + ORG + OWNER error Target ORG = {}"+owner.getOrganization().getOrgID());
                        System.out.println("MQL Change CS + ORG + OWNER error Target OWNER = {}"+owner.getPerson().getPersonID());
                    }

                    if(null == subres){
                    if (mqlCommand.getError().length() > 0) {
                        subres = getTriggerErrorMessage(context);
                        if (subres == null) {
                            subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "organization project owner");
                        }
                    }
                    else {
                        subres = GenericServiceImplementation.generateErrorSubResponseFromMQLResult(context, mqlCommand, "organization project owner");
                        }
                    }
                }
                // With this log name, any error collected above is dropped, so the select response
                // is built as if the mod had succeeded.
                if(clientTaskLog.contains("ENOChangeOwnershipPrivateMaturityTST")) // TST Environment Variable Use Only
                {
                    subres= null;
                }
                // The url and select use the original id, not the branch uuid, so a member is
                // reported under its own id.
                if (null == subres) {
                    subres = buildResponseForSelectOnResource(context, "model/" + objectType + "/" + transferrableID,
                            metaType, transferrableID, selectables);

                    // An event is logged only when both "Change Id" and "userfactId" custom data
                    // are present. Its kind comes from the MQL type text; a type holding neither
                    // "bus" nor "connection", such as "branch", adds no event and an empty list is
                    // passed.
                    if(null != customFromAppli){
                        String strUserFactName = context.getCustomData("userfactId");
                        if(null != strUserFactName){

                            List<LWCEvent> lstLWCEvent = new ArrayList<LWCEvent>(1);
                            String iEventUUID = UUID.getNewUUIDHEXString();
                            if (sTypeValue.contains("bus"))
                            {
                                lstLWCEvent.add(new LWCEvent(strUserFactName, iEventUUID, transferrableID, false, "TransferOwnership", ""));
                            } else if (sTypeValue.contains("connection"))
                            {
                                lstLWCEvent.add(new LWCEvent(strUserFactName, iEventUUID, transferrableID, true, "TransferOwnership", ""));
                            }

                            LWCServices.logEvents(context, lstLWCEvent);
                        }
                    }
                }
            }
            // A non-OK body is reduced to physicalid and errors, with an empty array when errors
            // is absent; selected values and url are dropped. OK responses are kept whole.
            if (null != subres) {
                JsonValue jsonRet = subres.getBody();
                Response.Status status = subres.getStatus();
                if (status != Response.Status.OK) {
                    // keep the errors, tagged with the object id
                    JsonReader reader = Json.createReader(new StringReader(jsonRet.toString()));
                    JsonObject jsonBody = reader.readObject();
                    reader.close();
                    JsonValue jsonErrors = jsonBody.getOrDefault("errors", JsonValue.EMPTY_JSON_ARRAY);
                    JsonObjectBuilder job = Json.createObjectBuilder();
                    job.add("physicalid", transferrableID).add("errors", jsonErrors);
                    subres = new SubResponse(status, job.build());
                }
            }

            // keyPhysicalId and valCurrent are cleared after every object, so the ids and states
            // remembered in genericSetSelectableOnJSon never span more than one object's response.
            // Both lists are static; updateOwner and buildResponseForSelectOnResource are
            // synchronized, so one call at a time fills them.
            keyPhysicalId.clear();
            valCurrent.clear();

            // Keyed by transferrableID, the original id, even when the mod targeted a branch uuid.
            mapResponse.put(transferrableID, subres);
            // Sets the row flag in the shared completionObject that the public updateOwner reset
            // to false before the fake command.
            if (null != completionObject) {
                Hashtable hashComp = completionObject.getCompletionTable();
                if (hashComp != null) {
                    CompletionData completion = (CompletionData) hashComp.get(transferrableID);
                    if (completion != null) {
                        completion.setProcessedByWebcore(true);
                    }
                }
            }
        }
        // Back to the user context only when the admin context was set at the start.
        if (forceTransfer) {
            ContextHelper.setUserContext(context);
        }
        return mapResponse;
    }

    /**
     * Returns the owner of a business object, or of its branch for a member when the branch owner
     * is non-empty. Any type value other than "bus" is read as a connection. Any exception yields
     * an empty string. Example: a "cid:" id with owner "a" and branch.owner "b" returns "b".
     */
    private static String findOwner(Context context, String sObjectId, String sTypeValue) {
        /** Here we need to find owner from DB **/
        String findMQLOrganisationPerson = "";
        int type = 0;
        if (null != sObjectId && sObjectId.contains("cid:")) {
            type = 1;
        }

        boolean isBO = false;
        if ("bus".equals(sTypeValue)) {
            isBO = true;
        }
        StringList selectLabels = null;
        if (isBO && 1 == type) {
            selectLabels = new StringList(new String[] { "owner", "branch.owner" });
        } else {
            selectLabels = new StringList(new String[] { "owner" });
        }

        try {
            if (isBO) { // BUSINESS OBJECT CASE
                // execWithBind returns a map from each select label to its value; the id is bound
                // to $1.
                Map mapResult = MQLCommand.execWithBind(context, "print " + sTypeValue + " $1", new StringList(sObjectId),
                        selectLabels);
                findMQLOrganisationPerson = (String) mapResult.get("owner");
                if (1 == type && mapResult.containsKey("branch.owner")) {
                    String strOwner = (String) mapResult.get("branch.owner");
                    if (null != strOwner && !strOwner.isEmpty()) {
                        findMQLOrganisationPerson = strOwner;
                    }
                }

            } else {  // RELATIONSHIP CASE
                findMQLOrganisationPerson = (String) MQLCommand.execWithBind(context, "print connection $1",
                        new StringList(sObjectId), selectLabels).get("owner");
            }
        }
        catch (Exception e) {
            findMQLOrganisationPerson = "";
        }
        return findMQLOrganisationPerson;
    }

    /**
     * Same as the full overload with no notification, so the response never carries an errors
     * entry from it.
     */
    public static SubResponse buildResponseForSelectOnResource(Context context,
        String url, GenericServiceConstants.MetaType metaType, String objectID,
        List<String> selectables) throws MatrixException {
        return buildResponseForSelectOnResource(context,
            url, metaType, objectID, selectables, null);
    }

    /**
     * Lets genericSetSelectableOnJSon read business object and connection selects through the same
     * two calls.
     */
    private interface GenericDataAccessor {

        StringList getSelectDataList(String selectable);
        List<String> getSelectKeys();
    }

    /**
     * Writes url and then each selectable: a single value as a string, several as an array, and
     * null or empty lists not at all. physicalid and current values also pass through the static
     * lists. Example: keyPhysicalId [A], valCurrent [FROZEN], and A selected again with state
     * RELEASED: current is written as FROZEN. This needs physicalid to come before current in the
     * select keys.
     */
    private static void genericSetSelectableOnJSon(GenericDataAccessor businessObject,
        String url, JsonObjectBuilder job, boolean bRemoveHiddenTypePolicy)
    {
        job.add("url", url);
        List<String> listKeys = businessObject.getSelectKeys();
        int nbSelectables = listKeys.size();
        boolean bKnownPhysicalId = false;
        int indexToUpdate = 0;
        for (int index = 0; index < nbSelectables; index++) {
            String selectable = listKeys.get(index);
            if (null == selectable) {
                continue;
            }
            StringList listValues = businessObject
                .getSelectDataList(selectable);
            if (null == listValues || listValues.isEmpty()) {
                continue;
            }
            int nbValues = listValues.size();
            // Only single values go through the id memory, the current-state rule and the PRIVATE
            // filter; arrays are written unchanged.
            if (nbValues == 1) {
                String valueSelectable = (String) listValues.get(0);

                // remember the ids already reported
                if (selectable.contentEquals("physicalid"))
                {
                    // An id already listed sets indexToUpdate and bKnownPhysicalId for the current
                    // value that follows; a new id is appended.
                    if (!keyPhysicalId.isEmpty())
                    {
                        for (int i = 0; i < keyPhysicalId.size(); i++) {
                            if (keyPhysicalId.get(i).contentEquals(valueSelectable)) {
                                indexToUpdate = i;
                                bKnownPhysicalId = true;
                                break;
                            }
                        }
                        if (!bKnownPhysicalId) {
                            keyPhysicalId.add(valueSelectable);
                        }
                    } else {
                        keyPhysicalId.add(valueSelectable);
                    }
                }

                // an id already reported keeps its first current state
                if (selectable.contentEquals("current"))
                {
                    // The first state ever stored is added whatever the id; later states are added
                    // only for ids not seen before.
                    if (valCurrent.isEmpty())
                    {
                        valCurrent.add(valueSelectable);
                    } else if (bKnownPhysicalId)
                    {
                        // indexToUpdate is an index into keyPhysicalId that is applied to
                        // valCurrent. It points at the matching state only when every earlier id
                        // also stored a current value.
                        valueSelectable = valCurrent.get(indexToUpdate);
                        bKnownPhysicalId = false;
                    } else
                    {
                        valCurrent.add(valueSelectable);
                    }
                }
                // With the flag on, any single value containing "PRIVATE" is written as an empty
                // string.
                if (bRemoveHiddenTypePolicy && valueSelectable.contains("PRIVATE"))
                {
                    valueSelectable = "";
                }
                job.add(selectable, valueSelectable);
            } else {
                JsonArrayBuilder arrayBuilder = Json.createArrayBuilder();
                for (int i = 0; i < nbValues; i++) {
                    arrayBuilder.add((String) listValues.get(i));
                }
                job.add(selectable, arrayBuilder);
            }
        }
    }

    /**
     * physicalid is answered with the given id, so members report their cid. For a member, current
     * comes from branch.current whenever that key was selected.
     */
    static void setSelectableForBusOnJSon(final BusinessObjectWithSelect ibows, String url, final String pidOrCid,
            JsonObjectBuilder job, boolean bRemoveHiddenTypePolicy) {

        genericSetSelectableOnJSon(new GenericDataAccessor() {

            @Override
            public List<String> getSelectKeys() {
                return ibows.getSelectKeys();
            }

            @Override
            public StringList getSelectDataList(String selectable) {
                if (selectable.equals("physicalid")) {
                    StringList listData = new StringList();
                    listData.add(pidOrCid);
                    return listData;
                }
                // members use the current state of their branch
                if (selectable.equals("current") && pidOrCid.contains("cid:")
                        && ibows.getSelectKeys().contains("branch.current")) {
                    return ibows.getSelectDataList("branch.current");
                }
                return ibows.getSelectDataList(selectable);
            }},
            url, job, bRemoveHiddenTypePolicy);
    }

    /**
     * Connections are written with the filter off, so their values keep any "PRIVATE" text.
     */
    static void setSelectableForRelOnJSon(final RelationshipWithSelect relation, String url, JsonObjectBuilder job)
    {
        genericSetSelectableOnJSon(new GenericDataAccessor() {

            @Override
            public List<String> getSelectKeys() {
                return relation.getSelectKeys();
            }

            @Override
            public StringList getSelectDataList(String selectable) {
                return relation.getSelectDataList(selectable);
            }
        }, url, job, false);
    }

    /**
     * Builds the sub-response holding the selected values of an object.
     *
     * @param uri url of the resource
     * @param aStatus meta type of the object
     * @param objectUid  Physical ID or Connection ID
     * @param selectables list of selectables
     * @param errorMessage notification to report as errors
     * @return subResponse as described
     * @throws MatrixException
     */
    public static synchronized SubResponse buildResponseForSelectOnResource(Context context,
        String uri, GenericServiceConstants.MetaType aStatus, String objectUid,
        List<String> selectables,
        CollabNotification errorMessage)
        throws MatrixException
    {
        // Stays empty when the meta type is neither bus nor rel. The response is then OK with no
        // url, unless a notification adds errors.
        JsonObjectBuilder selectResultObject = Json.createBuilderFactory(null).createObjectBuilder();
        // Works on a copy, so adding branch.current does not change the caller's selectables.
        StringList listSelectables = new StringList();
        if (null != selectables) {
            listSelectables.addAll(selectables);
        }
        switch (aStatus) {
            case bus:
                BusinessObject busSelect = new BusinessObject(objectUid);
                // A missing business object yields 404 with no body.
                if (!busSelect.exists(context)) {
                    return new SubResponse(Response.Status.NOT_FOUND);
                }
                // A member asking for current also needs branch.current, which
                // setSelectableForBusOnJSon reads in its place.
                if (objectUid.contains("cid:")
                    && listSelectables.contains("current") && !listSelectables.contains("branch.current"))
                {
                    listSelectables.add("branch.current");
                }
                BusinessObjectWithSelect ibows = busSelect.select(context, listSelectables, false);
                if (null == ibows) {
                    return new SubResponse(Response.Status.INTERNAL_SERVER_ERROR);
                }
                // CSE contexts always hide PRIVATE values. Other contexts hide them only when the
                // role contains VPLMProjectAdministrator or VPLMAdmin.
                boolean bRemoveHiddenTypePolicy = true;

                if (!isCSE(context))
                {
                    bRemoveHiddenTypePolicy = context.getRole().contains("VPLMProjectAdministrator")
                            || context.getRole().contains("VPLMAdmin");
                }

                setSelectableForBusOnJSon(ibows, uri, objectUid, selectResultObject, bRemoveHiddenTypePolicy);
                break;

            case rel:
                // Exactly one connection row must come back; none or several yield 404.
                RelationshipWithSelectList relist = Relationship.getSelectRelationshipData(context,
                    new String[] { objectUid }, listSelectables, false);
                if (null != relist && relist.size() == 1) {
                    RelationshipWithSelect currentRel = (RelationshipWithSelect) relist.firstElement();
                    if (null == currentRel) {
                        return new SubResponse(Response.Status.INTERNAL_SERVER_ERROR);
                    }
                    setSelectableForRelOnJSon(currentRel, uri, selectResultObject);
                    break;
                } else {
                    return new SubResponse(Response.Status.NOT_FOUND);
                }

            default:
                break;
        }

        // Errors from the notification are added after the selected values, in the same object.
        if (null != errorMessage) {
            selectResultObject.add("errors", GenericServiceImplementation.getListErrorFromError(
                errorMessage.getMessage(), errorMessage.getSeverity(), errorMessage.getCode()));
        }
        return new SubResponse(Response.Status.OK, selectResultObject.build());
    }

    /**
     * Hands out the static list itself, not a copy; its content is replaced by each updateOwner
     * call that reaches the transfer stage.
     */
    public static List<String> getListPhysicalId()
    {
        return listOfPhysicalIds;
    }

    /**
     * Builds an Owner from strings, where an empty string leaves that part null, and checks first
     * that every id exists as a business object. Transfer runs only when all ids exist, one
     * updateOwner call and so one transaction per id. Results are reshaped into objects with
     * Status 200 or 400. A null argument throws inside the try and yields the partial map.
     */
    public static Map<String, JsonObject> updateOwner_CAA(Context context, List<String> lstData, String sCAA_Person_OK, String sCAA_CollabSpace_OK, String sCAA_Organisation_OK,
            List<String> selectables) throws Exception {

        Map<String, JsonObject> mapResponse_CAA = new HashMap<String, JsonObject>();
        try {

            Organization iCAA_Organization = null;
            CollabSpace iCAA_Cs = null;
            Person iCAA_Person = null;
            JsonBuilderFactory jsonFactory = Json.createBuilderFactory(null);

            if (0 != sCAA_Organisation_OK.length()) {
                iCAA_Organization = TOSClassFactory
                    .createOrganization(jsonFactory.createObjectBuilder().add("orgID", sCAA_Organisation_OK).build());
            }

            if (0 != sCAA_CollabSpace_OK.length()) {
                iCAA_Cs = TOSClassFactory
                    .createCollabSpace(
                        jsonFactory.createObjectBuilder().add("collabSpaceID", sCAA_CollabSpace_OK).build());
            }

            if (0 != sCAA_Person_OK.length()) {
                iCAA_Person = TOSClassFactory.createPerson(jsonFactory.createObjectBuilder().add("personID", sCAA_Person_OK)
                    .add("personFullName", "").add("personFirstName", "").add("personLastName", "").build());
            }

            // All three parts are set even when null, so which mod branch runs depends only on
            // which strings were non-empty.
            Owner iTargetOwner = new Owner();
            iTargetOwner.setCollabSpace(iCAA_Cs);
            iTargetOwner.setOrganization(iCAA_Organization);
            iTargetOwner.setPerson(iCAA_Person);
            iTargetOwner.setComment("");

            TransferOptions copyOptions = TOSClassFactory.createTransferOptions();

            /// Pre-check all the physical Ids...
            List<String> lstData_OK = new ArrayList<>();
            List<String> lstData_KO = new ArrayList<>();

            // An id that does not exist, or whose check throws MatrixException, goes to the
            // invalid list.
            for (String sObjectId : lstData) {
                try {
                    BusinessObject busObject = new BusinessObject(sObjectId);
                    if (!busObject.exists(context)) {
                        lstData_KO.add(sObjectId);
                    } else {
                        lstData_OK.add(sObjectId);
                    }
                } catch (MatrixException e) {
                    lstData_KO.add(sObjectId);
                }
            }
            // One invalid id blocks the whole request: nothing is transferred and only the invalid
            // ids get entries.
            if (lstData_OK.size() > 0 && lstData_KO.size() == 0) {
                for (String sObjectId : lstData_OK) {
                    // One id per call, so each id is committed or aborted on its own, and a later
                    // failure does not roll back earlier ids.
                    List<String> lstChunkData = new ArrayList<>();
                    lstChunkData.add(sObjectId);
                    Map<String, SubResponse> retResp = updateOwner(context, lstChunkData, null, iTargetOwner, selectables, copyOptions,
                            false);
                    // An empty result reports errorCode 48 and Status 500 for every input id,
                    // overwriting entries from earlier ids, and stops at once.
                    if (retResp.isEmpty()) {
                        for (int i = 0; i < lstData.size(); i++) {
                            String physicalId = lstData.get(i);
                            JsonObject CAA_jsonErrorOwnerReport_JsonObject = jsonFactory.createObjectBuilder()
                                    .add("id", physicalId)
                                    .add("errorCode", 48)
                                    .add("errorMessage", _CAA_ERROR_MESSAGE_500).build();

                            JsonObject OwnerJsonObject = jsonFactory.createObjectBuilder()
                                    .add("Status", 500)
                                    .add("errorReport", CAA_jsonErrorOwnerReport_JsonObject).build();
                            mapResponse_CAA.put(physicalId, OwnerJsonObject);
                        }
                        return mapResponse_CAA;
                    }

                    for (String physicalId : retResp.keySet()) {
                        SubResponse subResponse = retResp.get(physicalId);
                        JsonValue jsonResponse = subResponse.getBody();
                        String errToSet = "";
                        JsonObject OwnerJsonObject = null;

                        // Ids added by completion are only in the one-id list handed to
                        // updateOwner, not in lstData, so they are skipped here.
                        if (lstData.indexOf(physicalId) == -1)
                        {
                            continue; // only the targetted id
                        }

                        // On OK the requested owner, organization and collaborative space strings
                        // are echoed as given, with Status 200.
                        if (subResponse.getStatus().compareTo(Response.Status.OK) == 0) {
                            OwnerJsonObject = jsonFactory.createObjectBuilder().add("owner", sCAA_Person_OK)
                                    .add("organization", sCAA_Organisation_OK)
                                    .add("collabspace", sCAA_CollabSpace_OK).add("id", physicalId)
                                    .add("Status", _CAA_STATUS_OK).build();
                        } else if (subResponse.getStatus().compareTo(Response.Status.INTERNAL_SERVER_ERROR) == 0) {
                            if (jsonResponse.getValueType() == JsonValue.ValueType.OBJECT) {
                                JsonObject js = (JsonObject) jsonResponse;
                                if (null != js) {
                                    JsonArray arrayOfResult = JsonServices.getArray(js, "errors");
                                    for (int ErrorIndex = 0; ErrorIndex < arrayOfResult.size(); ErrorIndex++) {
                                        JsonObject itemError = arrayOfResult.getJsonObject(ErrorIndex);
                                        String valueCode = itemError.getString("code");
                                        String valueMessage = itemError.getString("message");
                                        if (!valueCode.equalsIgnoreCase("1900068")) {
                                            errToSet += valueMessage;
                                        }
                                    }
                                }
                                System.out.println("#############33 Error = " + errToSet);
                            }
                            // When every message was filtered out or the body was not an object,
                            // the insufficient-rights text is used.
                            if (errToSet.length() == 0) {
                                errToSet = _CAA_ERROR_MESSAGE_400;
                            }
                            JsonObject CAA_jsonErrorOwnerReport_JsonObject = jsonFactory.createObjectBuilder()
                                    .add("errorCode", 52)
                                    .add("errorMessage", errToSet).build();

                            OwnerJsonObject = jsonFactory.createObjectBuilder().add("owner", sCAA_Person_OK)
                                    .add("organization", sCAA_Organisation_OK)
                                    .add("collabspace", sCAA_CollabSpace_OK).add("id", physicalId)
                                    .add("Status", 400)
                                    .add("errorReport", CAA_jsonErrorOwnerReport_JsonObject).build();

                            if (jsonResponse.getValueType() == JsonValue.ValueType.STRING) {
                                JsonString theStringValue = (JsonString) jsonResponse;
                                String theStringOfValue = theStringValue.getString();
                                _log.trace("CAA  in ERROR", theStringOfValue);
                            }

                        }
                        mapResponse_CAA.put(physicalId, OwnerJsonObject);
                    }
                }

                for (String sObjectId : lstData_KO) {
                    // no transfer and set error
                    JsonObject CAA_jsonErrorOwnerReport_JsonObject = jsonFactory.createObjectBuilder()
                            .add("errorCode", 52)
                            .add("errorMessage", _CAA_ERROR_MESSAGE_INVALIDID_400).build();
                    JsonObject OwnerJsonObject = jsonFactory.createObjectBuilder().add("owner", sCAA_Person_OK)
                            .add("organization", sCAA_Organisation_OK).add("collabspace", sCAA_CollabSpace_OK)
                            .add("id", sObjectId).add("Status", 400)
                            .add("errorReport", CAA_jsonErrorOwnerReport_JsonObject).build();
                    mapResponse_CAA.put(sObjectId, OwnerJsonObject);
                }

                return mapResponse_CAA;
            } else {

                // Reached when some id is invalid or the input is empty; empty input returns an
                // empty map.
                for (String sObjectId : lstData_KO) {
                    // no transfer and set error
                    JsonObject CAA_jsonErrorOwnerReport_JsonObject = jsonFactory.createObjectBuilder()
                            .add("errorCode", 52)
                            .add("errorMessage", _CAA_ERROR_MESSAGE_INVALIDID_400).build();
                    JsonObject OwnerJsonObject = jsonFactory.createObjectBuilder().add("owner", sCAA_Person_OK)
                            .add("organization", sCAA_Organisation_OK).add("collabspace", sCAA_CollabSpace_OK)
                            .add("id", sObjectId).add("Status", 400)
                            .add("errorReport", CAA_jsonErrorOwnerReport_JsonObject).build();
                    mapResponse_CAA.put(sObjectId, OwnerJsonObject);
                }

                return mapResponse_CAA;
            }

        } catch (Exception e) {
            // Any exception is traced and printed, and the entries built so far are returned.
            _log.trace("EXCEPTION @CAA  in transferOwnership with owner", sCAA_Person_OK);
            _log.trace("EXCEPTION @CAA  in transferOwnership with organization", sCAA_Organisation_OK);
            _log.trace("EXCEPTION @CAA  in transferOwnership with collab Space", sCAA_CollabSpace_OK);
            e.printStackTrace();
        }

        return mapResponse_CAA;
    }

    /**
     * Checks with "list expr" whether a database expression of that name exists, and prints its
     * value only then; otherwise null. A FrameworkException becomes a plain Exception naming the
     * variable.
     */
    private static synchronized String getEnvVariable(Context context, String aVarName)
            throws Exception {
        String resultVarValue = null;

        try {
            String resultList = MqlUtil.mqlCommand(context, "list expr $1", new String[] {aVarName});
            if (resultList != null && resultList.length() > 0) {
                resultVarValue = MqlUtil.mqlCommand(context,
                        "print expr $1 select value dump", new String[] {aVarName});
            }
            return resultVarValue;
        } catch (FrameworkException e) {
            e.printStackTrace();
            throw new Exception(" cannot access env variable item " + aVarName);
        }
    }

    /**
     * A database expression wins; when it is null or empty the process environment is used. In
     * that fallback, a non-empty ADL_ODT_IN together with the ODT_LOG_NAME value shown forces "1".
     */
    private static String getEnvVariableValue(Context context, String aVarName)
            throws Exception {
        String resultValue = null;
        if (context != null) {
            try {
                resultValue = getEnvVariable(context, aVarName);
            } catch (Exception e) {
                e.printStackTrace();
                throw new Exception(e.getMessage());
            }
        }
        if (resultValue == null || resultValue.isEmpty() == true) {
            // fall back on the system environment
            resultValue = System.getenv(aVarName);

            String myAdlOdtEnv = System.getenv("ADL_ODT_IN");
            if (myAdlOdtEnv != null && myAdlOdtEnv.length() > 0) {
                String clientTaskLogLifecycle = System.getenv("ODT_LOG_NAME");
                if (null != clientTaskLogLifecycle
                        && clientTaskLogLifecycle.equalsIgnoreCase("ENOChangeOwnershipTST_DISABLE_INSTANCE_HANDLING")) {
                    //Need to Return Default Value for Unit testing!
                    resultValue = "1";
                }
            }
        }
        return resultValue;
    }

    /**
     * Collects messages from pending client tasks and then clears them, so each message is
     * reported once. Returns null when there is no text, else a 500 with code 000.
     */
    private static SubResponse getTriggerErrorMessage(Context context) throws Exception {
        SubResponse subres = null;
        String messageError = "";
        context.updateClientTasks();
        ClientTaskList listCl = context.getClientTasks();

        if (listCl.size() > 0) {
            messageError = "";
            ClientTaskItr itc = new ClientTaskItr(listCl);

            // Text after "#FSMP#" is parsed as JSON, and only a UXMessage data.message is
            // appended, with no separator. Other task data is appended followed by ".". Example:
            // "Locked" then a UXMessage "No rights" gives "Locked.No rights".
            while (itc.next()) {
                ClientTask cls = itc.obj();
                String sTaskData = cls.getTaskData();
                if (sTaskData != null && sTaskData.contains("#FSMP#")) {
                    // 6 is the length of "#FSMP#", so parsing starts just after the marker.
                    sTaskData = sTaskData.substring(sTaskData.indexOf("#FSMP#") + 6);

                    JsonObject jsonObject = Json.createReader(
                            new ByteArrayInputStream(sTaskData.getBytes(StandardCharsets.UTF_8))).readObject();

                    if ("UXMessage".equals(jsonObject.getString("type"))) {
                        JsonObject dataJ = jsonObject.getJsonObject("data");
                        if (dataJ != null) {
                            String sMsg = dataJ.getString("message");
                            if (sMsg != null) {
                                messageError += sMsg;
                            }
                        }
                    }
                } else if (null != sTaskData) {
                    messageError = messageError + cls.getTaskData() + ".";
                }
            }
        }
        context.clearClientTasks();
        JsonArrayBuilder arrayOfErrors = Json.createArrayBuilder();
        try {
            if (!messageError.isEmpty()) {
                JsonObjectBuilder errors = Json.createObjectBuilder();
                errors.add("message", messageError);
                errors.add("code", "000");
                arrayOfErrors.add(errors);
                JsonObjectBuilder job = Json.createObjectBuilder();
                job.add("errors", arrayOfErrors.build());
                subres = new SubResponse(Response.Status.INTERNAL_SERVER_ERROR, job.build());
            }
        } catch (Exception ex) {
            throw ex;
        }

        return subres;
    }

    /**
     * Returns ids whose usage equals 3DPart ignoring case and whose once-instantiable and
     * mandatory flags are exactly "TRUE". Lowercase "true" does not match. A MatrixException is
     * printed and the ids found so far are returned.
     */
    private static ArrayList<String> getListofMandatoryAggrReps(Context context, List<String> myLstData) throws Exception
    {
        ArrayList<String> listOfMandatryOnceInstaSubData = new ArrayList<String>();

        StringList selectStmts = new StringList();

        // physicalid comes first so the id is read before a missing attribute ends the inner loop
        // with break.
        selectStmts.add("physicalid");
        selectStmts.add("attribute[PLMCoreRepReference.V_isOnceInstantiable]");
        selectStmts.add("attribute[LPAbstractRepReference.V_isMandatory]");
        selectStmts.add("attribute[PLMEntity.V_usage]");

        try {
            StringList lstRelevantdata = new StringList();
            lstRelevantdata.addAll(myLstData);

            // One select query for all ids, members included; each result row is one business
            // object.
            Iterator iterInstaBusSubData = BusinessObject.getSelectBusinessObjectData(context,
                    lstRelevantdata, selectStmts).iterator();

            while (iterInstaBusSubData.hasNext()) { // One busobject on each iteration

                String sInstaOut = "";
                String sInsMan = "";
                String sInsUsage = "";

                String sInsPid = "";
                BusinessObjectWithSelect bwsInstaBusSubData = (BusinessObjectWithSelect) iterInstaBusSubData.next();

                for (Object selectStmt : selectStmts) {

                    String sSelStmt = (String) selectStmt;

                    if (sSelStmt.equals("physicalid")) {
                        sInsPid = bwsInstaBusSubData.getSelectData(sSelStmt);
                    }
                    if (sSelStmt.equals("attribute[PLMCoreRepReference.V_isOnceInstantiable]")) {
                        sInstaOut = bwsInstaBusSubData.getSelectData(sSelStmt);
                        if (null == sInstaOut) {
                            sInstaOut = ""; // no OnceInstantiable value
                            break; // processed Next Busobject
                        }
                    }
                    if (sSelStmt.equals("attribute[LPAbstractRepReference.V_isMandatory]")) {
                        sInsMan = bwsInstaBusSubData.getSelectData(sSelStmt);
                        if (null == sInsMan) {
                            sInsMan = ""; // no mandatory value
                        }
                    }

                    if (sSelStmt.equals("attribute[PLMEntity.V_usage]")) {
                        sInsUsage = bwsInstaBusSubData.getSelectData(sSelStmt);
                        if (null == sInsUsage) {
                            sInsUsage = ""; // no usage value
                            break;
                        }
                    }
                }
                // All three values must be present; a missing once-instantiable flag or usage has
                // already left the other values empty for that row.
                if (!sInstaOut.isEmpty() && !sInsMan.isEmpty() && !sInsUsage.isEmpty()) {

                    if (!sInsUsage.isEmpty() && (sInsUsage.equalsIgnoreCase("3DPart")
                            && sInstaOut.equals("TRUE")
                            && sInsMan.equals("TRUE"))) {

                        listOfMandatryOnceInstaSubData.add(sInsPid);
                    }
                }
            }
        }
        catch (MatrixException e) {
            e.printStackTrace();
        }

        return listOfMandatryOnceInstaSubData;
    }

    /**
     * The assignment is the third part of a role written ctx::A.B.C, for example "C". Roles with
     * another shape, or with a different number of parts, give false.
     */
    private static boolean isCSE(Context context) {
        String sRole = context.getRole();

        String sAssignment = "";

        // the assignment is the last part of a "ctx::" role
        if (sRole.startsWith("ctx::")) {
            String[] ctx = sRole.substring(5).split("\\.");
            if (ctx != null && ctx.length == 3) {
                sAssignment = ctx[2];
            }
        }

        if (sAssignment.isEmpty()) {
            return false;
        }
        boolean bIsCSE = false;
        try {
            // get Solution from Assignment
            String sSolution = MqlUtil.mqlCommand(context, "print role $1 select $2 dump $3",
            new String[] {sAssignment, "property[SOLUTION].value", "|"});
            if (sSolution != null)
            {
                if ("Team".equals(sSolution))
                {
                    bIsCSE = false;
                } else {
                    bIsCSE = true;
                }
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return bIsCSE;
    }
}
