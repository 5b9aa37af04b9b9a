package com.lanvebex.collaborative;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of a transfer: whether it succeeded, its error if any, and the transferred
 * elements. The result list starts empty.
 */
public class ClassforTransfer {

	/**
	 * There is no setter: succeed stays false and error stays null here. Callers can only change
	 * results, through the list returned.
	 */
	private boolean succeed;

	private CollabNotification error;

	private final List<ElementForTransfer> results = new ArrayList<>();

	public boolean isSucceed() {
		return this.succeed;
	}

	public CollabNotification getError() {
		return this.error;
	}

	/**
	 * Returns the list itself, not a copy.
	 */
	public List<ElementForTransfer> getResults() {
		return this.results;
	}

}
