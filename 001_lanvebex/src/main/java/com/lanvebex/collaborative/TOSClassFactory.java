/*
 * Turns a JSON request into a TransferQuery and turns a ClassforTransfer result into a JSON
 * builder. Parsing walks the request top-down (owner, options with their restrictions, business
 * and relation objects, error), copying each field only when the inherited getter returns
 * non-null, so absent keys keep the model defaults. Serialisation nests results, then element
 * types, then transfer elements, one builder per level. createTransferQuery also primes the
 * per-thread id lists that getIdsfromTOS later fills from the parsed query.
 */
package com.lanvebex.collaborative;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonArrayBuilder;
import jakarta.json.JsonObject;
import jakarta.json.JsonObjectBuilder;

import java.util.ArrayList;
import java.util.List;

import matrix.db.Context;

/**
 * Converts between JSON and transfer model objects. The id lists are kept per thread, so each
 * request has its own, and are reset on each createTransferQuery.
 */
public class TOSClassFactory extends XSDClassFactory {

	/**
	 * Null on a thread until createTransferQuery runs there; afterwards getIdsfromTOS appends the
	 * query's business object ids in array order.
	 */
	public static final ThreadLocal<ArrayList<String>> physicalidsToTransfer = new ThreadLocal<>();

	/**
	 * Replaced by a fresh empty list together with physicalidsToTransfer at the start of each
	 * createTransferQuery.
	 */
	public static final ThreadLocal<ArrayList<String>> idsFromCompletionApi = new ThreadLocal<>();

	private static String completionError;

	/**
	 * Defaults for callers without JSON: every expand flag off and only reference selection on.
	 * The JSON overload starts from a bare TransferOptions instead, so its missing keys take the
	 * constructor defaults, not these.
	 */
	public static TransferOptions createTransferOptions() {
		final TransferOptions transferOption = new TransferOptions();
		transferOption.setExpandAll(false);
		transferOption.setExpandFolder(false);
		transferOption.setExpandSubFolder(false);
		transferOption.setSelectInstance(false);
		transferOption.setSelectReference(true);
		return transferOption;
	}

	public static TransferQuery createTransferQuery(final JsonObject jsonObject) {
		// Resetting first keeps ids collected by an earlier request on a reused thread out of this
		// one.
		physicalidsToTransfer.set(new ArrayList<>());
		idsFromCompletionApi.set(new ArrayList<>());
		final TransferQuery transferQuery = new TransferQuery();

		// Each key is optional; when it is absent the matching setter is skipped.
		String stringValue = getString(jsonObject, "idProgress");
		if (stringValue != null) {
			transferQuery.setIdProgress(stringValue);
		}

		Boolean booleanValue = getBoolean(jsonObject, "success");
		if (booleanValue != null) {
			transferQuery.setSuccess(booleanValue);
		}

		JsonObject jsonValue = getJsonObject(jsonObject, "owner");
		if (jsonValue != null) {
			transferQuery.setOwner(createOwner(jsonValue));
		}

		jsonValue = getJsonObject(jsonObject, "options");
		if (jsonValue != null) {
			transferQuery.setOptions(createTransferOptions(jsonValue));
		}

		// Each array entry becomes a TOSBusinessObject holding only its id and error; the results
		// are appended to the query's existing list.
		JsonArray jsonArrayValue = getJsonArray(jsonObject, "tosBusinessObject");
		if (jsonArrayValue != null) {
			List<TOSBusinessObject> listElement = createTOSBusinessObject(jsonArrayValue);
			transferQuery.getTOSBusinessObject().addAll(listElement);
		}

		// Relation entries go through the same TOSBusinessObject builder, so only their id and
		// error are read.
		jsonArrayValue = getJsonArray(jsonObject, "tosRelationObject");
		if (jsonArrayValue != null) {
			final List<TOSBusinessObject> relationElement = createTOSBusinessObject(jsonArrayValue);
			transferQuery.getTOSRelationObject().addAll(relationElement);
		}

		jsonValue = getJsonObject(jsonObject, "error");
		if (jsonValue != null) {
			transferQuery.setError(createCollabNotification(jsonValue));
		}
		return transferQuery;
	}

	/**
	 * Returns null for a null input; otherwise the builder holds succeed, error and the nested
	 * results array.
	 */
	public static JsonObjectBuilder createClassForTransfer(final ClassforTransfer classforTransfer) {
		JsonObjectBuilder jsonObjectBuilder = null;

		if (classforTransfer != null) {
			jsonObjectBuilder = Json.createObjectBuilder();
			addBoolean(jsonObjectBuilder, "succeed", classforTransfer.isSucceed(), true);
			addJsonObject(jsonObjectBuilder, "error", createCollabNotification(classforTransfer.getError()), true);
			addJsonArray(jsonObjectBuilder, "results", createElementForTransfer(classforTransfer.getResults()), true);
		}
		return jsonObjectBuilder;
	}

	/**
	 * A null list throws on iteration, and a null entry gives a null builder that
	 * JsonArrayBuilder.add rejects with NullPointerException.
	 */
	private static JsonArrayBuilder createElementForTransfer(final List<ElementForTransfer> listElementForTransfer) {
		final JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		for (final ElementForTransfer elementForTransfer : listElementForTransfer) {
			jsonArrayBuilder.add(createElementForTransfer(elementForTransfer));
		}
		return jsonArrayBuilder;
	}

	/**
	 * Writes the current owner, organization and collaborative space next to the old* values, then
	 * the element types beneath.
	 */
	private static JsonObjectBuilder createElementForTransfer(final ElementForTransfer elementForTransfer) {
		JsonObjectBuilder jsonObjectBuilder = null;

		if (elementForTransfer != null) {
			jsonObjectBuilder = Json.createObjectBuilder();
			addString(jsonObjectBuilder, "collaborativeSpace", elementForTransfer.getCollaborativeSpace(), true);
			addString(jsonObjectBuilder, "organization", elementForTransfer.getOrganization(), true);
			addString(jsonObjectBuilder, "owner", elementForTransfer.getOwner(), true);
			addString(jsonObjectBuilder, "oldOwner", elementForTransfer.getOldOwner(), true);
			addString(jsonObjectBuilder, "oldProject", elementForTransfer.getOldProject(), true);
			addString(jsonObjectBuilder, "oldOrg", elementForTransfer.getOldOrg(), true);
			addJsonArray(jsonObjectBuilder, "typeElem", createTypeOfElement(elementForTransfer.getTypeElem()), true);
		}
		return jsonObjectBuilder;
	}

	private static JsonArrayBuilder createTypeOfElement(final List<TypeOfElement> listTypeOfElement) {
		final JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		for (final TypeOfElement typeOfElement : listTypeOfElement) {
			jsonArrayBuilder.add(createTypeOfElement(typeOfElement));
		}
		return jsonArrayBuilder;
	}

	/**
	 * Middle level of the output tree: a type name and prefix, then its transfer elements.
	 */
	private static JsonObjectBuilder createTypeOfElement(final TypeOfElement typeOfElement) {
		JsonObjectBuilder jsonObjectBuilder = null;

		if (typeOfElement != null) {
			jsonObjectBuilder = Json.createObjectBuilder();
			addString(jsonObjectBuilder, "nameType", typeOfElement.getNameType(), true);
			addString(jsonObjectBuilder, "prefixForType", typeOfElement.getPrefixForType(), true);
			addJsonArray(jsonObjectBuilder, "element", createTransferElement(typeOfElement.getElement()), true);
		}
		return jsonObjectBuilder;
	}

	private static JsonArrayBuilder createTransferElement(final List<TransferElement> listTransferElement) {
		final JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
		for (final TransferElement transferElement : listTransferElement) {
			jsonArrayBuilder.add(createTransferElement(transferElement));
		}
		return jsonArrayBuilder;
	}

	/**
	 * Leaf level: id, object name and that element's own error notification.
	 */
	private static JsonObjectBuilder createTransferElement(final TransferElement transferElement) {
		JsonObjectBuilder jsonObjectBuilder = null;

		if (transferElement != null) {
			jsonObjectBuilder = Json.createObjectBuilder();
			addString(jsonObjectBuilder, "id", transferElement.getId(), true);
			addString(jsonObjectBuilder, "objectName", transferElement.getObjectName(), true);
			addJsonObject(jsonObjectBuilder, "error", createCollabNotification(transferElement.getError()), true);
		}
		return jsonObjectBuilder;
	}

	/**
	 * Same five flags as the no-argument version, but each is set only when present in the JSON.
	 */
	private static TransferOptions createTransferOptions(final JsonObject jsonObject) {
		final TransferOptions transferOption = new TransferOptions();

		Boolean booleanValue = getBoolean(jsonObject, "expandAll");
		if (booleanValue != null) {
			transferOption.setExpandAll(booleanValue);
		}

		booleanValue = getBoolean(jsonObject, "expandFolder");
		if (booleanValue != null) {
			transferOption.setExpandFolder(booleanValue);
		}

		booleanValue = getBoolean(jsonObject, "expandSubFolder");
		if (booleanValue != null) {
			transferOption.setExpandSubFolder(booleanValue);
		}

		booleanValue = getBoolean(jsonObject, "selectInstance");
		if (booleanValue != null) {
			transferOption.setSelectInstance(booleanValue);
		}

		booleanValue = getBoolean(jsonObject, "selectReference");
		if (booleanValue != null) {
			transferOption.setSelectReference(booleanValue);
		}

		// Each restriction is a type/value pair; only types "owner", "project" and "organization"
		// affect isObjectToTransfer, which ignores any other type.
		final JsonArray jsonArrayValue = getJsonArray(jsonObject, "restrictions");

		if (jsonArrayValue != null) {
			final List<RestrictionTransfer> listRestriction = createRestrictionTransfer(jsonArrayValue);
			transferOption.getRestrictions().addAll(listRestriction);
		}

		return transferOption;
	}

	/**
	 * A missing "type" or "value" key leaves that field as the RestrictionTransfer constructor set
	 * it.
	 */
	private static RestrictionTransfer createRestrictionTransfer(final JsonObject jsonObject) {
		final RestrictionTransfer restrictionTransfer = new RestrictionTransfer();

		String stringValue = getString(jsonObject, "type");
		if (stringValue != null) {
			restrictionTransfer.setType(stringValue);
		}

		stringValue = getString(jsonObject, "value");
		if (stringValue != null) {
			restrictionTransfer.setValue(stringValue);
		}
		return restrictionTransfer;
	}

	/**
	 * getJsonObject throws ClassCastException when an array element is not a JSON object, so the
	 * whole parse fails on one bad entry.
	 */
	private static List<RestrictionTransfer> createRestrictionTransfer(final JsonArray jsonArray) {
		final int sizeArray = jsonArray.size();

		final List<RestrictionTransfer> listElement = new ArrayList<>();

		for (int i = 0; i < sizeArray; i++) {
			listElement.add(createRestrictionTransfer(jsonArray.getJsonObject(i)));
		}
		return listElement;
	}

	/**
	 * Here "tosBusinessObject" is a single JSON object, read with the single-object overload,
	 * unlike the array form in createTransferQuery.
	 */
	private static Owner createOwner(JsonObject jsonObject) {
		final Owner owner = new Owner();

		JsonObject jsonValue = getJsonObject(jsonObject, "organization");
		if (jsonValue != null) {
			owner.setOrganization(createOrganization(jsonValue));
		}

		jsonValue = getJsonObject(jsonObject, "collabSpace");
		if (jsonValue != null) {
			owner.setCollabSpace(createCollabSpace(jsonValue));
		}

		jsonValue = getJsonObject(jsonObject, "person");
		if (jsonValue != null) {
			owner.setPerson(createPerson(jsonValue));
		}

		jsonValue = getJsonObject(jsonObject, "tosBusinessObject");
		if (jsonValue != null) {
			owner.setTOSBusinessObject(createTOSBusinessObject(jsonValue));
		}

		String stringValue = getString(jsonObject, "visibility");
		if (stringValue != null) {
			owner.setVisibility(stringValue);
		}

		stringValue = getString(jsonObject, "family");
		if (stringValue != null) {
			owner.setFamily(stringValue);
		}

		stringValue = getString(jsonObject, "comment");
		if (stringValue != null) {
			owner.setComment(stringValue);
		}
		return owner;
	}

	private static TOSBusinessObject createTOSBusinessObject(final JsonObject jsonObject) {
		final TOSBusinessObject tosBusinessObject = new TOSBusinessObject();

		String stringValue = getString(jsonObject, "id");
		if (stringValue != null) {
			tosBusinessObject.setId(stringValue);
		}

		final JsonObject jsonValue = getJsonObject(jsonObject, "error");
		if (jsonValue != null) {
			tosBusinessObject.setError(createCollabNotification(jsonValue));
		}

		return tosBusinessObject;
	}

	/**
	 * Keeps array order, which later fixes the order of ids appended in getIdsfromTOS.
	 */
	private static List<TOSBusinessObject> createTOSBusinessObject(final JsonArray jsonArray) {
		final int sizeArray = jsonArray.size();

		final List<TOSBusinessObject> listElement = new ArrayList<>();

		for (int i = 0; i < sizeArray; i++) {
			listElement.add(createTOSBusinessObject(jsonArray.getJsonObject(i)));
		}
		return listElement;
	}

	/**
	 * Appends each business object id to the thread's list, so createTransferQuery must have set it
	 * up first on the same thread or the call fails on a null list. Calling it twice without a reset
	 * adds the same ids again. The query is returned unchanged whether the list is empty or not.
	 */
	public static TransferQuery getIdsfromTOS(final Context context, TransferQuery transferQuery) throws Exception {
		for (int i = 0; i < transferQuery.getTOSBusinessObject().size(); i++) {
			physicalidsToTransfer.get().add(transferQuery.getTOSBusinessObject().get(i).getId());
		}

		if (physicalidsToTransfer.get().isEmpty())
			return transferQuery;
		else {
			return transferQuery;
		}

	}

}
