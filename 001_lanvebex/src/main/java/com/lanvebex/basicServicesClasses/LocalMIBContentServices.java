package com.lanvebex.basicServicesClasses;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import matrix.db.Context;
import matrix.db.QueryIterator;
import matrix.db.QueryParams;
import matrix.util.MQLExecWithBindParams;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Class with methods for services executed on a content.
 *
 */
final class LocalMIBContentServices {
	// Base services objects
	Context _context = null;

	public LocalMIBContentServices(Context context) {
		_context = context;
	}

	/**
	 * Get a collection of pairs (module,branch) for modules found searching an ID ("content") collection.
	 * @param contentUris collection of content IDs
	 * @return Collection containing pairs (module,branch) for each module connected to a given content ID
	 * @throws MatrixException if the query fails
	 */
	public Collection<LocalMIBModuleBranchPair> queryModulesBranchesFromContentUris(StringList contentUris) throws MatrixException {
		// NOTE: the result is built using a HashMap keyed by branch UUID : the same branch is kept only once
		Map<String,LocalMIBModuleBranchPair> modulesBranchesMap = new HashMap<>();

		// Select keys double as lookup keys in each record, so the same constant must be used for
		// the select and for getSelectData.
		final String SEL_MODULE = "module";
		final String SEL_BRANCH_UUID = "branch.uuid";
		final String SEL_BRANCH = "branch";

		// One query covers every content ID; the iterator is closed by try-with-resources even if
		// a record callback throws.
		try (QueryIterator itr = QueryParams.getParams().setIds(contentUris).setSelectStatements(StringList.create(SEL_BRANCH, SEL_MODULE, SEL_BRANCH_UUID)).exec(_context)) {
			itr.stream().forEach((contentIdMapDataRecord) -> {
				String modUuid = contentIdMapDataRecord.getSelectData(SEL_MODULE);
				String branchName = contentIdMapDataRecord.getSelectData(SEL_BRANCH);
				String branchUuid = contentIdMapDataRecord.getSelectData(SEL_BRANCH_UUID);
				
				// Keyed by branch UUID, so two contents on the same branch yield one pair, and a
				// later record overwrites an earlier one.
				modulesBranchesMap.put(branchUuid, new LocalMIBModuleBranchPair(modUuid, branchName, branchUuid));
			});
		}
		
		// Returns a live view of the map's values; an empty ID list gives an empty collection.
		return modulesBranchesMap.values();
	}


	/**
	 * Get branch UUID using the module UUID/branch pair of an already valued instance.
	 * @param modBranchPair the module UUID/branch pair holding branch reference
	 * @return the branch UUID
	 * @throws MatrixException
	 */
	public String queryBranchUuid(LocalMIBModuleBranchPair modBranchPair) throws MatrixException {
		// The branch name is embedded in the select, so the same string must be used to read the
		// result back below.
		String selectBranchUuid = "branch[" + modBranchPair.branch + "].uuid";

		Map<String, ?> queryData = MQLExecWithBindParams.getParams()
			.setCmd("print module $1")
			.setArgs(modBranchPair.module)
			.setSelects(selectBranchUuid)
			.exec(_context);

		// Side effect: the UUID is also stored in the pair passed in, overwriting any previous
		// value.
		String uuid = (String) queryData.get(selectBranchUuid);
		modBranchPair.uuid = uuid;
		return uuid;
	}


	/**
	 * Convenient method to get branches UUIDs from a modules branches pairs collection used by other methods.
	 * The method modifies each element of the collection by setting the UUID in the pair.
	 * @param modulesBranchesSet collection of pairs
	 * @return StringList containing branches UUIDs
	 * @throws MatrixException
	 */
	public StringList queryBranchesUuids(Collection<LocalMIBModuleBranchPair> modulesBranchesSet) throws MatrixException {
		// One query per pair, in the collection's iteration order; duplicates are not removed
		// here.
		StringList branchesUuids = new StringList();
		
		for (LocalMIBModuleBranchPair modBranch : modulesBranchesSet) {
			String branchUuid = queryBranchUuid(modBranch);
			branchesUuids.add(branchUuid);
		}

		return branchesUuids;
	}


	/**
	 * Get the UUIDs of the branches associated to the given contents.
	 * 
	 * @param listUuids list with UUIDs of the contents to search for associated branches 
	 * @return list with associated branches UUIDs
	 * @throws MatrixException
	 */
	public StringList queryBranchesUuidsFromContentUris(final StringList listUuids) throws MatrixException {
		// The pairs already carry their UUID from the content query, so no per-branch lookup is
		// needed here.
		Collection<LocalMIBModuleBranchPair> modulesBranchesList = queryModulesBranchesFromContentUris(listUuids);

		return modulesBranchesList.stream()
			.map(modBranchPair -> modBranchPair.uuid)
			.collect(Collectors.toCollection(StringList::new));
	}

}
