// Stand-in for the platform: a business object (or a member, cid:...) of the stand-in database, by its id.
package matrix.db;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Reads business objects from StandinDb by id: selectAll builds one BusinessObjectWithSelect per
 * id in order, and record throws on an unknown id, failing the whole call.
 */
public class BusinessObject {
    private final String id;

    public BusinessObject(String id) {
        this.id = id;
    }

    public String getObjectId() {
        return id;
    }

    public boolean exists(Context context) throws MatrixException {
        return StandinDb.get().bus(id) != null;
    }

    public BusinessObjectWithSelect select(Context context, StringList selects, boolean unused) throws MatrixException {
        return new BusinessObjectWithSelect(record(id), selects);
    }

    /** The selected values of each object, in the order of the ids; an unknown id throws. */
    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, StringList ids, StringList selects)
            throws MatrixException {
        return selectAll(ids, selects);
    }

    public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] ids, StringList selects,
            boolean unused) throws MatrixException {
        return selectAll(Arrays.asList(ids), selects);
    }

    static BusinessObjectWithSelectList selectAll(List<String> ids, List<String> selects) throws MatrixException {
        BusinessObjectWithSelectList list = new BusinessObjectWithSelectList();
        for (String id : ids) {
            list.add(new BusinessObjectWithSelect(record(id), selects));
        }
        return list;
    }

    static JSONObject record(String id) throws MatrixException {
        JSONObject record = StandinDb.get().bus(id);
        if (record == null) {
            throw new MatrixException("Error: business object '" + id + "' does not exist");
        }
        return record;
    }
}
