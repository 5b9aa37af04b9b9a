// Stand-in for the platform: the application framework's view of a connection of the stand-in database.
package com.matrixone.apps.domain;

import org.json.JSONObject;

import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.Context;
import matrix.db.StandinDb;

public class DomainRelationship {
    private final String id;

    public DomainRelationship(String id) {
        this.id = id;
    }

    public static DomainRelationship newInstance(Context context, String id) throws FrameworkException {
        return new DomainRelationship(id);
    }

    /** A selectable of the connection (type[connection], owner, ...); an unknown connection throws. */
    public String getAttributeString(Context context, String select) throws FrameworkException {
        JSONObject record = StandinDb.get().connection(id);
        if (record == null) {
            throw new FrameworkException("Error: connection '" + id + "' does not exist");
        }
        return StandinDb.get().select(record, select);
    }
}
