// Stand-in for the platform: the application framework's view of a business object of the stand-in database.
package com.matrixone.apps.domain;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.StandinDb;
import matrix.util.StringList;

public class DomainObject extends BusinessObject {
    public DomainObject(String id) {
        super(id);
    }

    /** Declares FrameworkException as the platform's does. */
    public DomainObject(BusinessObject object) throws FrameworkException {
        super(object.getObjectId());
    }

    public static DomainObject newInstance(Context context, String id) throws FrameworkException {
        return new DomainObject(id);
    }

    public static String getAttributeSelect(String attributeName) {
        return "attribute[" + attributeName + "]";
    }

    /** One row per id, each a Map keyed by select; an unknown id throws. */
    public static MapList getInfo(Context context, String[] ids, StringList selects) throws FrameworkException {
        MapList rows = new MapList();
        for (String id : ids) {
            JSONObject record = record(id);
            Map<String, String> row = new HashMap<>();
            for (String select : selects) {
                row.put(select, StandinDb.get().select(record, select));
            }
            rows.add(row);
        }
        return rows;
    }

    public String getInfo(Context context, String select) throws FrameworkException {
        return StandinDb.get().select(record(getObjectId()), select);
    }

    public boolean isKindOf(Context context, String type) throws FrameworkException {
        return StandinDb.get().isKindOf(record(getObjectId()).optString("type"), type);
    }

    /**
     * The objects one level away through the connections whose type matches one of the comma-separated
     * relPattern names, and whose type matches (or derives from) one of the typePattern names: from this
     * object when getFrom, to it when getTo. Each row is a Hashtable of the bus and rel selects, plus
     * "level" = "1". Limit 0 means no limit.
     */
    public MapList getRelatedObjects(Context context, String relPattern, String typePattern, StringList busSelects,
            StringList relSelects, boolean getTo, boolean getFrom, short level, String busWhere, String relWhere, int limit)
            throws FrameworkException {
        StandinDb db = StandinDb.get();
        String id = record(getObjectId()).optString("physicalid");
        MapList rows = new MapList();
        for (JSONObject rel : db.all("connections")) {
            String other = getFrom && rel.optString("from").equals(id) ? rel.optString("to")
                    : getTo && rel.optString("to").equals(id) ? rel.optString("from") : null;
            JSONObject bus = other == null ? null : db.bus(other);
            if (bus == null || !matchesType(rel.optString("type"), relPattern)
                    || !matchesType(bus.optString("type"), typePattern) || !db.matches(bus, busWhere)
                    || !db.matches(rel, relWhere)) {
                continue;
            }
            Hashtable<String, String> row = new Hashtable<>();
            for (String select : busSelects) {
                row.put(select, db.select(bus, select));
            }
            for (String select : relSelects) {
                row.put(select, db.select(rel, select));
            }
            row.put("level", "1");
            rows.add(row);
            if (rows.size() == limit) {
                break;
            }
        }
        return rows;
    }

    private static boolean matchesType(String type, String patterns) {
        for (String pattern : patterns.split(",")) {
            if (StandinDb.like(type, pattern.trim()) || StandinDb.get().isKindOf(type, pattern.trim())) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject record(String id) throws FrameworkException {
        JSONObject record = StandinDb.get().bus(id);
        if (record == null) {
            throw new FrameworkException("Error: business object '" + id + "' does not exist");
        }
        return record;
    }
}
