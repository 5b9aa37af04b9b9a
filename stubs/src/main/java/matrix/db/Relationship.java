// Stand-in for the platform: the connections of the stand-in database.
package matrix.db;

import org.json.JSONObject;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class Relationship {
    /** The selected values of each connection that exists, in the order of the ids. */
    public static RelationshipWithSelectList getSelectRelationshipData(Context context, String[] ids, StringList selects,
            boolean unused) throws MatrixException {
        RelationshipWithSelectList list = new RelationshipWithSelectList();
        for (String id : ids) {
            JSONObject record = StandinDb.get().connection(id);
            if (record != null) {
                list.add(new RelationshipWithSelect(record, selects));
            }
        }
        return list;
    }
}
