package com.lanvebex.basicServicesClasses;

/**
 * Simple class to link one module (UUID) to a branch.
 * Branch uuid is additional optional data.
 *
 */
final class LocalMIBModuleBranchPair {
	public String module;
	public String branch;
	public String uuid;
	/**
	 * Leaves uuid as an empty string rather than null until it is filled in.
	 */
	public LocalMIBModuleBranchPair(String module, String branch) {
		this.module = module;
		this.branch = branch;
		uuid = "";
	}
	public LocalMIBModuleBranchPair(String module, String branch, String uuid) {
		this.module = module;
		this.branch = branch;
		this.uuid = uuid;
	}
}
