package com.lanvebex.basicServicesClasses.modelers;

import com.lanvebex.basicServicesClasses.UObjectWithSelect;
import com.lanvebex.collaborative.ClassforTransfer;
import com.lanvebex.collaborative.TransferElement;
import com.lanvebex.collaborative.TransferQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the state of one transfer: the query, the objects already expanded, the transfer elements
 * by id, and the mandatory relations between parents and children.
 */
public class TransferImplementation {

	private final String EMPTY_STRING = "";

	/**
	 * Restriction types compared by DefaultModelerExpand.isObjectToTransfer; a restriction type
	 * outside these three has no effect.
	 */
	public static final String RESTRICTION_OWNER = "owner";
	public static final String RESTRICTION_PROJECT = "project";
	public static final String RESTRICTION_ORG = "organization";

	// Flag for admin modification
	private boolean isAdmin = false;

	// Map pour le transfer, permettant de lister les objets a exporter (et
	// leurs droits non modifiables)
	// Class contain List<ImportExport>, String Id of root object
	private ClassforTransfer oMapTransfer = new ClassforTransfer();
	// Map pour garder une trace de MoveTO effectue lors de l'import
	private ClassforTransfer oMapForRollback = new ClassforTransfer();

	/**
	 * The array is built from the field values at construction, so reassigning oMapTransfer or
	 * oMapForRollback later does not update its entries.
	 */
	private ClassforTransfer[] mapsForTransfer = { oMapTransfer, oMapForRollback };

	private TransferQuery transferQuery;

	// Determine si on est dans le cadre d'une utilisation simple (Connect) ou
	// complexe (import/export depuis la notion d'espace collaboratif)
	private boolean isSimpleUse;

	// List of all object already expanded
	private List<UObjectWithSelect> alreadyExtendedObject;

	// Map of TransferElement corresponding to ID/external ID and correct
	// (completed) bus obj
	private Map<String, TransferElement> mapTransferElement;

	// Map of relations linked to an object inside alreadyExported
	// relMandatory.get(parent) = list child
	private Map<String, List<String>> mapMandatoryRelation;

	/**
	 * Always starts in complex (non-simple) mode with empty expansion list and maps; the admin
	 * flag starts false.
	 */
	public TransferImplementation(final TransferQuery transferQuery) {
		this.transferQuery = transferQuery;
		this.isSimpleUse = false;
		this.alreadyExtendedObject = new ArrayList<>();
		this.mapTransferElement = new HashMap<>();
		this.mapMandatoryRelation = new HashMap<>();
	}

	public boolean isAdmin() {
		return this.isAdmin;
	}

	public void setAdmin(final boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

}
