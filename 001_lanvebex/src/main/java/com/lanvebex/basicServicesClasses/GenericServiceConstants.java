package com.lanvebex.basicServicesClasses;

import com.matrixone.apps.domain.util.FrameworkException;

import jakarta.ws.rs.core.Response;

/**
 * Constants shared by the generic services.
 */
public final class GenericServiceConstants {

	private GenericServiceConstants() {
	}

	/**
	 * The kind of an object: a business object or a relationship (connection).
	 */
	public enum MetaType {
		/**
		 * build matches the constant's name, while MQL uses the string. Renaming a constant
		 * changes which kinds build accepts.
		 */
		bus("bus"), rel("connection");

		private final String mqlType;

		MetaType(String mqlType) {
			this.mqlType = mqlType;
		}

		/**
		 * The kind named "bus" or "rel"; any other name throws, quoting the status given for the error.
		 */
		public static MetaType build(String kind, Response.Status statusOnError) throws FrameworkException {
			// Matching is case-sensitive: "Bus" throws, and so does null.
			for (MetaType metaType : values()) {
				if (metaType.name().equals(kind)) {
					return metaType;
				}
			}
			// The status only goes into the message. The exception thrown is always
			// FrameworkException.
			throw new FrameworkException("Unknown object kind '" + kind + "' (" + statusOnError.getStatusCode() + " "
					+ statusOnError.getReasonPhrase() + ")");
		}

		/**
		 * The word that MQL uses for this kind: "bus" or "connection".
		 */
		public String getMQLType() {
			return mqlType;
		}
	}
}
