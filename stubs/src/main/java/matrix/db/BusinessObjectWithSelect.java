// Stand-in for the platform: the values selected on one business object, read when it was selected.
package matrix.db;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import matrix.util.MatrixException;
import matrix.util.StringList;

public class BusinessObjectWithSelect {
    private final String id;
    private final StringList keys = new StringList();
    private final Map<String, StringList> data;

    BusinessObjectWithSelect(JSONObject record, List<String> selects) {
        this.id = record.optString("physicalid");
        this.keys.addAll(selects);
        this.data = selectAll(record, selects);
    }

    /** Each select's values on the record. */
    static Map<String, StringList> selectAll(JSONObject record, List<String> selects) {
        Map<String, StringList> data = new HashMap<>();
        for (String select : selects) {
            StringList values = new StringList();
            values.addAll(StandinDb.get().selectList(record, select));
            data.put(select, values);
        }
        return data;
    }

    /** The values joined with ","; empty when the object has none, null when not selected. */
    public String getSelectData(String select) {
        StringList values = data.get(select);
        return values == null ? null : String.join(",", values);
    }

    public StringList getSelectDataList(String select) {
        return data.get(select);
    }

    public StringList getSelectKeys() {
        return keys;
    }

    /** All the attributes of the object. */
    public BusinessObjectAttributes getAttributes(Context context) throws MatrixException {
        JSONObject attributes = BusinessObject.record(id).optJSONObject("attributes", new JSONObject());
        AttributeList list = new AttributeList();
        for (String name : attributes.keySet()) {
            list.add(new Attribute(name, attributes.optString(name)));
        }
        return new BusinessObjectAttributes(list);
    }
}
