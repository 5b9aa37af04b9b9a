package com.lanvebex.collaborative.TOSClasses;

import com.lanvebex.collaborative.CollabNotification;

/**
 * One object to transfer: its id, its kind (such as "bus" or "rel") and a notification that,
 * when it holds a code or a message, is reported instead of transferring the object.
 */
public class TransferDataClass {

	private String objectID;

	private String objectType;

	/**
	 * Null until setNotification is called.
	 */
	private CollabNotification notification;

	public String getObjectID() {
		return this.objectID;
	}

	public void setObjectID(final String objectID) {
		this.objectID = objectID;
	}

	public String getObjectType() {
		return this.objectType;
	}

	public void setObjectType(final String objectType) {
		this.objectType = objectType;
	}

	public CollabNotification getNotification() {
		return this.notification;
	}

	public void setNotification(final CollabNotification notification) {
		this.notification = notification;
	}

}
