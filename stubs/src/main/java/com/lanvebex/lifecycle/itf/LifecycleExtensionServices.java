// Stand-in for the platform: lifecycle completion. A row is valid when its object exists; completion
// adds, as new rows, the objects connected from a valid row (one level), naming the row as source.
package com.lanvebex.lifecycle.itf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import matrix.db.Context;
import matrix.db.StandinDb;

public class LifecycleExtensionServices {
    private static final LifecycleExtensionServices INSTANCE = new LifecycleExtensionServices();

    public static LifecycleExtensionServices getInstance() {
        return INSTANCE;
    }

    /** A row per id. */
    public Hashtable<String, CompletionData> packInitialCompletionTable(List<String> ids, List<String> objects,
            boolean isObjIds, CompletionObject completionObject) {
        Hashtable<String, CompletionData> table = new Hashtable<>();
        for (String id : ids) {
            table.putIfAbsent(id, new CompletionData(table.size(), null));
        }
        return table;
    }

    /** A row per id; the types are not needed here. */
    public Hashtable<String, CompletionData> packInitialCompletionTable(List<String> ids, boolean isObjIds,
            HashMap<String, String> typeById, CompletionObject completionObject) {
        return packInitialCompletionTable(ids, null, isObjIds, completionObject);
    }

    /** Marks each input row, adds the objects connected from the valid ones, and answers the result. */
    public com.matrixone.json.JSONObject callPreprocessing(Context context, String command, boolean unused,
            CompletionObject completionObject) {
        StandinDb db = StandinDb.get();
        Hashtable<String, CompletionData> table = completionObject.getCompletionTable();
        for (String id : rows(table, null)) {
            CompletionData data = table.get(id);
            if (data.getObjectSource() != null) {
                continue;
            }
            data.valid = exists(db, id);
            for (JSONObject connection : db.all("connections")) {
                String to = connection.optString("to");
                if (!data.valid || !id.equals(connection.optString("from"))) {
                    continue;
                }
                CompletionData added = table.get(to);
                if (added == null) {
                    added = new CompletionData(table.size(), new ArrayList<>());
                    added.valid = exists(db, to);
                    table.put(to, added);
                }
                if (added.getObjectSource() != null && !added.getObjectSource().contains(id)) {
                    added.getObjectSource().add(id);
                }
            }
        }
        List<String> invalid = rows(table, false);
        com.matrixone.json.JSONObject answer = new com.matrixone.json.JSONObject();
        answer.put("result", invalid.isEmpty() ? "success" : invalid.size() == table.size() ? "failure" : "partial");
        if (!invalid.isEmpty()) {
            answer.put("message", "Not valid for " + command + ": " + String.join(", ", invalid));
        }
        return answer;
    }

    public com.matrixone.json.JSONObject callBeforeprocessing(Context context, String command, boolean unused,
            CompletionObject completionObject) {
        return success();
    }

    public com.matrixone.json.JSONObject callPostprocessing(Context context, String command, boolean unused,
            CompletionObject completionObject) {
        return success();
    }

    /** The ids that completion added. */
    public ArrayList<String> unpackAddedObjectsCompletionTable(Hashtable<String, CompletionData> table,
            CompletionObject completionObject) {
        ArrayList<String> added = new ArrayList<>();
        for (String id : rows(table, null)) {
            if (table.get(id).getObjectSource() != null) {
                added.add(id);
            }
        }
        return added;
    }

    public ArrayList<String> unpackValidCompletionTable(Hashtable<String, CompletionData> table,
            CompletionObject completionObject) {
        return rows(table, true);
    }

    public ArrayList<String> unpackNotValidCompletionTable(Hashtable<String, CompletionData> table,
            CompletionObject completionObject) {
        return rows(table, false);
    }

    private static com.matrixone.json.JSONObject success() {
        com.matrixone.json.JSONObject answer = new com.matrixone.json.JSONObject();
        answer.put("result", "success");
        return answer;
    }

    private static boolean exists(StandinDb db, String id) {
        return db.bus(id) != null || db.connection(id) != null;
    }

    /** The ids of the rows in table order, all of them or only the valid (true) or invalid (false) ones. */
    private static ArrayList<String> rows(Hashtable<String, CompletionData> table, Boolean valid) {
        ArrayList<String> ids = new ArrayList<>();
        for (Map.Entry<String, CompletionData> row : table.entrySet()) {
            if (valid == null || row.getValue().valid == valid) {
                ids.add(row.getKey());
            }
        }
        ids.sort(Comparator.comparingInt(id -> table.get(id).row));
        return ids;
    }
}
