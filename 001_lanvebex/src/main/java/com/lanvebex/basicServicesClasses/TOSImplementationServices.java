/*
 * Reassigns ownership (organization, collaborative space, person) of business objects and
 * relationships, wrapped in lifecycle-extension completion calls. updateOwner_Xtended fills
 * missing owner parts from the context, splits IDs into objects and relationships, and runs
 * completion preprocessing twice on the objects to collect related IDs, which it appends to the
 * caller's list and records per source in RelatedMap. It then calls before-processing, builds one
 * transfer entry per ID and runs an MQL modify for each through updateOwner_mql, stopping at the
 * first failure. Post-processing runs only when at least one non-relationship ID was given.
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
import com.lanvebex.lifecycle.itf.CompletionData;
import com.lanvebex.lifecycle.itf.CompletionObject;
import com.lanvebex.lifecycle.itf.LifecycleExtensionServices;
import com.matrixone.json.JSONObject;
import com.matrixone.jsystem.util.Sys;

import jakarta.json.Json;
import jakarta.json.JsonBuilderFactory;
import jakarta.json.JsonObject;
import jakarta.ws.rs.core.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import matrix.db.ClientTaskItr;
import matrix.db.ClientTaskList;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;

public class TOSImplementationServices {

	/**
	 * Holds the result string of the latest before-processing call; being static, it is shared by
	 * all calls and threads.
	 */
	private static String completionError;

	private static final String _PHYSICALID				= "physicalid";
	private static final String _TYPE					= "type";
	private static final String _CURRENT				= "current";
	private static final String RESULT 					= "result";

	/**
	 * releaseInstance sets this to null; the methods below use their own parameter or local of the
	 * same name instead.
	 */
	private static com.lanvebex.lifecycle.itf.LifecycleExtensionServices leServices=null;

	public static synchronized void releaseInstance() {
		System.out.println("");
		leServices= null;
	}


	private class PidResultError{

		public String _pid;
		public String _msg;

		public PidResultError(String pid, String msg) {
			this._pid=pid;
			this._msg=msg;
		}
	}

	/**
	 * Keeps the non-relationship IDs, packs them into a new initial completion table on cObjectIN,
	 * sets origin "Web" and runs preprocessing for commandName. Returns null when the answer has
	 * no result key or its result is "failure" or "partial"; otherwise returns the IDs added to
	 * the completion table.
	 */
	private static ArrayList<String> getCompletionObjects(Context context,  CompletionObject cObjectIN,List<String> objectIds,List<String> rejectedIDs, String commandName, com.lanvebex.lifecycle.itf.LifecycleExtensionServices leServices) throws MatrixException  {
		ArrayList<String> objectIdsUnique=new ArrayList<String>();
		ArrayList<String> allUniqueCOIds=null;
		HashMap<String, GenericServiceConstants.MetaType> metaTypes = new HashMap<String, GenericServiceConstants.MetaType>();
		GenericServiceConstants.MetaType mt=null;
		for (String id:objectIds) {
			mt=GenericServiceConstants.MetaType.build(GenericServiceImplementation.findTypeBusRelFromId(context, id), Response.Status.BAD_REQUEST);
			if (!metaTypes.containsKey(id)) {
				metaTypes.put(id, mt);

			}
			if ( ! (mt == GenericServiceConstants.MetaType.rel) ) {
				objectIdsUnique.add(id);
			}
		}


		// Assigns the fetched instance to the parameter only.
		if( null == leServices )
			leServices= com.lanvebex.lifecycle.itf.LifecycleExtensionServices.getInstance();

		ArrayList<String> originalIds = objectIdsUnique;
		cObjectIN.setCompletionTable(leServices.packInitialCompletionTable(originalIds, null, false, cObjectIN));
		JSONObject errorJSON = new JSONObject();
		cObjectIN.setOrigin("Web");
		JSONObject jsonAnswerObject = null;
		try {

			jsonAnswerObject = leServices.callPreprocessing(context, commandName, false, cObjectIN);

		} catch (Exception e) {
			// Any preprocessing exception is rethrown as a MatrixException carrying only the
			// original message.
			MatrixException me = new MatrixException();
			me.addMessage(e.getMessage());
			e.printStackTrace();
			throw me;
		}
		if (!jsonAnswerObject.contains(RESULT)) {
			new MatrixException();
			return null;
		}
		if (jsonAnswerObject.contains(RESULT) && "failure".equals(jsonAnswerObject.getString(RESULT))) {
			new MatrixException();
			return null;
		} else if (jsonAnswerObject.contains(RESULT) && "partial".equals(jsonAnswerObject.getString(RESULT))) {

			return null;
		}



		// Reads the completion table held by cObjectIN after preprocessing, so entries added
		// during that call are included.
		allUniqueCOIds = leServices.unpackAddedObjectsCompletionTable(cObjectIN.getCompletionTable(), cObjectIN);
		return allUniqueCOIds;
	}

	/**
	 * Returns false rather than throwing on most failures; idsToTransfer is extended in place with
	 * completed IDs and RelatedMap is cleared and refilled.
	 */
	public static boolean updateOwner_Xtended(Context context, List<String> idsToTransfer, String personId, String collabSpaceId, String organizationId, Map<String, List<String>> RelatedMap)throws Exception {

		String commandName="Transfer";
		try {
			// A null map is replaced by a local one the caller never sees; a given map is emptied,
			// so results from earlier calls are lost.
			if (RelatedMap==null) {

				RelatedMap = new HashMap<String, List<String>>();
			} else {
				RelatedMap.clear();
			}
			// Starts an update transaction only when none is active, so a caller's open
			// transaction is reused.
			if (!context.isTransactionActive()) {
				context.start(true);
			}
			Organization organization = null;
			CollabSpace collabSpace = null;
			Person person = null;
			boolean changeOwnerFlag = false;

			String userOwner = context.getUser();
			String sDBRole = context.getRole();
			// The role must contain at least two dots: for "R.OrgA.SpaceB" this yields space
			// "SpaceB" and organization "OrgA"; with fewer dots the substring on the next line
			// throws, and the catch turns that into a false return.
			String collabSpaceAssig = sDBRole.substring(sDBRole.lastIndexOf('.') + 1);
			String organizationAssig = sDBRole.substring(sDBRole.indexOf('.') + 1,(sDBRole.lastIndexOf('.')));
			if (null==collabSpaceId || collabSpaceId.length()==0) {
				collabSpaceId=collabSpaceAssig;
			}
			if (null==organizationId || organizationId.length()==0) {
				organizationId=organizationAssig;
			}
			if (null==personId || personId.length()==0) {
				personId=userOwner;
			}
			// Stays true only when both organization and space IDs end up empty, which switches
			// the command name to "Change Owner".
			changeOwnerFlag=true;


			// A null configuration gives a builder factory with default settings.
			JsonBuilderFactory factory = Json.createBuilderFactory(null);
			// Organization
			if(0 != organizationId.length())
			{
				JsonObject jsonOrgObj = factory.createObjectBuilder()
						.add("orgID", organizationId)
						.build();

				organization = com.lanvebex.collaborative.TOSClassFactory.createOrganization(jsonOrgObj);
				changeOwnerFlag=false;
			}

			// Project
			if(0 != collabSpaceId.length()) {
				JsonObject jsonProjectObj = factory.createObjectBuilder()
						.add("collabSpaceID", collabSpaceId)
						.build();
				collabSpace =TOSClassFactory.createCollabSpace(jsonProjectObj);
				changeOwnerFlag=false;
			}
			if(changeOwnerFlag) {
				commandName="Change Owner";
			}
			// Only the person ID is meaningful here; the name fields are passed empty.
			if(0 != personId.length()) {
				JsonObject jsonPerson = factory.createObjectBuilder()
						.add("personID", personId)
						.add("personFullName", "")
						.add("personFirstName", "")
						.add("personLastName", "").
						build();
				person = TOSClassFactory.createPerson(jsonPerson);

			}

			Owner owner = new Owner();
			owner.setCollabSpace(collabSpace);
			owner.setOrganization(organization);
			owner.setPerson(person);
			owner.setComment("");


			TransferOptions transferOptions = TOSClassFactory.createTransferOptions();
			transferOptions.setSelectReference(true);

			List<String> selectFields = new ArrayList<String>();
			selectFields.add(_PHYSICALID);
			selectFields.add(_TYPE);
			selectFields.add(_CURRENT);

			HashMap<String, List<TransferDataClass>> cdsApiTransferData = new HashMap<String, List<TransferDataClass>>();
			HashMap<String, List<String>> TransferResultMap=new HashMap<String, List<String>>();


			ArrayList<String> objectIdsUnique=new ArrayList<String>();
			ArrayList<String> allRelsIds=new ArrayList<String>();
			HashMap<String, GenericServiceConstants.MetaType> metaTypes = new HashMap<String, GenericServiceConstants.MetaType>();
			GenericServiceConstants.MetaType mt=null;
			LifecycleExtensionServices leServices= LifecycleExtensionServices.getInstance();
			// An ID listed twice is added twice to objectIdsUnique; only the metaTypes map removes
			// duplicates.
			for (String id:idsToTransfer) {
				mt=GenericServiceConstants.MetaType.build(GenericServiceImplementation.findTypeBusRelFromId(context, id), Response.Status.BAD_REQUEST);
				if (!metaTypes.containsKey(id)) {
					metaTypes.put(id, mt);
				}
				if ( ! (mt == GenericServiceConstants.MetaType.rel) ) {
					objectIdsUnique.add(id);
				} else {

					allRelsIds.add(id);
				}
			}
			ArrayList<String> uniqueTopIds= new ArrayList<String>(objectIdsUnique);
			String tmpId="";

			Map<String,List<TransferDataClass>> transferDataClassMap = new HashMap<String,List<TransferDataClass>>();

			CompletionObject cObject = new CompletionObject();
			List<String> allUniqueCOIds = null;
			Hashtable<String,CompletionData> completionTable =null;
			// Fixed before idsToTransfer grows, so later loops over first-level objects ignore
			// completed IDs.
			int numberOfFirstLevelCOs = objectIdsUnique.size();
			if (numberOfFirstLevelCOs>0) {
				ArrayList<String> rejectedIDs = new ArrayList<String>();

				int jsonStringArraySize = objectIdsUnique.size();
				allUniqueCOIds = getCompletionObjects(context, cObject, objectIdsUnique, rejectedIDs, commandName, leServices);
				// Null means preprocessing failed, had no result or was partial; the transfer
				// stops before any modification.
				if (null==allUniqueCOIds) {
					return false;
				}

				completionTable =cObject.getCompletionTable();
				if (rejectedIDs.size()>0) {
					return false;
				}



				// Records, for each first-level object, the completed IDs whose source list names
				// it, and appends new IDs to idsToTransfer for transfer.
				for (String idCompletiontable :allUniqueCOIds) {
					if (completionTable.containsKey(idCompletiontable))
					{
						CompletionData cd = completionTable.get(idCompletiontable);
						ArrayList<String> objAddedSource = cd.getObjectSource();
						if (null==objAddedSource) {
							continue;
						}
						String objAddedSrcObj;

						for (int i=0; i< jsonStringArraySize; i++) {

							objAddedSrcObj = objectIdsUnique.get(i);
							// An added ID whose source list names several first-level objects is
							// recorded under each: with first-level [A, B, C] and an added X whose
							// sources are [A, C], RelatedMap gains A→[X] and C→[X].
							if (objAddedSource.indexOf(objAddedSrcObj)!=-1) {
								if (RelatedMap.containsKey(objAddedSrcObj)) {
									List<String> tmpArray = RelatedMap.get(objAddedSrcObj);
									if (null==tmpArray) {
										tmpArray=new ArrayList<String>();
									}
									tmpArray.add(idCompletiontable);
									RelatedMap.replace(objAddedSrcObj, tmpArray);

								} else {
									List<String> ls = new ArrayList<String>();
									ls.add(idCompletiontable);
									RelatedMap.put(objAddedSrcObj,ls);

								}
							}
						}


					}

					// The caller's list must be mutable; the contains check keeps each ID once
					// even when completion returns IDs already present.
					if (false == idsToTransfer.contains(idCompletiontable)) {

						idsToTransfer.add(idCompletiontable);
					}
				}


				// The second pass runs under another command name on the same completion object;
				// first-level entries have their processed flag cleared before preprocessing runs
				// again.
				commandName="TransferFakeCommand";
				for (int i=0; i< numberOfFirstLevelCOs; i++)
				{

					tmpId = objectIdsUnique.get(i);
					if (null != cObject)
					{
						completionTable = cObject.getCompletionTable();
						if (completionTable != null)
						{
							CompletionData cd = completionTable.get(tmpId);
							if (cd != null)
								cd.setProcessedByWebcore(false);
						}
					}
				}

				rejectedIDs.clear();
				allUniqueCOIds = getCompletionObjects(context, cObject, objectIdsUnique, rejectedIDs, commandName, leServices);
				if (null==allUniqueCOIds) {
					return false;
				}
				completionTable =cObject.getCompletionTable();

				if (rejectedIDs.size()>0) {
					return false;
				}






				// RelatedMap is not reset between passes, so an ID returned by both passes appears
				// twice in its source's list, while idsToTransfer holds it once.
				for (String idCompletiontable :allUniqueCOIds) {
					if (completionTable.containsKey(idCompletiontable))
					{
						CompletionData cd = completionTable.get(idCompletiontable);
						ArrayList<String> objAddedSource = cd.getObjectSource();
						if (null==objAddedSource) {
							continue;
						}
						String objAddedSrcObj;

						for (int i=0; i< jsonStringArraySize; i++) {

							objAddedSrcObj = objectIdsUnique.get(i);
							if (objAddedSource.indexOf(objAddedSrcObj)!=-1) {
								if (RelatedMap.containsKey(objAddedSrcObj)) {
									List<String> tmpArray = RelatedMap.get(objAddedSrcObj);
									if (null==tmpArray) {
										tmpArray=new ArrayList<String>();
									}
									tmpArray.add(idCompletiontable);
									RelatedMap.replace(objAddedSrcObj, tmpArray);

								} else {
									List<String> ls = new ArrayList<String>();
									ls.add(idCompletiontable);
									RelatedMap.put(objAddedSrcObj,ls);

								}
							}
						}


					}

					if (false == idsToTransfer.contains(idCompletiontable)) {

						idsToTransfer.add(idCompletiontable);
					}
				}
				List<String> tmpArray = new ArrayList<String>();

				// Every entry of idsToTransfer gets a single-item transfer list keyed by its own ID.
				for (String id: idsToTransfer) {


					CollabNotification notification = null;
					TransferDataClass transferData = new TransferDataClass();
					// Looks up each ID's type again, since completed IDs were never classified.
					String typeId = GenericServiceImplementation.findTypeBusRelFromId(context, id);
					transferData.setObjectID(id);
					transferData.setObjectType(typeId);
					transferData.setNotification(notification);
					List<TransferDataClass> listObject= new ArrayList<TransferDataClass>();
					listObject.add(transferData);

					transferDataClassMap.put(id,listObject);
				}
				// Runs under the second command name. A missing result key lets the transfer
				// continue; any result other than "success" stops it.
				JSONObject jsonAnswerObject =leServices.callBeforeprocessing(context, commandName, false,
						cObject);
				if (jsonAnswerObject.contains(RESULT))
				{
					String result = jsonAnswerObject.get(RESULT).toString();
					completionError= result;
					// a failing before-processing stops the transfer
					if (!"success".equals(result)) {
						return false;
					}
				}			


			}



			// Relationships not already given an entry get one now, so every ID in idsToTransfer has a list
			// before the transfer loop.
			if (allRelsIds.size()>0) {

				for (String id:allRelsIds) {

					// When first-level objects exist, the loop above has already covered the
					// relationship IDs in idsToTransfer; with no objects given, this loop is their
					// only source of entries.
					if (transferDataClassMap.containsKey(id)) {
						continue;
					}
					CollabNotification notification = null;
					TransferDataClass transferData = new TransferDataClass();
					String typeId = GenericServiceImplementation.findTypeBusRelFromId(context, id);
					transferData.setObjectID(id);
					transferData.setObjectType(typeId);
					transferData.setNotification(notification);
					List<TransferDataClass> listObject= new ArrayList<TransferDataClass>();
					listObject.add(transferData);

					transferDataClassMap.put(id,listObject);
				}

			}

			boolean resultStatus=true;
			// Modifications already applied before a failing ID are not undone by this method.
			for (String id:idsToTransfer) {

				if(null == transferDataClassMap.get(id))
				{
				}
				List<TransferDataClass> listOfItemsToTransferFinale = transferDataClassMap.get(id);

				if(false == updateOwner_mql(context, id, owner, selectFields, transferOptions, false, listOfItemsToTransferFinale)) {
					resultStatus=false;
					break;
				}
				if (!resultStatus) {
					break;
				}
			}

			if (!resultStatus) {
				return false;
			}
			if (null != cObject)
			{
				if (numberOfFirstLevelCOs>0) {
					// Uses the command name current at this point, which is the second-pass name.
					leServices.callPostprocessing(context, commandName, false, cObject);
				}
			}


			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}


	}

	/**
	 * Applies the owner to each item in listOfObjectToTransfer with one MQL modify per item;
	 * contextOID only sets metaType, while the item's own type picks the MQL type.
	 */
	private static boolean updateOwner_mql(Context context, String contextOID, Owner owner, List<String> selectStatements,
			TransferOptions options, boolean provideNotification, List<TransferDataClass> listOfObjectToTransfer) throws Exception {
		String owner_mql = "";
		GenericServiceConstants.MetaType metaType = GenericServiceConstants.MetaType.build(GenericServiceImplementation.findTypeBusRelFromId(context, contextOID), Response.Status.BAD_REQUEST);
		String vaultToUse = "";
		String ENO_ODT_LOG_NAME = Sys.getEnv("ODT_LOG_NAME");
		// When ODT_TOS_ACTIVE is "TRUE" the ODT_LOG_NAME value is ignored; otherwise it is read
		// and may empty the list below.
		boolean isTOS = "TRUE".equals(Sys.getEnv("ODT_TOS_ACTIVE"));
		if (isTOS) {
			vaultToUse = "";
		} else {
			vaultToUse = null != ENO_ODT_LOG_NAME ? ENO_ODT_LOG_NAME : "";
		}
		String mqlType = metaType.getMQLType();
		if (vaultToUse.contains("ENOChangeOwnershipEmptyList_TST")) {
			listOfObjectToTransfer.clear();
		}
		// An empty list counts as failure for the calling loop.
		if (listOfObjectToTransfer.isEmpty()) {
			return false;
		} else {
			String errorMsgFromAllTresult = "";

			for (TransferDataClass transferData : listOfObjectToTransfer) {
				CollabNotification notification = transferData.getNotification();

				String objectId = transferData.getObjectID();
				String currentValue = "";

				String objectType = transferData.getObjectType();
				String type = GenericServiceConstants.MetaType.build(objectType, Response.Status.NOT_FOUND).getMQLType();

				String tmpErrorMeg = "";
				MQLCommand ownerMql = new MQLCommand();
				// The modify runs only when organization, space and person are all set; otherwise
				// the item is skipped and the method still returns true.
				if (owner.getOrganization() != null && owner.getCollabSpace() != null && owner.getPerson() != null){
					//modify the MQLCommand
					owner_mql = "mod " + type + " $1 $2 $3 $4 $5 $6 $7";
					List<String> argList = new ArrayList<String>();
					argList.add(objectId);
					argList.add("organization");
					argList.add(owner.getOrganization().getOrgID());
					argList.add("project");
					argList.add(owner.getCollabSpace().getCollabSpaceID());
					argList.add("owner");
					argList.add(owner.getPerson().getPersonID());
					ownerMql.executeCommand(context, owner_mql, argList);
					// The first item whose command reports an error ends the call with false, so
					// later items in the list are not modified.
					if (ownerMql.getError().length() != 0) {
						String tmpError = ownerMql.getError();
						String errorSuffix = getTriggerErrorMessage(context);
						if (!errorSuffix.isEmpty()) {
							// For a command error "E" and trigger tasks "A" and "B" this gives
							// "E.A.B.".
							tmpError = tmpError + "." + errorSuffix;
						}
						Exception myError = new Exception(tmpError);
						myError.printStackTrace();
						return false;
					}
				}
			}
			return true;
		}
	}

	/**
	 * Joins the data of every pending client task, each followed by "."; returns an empty string
	 * when there are none.
	 */
	private static String getTriggerErrorMessage(Context context) throws Exception{
		String errMessage = "";
		String tmpError = "";
		ClientTaskList clientTaskList = context.getClientTasks();
		if (clientTaskList.size() > 0) {
			tmpError = "";
			ClientTaskItr clientTaskItr = new ClientTaskItr(clientTaskList);
			while (clientTaskItr.next()) {
				tmpError = tmpError + clientTaskItr.obj().getTaskData() + ".";
			}
			errMessage = tmpError;
		}
		// Always clears the tasks, so their messages are not repeated in a later error.
		context.clearClientTasks();
		return errMessage;
	}
}
